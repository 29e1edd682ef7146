/*
 * Shows a full-screen popup with a title and a list of Target entries, and opens a screen for the
 * entry the user taps. setLv_list fills the adapter. The adapter's item click handler reads the
 * tapped Target, starts either StatisticsDetailActivity or the activity the entry names, and then
 * hides the popup. A tap on the root view that no child handles also hides it.
 */
package com.obmevia.zhanggui.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obmevia.zhanggui.model.homepage.Target;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.StatisticsDetailActivity;
import com.obmevia.zhanggui.ui.adapter.PopViewListAdapter;

import java.util.ArrayList;

public class PopViewList extends PopViewBase implements View.OnClickListener{

    private Context context;

    private PopViewListAdapter popViewListAdapter;

    @Bind(R.id.tv_title)
    TextView tv_title;

    @Bind(R.id.lv_list)
    ListView lv_list;


    @SuppressLint("InflateParams")
    public PopViewList(Context context) {
        super();
        // Stored as the application context, which later starts the activities. That is why both
        // intents carry FLAG_ACTIVITY_NEW_TASK: Android requires it when an activity is started
        // from outside an activity context.
        this.context = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.pop_list, null);
        conentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setContentView(conentView);
        ButterKnife.bind(this,conentView);
        initPopView();
        initViews();
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    private void initViews() {

        // Starts with an empty list, so the popup shows no rows until setLv_list supplies data.
        popViewListAdapter = new PopViewListAdapter(context, new ArrayList<Target>());
        lv_list.setAdapter(popViewListAdapter);

        popViewListAdapter.setOnClickListener(new PopViewListAdapter.OnClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // position indexes the adapter's current list, so it is only valid for the data
                // given by the latest setLv_list.
                Target temp = popViewListAdapter.getListdata().get(position);
                // A null style throws here; any style other than web treats target as a class
                // name.
                if (temp.style.equals("web")) {
                    Intent intent = new Intent();
                    intent.setClass(context,StatisticsDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // StatisticsDetailActivity receives the entry's label as title and its target
                    // as uri, with isYouhui fixed to false.
                    intent.putExtra("title", temp.label);
                    intent.putExtra("uri", temp.target);
                    intent.putExtra("isYouhui", false);
                    context.startActivity(intent);
                }else{
                    String group = temp.target;
                    Intent intent = new Intent();
                    // target must be a fully qualified Activity class in package
                    // com.obmevia.zhanggui.ui, otherwise startActivity throws
                    // ActivityNotFoundException.
                    intent.setClassName("com.obmevia.zhanggui.ui",group);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // Runs after either branch, so the popup closes once the activity has been
                // requested.
                hide();
            }
        });
    }

    /**
     * Replaces the shown entries and calls notifyDataSetChanged so the ListView redraws with them.
     */
    public void setLv_list(ArrayList<Target> listData) {
        popViewListAdapter.setListdata(listData);
        popViewListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }


    public void show(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.FILL, 0, 0);
        }else {
            dismiss();
        }
    }


    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }


}

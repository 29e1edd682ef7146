/*
 * Lists Target labels as single-choice radio rows, tracking the selected row in a position field.
 * Each row's container and radio button share one click listener and are tagged with the row
 * index. A click stores that index, redraws the list so only that row is checked, then reports it
 * through OnClickListener. The selection starts at row 0 and is not reset by setListdata.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.obmevia.zhanggui.model.homepage.Target;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

/**
 * item中的内容
 */
public class PopViewListAdapter extends BaseAdapter {
    private ArrayList<Target> listdata;
    private LayoutInflater mInflater;
    private Context context;
    private OnClickListener mListener;
    /**
     * Selected row index. The getView parameter shadows it, so getView reads it as this.position.
     */
    private int position = 0;

    public PopViewListAdapter(Context context, ArrayList<Target> listdata) {
        this.context = context;
        this.listdata = listdata;
        mInflater = LayoutInflater.from(context);
    }

    public void setListdata(ArrayList<Target> listdata) {
        this.listdata = listdata;
    }

    public ArrayList<Target> getListdata() {
        return listdata;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection only changes when a listener is registered; without one, clicks leave the
            // checked row as it was.
            if (mListener != null) {
                // The tag set in getView holds the row index as an Integer; any other tag type
                // fails the cast.
                position = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.rl_item:
                    case R.id.rb_item:
                        // The list is redrawn before the callback, so the new selection is already
                        // checked when the listener runs.
                        notifyDataSetChanged();
                        mListener.onItemClick(PopViewListAdapter.this, v, position);
                        break;
                }

            }
        }
    };

    public void setOnClickListener(OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View view, ViewGroup arg2) {

        // This adapter looks up children with findViewById directly instead of the ViewHolder
        // cache.
        view = mInflater.inflate(R.layout.pop_list_item, null);
        RelativeLayout rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        RadioButton rb_item = (RadioButton) view.findViewById(R.id.rb_item);
        rl_item.setOnClickListener(mOnClickListener);
        rb_item.setOnClickListener(mOnClickListener);
        // Both views carry the same row index, so a click on the row area or on the radio button
        // selects the same entry.
        rl_item.setTag(position);
        rb_item.setTag(position);
        rb_item.setText(listdata.get(position).label);
        // Only the row matching the stored index is checked; if that index is past the end of the
        // list, no row is.
        if (this.position == position) {
            rb_item.setChecked(true);
        } else {
            rb_item.setChecked(false);
        }
        return view;
    }

    public interface OnClickListener {
        void onItemClick(BaseAdapter adapter, View view, int position);
    }

    /**
     * Per-row view cache: children are stored in a SparseArray kept in the row's tag and keyed by
     * id.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T getView(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}

/*
 * Renders a list of EventBean entries as chat-style bubbles. Each row shows the entry's formatted
 * time and its description in a left or right bubble, chosen by the event class id, and the last
 * row also reveals a bottom layout. Child views are found through the nested ViewHolder, which
 * caches them in a SparseArray stored as the row's tag. setListdata swaps the list without
 * notifying the view, so the caller has to refresh it.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

/**
 * 类说明：气泡Adapter
 */
public class BubbleAdapter extends BaseAdapter {

    //发消息用户头像
    private int userIcon;
    private Context context;
    private ArrayList<EventBean> listdata;
    private LayoutInflater mInflater;
    private String avatar;
    private String source;
    private String member_uri;

    /**
     * 传入 用户像：avatar	用户来源；source  发送者; member_uri
     *
     * @param context
     * @param listBean
     * @param avatar
     * @param source
     * @param member_uri
     */
    public BubbleAdapter(Context context, ArrayList<EventBean> listBean, String avatar,
                         String source, String member_uri) {
        this.context = context;
        this.listdata = listBean;
        this.mInflater = LayoutInflater.from(context);
        this.avatar = avatar;
        this.source = source;
        this.member_uri = member_uri;
    }

    private void setUserIcon() {
    }

    public void setListdata(ArrayList<EventBean> listBean) {
        this.listdata = listBean;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listdata.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflating against the parent without attaching lets the layout's root parameters
        // resolve. A new view is made for every row.
        view = mInflater.inflate(R.layout.bubble_item, parent, false);

        TextView leftTextView = ViewHolder.getView(view, R.id.leftTextView);
        TextView rightTextView = ViewHolder.getView(view, R.id.rightTextView);
        RelativeLayout leftRelativeLayout = ViewHolder.getView(view,
                R.id.leftRelativeLayout);
        RelativeLayout rightRelativeLayout = ViewHolder.getView(view,
                R.id.rightRelativeLayout);
        TextView title = ViewHolder.getView(view, R.id.btn_bubble_item_date);

        // Each row carries its own date header, formatted with the pattern yyyy/MM/dd HH:mm.
        title.setText(StringUtils.getDateFromTimestamp(listdata.get(position).getTimestamp(),
                "yyyy/MM/dd HH:mm"));


        String content = listdata.get(position).getDescription();

        // Only an event class id of exactly "1" goes to the left bubble; every other id, including
        // an empty one, uses the right bubble. A null id throws because equals is called on it.
        if (listdata.get(position).getEventClassId().equals("1")) {
            leftRelativeLayout.setVisibility(View.VISIBLE);
            rightRelativeLayout.setVisibility(View.GONE);
            leftTextView.setText(content);
        } else {
            leftRelativeLayout.setVisibility(View.GONE);
            rightRelativeLayout.setVisibility(View.VISIBLE);
            rightTextView.setText(content);
        }

        LinearLayout layout_bottom = ViewHolder.getView(view, R.id.layout_bottom);

        // Only the final row, where position + 1 equals the list size, shows layout_bottom. For
        // example, with 5 entries only position 4 shows it.
        if (listdata.size() == (position + 1)) {
            layout_bottom.setVisibility(View.VISIBLE);
        } else {
            layout_bottom.setVisibility(View.GONE);
        }
        // The row's params are replaced with full width and content height, overriding whatever
        // inflation produced.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return view;
    }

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

/*
 * Binds payment message records to ListView rows showing title, description, formatted time and an
 * avatar, and flags the row whose order id matches a chosen value. getView inflates a fresh
 * message_pay_item row and reads its children through the nested ViewHolder cache. It loads a
 * non-empty avatar URL through the shared ImageLoader, or else shows a local drawable. It compares
 * the record's order id against the value given to setOrderIdValue. setListdata and
 * setOrderIdValue only store their arguments, so the caller must refresh the list.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.bean.MessagePayBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.view.ImageLoadView;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

/**
 * 看你的列表适配器
 */
public class MessagePayAdapter extends BaseAdapter {
    private ArrayList<MessagePayBean> listData;
    private LayoutInflater mInflater;
    private Context context;
    DisplayImageOptions options;
    private OnClickListener mListener;
    /**
     * Order id whose row shows the notice icon; each row's order id is compared against it with
     * equals in getView.
     */
    private String orderIdValue = "";

    public MessagePayAdapter(Context context, ArrayList<MessagePayBean> listData) {

        this.context = context;
        this.listData = listData;
        mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_wechat)
                .showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Routes clicks on couponDetailTextView to onDetailClick, using the position read from the
     * clicked view's tag; that tag must hold an Integer or the unboxing cast fails.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener registered, clicks are ignored.
            if (mListener != null) {
                int position = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.couponDetailTextView:
                        mListener.onDetailClick(MessagePayAdapter.this, v, position);
                        break;
                }
            }
        }
    };

    public void setOnClickListener(OnClickListener mListener) {
        this.mListener = mListener;
    }

    public void setListdata(ArrayList<MessagePayBean> listData) {
        this.listData = listData;
    }

    /**
     * Only stores the id; rows change when the list next redraws, e.g. after notifyDataSetChanged.
     */
    public void setOrderIdValue(String orderId){
        orderIdValue = orderId;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View view, ViewGroup arg2) {

        // A fresh row per call, so the notice icon's visibility and avatar are always set below
        // rather than carried over from a previous record.
        view = mInflater.inflate(R.layout.message_pay_item, null);
        TextView titleTextView = ViewHolder.getView(view, R.id.titleTextView);
        TextView desTextView = ViewHolder.getView(view, R.id.desTextView);
        TextView timeTextView = ViewHolder.getView(view, R.id.timeTextView);
        ImageLoadView iconImageView = ViewHolder.getView(view, R.id.iconImageView);
        ImageView noticeImageView = ViewHolder.getView(view, R.id.noticeImageView);

        MessagePayBean messageBean = listData.get(position);
        titleTextView.setText(messageBean.getTitle());
        desTextView.setText(messageBean.getDesc());
        long time = messageBean.getTime();
        String date = StringUtils.getDateFromLong(time,"yyyy-MM-dd HH:mm:ss");
        timeTextView.setText(date);

        String avatar = messageBean.getAvatar();
        // A null or empty avatar falls back to the local drawable. The icon's tag records which
        // image it was given, either the URL or the drawable id.
        if (avatar != null && !avatar.isEmpty()) {
            ImageLoader.getInstance().displayImage(avatar, iconImageView);
            iconImageView.setTag(avatar);
        } else {
            iconImageView.setImageResource(R.drawable.message_wechat);
            iconImageView.setTag(R.drawable.message_wechat);
        }

        String orderId = messageBean.getOrderId();
        // The record's order id must be non-null, since equals is called on it; only an exact
        // match shows the notice icon.
        if (orderId.equals(orderIdValue)){
            noticeImageView.setVisibility(View.VISIBLE);
        } else {
            noticeImageView.setVisibility(View.GONE);
        }

        // The null-parent inflate leaves the row without AbsListView params, so full-width
        // match-parent params are set here.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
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

    /**
     * Row callbacks; onDetailClick receives this adapter, the clicked view and the row position
     * taken from its tag.
     */
    public interface OnClickListener {
        void onCheckedClick(BaseAdapter baseAdapter, View view, int position);
        void onDetailClick(BaseAdapter baseAdapter, View view, int position);
    }
}

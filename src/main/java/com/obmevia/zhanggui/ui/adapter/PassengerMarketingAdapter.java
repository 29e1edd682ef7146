/*
 * Shows one row per monthly passenger marketing record: a localized year-and-month label, a page
 * view count and a share count. getView inflates a new passenger_marketing_item row and finds its
 * text views through the nested ViewHolder cache. It then splits the record's month number into
 * year and month parts to fill the date string.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.PassengerMarBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

/**
 * 乘客营销活动适配器
 */
public class PassengerMarketingAdapter extends BaseAdapter {
    private ArrayList<PassengerMarBean> listData;
    private LayoutInflater mInflater;
    private Context context;
    DisplayImageOptions options;

    public PassengerMarketingAdapter(Context context, ArrayList<PassengerMarBean> listData) {

        this.context = context;
        this.listData = listData;
        mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_wechat)
                .showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setListdata(ArrayList<PassengerMarBean> listData) {
        this.listData = listData;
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

        view = mInflater.inflate(R.layout.passenger_marketing_item, null);

        TextView dateTextView = ViewHolder.getView(view, R.id.dateTextView);
        TextView lookNumTextView = ViewHolder.getView(view, R.id.lookNumTextView);
        TextView shareNumTextView = ViewHolder.getView(view, R.id.shareNumTextView);

        PassengerMarBean passengerMarBean = listData.get(position);
        // The month value is read as digits in year-then-month form, e.g. 201903 gives "2019" and
        // "03"; fewer than four digits makes substring throw.
        String date = String.valueOf(passengerMarBean.getMonth());
        String year = date.substring(0, 4);
        // Everything after the first four characters is treated as the month.
        String months = date.substring(4, date.length());
        // drop only the leading zero of the month, e.g. "03" -> "3"
        if (months.startsWith("0")) {
            months = months.substring(1);
        }
        // Year and trimmed month fill the two placeholders, e.g. "2019" and "3".
        dateTextView.setText(context.getResources().getString(R.string.statistics_passenger_mar_date, year, months));

        // The counts are made into strings, because setText with a bare int would treat it as a
        // resource id.
        lookNumTextView.setText(passengerMarBean.getPv() + "");
        shareNumTextView.setText(passengerMarBean.getShared() + "");
        return view;
    }

    /**
     * Returns scoreStr when type is 0 and moneyStr for any other type.
     */
    private String getNumString(String scoreStr, String moneyStr, int type) {
        String value = type == 0 ? scoreStr : moneyStr;
        return value;
    }

    /**
     * Same per-row view cache as in the other adapters: children are stored in a SparseArray kept
     * in the row's tag.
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

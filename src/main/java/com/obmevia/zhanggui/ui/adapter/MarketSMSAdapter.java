/*
 * Supplies ListView rows for a list of SMS log records, choosing an icon, title, body text and
 * which detail fields show from each record's scene string. getView inflates a new market_sms_item
 * row per call and finds its children through the nested ViewHolder cache. It then branches on the
 * scene: "charge" shows the top-up platform, message cost and amount, and "mass" shows the send
 * total with success and fail counts. Every other scene shows the phone number instead.
 * setListdata swaps the list but nothing here calls notifyDataSetChanged, so the caller must do
 * that after replacing it.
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
import com.obmevia.zhanggui.bean.SMSLogBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

/**
 * 营销相关短信适配器
 */
public class MarketSMSAdapter extends BaseAdapter {
    /**
     * The backing list is held by reference, so count, items and rows follow whatever the caller
     * changes in it; a null list makes getCount throw.
     */
    private ArrayList<SMSLogBean> listData;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Image-loader display options: the user_wechat drawable for empty or failed URIs, in-memory
     * caching, and RGB_565 decoding.
     */
    DisplayImageOptions options;

    public MarketSMSAdapter(Context context, ArrayList<SMSLogBean> listData) {

        this.context = context;
        this.listData = listData;
        mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_wechat)
                .showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Stores the new list without notifying the attached view; call notifyDataSetChanged
     * afterwards so the list redraws.
     */
    public void setListdata(ArrayList<SMSLogBean> listData) {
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
        // The row id is the position itself, so an id identifies a slot in the list, not a
        // particular record.
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View view, ViewGroup arg2) {

        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // starts from the layout's default texts and visibilities. The null parent is why layout
        // params are set explicitly before returning.
        view = mInflater.inflate(R.layout.market_sms_item, null);
        // Lookups go through ViewHolder, which caches children in a SparseArray kept in the row's
        // tag; on a fresh row each first lookup falls through to findViewById.
        ImageView iconImageView = ViewHolder.getView(view, R.id.iconImageView);
        TextView titleTextView = ViewHolder.getView(view, R.id.titleTextView);
        TextView contentTextView = ViewHolder.getView(view, R.id.contentTextView);
        TextView accountTextView = ViewHolder.getView(view, R.id.accountTextView);
        TextView dateTextView = ViewHolder.getView(view, R.id.dateTextView);
        TextView successTextView = ViewHolder.getView(view, R.id.successTextView);
        TextView failTextView = ViewHolder.getView(view, R.id.failTextView);
        TextView moneyTextView = ViewHolder.getView(view, R.id.moneyTextView);
        TextView detaliTextView = ViewHolder.getView(view, R.id.detaliTextView);
        TextView pnoTextView = ViewHolder.getView(view, R.id.pnoTextView);

        SMSLogBean smsLogBean = listData.get(position);
        // The scene drives all branching below; it, the platform and msg_type are compared by
        // calling equals on them, so a null value throws NullPointerException.
        String scene = smsLogBean.getScene();
        // img has no initial value; each branch of the chain below assigns it, which the compiler
        // requires before setImageResource uses it.
        int img;
        String title = "";
        String content = "";
        String account = "";
        long longTime = smsLogBean.getAdded_at();
        // The date is formatted once, before branching, so every scene shows the same
        // year/month/day hour:minute:second layout.
        String date = StringUtils.getDateFromLong(longTime, "yyyy/MM/dd HH:mm:ss");
        String pno = smsLogBean.getPhone_number();
        // Recharge record: platform name and message cost as content, amount in the money field;
        // counts, the detail link and the phone number are hidden.
        if (scene.equals("charge")) {
            title = context.getResources().getString(R.string.sms_title_pay);
            String platform = smsLogBean.getPlatform();
            int amount = smsLogBean.getAmount();
            int cost = smsLogBean.getMsg_cost();
            String platformName = "";
            // Only "alipay" and "wechat" get their own names; any other platform value gets the
            // generic "other" name.
            if (platform.equals("alipay")){
                platformName = context.getResources().getString(R.string.sms_pay_platform_apl);
            } else if (platform.equals("wechat")){
                platformName = context.getResources().getString(R.string.sms_pay_platform_wechat);
            } else {
                platformName = context.getResources().getString(R.string.sms_pay_platform_other);
            }
            // Cost is passed as a string (cost + "") into the sms_item_platform format, e.g.
            // platform "wechat" with cost 5 fills in the wechat name and "5".
            content = context.getResources().getString(R.string.sms_item_platform, platformName,cost + "");
            img = R.drawable.sms_pic_recharge;
            account = smsLogBean.getAccount();
            accountTextView.setVisibility(View.VISIBLE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.VISIBLE);
            detaliTextView.setVisibility(View.GONE);
            // The amount is likewise turned into text before filling the sms_money format, e.g.
            // 100 becomes "100".
            moneyTextView.setText(context.getResources().getString(R.string.sms_money,amount + ""));
            pnoTextView.setVisibility(View.GONE);
        } else if (scene.equals("mass")){
            String massType = smsLogBean.getMsg_type();
            int success = smsLogBean.getSucceeded_cnt();
            int fail = smsLogBean.getFailed_cnt();
            // The title shows the sum of both counts, e.g. 8 succeeded and 2 failed gives a title
            // for 10 messages.
            int total = success + fail;
            // Only "text" counts as a plain message; any other msg_type gets the coupon title and
            // icon.
            if (massType.equals("text")){
                title = context.getResources().getString(R.string.sms_item_text,total + "");
                img = R.drawable.sms_pic_message;
            } else {
                title = context.getResources().getString(R.string.sms_item_coupon,total + "");
                img = R.drawable.sms_pic_coupon;
            }
            content = smsLogBean.getContent();
            account = smsLogBean.getAccount();
            accountTextView.setVisibility(View.VISIBLE);
            successTextView.setVisibility(View.VISIBLE);
            failTextView.setVisibility(View.VISIBLE);
            successTextView.setText(context.getResources().getString(R.string.sms_success,success + ""));
            failTextView.setText(context.getResources().getString(R.string.sms_fail,fail + ""));
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.VISIBLE);
            pnoTextView.setVisibility(View.GONE);
        } else if (scene.equals("arrival")){
            title = context.getResources().getString(R.string.sms_item_auto);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        } else if (scene.equals("departure")){
            title = context.getResources().getString(R.string.sms_item_departure);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        } else if (scene.equals("answered_call")){
            title = context.getResources().getString(R.string.sms_item_answered_call);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        } else if (scene.equals("loss_call")){
            title = context.getResources().getString(R.string.sms_item_loss_call);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        } else if (scene.equals("portal_coupon")){
            title = context.getResources().getString(R.string.sms_item_portal_coupon);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        } else {
            title = context.getResources().getString(R.string.sms_item_other);
            content = smsLogBean.getContent();
            img = R.drawable.sms_pic_message2;
            accountTextView.setVisibility(View.GONE);
            successTextView.setVisibility(View.GONE);
            failTextView.setVisibility(View.GONE);
            moneyTextView.setVisibility(View.GONE);
            detaliTextView.setVisibility(View.GONE);
            pnoTextView.setVisibility(View.VISIBLE);
            pnoTextView.setText(pno);
        }
        // These setters run after the branch for every scene; where account stays "", the account
        // view is already hidden.
        iconImageView.setImageResource(img);
        titleTextView.setText(title);
        contentTextView.setText(content);
        accountTextView.setText(account);
        dateTextView.setText(date);

        // The row was inflated with a null parent and so has no AbsListView params; this gives it
        // full width and match-parent height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Caches child views per row in a SparseArray stored as the row's tag, keyed by view id, so
     * repeated lookups on the same row skip findViewById. The row's tag must not hold anything
     * else, or the cast to SparseArray fails.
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
            // If findViewById finds nothing, null is stored; the next get returns null again, so
            // that id is looked up afresh each time.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}

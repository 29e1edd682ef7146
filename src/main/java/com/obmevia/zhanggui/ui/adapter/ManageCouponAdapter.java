/*
 * Shows CouponBean entries in manage_coupon_item rows: name, validity period, an issue/sent/used
 * summary and a colored or gray coupon icon. getView fills each row from the bean at the position,
 * formatting text through string resources and choosing the icon from the bean's cover color, edit
 * kind and frozen state. The list is held by reference and replaced with setListdata; ViewHolder
 * caches the row's child views on its tag.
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
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.ui.AppConstant;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class ManageCouponAdapter extends BaseAdapter {

	private ArrayList<CouponBean> listData;

	private Context context;
	private LayoutInflater mInflater;
	DisplayImageOptions options; 

	public ManageCouponAdapter(Context context, ArrayList<CouponBean> listBean) {
		this.context = context;
		this.listData = listBean;
		this.mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_wechat) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.user_wechat) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	public void setListdata(ArrayList<CouponBean> listBean) {
		this.listData = listBean;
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; with a null parent it has no layout params, which
		// is why params are set before returning.
		convertView = mInflater.inflate(R.layout.manage_coupon_item, null);
		TextView tv_name   = ViewHolder.getView(convertView, R.id.tv_name);
		TextView tv_date   = ViewHolder.getView(convertView, R.id.tv_date);
		TextView tv_detail = ViewHolder.getView(convertView, R.id.tv_detail);
		ImageView iv_user_icon = ViewHolder.getView(convertView, R.id.iv_user_icon);

		CouponBean couponBean = listData.get(position);
		tv_name.setText(couponBean.getName());
		String date;
		// "fixed" validity shows start and end dates; any other value shows the relative valid
		// days through mc_item_date_rel. The comparison is case-sensitive.
		if (couponBean.getValidityClass().equals("fixed")) {
			// Both dates are formatted as yyyy-MM-dd through StringUtils.getDateFromLong before
			// being put into mc_item_date.
			String startString = StringUtils.getDateFromLong(couponBean.getFixedStartDate(), "yyyy-MM-dd");
			String endString   = StringUtils.getDateFromLong(couponBean.getFixedEndDate(),  "yyyy-MM-dd");
			date = context.getResources().getString(R.string.mc_item_date,  startString, endString);
		} else {
			date = context.getResources().getString(R.string.mc_item_date_rel,  couponBean.getRelativeValidDays());
		}
		tv_date.setText(date);
		
		int maxIssueVolume = couponBean.getMaxIssueVolume();
		String issueVolume;
		// A maximum of 0 shows the coupon_no_circulate text; any other value shows the number
		// itself, e.g. 500 becomes "500".
		if (maxIssueVolume == 0) {
			issueVolume = context.getResources().getString(R.string.coupon_no_circulate);
		} else {
			issueVolume = maxIssueVolume+"";
		}
		// mc_item_detail receives the issue volume text, the sent count and the used count, in
		// that order.
		String detailString = context.getResources().getString(R.string.mc_item_detail, issueVolume, couponBean.getNumberOfSent(), couponBean.getNumberOfUsed());		
		tv_detail.setText(detailString);
		
        String coverColor = couponBean.getCoverColor();
        int image = StringUtils.setImage(coverColor);
        int editKind = couponBean.getEditKind();
        int frozon = couponBean.getFrozen();
        // The colored icon from StringUtils.setImage(coverColor) is used only when the edit kind
        // equals AppConstant.EDIT_COUPON_ISSUABLE and frozen is 0; otherwise the row shows
        // coupon_gray.
        if(editKind == AppConstant.EDIT_COUPON_ISSUABLE && frozon == 0){
        	iv_user_icon.setImageResource(image);
        } else {
        	iv_user_icon.setImageResource(R.drawable.coupon_gray);
        }
		// Gives the row MATCH_PARENT width and height as AbsListView params, the params type the
		// list view uses for its children.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Returns allString when index is 0 and receivedString for any other index.
	 */
	private String getNumString(String allString,String receivedString,int index) {
		String numString;
		if (index == 0) {
			numString = allString;
		} else {
			numString = receivedString;
		}
		return numString;
	}

	@SuppressWarnings("hiding")
	public static class ViewHolder {
		@SuppressWarnings({ "unchecked"})
		public static <T extends View> T getView(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			@SuppressWarnings("hiding")
            View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}

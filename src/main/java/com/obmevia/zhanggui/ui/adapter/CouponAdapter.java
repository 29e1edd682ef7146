/*
 * Turns a list of coupon beans into coupon_item rows and lets the user pick one coupon to send.
 * getView fills each row with the name, the validity text, the issue, sent and used counts and a
 * cover icon, then attaches two click handlers. Selection lives in the hosting CouponActivity
 * (currentIV and currentCouponId), not in the adapter. The handlers write that state and call
 * notifyDataSetChanged, so the next getView pass redraws every radio icon and background from
 * currentCouponId. ViewHolder caches each row's child views in a SparseArray kept as the row's
 * tag.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.ui.CouponActivity;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CouponBean> listData;
	private CouponActivity mContext;
	private int count = 0;
	private ArrayList<CouponBean> couponCheckList;// 选中的列表
	private int checkPos = -1;

	/**
	 * Only swaps the list reference and triggers no redraw; the list shows the new data once
	 * notifyDataSetChanged or a layout pass runs.
	 */
	public void setListdata(ArrayList<CouponBean> listdata) {
		this.listData = listdata;
	}

	public void setCheck(int position) {
		checkPos = position;
	}

	/**
	 * listdata must be non-null, because getCount and getView dereference it directly.
	 */
	public CouponAdapter(CouponActivity mContext, ArrayList<CouponBean> listdata) {
		this.mContext = mContext;
		this.listData = listdata;
		mInflater = LayoutInflater.from(this.mContext);
		couponCheckList = new ArrayList<CouponBean>();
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

	@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row, so the tag cache that ViewHolder.getView builds below
		// belongs to this row alone.
		convertView = mInflater.inflate(R.layout.coupon_item, null);
		final ImageView iv1 = ViewHolder.getView(convertView, R.id.iv1);
		final ImageView iv_user_icon = ViewHolder.getView(convertView,
				R.id.iv_user_icon);

		final LinearLayout iv_user_liner = ViewHolder.getView(convertView,
				R.id.iv_user_liner);

		final TextView tv_date = ViewHolder.getView(convertView, R.id.tv_date);
		final TextView tv_uri = ViewHolder.getView(convertView, R.id.tv_uri);
		final TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name);
		final TextView tv_detail = ViewHolder.getView(convertView,
				R.id.tv_detail);
		TextView blankTextView = ViewHolder.getView(convertView,
				R.id.blankTextView);
		RelativeLayout itemRelativeLayout = ViewHolder.getView(convertView,
				R.id.itemRelativeLayout);
		final CouponBean couponBean = listData.get(position);

		tv_name.setText(couponBean.getName());

		String date;
		// getValidityClass must be non-null. "fixed" formats both dates as yyyy-MM-dd into
		// mc_item_date. Any other value shows the relative day count through mc_item_date_rel.
		if (couponBean.getValidityClass().equals("fixed")) {

			String startString = StringUtils.getDateFromLong(
					couponBean.getFixedStartDate(), "yyyy-MM-dd");
			String endString = StringUtils.getDateFromLong(
					couponBean.getFixedEndDate(), "yyyy-MM-dd");
			date = mContext.getResources().getString(R.string.mc_item_date,
					startString, endString);
		} else {
			date = mContext.getResources().getString(R.string.mc_item_date_rel,
					couponBean.getRelativeValidDays());
		}
		tv_date.setText(date);
		
		int maxIssueVolume = couponBean.getMaxIssueVolume();
		String issueVolume ;
		// A max volume of 0 is shown as the coupon_no_circulate text; any other value is shown as
		// its number, so 500 becomes "500".
		if (maxIssueVolume == 0) {
			issueVolume = mContext.getResources().getString(R.string.coupon_no_circulate);
		}else {
			issueVolume = maxIssueVolume+"";
		}
		
		String detailString = mContext.getResources().getString(
				R.string.mc_item_detail, issueVolume,
				couponBean.getNumberOfSent(), couponBean.getNumberOfUsed());
		tv_detail.setText(detailString);


		String coverColor = couponBean.getCoverColor();
		// StringUtils.setImage maps the cover colour string to a drawable resource id used as the
		// row icon.
		int image = StringUtils.setImage(coverColor);
		iv_user_icon.setImageResource(image);

		// Radio click: it resets the icon of the previously picked row, which the activity keeps
		// in currentIV, to radio0. It then records this row's icon and coupon id, updates the
		// activity title with the name, max volume and sent count, and hands the name to
		// setObject.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/***
				 *** 选择要发送的优惠券如果上一次选择优惠券则取消
				 **** */
				if (mContext.currentIV != null) {
					mContext.currentIV.setImageResource(R.drawable.radio0);
				}
				mContext.currentIV = iv1;
				iv1.setImageResource(R.drawable.radio1);
				mContext.currentCouponId = couponBean.getCouponId();
				mContext.setTitle(tv_name.getText().toString().trim(),
						couponBean.getMaxIssueVolume(), couponBean.getNumberOfSent());
				mContext.setObject(tv_name.getText().toString());
				notifyDataSetChanged();
			}
		};
		// Icon or row click: it records the coupon id and updates the title, but leaves currentIV
		// and setObject untouched. The radio mark moves only through the redraw that
		// notifyDataSetChanged causes.
		View.OnClickListener ocl1 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.currentCouponId = couponBean.getCouponId();
				int maxCount = couponBean.getMaxIssueVolume();
				int alreadSendCount = couponBean.getNumberOfSent();
				mContext.setTitle(tv_name.getText().toString().trim(),
						maxCount, alreadSendCount);
				notifyDataSetChanged();
			}
		};
		iv_user_icon.setOnClickListener(ocl1);
		iv1.setOnClickListener(ocl);
		iv_user_liner.setOnClickListener(ocl1);
		
		// A null currentCouponId just fails the equals test, and the isEmpty check stops an empty
		// id from counting as a selection. The coupon's own id must be non-null.
		if (couponBean.getCouponId().equals(mContext.currentCouponId) && !mContext.currentCouponId.isEmpty()) {
			iv1.setImageResource(R.drawable.radio1);
			itemRelativeLayout.setBackgroundColor(ColorUtils.getSelectGrey());
		}else {
			iv1.setImageResource(R.drawable.radio0);
			itemRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		}
		// The spacer appears only under the last row; with 5 coupons, only position 4 shows it.
		if (position==getCount()-1) {
			blankTextView.setVisibility(View.VISIBLE);
		}else {
			blankTextView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches child views by id in a SparseArray stored as the row's tag. The cast requires the tag
	 * to be null or such an array, and a wrong T fails with ClassCastException at the caller.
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

	/**
	 * RGB_565 stores two bytes per pixel and drops alpha, which halves bitmap memory compared with
	 * ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_wechat)
			.showImageOnFail(R.drawable.user_wechat)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

}

/*
 * Renders Wi-Fi coupon rows: the name, a validity line (a fixed date range or a number of relative
 * days), issue/sent/used counts, and a status icon and label. The status is expired, fully issued,
 * frozen or normal, checked in that order. A row gets a grey background when its CouponBean is in
 * checkListData, which starts empty and can be replaced through setCheckListdata. Only the detail
 * text is wired to mListener: a tap calls onDetailClick with the row position read from the view's
 * tag. Child views are found through the same tag-stored SparseArray cache used by the other
 * adapters.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

/**
 * Wi-Fi 代金券 Adapter
 * 
 *
 */
public class WiFiCouponAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private LayoutInflater mInflater; // 界面加载器
	private ArrayList<CouponBean> listData;
	/**
	 * The selection set; membership is tested with contains, so it depends on CouponBean equality.
	 */
	private ArrayList<CouponBean> checkListData;
	DisplayImageOptions options;

	private OnClickListener mListener;

	public interface OnClickListener {
		public void onCheckedClick(BaseAdapter adapter, View view, int position);
		public void onDetailClick(BaseAdapter adapter, View view, int position);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}

	public WiFiCouponAdapter(Context context,
			ArrayList<CouponBean> listdata) {
		this.context = context;
		this.listData = listdata;
		mInflater = LayoutInflater.from(context);
		// Starts empty so that contains works in getView before setCheckListdata is ever called.
		checkListData = new ArrayList<CouponBean>();
		
		// 设置图片下载相关的参数
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_wechat)
		.showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void setListdata(ArrayList<CouponBean> listdata) {
		this.listData = listdata;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes the caller makes show on the next
	 * getView.
	 */
	public void setCheckListdata(ArrayList<CouponBean> listdata) {
		this.checkListData = listdata;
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
		convertView = mInflater.inflate(R.layout.wifi_coupon_item, null);

		LinearLayout iv_user_liner = ViewHolder.getView(convertView, R.id.iv_user_liner);
		RelativeLayout itemRelativeLayout = ViewHolder.getView(convertView, R.id.itemRelativeLayout);
		TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name);
		TextView tv_date = ViewHolder.getView(convertView, R.id.tv_date);
		TextView tv_detail = ViewHolder.getView(convertView, R.id.tv_detail);
		TextView couponDetailTextView = ViewHolder.getView(convertView, R.id.couponDetailTextView);
		ImageView iv_user_icon = ViewHolder.getView(convertView, R.id.iv_user_icon);
		ImageView labelImageView = ViewHolder.getView(convertView, R.id.labelImageView);
		

		CouponBean couponBean = listData.get(position);

		String tittle = couponBean.getName();

		tv_name.setText(tittle);

		// Any value other than exactly "fixed" takes the relative-days branch; a null validity
		// class would throw here.
		String validityClass = couponBean.getValidityClass();
		String date = "";
		if (validityClass.equals("fixed")) {
			String startdate = StringUtils.getDateFromLong(
					couponBean.getFixedStartDate(), "yyyy-MM-dd");// 日期 格式化
			String enddate = StringUtils.getDateFromLong(
					couponBean.getFixedEndDate(), "yyyy-MM-dd");
			date = context.getResources().getString(R.string.mc_item_date,
					startdate, enddate);
		} else {
			date = context.getResources().getString(R.string.mc_item_date_rel,
					couponBean.getRelativeValidDays());
		}
		tv_date.setText(date);

		int maxIssueVolume = couponBean.getMaxIssueVolume();// 发行量
		String maxIssueVolumeString = maxIssueVolume + "";
		// A maximum issue volume of 0 is shown as the coupon_no_circulate text. It is also never
		// treated as fully issued in the status checks below.
		if(maxIssueVolume == 0){
			maxIssueVolumeString = context.getResources().getString(R.string.coupon_no_circulate);
		}
		String detail = context.getResources().getString(R.string.mc_item_detail,
				maxIssueVolumeString, couponBean.getNumberOfSent(), couponBean.getNumberOfUsed());
		tv_detail.setText(detail);
		
		String coverColor = couponBean.getCoverColor();
		int image = StringUtils.setImage(coverColor);
		
		// The position is stored in the tag so the shared listener can report which row's detail
		// text was tapped.
		couponDetailTextView.setOnClickListener(mOnClickListener);
		couponDetailTextView.setTag(position);
		
		//检测是否被冻结或过期或发放完毕
		//发行量，已发放，冻结，有效期
		int frozen = couponBean.getFrozen();
		int numberSent = couponBean.getNumberOfSent();
		String validity = couponBean.getValidityClass();
		// The current time is converted to a date string and back to seconds, then compared
		// directly with getFixedEndDate, so both values must use the same unit.
		String currentDate = StringUtils.convertSecondsToYYMMDDStringDian(System.currentTimeMillis());
		long currentDateSeconds = StringUtils.convertYYMMDDtoSeconds(currentDate);
        long endDate = couponBean.getFixedEndDate();
        // The checks are in priority order. A fixed coupon that is past its end date, fully issued
        // and frozen shows only the overdue label. Relative-validity coupons never show as
        // expired. The fully-issued check applies only when there is a cap, for example 100 sent
        // against a maximum of 100. Each status branch sets the icon to coupon_gray and shows the
        // label; only the normal branch uses the cover-colour image and hides the label.
        if(validity.equals("fixed") && endDate < currentDateSeconds){
        	//过期
        	iv_user_icon.setImageResource(R.drawable.coupon_gray);
        	labelImageView.setVisibility(View.VISIBLE);
        	labelImageView.setImageResource(R.drawable.wifi_cupon_overdue);
        }else if(maxIssueVolume != 0 && numberSent >= maxIssueVolume){
        	//发放完
        	iv_user_icon.setImageResource(R.drawable.coupon_gray);
        	labelImageView.setVisibility(View.VISIBLE);
        	labelImageView.setImageResource(R.drawable.wifi_cupon_finish);
        }else if(frozen == 1){
        	//冻结
        	iv_user_icon.setImageResource(R.drawable.coupon_gray);
        	labelImageView.setVisibility(View.VISIBLE);
        	labelImageView.setImageResource(R.drawable.wifi_cupon_freeze);
        }else {
        	// Normal state: the icon comes from the cover colour and the label is hidden. Hiding
        	// it matters because the label visibility is set explicitly in every branch.
        	iv_user_icon.setImageResource(image);
        	labelImageView.setVisibility(View.GONE);
		}

		//选中状态
        if (checkListData.contains(couponBean)) {
        	// Selected rows are grey, and every other row is explicitly set to white.
        	itemRelativeLayout.setBackgroundColor(ColorUtils.getSelectGrey());
		} else {
			//未选中
			itemRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		}
	
		
		// Width and height are MATCH_PARENT, set after inflation because the row was inflated
		// without a parent.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);

		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.couponDetailTextView:
					mListener.onDetailClick(WiFiCouponAdapter.this, v, position);
					break;
				default:
					break;
				}
			}
		}
	};

	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) convertView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				convertView.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}

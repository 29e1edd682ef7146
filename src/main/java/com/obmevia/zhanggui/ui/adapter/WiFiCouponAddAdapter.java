/*
 * Renders the same coupon rows as WiFiCouponAdapter, but without the status checks: the icon
 * always comes from the cover colour. This adapter is used for picking coupons. Tapping the icon
 * or its container calls onCheckedClick with the row position taken from the tapped view's tag.
 * Rows whose CouponBean is in the list given to setCheckItems get a grey background. Child views
 * are found through the tag-stored SparseArray cache in ViewHolder.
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
public class WiFiCouponAddAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private LayoutInflater mInflater; // 界面加载器
	private ArrayList<CouponBean> listData;
	/**
	 * Starts as an empty list so that contains works in getView before setCheckItems is called.
	 */
	private ArrayList<CouponBean> checkListData = new ArrayList<CouponBean>();
	DisplayImageOptions options;

	private OnClickListener mListener;

	public interface OnClickListener {
		public void onCheckedClick(BaseAdapter adapter, View view, int position);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}

	public WiFiCouponAddAdapter(Context context, ArrayList<CouponBean> listdata) {
		this.context = context;
		this.listData = listdata;
		mInflater = LayoutInflater.from(context);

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
	 * The list is kept by reference; the caller's later changes to it decide which rows draw as
	 * selected on the next getView.
	 */
	public void setCheckItems(ArrayList<CouponBean> checkfans) {
		this.checkListData = checkfans;// 全局选中item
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

		LinearLayout iv_user_liner = ViewHolder.getView(convertView,
				R.id.iv_user_liner);
		RelativeLayout itemRelativeLayout = ViewHolder.getView(convertView,
				R.id.itemRelativeLayout);
		TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name);
		TextView tv_date = ViewHolder.getView(convertView, R.id.tv_date);
		TextView tv_detail = ViewHolder.getView(convertView, R.id.tv_detail);
		ImageView iv_user_icon = ViewHolder.getView(convertView,
				R.id.iv_user_icon);

		CouponBean couponBean = listData.get(position);

		String tittle = couponBean.getName();

		tv_name.setText(tittle);

		String validityClass = couponBean.getValidityClass();
		String date = "";
		// Any validity class other than exactly "fixed" is shown as a number of relative valid
		// days.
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
		// A maximum issue volume of 0 shows the coupon_no_circulate text instead of the number.
		if (maxIssueVolume == 0) {
			maxIssueVolumeString = context.getResources().getString(
					R.string.coupon_no_circulate);
		}
		String detail = context.getResources().getString(
				R.string.mc_item_detail, maxIssueVolumeString,
				couponBean.getNumberOfSent(), couponBean.getNumberOfUsed());
		tv_detail.setText(detail);

		String coverColor = couponBean.getCoverColor();
		int image = StringUtils.setImage(coverColor);

		// The status checks are not applied here, so expired, fully issued or frozen coupons still
		// show their cover-colour icon.
		iv_user_icon.setImageResource(image);

		// 选中状态
		if (checkListData.contains(couponBean)) {
			itemRelativeLayout.setBackgroundColor(ColorUtils.getSelectGrey());
		} else {
			// 未选中
			itemRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		}

		// Both the container and the icon carry the position in their own tags and share one
		// listener, so a tap on either reaches onCheckedClick.
		iv_user_liner.setOnClickListener(mOnClickListener);
		iv_user_liner.setTag(position);
		iv_user_icon.setOnClickListener(mOnClickListener);
		iv_user_icon.setTag(position);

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
				// Both ids lead to the same onCheckedClick call; any other id is ignored, as is
				// any tap when no listener is registered.
				switch (v.getId()) {
				case R.id.iv_user_icon:
					mListener.onCheckedClick(WiFiCouponAddAdapter.this, v, position);
					break;
				case R.id.iv_user_liner:
					mListener.onCheckedClick(WiFiCouponAddAdapter.this, v, position);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Same cache as the other adapters: one SparseArray per row, stored in the row's tag and
	 * filled lazily by findViewById.
	 */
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

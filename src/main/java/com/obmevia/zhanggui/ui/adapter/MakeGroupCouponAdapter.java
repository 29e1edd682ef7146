/*
 * Lists group coupons (MakeCouponBean) in make_group_coupon_item rows with name, price with a 元
 * suffix and number, plus next and delete icons whose taps go to a registered OnClickListener. The
 * isDelete flag from setDel decides in getView both whether the next arrow shows and how the price
 * label is laid out. One shared View.OnClickListener reads the row position from the tapped icon's
 * tag and chooses the callback by view id, and ViewHolder caches child lookups on each row's tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.DensityUtil;

import java.util.ArrayList;

public class MakeGroupCouponAdapter extends BaseAdapter {

	/**
	 * Callbacks receive this adapter, the tapped icon and its row index.
	 */
	public interface OnClickListener {
		public void onNextClick(BaseAdapter adapter, View view, int position);
		public void onDeleteClick(BaseAdapter adapter, View view, int position);
	}
	
	/**
	 * Defaults to true, so the arrow shows until setDel(false) is called and the list redraws.
	 */
	private boolean isDelete = true;
	
	private ArrayList<MakeCouponBean> listdata;
	
	private Context context;
	private String TAG = "EventAdapter";
	private LayoutInflater mInflater;
	DisplayImageOptions options; 
	private OnClickListener mListener;
	
	public MakeGroupCouponAdapter(Context context, ArrayList<MakeCouponBean> listBean) {
		this.context = context;
		this.listdata = listBean;
		this.mInflater = LayoutInflater.from(context);
		// Options for Universal Image Loader: user_wechat stands in for empty or failed image
		// URIs, and bitmaps are memory-cached and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_wechat) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.user_wechat) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	public void setDel(boolean del) {
		this.isDelete = del;
	}
	
	public boolean getDel() {
		return this.isDelete;
	}
	
	public void setListdata(ArrayList<MakeCouponBean> listBean) {
		this.listdata = listBean;
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row each time instead of reusing convertView.
		convertView = mInflater.inflate(R.layout.make_group_coupon_item, null);

		ImageView nextImageView            = ViewHolder.getView(convertView, R.id.nextImageView);
		ImageView delImageView             = ViewHolder.getView(convertView, R.id.delImageView);
		TextView couponTitleTextView       = ViewHolder.getView(convertView, R.id.couponTitleTextView);
		TextView couponPriceTextView       = ViewHolder.getView(convertView, R.id.couponPriceTextView);
		TextView couponNumTextView         = ViewHolder.getView(convertView, R.id.couponNumTextView);

		MakeCouponBean makeCouponBean = listdata.get(position);
		couponTitleTextView.setText(makeCouponBean.getName());
		// Concatenates the price with the yuan sign, e.g. a price of 25 shows as "25元".
		couponPriceTextView.setText(makeCouponBean.getPrice() + "元");
		couponNumTextView.setText(makeCouponBean.getNumber());
		
		// The price label gets the same width, from DensityUtil.dip2px(context, 80), in both
		// branches; only its right margin differs.
		int width = DensityUtil.dip2px(context, 80);
		if (isDelete) {
			nextImageView.setVisibility(View.VISIBLE);
			// New LinearLayout params replace the label's params, so its parent is taken to be a
			// LinearLayout; with the arrow shown the margin is zero.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			couponPriceTextView.setLayoutParams(lp);
		} else {
			nextImageView.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
			// With the arrow gone, a right margin from dip2px(context, 15) keeps the price away
			// from the row's edge where the arrow would be.
			lp.setMargins(0, 0, DensityUtil.dip2px(context, 15), 0);
			couponPriceTextView.setLayoutParams(lp);
		}
		// The delete icon is hidden in every row; its listener and tag are still wired below.
		delImageView.setVisibility(View.GONE);
		nextImageView.setOnClickListener(mOnClickListener);
        nextImageView.setTag(position);
        // The position is saved as an Integer tag on each icon; onClick reads it back to know the
        // row.
        delImageView.setOnClickListener(mOnClickListener);
        delImageView.setTag(position);
		
		return convertView;
	}

	// 按钮点击事件需要的方法
	private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are dropped while no listener is registered.
			if (mListener == null) {
				return;
			}
			int position = (Integer)v.getTag();
			// Picks the callback by the tapped view's id; other ids do nothing.
			switch (v.getId()) {
			case R.id.nextImageView:
				mListener.onNextClick(MakeGroupCouponAdapter.this, v, position);			
				break;
			case R.id.delImageView:
				mListener.onDeleteClick(MakeGroupCouponAdapter.this, v, position);
				break;
			}
		}
	};

	@SuppressWarnings("hiding")
	public static class ViewHolder {
		@SuppressWarnings({ "unchecked" })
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

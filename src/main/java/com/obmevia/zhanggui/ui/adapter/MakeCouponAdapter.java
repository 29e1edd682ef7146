/*
 * Shows MakeCouponBean names in make_coupon_item rows, each with a next arrow and a delete icon
 * whose taps are routed to a registered OnClickListener. The isDelete flag, set by setDel, decides
 * in getView whether the arrow is visible, so the list must be redrawn after changing it. A single
 * View.OnClickListener serves both icons: it reads the row position from the tapped view's tag and
 * picks the callback by the view's id.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

public class MakeCouponAdapter extends BaseAdapter {

	/**
	 * Callbacks receive this adapter, the tapped icon and the row index stored in its tag.
	 */
	public interface OnClickListener {
		public void onNextClick(BaseAdapter adapter, View view, int position);
		public void onDeleteClick(BaseAdapter adapter, View view, int position);
	}
	
	/**
	 * True by default, so rows show the next arrow until setDel(false) is called.
	 */
	private boolean isDelete = true;
	
	private ArrayList<MakeCouponBean> listdata;
	
	private Context context;
	private String TAG = "EventAdapter";
	private LayoutInflater mInflater;
	DisplayImageOptions options; 
	private OnClickListener mListener;
	
	public MakeCouponAdapter(Context context, ArrayList<MakeCouponBean> listBean) {
		this.context = context;
		this.listdata = listBean;
		this.mInflater = LayoutInflater.from(context);
		// Image options for Universal Image Loader: missing or failed images fall back to
		// user_wechat, and loaded bitmaps are cached in memory and decoded as RGB_565, which uses
		// two bytes per pixel instead of four.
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
		// A fresh row is inflated on each call; convertView is ignored.
		convertView = mInflater.inflate(R.layout.make_coupon_item, null);

		ImageView nextImageView = ViewHolder.getView(convertView, R.id.nextImageView);
		ImageView delImageView  = ViewHolder.getView(convertView, R.id.delImageView);
		TextView couponTitleTextView = ViewHolder.getView(convertView, R.id.couponTitleTextView);

		MakeCouponBean makeCouponBean = listdata.get(position);
		couponTitleTextView.setText(makeCouponBean.getName());
		// Arrow visibility follows isDelete: true gives VISIBLE, false gives GONE, which also
		// frees its space in the layout.
		if (isDelete) {
			nextImageView.setVisibility(View.VISIBLE);
		} else {
			nextImageView.setVisibility(View.GONE);
		}
		// The delete icon is hidden on every row built here; its listener and tag are still set
		// below.
		delImageView.setVisibility(View.GONE);
		// Both icons share one listener and carry the row position as an Integer tag, which
		// onClick unboxes to know the row.
		nextImageView.setOnClickListener(mOnClickListener);
        nextImageView.setTag(position);
        delImageView.setOnClickListener(mOnClickListener);
        delImageView.setTag(position);
		
		return convertView;
	}

	// 按钮点击事件需要的方法
	private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener == null) {
				return;
			}
			int position = (Integer)v.getTag();
			// Dispatches by view id; an id matching neither case is ignored.
			switch (v.getId()) {
			case R.id.nextImageView:
				mListener.onNextClick(MakeCouponAdapter.this, v, position);			
				break;
			case R.id.delImageView:
				mListener.onDeleteClick(MakeCouponAdapter.this, v, position);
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

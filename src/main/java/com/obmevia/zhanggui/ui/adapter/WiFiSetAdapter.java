/*
 * Displays one row per Wifi item, showing router number, a status coloured by whether it equals a
 * fixed resource string, the network name, and a password switch that shows or hides the password
 * row. Clicks on the name row and password row, and changes to the switch, go to one
 * OnClickListener that the host registers. That listener gets the row position: the two rows store
 * it in their own tags, and the switch's callback captures it. Child views are looked up through a
 * holder that caches them in a SparseArray kept in the row root's tag.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.Wifi;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.view.SwitchButton;

import java.util.List;

public class WiFiSetAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Wifi> listData;

	private DisplayImageOptions options;

	// 回调函数
	private OnClickListener mListener;

	/**
	 * Sets up options for an image loader here, with a fallback drawable for empty or failed URIs,
	 * memory caching and RGB_565 bitmaps.
	 */
	public WiFiSetAdapter(Context context, List<Wifi> listData) {
		
		this.context = context;
		this.listData = listData;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_wechat).showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		
	}

	/*** 按钮点击回调 ***/
	public interface OnClickListener {
		public void onNameClick(BaseAdapter adapter, View v, int position);
		public void onCheckedCahnge(CompoundButton buttonView, boolean isChecked, int position);
		public void onPwdClick(BaseAdapter wiFiSetAdapter, View v, int position);
	}

	public void setOnClickListener(OnClickListener l) {
		this.mListener = l;
	}
	
	/**
	 * Only swaps the list reference, so the next getCount and getView calls read the new list.
	 */
	public void setListdata(List<Wifi> listData) {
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
		// The position is used as the id, so ids stay stable only while the list order does.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so the row's child-view cache in the root tag
		// starts empty and fills as the lookups below run.
		convertView = mInflater.inflate(R.layout.wifi_set_item, null);
		RelativeLayout rl_name = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.rl_name);
		RelativeLayout rl_pwd = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.rl_pwd);
		SwitchButton sb_pwd_open = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.sb_pwd_open);
		TextView tv_router_no = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.tv_router_no);
		TextView tv_name = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.tv_name);
		TextView tv_status = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.tv_status);
		TextView tv_pwd_open = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.tv_pwd_open);
		TextView tv_pwd = WiFiCouponAdapter.ViewHolder.getView(convertView, R.id.tv_pwd);
		
		Wifi wifi = listData.get(position);
		
		tv_router_no.setText(context.getString(R.string.router_no, wifi.router_no));
		
		String status = wifi.status;
		// A status equal to R.string.router_status is shown green (#2dd173); any other status is
		// shown orange (#ff7d1d).
		if(status.equals(context.getString(R.string.router_status))){
			tv_status.setTextColor(Color.parseColor("#2dd173"));
		}else{
			tv_status.setTextColor(Color.parseColor("#ff7d1d"));
		}
		tv_status.setText(wifi.status);
		
		tv_name.setText(wifi.name);
		
		// With is_set_pwd true, the switch is on and the password row is visible; an empty or null
		// pwd shows the pwd_open_tip text instead. With is_set_pwd false, the row is GONE and its
		// text is left untouched.
		if(wifi.is_set_pwd){
			sb_pwd_open.setCheckedImmediately(true);
			rl_pwd.setVisibility(View.VISIBLE);
			tv_pwd_open.setText(context.getString(R.string.pwd_open));
			if(wifi.pwd == null || wifi.pwd.equals("")){
				tv_pwd.setText(context.getString(R.string.pwd_open_tip));
			}else{
				tv_pwd.setText(wifi.pwd);
			}
		}else{
			sb_pwd_open.setCheckedImmediately(false);
			rl_pwd.setVisibility(View.GONE);
			tv_pwd_open.setText(context.getString(R.string.pwd_close));
		}
		
		
		// The listener is attached after the switch state is set, so the setCheckedImmediately
		// calls above do not report a change to mListener.
		sb_pwd_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if (mListener != null) {
					 mListener.onCheckedCahnge(buttonView, isChecked, position);
					}
			}
		});
		
		rl_name.setOnClickListener(mOnClickListener);
		// The position goes into the clicked view's own tag, not the root's, because the root tag
		// holds the view cache.
		rl_name.setTag(position);
		
		rl_pwd.setOnClickListener(mOnClickListener);
		rl_pwd.setTag(position);
		
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}
	
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The tag must be an Integer, as set in getView; a view without one would fail
				// this unboxing cast.
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.rl_name:
					mListener.onNameClick(WiFiSetAdapter.this, v, position);
					break;
				case R.id.rl_pwd:
					mListener.onPwdClick(WiFiSetAdapter.this, v, position);
					break;
				}
			}
			
		}
	};
	

	/**
	 * Caches views found by findViewById in a SparseArray stored as the given view's tag. The
	 * first lookup of an id searches the tree and stores the result, and later lookups return it
	 * without searching. The view's tag must not be used for anything else. T is an unchecked
	 * cast, so assigning the result to the wrong view type fails at the caller.
	 */
	public static class ViewHolder {

		@SuppressWarnings({ "unchecked", "unused" })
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

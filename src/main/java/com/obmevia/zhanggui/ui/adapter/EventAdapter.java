/*
 * Lists event beans as event_item rows showing the event uri, the user name, the description, a
 * yyyy/MM/dd HH:mm timestamp, three flag badges and an avatar. Each badge (new member, has coupon,
 * in shop) appears when its string field contains "1". A row whose name is null, empty or contains
 * 匿名 gets the avatar_nonmember image. Otherwise the row shows the bean's avatar URL, or a default
 * drawable picked by the numeric source field. The constructor dereferences its SoftReference once
 * and keeps the list strongly afterwards.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<EventBean> listdata;
	private String TAG = "EventAdapter";

	public void setListdata(ArrayList<EventBean> listdata) {
		this.listdata = listdata;
	}

	/**
	 * If the reference was already cleared, get() returns null and the first getCount call throws
	 * NullPointerException. Otherwise this field holds the list strongly from here on.
	 */
	public EventAdapter(Context context, SoftReference<ArrayList<EventBean>> listdata) {

		this.context = context;
		this.listdata = listdata.get();
		mInflater = LayoutInflater.from(this.context);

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

		// Each call inflates a new row, so the ViewHolder cache below starts empty for this row.
		convertView = mInflater.inflate(R.layout.event_item, null);
		TextView date = ViewHolder.getView(convertView, R.id.tv_event_date);
		TextView event_detail = ViewHolder.getView(convertView,
				R.id.tv_event_detail);
		TextView user_tel = ViewHolder.getView(convertView, R.id.tv_user_name);
		ImageView user_icon = ViewHolder
				.getView(convertView, R.id.iv_user_icon);
		TextView uri = ViewHolder.getView(convertView, R.id.tv_event_uri);

		ImageView iv_new = ViewHolder.getView(convertView, R.id.iv_new);
		ImageView iv_inshop = ViewHolder.getView(convertView, R.id.iv_inshop);
		String strNew = listdata.get(position).getNew_member();
		ImageView iv_hasc = ViewHolder.getView(convertView, R.id.iv_hasc);
		String strCoupon = listdata.get(position).getHas_coupon();

		
		// indexOf("1") > -1 matches any string containing a 1: "1" and "10" both show the badge,
		// while null or "0" hide it.
		if (strNew != null && strNew.indexOf("1") > -1) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}

		if (strCoupon != null && strCoupon.indexOf("1") > -1) {
			iv_hasc.setVisibility(View.VISIBLE);
		} else {
			iv_hasc.setVisibility(View.GONE);
		}

		// strNew is reused here for the in_shop flag, after the new-member badge has already been
		// set.
		strNew = listdata.get(position).getIn_shop();
		if (strNew != null && strNew.indexOf("1") > -1) {
			iv_inshop.setVisibility(View.VISIBLE);
		} else {
			iv_inshop.setVisibility(View.GONE);
		}

		uri.setText(listdata.get(position).getEvents_uri());
		user_tel.setText(listdata.get(position).getName());
		event_detail.setText(listdata.get(position).getDescription());
		
		date.setText(StringUtils.getDateFromTimestamp(listdata.get(position)
				.getTimestamp(), "yyyy/MM/dd HH:mm"));

		// The name text was already set above and is set again with the same value; this branch
		// only chooses the fixed nonmember avatar.
		if (listdata.get(position).getName() == null
				|| listdata.get(position).getName().isEmpty()|| listdata.get(position).getName().indexOf("匿名")>-1) {
			user_tel.setText(listdata.get(position).getName());
			user_icon.setImageResource(R.drawable.avatar_nonmember);
			user_icon.setTag(R.drawable.avatar_nonmember);
		} else {

			final EventBean eventBean = listdata.get(position);
			final int source = eventBean.getSource();
			String avatar = eventBean.getAvatar();
			Log.d(TAG, "avatar .... =" + avatar);
			// A non-empty avatar URL takes priority over any source-based default.
			if (avatar != null && !avatar.isEmpty()) {
				ImageLoader.getInstance().displayImage(avatar, user_icon);
				user_icon.setTag(avatar);
			} else {
				Log.d(TAG, "source .... =" + source);
				// Only sources 2, 5, 6, 1, -2 and -1 get a default image. With any other source
				// and no avatar, the icon keeps whatever the layout gives it and its tag stays
				// unset.
				if (source == 2) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130838278", user_icon);
					user_icon.setTag(R.drawable.user_wechat);
				} else if (source == 5) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130838270", user_icon);
					user_icon.setTag(R.drawable.user_import);
				} else if (source == 6) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130838238", user_icon);
					user_icon.setTag(R.drawable.user_call);
				} else if (source == 1) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130838275", user_icon);
					user_icon.setTag(R.drawable.user_phone);
				} else if (source == -2) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130837799", user_icon);
					user_icon.setTag(R.drawable.group_message_system);
				} else if (source == -1) {
					ImageLoader.getInstance().displayImage(
							"drawable://2130837735", user_icon);
					user_icon.setTag(R.drawable.coupons_system);
				}
			}
		}

		// Inflating with a null parent drops the layout root's own layout params, so the row gets
		// MATCH_PARENT in both directions here.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Same tag-based child-view cache as in the other adapters. A non-SparseArray tag on the row
	 * would make the cast fail.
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

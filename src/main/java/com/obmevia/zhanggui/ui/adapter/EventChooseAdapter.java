/*
 * Backs a list of events where each row shows an event with a checkbox, and records which rows are
 * chosen in two sparse arrays keyed by row position, one holding event ids and one holding phone
 * numbers. Every change to the selection pushes the chosen count and the total row count to the
 * hosting EventOperateActivity through setTitle. Taps on a row's checkbox or avatar toggle that
 * row, setAllSelect fills or empties both arrays at once, and getArrayListmId and getmTel copy the
 * chosen values out in ascending position order. Because the arrays are keyed by position,
 * replacing the data through setListdata leaves any existing selection in place.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.ui.EventOperateActivity;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class EventChooseAdapter extends BaseAdapter {
	private EventOperateActivity context;
	private ArrayList<EventBean> listdata;
	private LayoutInflater mInflater;
	/**
	 * While true, each row bound in getView is also added to the selection; a tap that deselects a
	 * row sets it back to false.
	 */
	private boolean isAllSelect = false;

	public boolean isAllSelect() {
		return isAllSelect;
	}

	/**
	 * Rebuilds both arrays from scratch: true records every position from 0 to size-1, and false
	 * leaves them empty. Either way the title is refreshed, e.g. 5 rows gives a count of 5 of 5 or
	 * 0 of 5.
	 */
	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
		if(isAllSelect){
			mId.clear();
			mTel.clear();
			for(int i=0;i<listdata.size();i++){
				mId.put(i, listdata.get(i).getmId());
				mTel.put(i, listdata.get(i).getPhone_number());
			}
			context.setTitle(mId.size(),listdata.size());
		}else{
			mId.clear();
			mTel.clear();
			context.setTitle(mId.size(),listdata.size());
		}
		
	}
	/**
	 * Walks the keys in ascending order, so the returned list holds phone numbers in row order and
	 * its length is the number of selected rows, not the list size.
	 */
	public ArrayList<CharSequence> getmTel() {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>(mTel.size());
		for(int i=0;i<mTel.size();i++){
			int key = mTel.keyAt(i);
			list.add(i,mTel.get(key));
		}
		return list;
	}
	// 用来记录哪个事件被选择了
	private SparseArray<String> mId = new SparseArray<String>();
	/**
	 * Kept parallel to mId: every selection path puts or removes the same position in both arrays,
	 * so the two always share the same keys.
	 */
	private SparseArray<String> mTel =  new SparseArray<String>();
	
	
	
	/**
	 * Returns the adapter's own array, so changes made by the caller change which rows are drawn
	 * as checked.
	 */
	public SparseArray<String> getmId() {
		return mId;
	}
	public ArrayList<CharSequence> getArrayListmId() {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>(mId.size());
		for(int i=0;i<mId.size();i++){
			int key = mId.keyAt(i);
			list.add(i,mId.get(key));
		}
		return list;
	}
	public  ArrayList<EventBean> getListdata() {
		return listdata;
	}

	public void setListdata( ArrayList<EventBean> mListItems) {
		this.listdata = mListItems;
	}

	public EventChooseAdapter( Context context,
			 ArrayList<EventBean> listBean) {
		// The cast ties this adapter to EventOperateActivity; any other Context throws
		// ClassCastException here.
		this.context = (EventOperateActivity) context;
		this.listdata = listBean;
		this.mInflater = LayoutInflater.from(context);
		((EventOperateActivity)context).setTitle(mId.size(), listdata.size());
		 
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every widget state below is set on each call rather than only
		// when the row is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.event_item, parent, false);
		}

		final CheckBox cb_event = ViewHolder.getView(convertView,
				R.id.cb_event);
		cb_event.setVisibility(View.VISIBLE);
		TextView date = ViewHolder.getView(convertView, R.id.tv_event_date);
		TextView event_detail = ViewHolder.getView(convertView,
				R.id.tv_event_detail);
		TextView user_tel = ViewHolder.getView(convertView, R.id.tv_user_name);
		ImageView user_icon = ViewHolder.getView(convertView,
				R.id.iv_user_icon);
		TextView uri = ViewHolder.getView(convertView, R.id.tv_event_uri);
		ImageView iv_new = ViewHolder.getView(convertView, R.id.iv_new);
		ImageView iv_inshop = ViewHolder.getView(convertView, R.id.iv_inshop);
		String strNew = listdata.get(position).getNew_member();
		// A "1" anywhere in the flag string shows the badge, e.g. "1" or "01"; null or a string
		// without "1" hides it.
		if (strNew != null && strNew.indexOf("1") > -1) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}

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
		String avatar = listdata.get(position).getAvatar();
		// A non-empty avatar URL is loaded directly; otherwise a built-in icon is chosen from the
		// user type.
		if (avatar != null && !avatar.isEmpty()) {
			ImageLoader.getInstance().displayImage(avatar, user_icon);

			user_icon.setTag(avatar);
		} else {
			// The user type is parsed as an int: values 1, 2, 5 and 6 pick distinct built-in
			// icons, and any other value falls back to the same icon as 1. The tag records which
			// resource was used.
			int userId = Integer.parseInt(listdata.get(position).getUser_type());
			switch (userId) {
			case 1:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838275", user_icon);
				user_icon.setTag(R.drawable.user_phone);
				break;
			case 2:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838278", user_icon);
				user_icon.setTag(R.drawable.user_wechat);
				break;

			case 5:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838270", user_icon);
				user_icon.setTag(R.drawable.user_import);
				break;
			case 6:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838238", user_icon);
				user_icon.setTag(R.drawable.user_call);
				break;

			default:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838275", user_icon);
				user_icon.setTag(R.drawable.user_phone);
				break;
			}

		}
		// A missing or empty name overrides what was set above: the label becomes the
		// anonymous-user text, any pending image load for this view is cancelled so it cannot
		// overwrite the placeholder, and the non-member avatar is shown.
		if ("".equals(listdata.get(position).getName())
				|| listdata.get(position).getName() == null) {
			user_tel.setText("匿名用户");
			ImageLoader.getInstance().cancelDisplayTask(user_icon);
			user_icon.setImageResource(R.drawable.avatar_nonmember);
		}
		// The checkbox's view id is reused to carry the row position, which the listeners read
		// back. This replaces the layout id, so later binds of a recycled row find the box only
		// through the ViewHolder cache, which is keyed by the original id.
		cb_event.setId(position);
		// During select-all, each row as it is drawn is added to both arrays and the title is
		// refreshed.
		if(isAllSelect){
			cb_event.setChecked(true);
			mId.put(position, listdata.get(position).getmId());
			mTel.put(position, listdata.get(position).getPhone_number());
			context.setTitle(mId.size(),listdata.size());
		}
		// Toggles the row: if the position is absent from mId, its id and phone are added and the
		// box is checked; otherwise both entries are removed, select-all is cleared and the box is
		// unchecked.
		View.OnClickListener oc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = cb_event.getId();
				String strChecked = mId.get(i,"");
				if (strChecked == "") {
					mId.put(i, listdata.get(i).getmId());
					mTel.put(i, listdata.get(i).getPhone_number());
					context.setTitle(mId.size(),listdata.size());
					cb_event.setChecked(true);
				} else {
					isAllSelect = false;
					mId.remove(i);
					mTel.remove(i);
					context.setTitle(mId.size(),listdata.size());
					cb_event.setChecked(false);
				}

			}

		};
		cb_event.setOnClickListener(oc);
		// The avatar shares this listener, so tapping the picture toggles the row; the position
		// still comes from the checkbox captured for this bind.
		user_icon.setOnClickListener(oc);

		// Any check change, including the widget's own toggle on click, is forced back to match
		// mId. setChecked with an unchanged value fires no further callback, so this does not
		// recurse.
		cb_event
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CheckBox iv = (CheckBox) buttonView;
						int i = iv.getId();
						String strChecked = mId.get(i,"");
						if (strChecked != "") {
							iv.setChecked(true);
						} else {
							iv.setChecked(false);
						}

					}
				});

		// Syncs the recycled box to this row's selection after the listeners are attached.
		int cb_id = cb_event.getId();
		String strChecked = mId.get(cb_id,"");
		if (strChecked != "") {
			cb_event.setChecked(true);
		} else {
			cb_event.setChecked(false);
		}
		// Each row gets match-parent width and height as list layout params.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Caches child views in a SparseArray stored as the row view's tag, keyed by view id, so
	 * findViewById runs only once per id per row view. The row's tag must not be used for anything
	 * else.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView,
				int id) {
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

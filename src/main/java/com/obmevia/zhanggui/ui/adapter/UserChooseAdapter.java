/*
 * Shows users in user_item rows with checkboxes and tracks the chosen users in idAndTelMap, which
 * maps each selected user id to its phone number and decides every checkbox's state. The
 * constructor casts the context to UserOperateActivityNew, and each selection change reports the
 * selected count and the list size to it through setTitle. setAllSelect fills or empties the map
 * in one step, initAdapterIdandTel merges a preset selection, and getArrayListmId and getmTel
 * export the selected ids and phones. Unlike a fresh inflate per row, getView reuses convertView,
 * so every bind resets the row's checkbox from the map.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.UserOperateActivityNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserChooseAdapter extends BaseAdapter {
	private ArrayList<UserBean> listdata;

	private UserOperateActivityNew context;
	private LayoutInflater mInflater;
	private boolean isAllSelect = false;

	/**
	 * Keys are user ids, values are the phone numbers stored with them; the map, not the CheckBox,
	 * is the record of what is selected.
	 */
	private HashMap<String, String> idAndTelMap = new HashMap<String, String>();
	/**
	 * Holds the map passed to initAdapterIdandTel; the caller's object is kept, not a copy.
	 */
	private HashMap<String, String> initMap = new HashMap<String, String>();

	public UserChooseAdapter(Context context, ArrayList<UserBean> list) {
		super();
		// Throws ClassCastException unless the context is a UserOperateActivityNew, whose setTitle
		// receives the selection counts.
		this.context = (UserOperateActivityNew) context;
		this.listdata = list;
		this.mInflater = LayoutInflater.from(context);

		// The title starts at zero selected out of the full list size.
		this.context.setTitle(0, listdata.size());

	}

	/**
	 * Merges the given entries into the current selection; an id already present gets the new
	 * phone. The title is not updated here.
	 */
	public void initAdapterIdandTel(HashMap<String, String> map,
			ArrayList<Integer> arr) {
		initMap = map;
		Iterator<Map.Entry<String, String>> iter = initMap.entrySet().iterator();
		Map.Entry<String, String> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			idAndTelMap.put(entry.getKey(), entry.getValue());
		}
	}

	public boolean isAllSelect() {
		return isAllSelect;
	}

	/**
	 * Always clears first. Selecting all re-adds every row by id, so rows sharing an id collapse
	 * into one entry: 5 rows with two equal ids report setTitle(4, 5). The caller must call
	 * notifyDataSetChanged for the checkboxes to redraw.
	 */
	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
		idAndTelMap.clear();
		if (isAllSelect) {

			for (int i = 0; i < listdata.size(); i++) {

				idAndTelMap.put(listdata.get(i).getId(), listdata.get(i)
						.getPhone_no());

			}
			this.context.setTitle(idAndTelMap.size(), listdata.size());
		} else {

			this.context.setTitle(0, listdata.size());
		}

	}

	/**
	 * Order follows HashMap iteration. As long as the map is unchanged between calls, index i here
	 * matches index i from getArrayListmId. A null phone stored for an id is returned as "".
	 */
	public ArrayList<CharSequence> getmTel() {
		ArrayList<CharSequence> arr = new ArrayList<CharSequence>(
				idAndTelMap.size());
		Iterator<Map.Entry<String, String>> iter = idAndTelMap.entrySet()
				.iterator();

		int i = 0;
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			arr.add(i, null != entry.getValue() ? entry.getValue() : "");
			i++;
		}

		return arr;

	}

	/**
	 * Keys come out in HashMap order, which pairs index by index with getmTel while the map is
	 * unchanged.
	 */
	public ArrayList<CharSequence> getArrayListmId() {
		ArrayList<CharSequence> arr = new ArrayList<CharSequence>(
				idAndTelMap.size());
		Iterator<Map.Entry<String, String>> iter = idAndTelMap.entrySet()
				.iterator();

		int i = 0;
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			arr.add(i, entry.getKey().toString());
			i++;
		}

		return arr;

	}

	public void setListdata(ArrayList<UserBean> mListItems) {
		this.listdata = mListItems;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reused views keep their old checkbox state, so the checked state is reset from the map
		// further down on every bind.
		if (convertView != null) {
		} else {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params.
			convertView = mInflater.inflate(R.layout.user_item, parent, false);
		}

		final TextView tv_txl = ViewHolder.getView(convertView, R.id.tv_txl);

		if (listdata.get(position).isInContracts()) {
			tv_txl.setVisibility(View.VISIBLE);
		} else {
			tv_txl.setVisibility(View.GONE);
		}

		final TextView user_name = ViewHolder.getView(convertView,
				R.id.tv_user_name);
		final TextView user_uri = ViewHolder.getView(convertView,
				R.id.tv_user_uri);
		final TextView user_id = ViewHolder
				.getView(convertView, R.id.tv_user_id);
		final ImageView user_arrow = ViewHolder.getView(convertView,
				R.id.iv_user_arrow);
		final ImageView user_icon = ViewHolder.getView(convertView,
				R.id.iv_user_icon);

		user_name.setText(listdata.get(position).getName());
		user_uri.setText(listdata.get(position).getUri());
		user_id.setText(listdata.get(position).getId());

		user_arrow.setVisibility(View.GONE);
		final CheckBox user_cb = ViewHolder.getView(convertView, R.id.cb_user);
		user_cb.setVisibility(View.VISIBLE);
		// The checkbox's view id is overwritten with the row index, which the click handler reads
		// back. Lookups of R.id.cb_user on a reused view still succeed because the cached
		// reference is returned instead of calling findViewById.
		user_cb.setId(position);
		// While select-all is on, each bound row adds itself to the map, so the selection also
		// covers rows added to the list after setAllSelect.
		if (isAllSelect) {

			user_cb.setChecked(true);

			idAndTelMap.put(listdata.get(position).getId(), listdata
					.get(position).getPhone_no());

		}

		// Shared by the checkbox and the avatar. Selection is looked up by the id text shown in
		// the row and toggled: an unselected row is added using the index stored in the checkbox
		// id, a selected one is removed. Example: 3 rows with 2 selected, tapping the third
		// reports setTitle(3, 3) and turns select-all on; any removal turns it off.
		View.OnClickListener oc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = user_id.getText().toString();

				String strChecked = idAndTelMap.get(id);
				if (strChecked == null) {

					idAndTelMap.put(listdata.get(user_cb.getId()).getId(),
							listdata.get(user_cb.getId()).getPhone_no());
					user_cb.setChecked(true);

					context.setTitle(idAndTelMap.size(), listdata.size());
					if (idAndTelMap.size() == listdata.size()) {
						isAllSelect = true;
					}

				} else {

					idAndTelMap.remove(id);
					isAllSelect = false;
					user_cb.setChecked(false);

					context.setTitle(idAndTelMap.size(), listdata.size());

				}

			}
		};
		user_cb.setOnClickListener(oc);
		user_icon.setOnClickListener(oc);

		// Forces the checkbox back to the map's state on every change. A tap on the checkbox
		// toggles it first, this listener reverts it, and then the click listener updates the map
		// and sets the final state.
		user_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox checkBox = (CheckBox) buttonView;

				String strChecked = idAndTelMap.get(user_id.getText()
						.toString());
				if (strChecked == null) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}

			}
		});

		// Because the checked-change listener is already attached, this call and the listener
		// agree on the map's state for this row.
		String strChecked = idAndTelMap.get(user_id.getText().toString());
		if (strChecked == null) {
			user_cb.setChecked(false);
		} else {
			user_cb.setChecked(true);
		}

		String avatar = listdata.get(position).getAvatar();
		if (avatar != null && !avatar.isEmpty()) {
			ImageLoader.getInstance().displayImage(avatar, user_icon);
			user_icon.setTag(avatar);
		} else {
			int source = listdata.get(position).getSource();

			// Each of sources 1, 2, 5 and 6 has its own drawable, and unlisted sources fall back
			// to the same one as source 1; the tag stores the matching resource id.
			switch (source) {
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
		return convertView;
	}

	/**
	 * Same child-view cache as the other adapters. Here convertView is reused, so after the first
	 * bind every lookup is served from the cached SparseArray.
	 */
	public static class ViewHolder {
		public static <T extends View> T getView(View cv, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) cv.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				cv.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = cv.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}

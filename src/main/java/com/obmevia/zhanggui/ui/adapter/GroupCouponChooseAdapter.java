/*
 * Extends SimpleAdapter with a checkbox per row and records which groups are checked in three
 * sparse arrays keyed by row position. These hold the group id, name and count, copied from the
 * row's text views at the moment of the tap. The arrays come in through the constructor, so a
 * caller can pass an earlier selection to have those rows drawn checked again, then read the
 * result back through the getters.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmevia.zhanggui.ui.R;

import java.util.List;
import java.util.Map;

public class GroupCouponChooseAdapter extends SimpleAdapter {
	private SparseArray<String> mId = new SparseArray<String>();
	private SparseArray<String> mName = new SparseArray<String>();
	private SparseArray<String> mCount = new SparseArray<String>();

	public SparseArray<String> getmId() {
		return mId;
	}

	public SparseArray<String> getmName() {
		return mName;
	}

	public SparseArray<String> getmCount() {
		return mCount;
	}

	/**
	 * The passed arrays replace the empty ones created at field initialisation and are used
	 * directly, so the caller and the adapter share them.
	 */
	public GroupCouponChooseAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, SparseArray<String> mLastId, SparseArray<String> mLadtName,SparseArray<String> mLastCount) {
		super(context, data, resource, from, to);
		mId = mLastId;
		mName=mLadtName;
		mCount=mLastCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// SimpleAdapter binds the text views from the row's map; only the checkbox state is
		// handled here.
		convertView = super.getView(position, convertView, parent);
		final CheckBox group_cb = ViewHolder.getView(convertView, R.id.cb_group);
		final TextView group_id = ViewHolder
				.getView(convertView, R.id.tv_user_group_id);
		final TextView group_name = ViewHolder.getView(convertView,R.id.tv_user_group_name);
		final TextView tv_user_group_no = ViewHolder.getView(convertView,R.id.tv_user_group_no);

		// The row position is stored as the checkbox id. The views above are fetched through the
		// cache, so recycled rows still find the box after its id has changed.
		group_cb.setId(position);
		group_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox iv = (CheckBox) v;
				int i = iv.getId();
				String strChecked = mId.get(i, "");
				// For an unselected row, the id, name and count are copied as currently displayed,
				// so the stored values are exactly the text SimpleAdapter bound.
				if (strChecked.equals("")) {
					mId.put(i, group_id.getText().toString());
					mName.put(i, group_name.getText().toString());
					mCount.put(i,tv_user_group_no.getText().toString());
					iv.setChecked(true);
				} else {
					mId.remove(i);
					mName.remove(i);
					mCount.remove(i);
					iv.setChecked(false);
				}
			}

		});
		// Reverts any check change not backed by mId, so the box always equals the recorded
		// selection.
		group_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox iv = (CheckBox) buttonView;
				int i = iv.getId();
				String strChecked = mId.get(i, "");
				if (strChecked.equals("")) {
					iv.setChecked(false);
				} else {
					iv.setChecked(true);
				}

			}
		});

		// Syncs the recycled box to this row's selection.
		int cb_id = group_cb.getId();
		String strChecked = mId.get(cb_id, "");
		if (strChecked.equals("")) {
			group_cb.setChecked(false);
		} else {
			group_cb.setChecked(true);
		}

		return convertView;
	}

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

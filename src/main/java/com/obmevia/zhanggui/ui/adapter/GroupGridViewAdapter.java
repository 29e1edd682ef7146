/*
 * Extends SimpleAdapter so each grid cell, after normal binding, shows one of four group images
 * chosen by position, cycling from group1 to group4.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.obmevia.zhanggui.ui.R;

import java.util.List;
import java.util.Map;

public class GroupGridViewAdapter extends SimpleAdapter {
	/**
	 * Holds the data size captured at construction; later changes to the list do not update it.
	 */
	int count=0;
	Context mContext;
	public GroupGridViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		count=data.size();
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ImageView imageView1 = ViewHolder.getView(convertView, R.id.imageView1);
		int imageID = R.drawable.group1;
		// Position 6 gives 6 % 4 = 2, so group3 is shown. Non-negative positions always hit one of
		// the four cases.
		switch (position % 4) {
		case 0:
			imageID = R.drawable.group1;
			break;
		case 1:
			imageID = R.drawable.group2;
			break;
		case 2:
			imageID = R.drawable.group3;
			break;
		case 3:
			imageID = R.drawable.group4;
			break;

		default:
			break;
		}
		imageView1.setImageResource(imageID);
		return convertView;
	}

	/**
	 * Caches child views in a SparseArray stored as the cell view's tag, keyed by view id.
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

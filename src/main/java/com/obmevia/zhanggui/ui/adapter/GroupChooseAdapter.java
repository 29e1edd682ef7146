/*
 * Binds group entries to rows that show an icon, a name and a member count, and highlights
 * selected groups with a select colour and a dedicated icon. A single View.OnClickListener built
 * in the constructor forwards clicks on a view with id setImageView to the registered
 * OnClickListener, together with the position read from that view's tag. setListdata only swaps
 * the list reference, and no redraw is triggered from here.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.GroupChooseBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;

/**
 * 
 * 分组选择适配器
 * 
 */
public class GroupChooseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupChooseBean> listdata;
	private LayoutInflater mInflater;

	/** 控件监听事件回调接口 **/
	public interface OnClickListener {

		/** 设置点击事件 **/
		void onSetClick(BaseAdapter adapter, View view, int position);
	}

	/** 监听事件回调实例 **/
	private OnClickListener mListener;

	/** 事件点击监听 **/
	private View.OnClickListener mOnClickListener;

	/**
	 * A null listener is allowed; clicks are then ignored.
	 */
	public void setOnClickListener(final OnClickListener listener) {
		mListener = listener;
	}

	public void setListdata(ArrayList<GroupChooseBean> mListItems) {
		this.listdata = mListItems;
	}

	public GroupChooseAdapter(Context context, ArrayList<GroupChooseBean> listBean) {
		mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The clicked view's tag must hold an Integer position; a tag of any other
					// type makes this cast throw.
					int position = (Integer) v.getTag();
					switch (v.getId()) {
					case R.id.setImageView:
						mListener.onSetClick(GroupChooseAdapter.this, v, position);
						break;
					default:
						break;
					}
				}
			}
		};
		this.context = context;
		this.listdata = listBean;
		this.mInflater = LayoutInflater.from(context);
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
		// A fresh row is inflated on every call and convertView is not reused, so the ViewHolder
		// cache lasts only for this one bind.
		convertView = mInflater.inflate(R.layout.group_choose_item, null);

		ImageView iconImageView = ViewHolder.getView(convertView, R.id.iconImageView);
		RelativeLayout contentRel = ViewHolder.getView(convertView, R.id.contentRel);
		TextView nameTextView = ViewHolder.getView(convertView, R.id.nameTextView);
		TextView numTextView = ViewHolder.getView(convertView, R.id.numTextView);

		GroupChooseBean groupBean = listdata.get(position);
		int bgColor;
		int iconId = R.drawable.user_group_1;
		ColorUtils.getWhite();
		// Selected groups get the select background and the group_add_selected icon. Other groups
		// get white and an icon cycling through six by position, e.g. position 7 gives 7 % 6 = 1
		// and so user_group_2.
		if (groupBean.getSelected()) {
			bgColor = ColorUtils.getSelect();
			iconId = R.drawable.group_add_selected;
		} else {
			bgColor = ColorUtils.getWhite();
			switch (position % 6) {
			case 0:
				iconId = R.drawable.user_group_1;
				break;
			case 1:
				iconId = R.drawable.user_group_2;
				break;
			case 2:
				iconId = R.drawable.user_group_3;
				break;
			case 3:
				iconId = R.drawable.user_group_4;
				break;
			case 4:
				iconId = R.drawable.user_group_5;
				break;
			case 5:
				iconId = R.drawable.user_group_6;
				break;
			default:
				break;
			}
		}
		contentRel.setBackgroundColor(bgColor);
		iconImageView.setImageResource(iconId);
		nameTextView.setText(groupBean.getName());
		// The member count is turned into text and formatted into the user_group_num string
		// resource.
		numTextView.setText(context.getResources().getString(R.string.user_group_num, groupBean.getNumberOfMembers() + ""));

		return convertView;
	}

	/**
	 * Caches child views in a SparseArray stored as the row view's tag, keyed by view id, so each
	 * id is looked up once per row view.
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

/*
 * Builds the list rows for user groups from a list of UserGroupBean. Each getView call inflates a
 * row, finds its child views through ViewHolder.getView, gives the row one of six icons based on
 * its position, and fills in the name, count and description. A tap on a row's settings icon goes
 * to the shared mOnClickListener. That listener reads the row position from the icon's tag and
 * passes it to whatever OnClickListener was registered through setOnClickListener. The list is
 * held by reference: setListdata only swaps it and does not call notifyDataSetChanged.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.UserGroupBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

/**
 * 分组的Adapter
 *
 */
public class UserGroupViewAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private LayoutInflater mInflater; // 界面加载器
	private ArrayList<UserGroupBean> listdata;
	
	private OnClickListener mListener;
	/**
	 * Fixed by the constructor; when true, the row shows the bare name and omits the styled member
	 * count.
	 */
	private boolean isSmart = false;//是否是智能分组
	
	/**
	 * Callback for taps on a row's settings icon; position is the adapter index stored in the
	 * icon's tag.
	 */
	public interface OnClickListener {
		public void onSetClick(BaseAdapter adapter, View view, int position);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}

	public UserGroupViewAdapter(Context context,
			ArrayList<UserGroupBean> listdata,boolean isSmart) {
		this.isSmart = isSmart;
		this.context = context;
		this.listdata = listdata;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setListdata(ArrayList<UserGroupBean> listdata) {
		this.listdata = listdata;
	}

	/**
	 * listdata must be non-null here and in getItem and getView, or a NullPointerException is
	 * thrown.
	 */
	public int getCount() {
		return listdata.size();
	}

	public Object getItem(int position) {
		return listdata.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets a fresh
		// ViewHolder cache.
		convertView = mInflater.inflate(R.layout.user_group_view_item, null);
		
		ImageView iconImageView = ViewHolder.getView(convertView, R.id.iconImageView);
		ImageView setImageView = ViewHolder.getView(convertView, R.id.setImageView);
		TextView nameTextView = ViewHolder.getView(convertView, R.id.nameTextView);
		TextView numTextView = ViewHolder.getView(convertView, R.id.numTextView);
		TextView desTextView = ViewHolder.getView(convertView, R.id.desTextView);

		UserGroupBean groupBean = listdata.get(position);
		
		// Icons cycle every six rows; for example, position 7 gives index 1 and drawable
		// user_group_2. The default already equals case 0, and a position is never negative.
		int index = position % 6;
		int image = R.drawable.user_group_1;
		switch (index) {
		case 0:
			image = R.drawable.user_group_1;
			break;
		case 1:
			image = R.drawable.user_group_2;
			break;
		case 2:
			image = R.drawable.user_group_3;
			break;
		case 3:
			image = R.drawable.user_group_4;
			break;
		case 4:
			image = R.drawable.user_group_5;
			break;
		case 5:
			image = R.drawable.user_group_6;
			break;
		}
		iconImageView.setImageResource(image);
		
		String g_name = groupBean.getName();
		
		// The count is turned into a String with +"" before it is passed as the format argument of
		// user_group_num.
		String g_num = context.getResources().getString(R.string.user_group_num, groupBean.getCount() +"");
		
		if(isSmart){
			nameTextView.setText(g_name);
		}else{
			// The two spaces separate the two styled ranges. For the name "VIP", the name style
			// covers 0 to 3, characters 3 to 5 stay unstyled, and the number style covers 5 to the
			// end.
			String name = g_name + "  " + g_num;
			SpannableString text = new SpannableString(name);
			text.setSpan(new TextAppearanceSpan(context,
					R.style.item_txt_name), 0, g_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new TextAppearanceSpan(context,
					R.style.item_txt_num), g_name.length()+2, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameTextView.setText(text);
		}

		// isSet controls the description and the settings icon together, so rows that are not set
		// cannot fire onSetClick.
		boolean isSet = groupBean.getIsSet();
		if(isSet){
			desTextView.setVisibility(View.VISIBLE);
			setImageView.setVisibility(View.VISIBLE);
			desTextView.setText(groupBean.getDes());
		}else{
			desTextView.setVisibility(View.GONE);
			setImageView.setVisibility(View.GONE);
		}

		// The position goes on the icon's own tag, not on the row, because the row's tag holds the
		// ViewHolder cache.
		setImageView.setTag(position);
		setImageView.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * One listener is shared by all rows. Taps are dropped when no OnClickListener is registered,
	 * and only the setImageView id is dispatched.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The unboxing cast relies on getView having stored an Integer position in this
				// view's tag.
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.setImageView:
					mListener.onSetClick(UserGroupViewAdapter.this, v, position);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Caches child views in a SparseArray keyed by view id and stored as the row's tag. The first
	 * lookup of an id calls findViewById and later lookups hit the cache, so the row's tag must
	 * not be used for anything else.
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
				// If the id is absent, null is stored, and the next lookup for that id searches
				// again.
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}

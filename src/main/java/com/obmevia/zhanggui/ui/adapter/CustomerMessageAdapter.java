/*
 * Shows customer messages as customer_message_item rows with the text, a yyyy-MM-dd HH:mm time, a
 * sender name and an avatar, and a notice marker on one chosen message. The sender name and avatar
 * come from whichever identity field the message carries, checked in a fixed order. Taps on
 * userImageViewBack go through one shared View.OnClickListener. That listener reads the row
 * position back from the view tag and forwards it to the OnClickListener callback set through
 * setOnClickListener.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.bean.CustomerMessageBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class CustomerMessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;

	private ArrayList<CustomerMessageBean> listdata;

	private OnClickListener mListener;

	/**
	 * Holds the id of the message whose row shows noticeImageView; getView compares it with equals
	 * against each message id.
	 */
	private String orderIdValue = "";

	public void setOrderIdValue(String orderIdValue) {
		this.orderIdValue = orderIdValue;
	}

	/**
	 * May stay null, in which case avatar taps are ignored.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public void setListdata(ArrayList<CustomerMessageBean> listdata) {
		this.listdata = listdata;
	}

	/**
	 * listdata must be non-null, because getCount and getView dereference it directly.
	 */
	public CustomerMessageAdapter(Context context,
			ArrayList<CustomerMessageBean> listdata) {

		this.context = context;
		this.listdata = listdata;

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

		convertView = mInflater.inflate(R.layout.customer_message_item, null);
		TextView nameTextView = ViewHolder.getView(convertView,
				R.id.nameTextView);
		TextView timeTextView = ViewHolder.getView(convertView,
				R.id.timeTextView);
		TextView msgTextView = ViewHolder.getView(convertView,
				R.id.msgTextView);
		TextView fromTextView = ViewHolder.getView(convertView,
				R.id.fromTextView);
		ImageView userImageView = ViewHolder.getView(convertView,
				R.id.userImageView);
		ImageView userImageViewBack = ViewHolder.getView(convertView,
				R.id.userImageViewBack);
		ImageView noticeImageView = ViewHolder.getView(convertView,
				R.id.noticeImageView);

		CustomerMessageBean messageBean = listdata.get(position);

		String msg = messageBean.getMsg();
		msgTextView.setText(msg);

		long time = messageBean.getTime();
		String timeString = StringUtils.getDateFromLong(time,
				"yyyy-MM-dd HH:mm");
		timeTextView.setText(timeString);

		String name = null;
		String wx_oid = messageBean.getWx_oid();
		String pno = messageBean.getPno();
		messageBean.getMac();
		int mid = messageBean.getMid();

		// Sender precedence: a non-empty wx_oid wins and uses the nickname, falling back to
		// message_wx. Next is a non-empty pno, used as the name. Then any nonzero mid, shown with
		// message_non. Anything else falls to message_mac.
		if (wx_oid != null && !wx_oid.isEmpty()) {
			name = messageBean.getNickname();
			if (name == null || name.isEmpty()) {
				name = context.getResources().getString(R.string.message_wx);
			}
			String avatar = messageBean.getAvatar();
			if (avatar != null && !avatar.isEmpty()) {
				ImageLoader.getInstance().displayImage(avatar, userImageView);
				// The image view's tag records what was shown: the avatar URL here, or an
				// R.drawable id in the other branches.
				userImageView.setTag(avatar);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837951",
						userImageView);
				userImageView.setTag(R.drawable.message_user1);
			}
		} else if (pno != null && !pno.isEmpty()) {
			name = pno;
			ImageLoader.getInstance().displayImage("drawable://2130837952",
					userImageView);
			userImageView.setTag(R.drawable.message_user2);
		} else if (mid != 0) {
			name = context.getResources().getString(R.string.message_non);
			ImageLoader.getInstance().displayImage("drawable://2130837952",
					userImageView);
			userImageView.setTag(R.drawable.message_user2);
		} else {
			name = context.getResources().getString(R.string.message_mac);
			ImageLoader.getInstance().displayImage("drawable://2130837953",
					userImageView);
			userImageView.setTag(R.drawable.message_user3);
		}

		nameTextView.setText(name);
		fromTextView.setText(context.getResources().getString(
				R.string.message_from));

		userImageViewBack.setOnClickListener(mOnClickListener);
		// The position stored here is cast back to Integer by mOnClickListener, so this tag must
		// stay an Integer.
		userImageViewBack.setTag(position);

		String orderId = messageBean.getId();
		// getId must return non-null; only the row whose id equals orderIdValue shows the notice
		// icon.
		if (orderId.equals(orderIdValue)) {
			noticeImageView.setVisibility(View.VISIBLE);
		} else {
			noticeImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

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
	 * Callback for avatar taps, given this adapter, the tapped view and the row position.
	 */
	public interface OnClickListener {

		public void onUserClick(BaseAdapter adapter, View view, int position);
	}

	/**
	 * Shared by all rows. It does nothing without a registered listener and forwards only clicks
	 * whose view id is userImageViewBack.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mListener != null) {

				int position = (Integer) view.getTag();

				switch (view.getId()) {
				case R.id.userImageViewBack:
					mListener.onUserClick(CustomerMessageAdapter.this, view,
							position);
					break;
				default:
					break;
				}
			}
		}
	};

}

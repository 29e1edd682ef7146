/*
 * Binds UserBean rows to user_item_new views, each showing a display name with an optional phone
 * number, the arrival count and latest arrival time, a uri, an id, an avatar and badges for
 * contacts, coupons, new members and in-shop status. phone_no_flag, set in the constructor or by
 * setFlag, decides whether phone numbers pass through StringUtils.getHiddenPhoneNo before display.
 * Each getView call inflates a new view and finds its children through the SparseArray cache in
 * ViewHolder. Arrival text is built from format string resources, and the avatar comes from
 * ImageLoader, using either the bean's URL or a drawable chosen by the bean's source.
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
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	private ArrayList<UserBean> listdata;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * A value of 1 masks phone numbers in the name line; any other value shows them in full.
	 */
	private int phone_no_flag;

	public UserAdapter(Context context, ArrayList<UserBean> list, int flag) {
		super();
		phone_no_flag = flag;
		this.context = context;
		this.listdata = list;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListdata(ArrayList<UserBean> mListItems) {
		this.listdata = mListItems;
	}

	public void setFlag(int flag) {
		phone_no_flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every badge visibility below is set explicitly on each
		// fresh view.
		convertView = mInflater.inflate(R.layout.user_item_new, null);

		TextView user_name = ViewHolder.getView(convertView, R.id.tv_user_name);
		TextView tv_user_arrival = ViewHolder.getView(convertView,
				R.id.tv_user_arrival);
		TextView tv_user_time = ViewHolder.getView(convertView,
				R.id.tv_user_time);
		TextView user_uri = ViewHolder.getView(convertView, R.id.tv_user_uri);
		TextView tv_user_mid = ViewHolder.getView(convertView, R.id.tv_user_mid);
		ImageView user_icon = ViewHolder
				.getView(convertView, R.id.iv_user_icon);
		ImageView iv_new = ViewHolder.getView(convertView, R.id.iv_new);
		ImageView iv_inshop = ViewHolder.getView(convertView, R.id.iv_inshop);
		TextView tv_txl = ViewHolder.getView(convertView, R.id.tv_txl);
		ImageView iv_hasc = ViewHolder.getView(convertView, R.id.iv_hasc);


		final UserBean userBean = listdata.get(position);

		String strCoupon = listdata.get(position).getHas_coupon();

		if (listdata.get(position).isInContracts()) {
			tv_txl.setVisibility(View.VISIBLE);
		} else {
			tv_txl.setVisibility(View.GONE);
		}
		
		// The coupon badge shows when the string contains "1" anywhere, so "1" and "01" both show
		// it, and null hides it.
		if (strCoupon != null && strCoupon.indexOf("1") > -1) {
			iv_hasc.setVisibility(View.VISIBLE);
		} else {
			iv_hasc.setVisibility(View.GONE);
		}

		int newMember = listdata.get(position).getNew_member();

		// Only exactly 1 counts as a new member; 0, 2 or any other value hides the badge.
		if (newMember == 1) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}
		

		String strInShop = listdata.get(position).getIn_shop();

		// Same rule as the coupon check: any "1" in the string shows the in-shop badge.
		if (strInShop != null && strInShop.indexOf("1") > -1) {
			iv_inshop.setVisibility(View.VISIBLE);
		} else {
			iv_inshop.setVisibility(View.GONE);
		}

		String phone = userBean.getPhone_no();
		String name = userBean.getName();

		// An empty or null name is replaced by the localized no-name string before the phone
		// comparison below.
		name = (name == null || name.isEmpty()) ? context.getResources()
				.getString(R.string.user_detail_noname) : name;

		String poneString = name;
		// Three cases: a phone that is null, empty or at most 4 characters shows the name alone; a
		// name equal to the phone shows the phone once; otherwise the line is name(phone).
		// Example: name "Amy", phone "12345678", flag 0 gives "Amy(12345678)".
		if (phone == null || phone.isEmpty() || phone.length() <= 4)
			poneString = name;
		else if (name.equals(phone)) {
			poneString = phone_no_flag == 1 ? StringUtils
					.getHiddenPhoneNo(phone) : phone;
		} else {
			poneString = name
					+ "("
					+ (phone_no_flag == 1 ? StringUtils
							.getHiddenPhoneNo(phone) : phone) + ")";
		}

		user_name.setText(poneString);

		int arrival_times = userBean.getArrival_times();
		// The stored value is treated as seconds and scaled to milliseconds. The 1000L operand
		// makes the product a long, for example 1000 becomes 1000000.
		long time = userBean.getLatest_arrival_time() * 1000L;

		String arrTime = "";
		String dispTime = "";

		// No arrivals shows the no-time text for both count and time. Arrivals with a zero time
		// show the count but the no-time text, for example 3 arrivals and time 0 give "3" and
		// no-time. Otherwise the formatted time is shown.
		if (arrival_times == 0) {
			arrTime = context.getResources().getString(R.string.user_item_notime);
			dispTime = context.getResources().getString(R.string.user_item_notime);
		} else {
			if (time == 0) {
				arrTime = arrival_times + "";
				dispTime = context.getResources().getString(R.string.user_item_notime);
			} else {
				arrTime = arrival_times + "";
				dispTime = StringUtils.formatDisplayTime(time);
			}
		}

		// Both labels are format resources that receive the computed value as their argument.
		tv_user_arrival.setText(context.getResources().getString(R.string.user_item_arrivel,arrTime));
		tv_user_time.setText(context.getResources().getString(R.string.user_item_time,dispTime));


		user_uri.setText(listdata.get(position).getUri());
		tv_user_mid.setText(listdata.get(position).getId());

		final String avatar = listdata.get(position).getAvatar();
		// The icon's tag ends up as either the avatar URL string or a drawable resource id,
		// depending on the branch taken.
		if (avatar != null && !avatar.isEmpty()) {
			ImageLoader.getInstance().displayImage(avatar, user_icon);
			user_icon.setTag(avatar);
		} else {
			int source = listdata.get(position).getSource();

			// Sources 1, 5, 6 and any unlisted value all load the same drawable URI and tag
			// user_phone1; only source 2 differs, with user_wechat1.
			switch (source) {
			case 1:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838276", user_icon);
				user_icon.setTag(R.drawable.user_phone1);
				break;

			case 2:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838279", user_icon);
				user_icon.setTag(R.drawable.user_wechat1);
				break;
			case 5:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838276", user_icon);
				user_icon.setTag(R.drawable.user_phone1);
				break;
			case 6:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838276", user_icon);
				user_icon.setTag(R.drawable.user_phone1);
				break;
			default:
				ImageLoader.getInstance().displayImage(
						"drawable://2130838276", user_icon);
				user_icon.setTag(R.drawable.user_phone1);
				break;
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		@SuppressWarnings("unchecked")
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

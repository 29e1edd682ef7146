/*
 * Binds a list of ActionPayBean offers to list rows, one action_pay_item row per entry, each
 * showing an icon, an optional discount label, a volume and a price. The activity passed in
 * supplies the string resources used for formatting. setListdata swaps the data and setCheck marks
 * one row as selected. Neither calls notifyDataSetChanged, so the caller has to refresh the list
 * for a change to show. The nested ViewHolder caches child views in a SparseArray stored as the
 * row's tag.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obmevia.zhanggui.bean.ActionPayBean;
import com.obmevia.zhanggui.ui.ActionPayActivity;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;

public class ActionPayAdapter extends BaseAdapter{
	private ArrayList<ActionPayBean> listData;
	private ActionPayActivity mContext;
	private LayoutInflater mInflater;
	DisplayImageOptions options;

	public ActionPayAdapter(ActionPayActivity context, ArrayList<ActionPayBean> listBean) {
		this.mContext = context;
		this.listData = listBean;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.user_wechat)
		.showImageOnFail(R.drawable.user_wechat).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	private int  count=0;
	/**
	 * Position of the highlighted row. It starts at -1, which matches no position, so no row is
	 * highlighted until setCheck is called.
	 */
	private int checkPos = -1;
	
	/**
	 * Replaces the list reference only; the adapter does not refresh itself.
	 */
	public void setListdata(ArrayList<ActionPayBean> listBean){
		this.listData = listBean;
		
		
	}
	
	
	public void setCheck(int pos){
		
		this.checkPos = pos;
		
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}


	@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the ViewHolder cache below starts empty for each
		// row.
		convertView = mInflater.inflate(R.layout.action_pay_item, null);
		
		ImageView iconImageView = ViewHolder.getView(convertView, R.id.iconImageView);
		
		LinearLayout itemLinearLayout = ViewHolder.getView(convertView, R.id.itemLinearLayout);
		
		TextView numTextView = ViewHolder.getView(convertView, R.id.numTextView);
		TextView discountTextView = ViewHolder.getView(convertView, R.id.discountTextView);
		TextView moneyTextView = ViewHolder.getView(convertView, R.id.moneyTextView);
		
		ActionPayBean actionPayBean = listData.get(position);
		
		
		int discount = actionPayBean.getDiscount();
		
		// A discount of exactly 10 shows the yuan icon and hides the discount label. Any other
		// value shows the zhe icon and passes the number, as text, into the action_pay_discount
		// format string.
		if (discount == 10) {
			iconImageView.setImageResource(R.drawable.sms_discount_yuan);
			discountTextView.setVisibility(View.GONE);
		}else {
			iconImageView.setImageResource(R.drawable.sms_discount_zhe);
			discountTextView.setVisibility(View.VISIBLE);
			discountTextView.setText(mContext.getResources().getString(R.string.action_pay_discount, ((discount+"")+"")));
		}

		int volume = actionPayBean.getVolume();
		String volumeString = "";
		// Volumes of 10000 and up are shown in units of ten thousand with integer division and a 万
		// suffix. For example, 25000 becomes "2万", while 9999 stays "9999".
		if (volume >= 10*1000) {
			volumeString = ((volume/(10*1000)+"")+"万");
		}else {
			volumeString = ((volume+"")+"");
		}
		numTextView.setText(mContext.getResources().getString(R.string.action_pay_volume, volumeString));
		
		moneyTextView.setText(mContext.getResources().getString(R.string.action_pay_money, ((actionPayBean.getPrice()+"")+"")));
		


		
		// Only the row whose position equals checkPos gets the select colour, and every other row
		// is set to white.
		if (position == checkPos) {
			
			itemLinearLayout.setBackgroundColor(ColorUtils.getSelect());
			
			
		}else {
			
			itemLinearLayout.setBackgroundColor(ColorUtils.getWhite());
			
			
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
}

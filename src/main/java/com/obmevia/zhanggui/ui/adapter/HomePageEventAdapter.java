/*
 * Binds a list of HomePageEventBean items to rows of home_page_event_item, each row showing a
 * title, a value and an icon picked by drawable name. getView inflates the row, finds its three
 * children through the nested ViewHolder cache and fills them from the bean at that position. The
 * adapter keeps the caller's list by reference, so setListdata swaps it and getData hands back the
 * same object; a null list makes getCount throw.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.HomePageEventBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

public class HomePageEventAdapter extends BaseAdapter{
	
	private ArrayList<HomePageEventBean> listdata;
	private Context context;
	private LayoutInflater mInflater;
	
	public HomePageEventAdapter(Context context,ArrayList<HomePageEventBean> listBean) {
		this.context = context;
		this.listdata = listBean;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void setListdata(ArrayList<HomePageEventBean> listBean) {
		this.listdata = listBean;
	}
	
	public ArrayList<HomePageEventBean> getData() {
	  return listdata;
	}
	@Override
	public int getCount() {
		return this.listdata.size();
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
        // A new row is inflated on every call and convertView is not reused, so the tag cache
        // below starts empty each time. Inflating with a null parent also drops any layout params
        // declared on the item layout's root.
        convertView=mInflater.inflate(R.layout.home_page_event_item, null);
        
        ImageView       iconImageView     = ViewHolder.getView(convertView, R.id.iconImageView);
        TextView       eventTitleTextView   = ViewHolder.getView(convertView, R.id.eventTitleTextView); 
        TextView       eventNumTextView     = ViewHolder.getView(convertView, R.id.eventNumTextView); 
        
        // Position comes from the list view and must lie in 0..getCount()-1, otherwise get throws.
        HomePageEventBean eventBean = listdata.get(position);
        eventTitleTextView.setText(eventBean.getTitle());
        eventNumTextView.setText(eventBean.getValue());
        String cover = eventBean.getCover();
        //获取包名路径
    	ApplicationInfo info = context.getApplicationInfo();  
    	// Resolves cover as a drawable name in the app's own package, e.g. cover "event_sale"
    	// looks up R.drawable.event_sale; getIdentifier yields 0 when no such drawable exists.
    	int resID = context.getResources().getIdentifier(cover, "drawable", info.packageName);
    	iconImageView.setImageResource(resID);
		return convertView;
	}
	
	/**
	 * Caches child views per row: a SparseArray keyed by view id is stored as the row's tag, so
	 * each id costs one findViewById and later lookups hit the array. A miss stores null and is
	 * searched again next time; the unchecked cast throws ClassCastException at the caller if the
	 * requested type does not match.
	 */
	public static class ViewHolder {
	    @SuppressWarnings("unchecked")
	    public static <T extends View> T getView(View view, int id) {
	        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
	        if(viewHolder == null){
	            viewHolder = new SparseArray<View>();
	            view.setTag(viewHolder);
	        }
	        View childView = viewHolder.get(id);
	        if(childView == null){
	            childView = view.findViewById(id);
	            viewHolder.put(id, childView);
	        }
	        return (T) childView;
	    }
	}

}

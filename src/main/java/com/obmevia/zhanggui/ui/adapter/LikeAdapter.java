/*
 * Lists MerchantBean items in like_item rows showing rank, name and a heart that is filled when
 * the merchant has likes. Taps on the heart go through one shared View.OnClickListener, which
 * reads the row position from the image view's tag and forwards it, with the adapter and view, to
 * the OnClickListener registered via setOnClickListener. The list is held by reference and
 * replaced by setListdata; ViewHolder caches child lookups on each row's tag.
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

import com.obmevia.zhanggui.bean.MerchantBean;
import com.obmevia.zhanggui.ui.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class LikeAdapter extends BaseAdapter{
	
	/**
	 * Callback for taps on a row's heart icon; position is the adapter index of the tapped row.
	 */
	public interface OnClickListener {
    	public void onDianZanPlay(BaseAdapter adapter, View view, int position);
	}
    
    private ArrayList<MerchantBean> listdata;
    private Context context;
    private LayoutInflater mInflater;
    public LikeAdapter(Context context,SoftReference<ArrayList<MerchantBean>> listBean) {
        this.context = context;
        // The list is taken out of the soft reference once here and then held strongly; if the
        // reference was already cleared this stores null.
        this.listdata = listBean.get();
        this.mInflater = LayoutInflater.from(context);
    }
    
    private OnClickListener mListener;
    
    public void setListdata(ArrayList<MerchantBean> listBean) {
        this.listdata = listBean;
    }
    
    public void setOnClickListener(OnClickListener listener) {
    	mListener = listener;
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
        // Every call inflates a fresh row rather than reusing convertView.
        convertView=mInflater.inflate(R.layout.like_item, null);
        
        TextView likeNumTextView       = ViewHolder.getView(convertView, R.id.likeNumTextView);
        TextView likeTitleTextView     = ViewHolder.getView(convertView, R.id.likeTitleTextView);
        ImageView likeImageView        = ViewHolder.getView(convertView, R.id.likeImageView);
        
        MerchantBean vipBean     = listdata.get(position);
        String num = vipBean.getRank();
        // The child cache lives in the row's own tag, so storing the position on the image view's
        // tag does not clash with it; the click handler relies on this Integer tag being set.
        likeImageView.setOnClickListener(mOnClickListener);
        likeImageView.setTag(position);
        
        int dianzan = vipBean.getLike();
        // Any positive like count shows the filled heart; zero or a negative value shows the empty
        // one.
        if (dianzan > 0) {
        	likeImageView.setImageResource(R.drawable.rank_heart);
        } else {
        	likeImageView.setImageResource(R.drawable.rank_unheart);
        }
        likeNumTextView.setVisibility(View.VISIBLE);
        likeNumTextView.setText(num);
        
        String title = vipBean.getName();
        // Strips every space from the name, e.g. "Tea House" becomes "TeaHouse"; only the space
        // character is removed, not tabs or other whitespace.
        title = title.replaceAll(" ", "");
        likeTitleTextView.setText(title);
        return convertView;

    }
    
    //按钮点击事件需要的方法
    private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mListener == null) {
        		return;
        	}
        	// Unboxes the position set in getView; a view without that Integer tag would fail
        	// here.
        	int position = (Integer)v.getTag();
        	switch (v.getId()) {
			case R.id.likeImageView:
				mListener.onDianZanPlay(LikeAdapter.this, v, position);		
				break;
			}
        }
    };
    
    /**
     * Per-row lookup cache: a SparseArray from child id to view is kept in the row's tag, so
     * findViewById runs once per id and row, and a null result is retried on the next call.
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

/*
 * Binds a list of RankBean rows to ranking rows that show the rank, a title, a score with a
 * progress bar, and a like count with a heart icon. The list is taken from the SoftReference once
 * at construction or replaced through setListdata, and getCount, getItem and getView index into it
 * directly. getView inflates a new rank_item view on every call and finds its children through
 * ViewHolder.getView, which caches them in a SparseArray stored as the item view's tag. A tap on a
 * row's like area carries the row position in its tag to the shared mOnClickListener, which passes
 * it to the registered OnClickListener, if one is set.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.RankBean;
import com.obmevia.zhanggui.ui.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
	private OnClickListener mListener;
	private ArrayList<RankBean> listdata;

	private Context context;
	private LayoutInflater mInflater;
	private int maxValue=0;

	public RankAdapter(final Context context, SoftReference<ArrayList<RankBean>> softReference) {
		super();
		this.context = context;
		// The referent is read only here, and the adapter holds the list strongly from then on; a
		// reference that is already cleared leaves listdata null until setListdata supplies a
		// list.
		this.listdata = softReference.get();
		mInflater = LayoutInflater.from(context);
		
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged so the list view
	 * rebinds.
	 */
	public void setListdata(ArrayList<RankBean> listdata) {
		this.listdata = listdata;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return this.listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when rows are inserted or moved.
		return position;
	}
	
	
	

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh view is inflated with no parent, so each bind also
		// builds a new ViewHolder cache.
		convertView = this.mInflater.inflate(R.layout.rank_item, null);
		final TextView rankNumTextView = ViewHolder.getView(convertView, R.id.rankNumTextView);
		final TextView likeTextView = ViewHolder.getView(convertView, R.id.likeTextView);
		final TextView coreTitleTextView = ViewHolder.getView(convertView, R.id.coreTitleTextView);
		final TextView coreNumTextView = ViewHolder.getView(convertView, R.id.coreNumTextView);
		
		final ImageView rankNumImageView = ViewHolder.getView(convertView, R.id.rankNumImageView);
		final ImageView likeImageView = ViewHolder.getView(convertView, R.id.likeImageView);
		final ProgressBar coreProgressBar = ViewHolder.getView(convertView, R.id.coreProgressBar);
		
		RelativeLayout likeRelativeLayout =	ViewHolder.getView(convertView, R.id.likeRelativeLayout);
		likeRelativeLayout.setOnClickListener(this.mOnClickListener);
		// The boxed position is read back by mOnClickListener, which casts the tag to Integer.
		likeRelativeLayout.setTag(position);
		
		RankBean rankBean =this.listdata.get(position);
		int rankNum = rankBean.getRank();
		
		

		// Ranks 1 to 3 show a medal image and hide the number text. INVISIBLE rather than GONE
		// keeps the text's space, so the row layout does not shift. Any other rank, including 0 or
		// a negative one, shows as text, for example rank 7 gives "7".
		if(rankNum==1){
			rankNumImageView.setVisibility(View.VISIBLE);
			rankNumTextView.setVisibility(View.INVISIBLE);
			rankNumImageView.setImageResource(R.drawable.rank_jin);
		}else if(rankNum==2){
			rankNumImageView.setVisibility(View.VISIBLE);
			rankNumTextView.setVisibility(View.INVISIBLE);
			rankNumImageView.setImageResource(R.drawable.rank_yin);
		}else if(rankNum==3){
			rankNumImageView.setVisibility(View.VISIBLE);
			rankNumTextView.setVisibility(View.INVISIBLE);
			rankNumImageView.setImageResource(R.drawable.rank_tong);
		}else{
			rankNumImageView.setVisibility(View.INVISIBLE);
			rankNumTextView.setVisibility(View.VISIBLE);
			rankNumTextView.setText(rankNum+"");
			
		}
		
		
		
		
		
		String title = rankBean.getName();
		coreTitleTextView.setText(title);
		
		String coreNum = rankBean.getCoreNumber();
		coreNumTextView.setText(coreNum);
		
		// The bar maximum is the score of the row at position 0, and it is read from that row
		// whenever any row is bound. Example: row 0 "80" and a later row "40" give max 80 and progress 40, a
		// half-full bar. A score that is not an integer leaves the bar untouched.
		try{
			final int value=Integer.parseInt(coreNum);
			this.maxValue=Integer.parseInt(this.listdata.get(0).getCoreNumber());
			coreProgressBar.setMax(maxValue);
			coreProgressBar.setProgress(value);
		}catch(Exception ex){
		}
		
		
		
		String likeNum = rankBean.getLikeNumber();
		likeTextView.setText(likeNum);
		
		boolean liked = rankBean.getLiked();
		// A liked row gets the filled heart and any other row the empty one, so a recycled state
		// never carries over.
		if(liked==true){
			likeImageView.setImageResource(R.drawable.rank_heart);
		}else{
			likeImageView.setImageResource(R.drawable.rank_unheart);
		}
		
		return convertView;
    }

	/**
	 * One instance serves every row. With no listener registered a tap does nothing, and only the
	 * like area's id is forwarded.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (RankAdapter.this.mListener != null) {
				final int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.likeRelativeLayout:
					RankAdapter.this.mListener.onDianZanPlay(RankAdapter.this, v, position);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Callback for a like tap, receiving this adapter, the tapped view and the row index, so the
	 * receiver can update the bean and refresh the list.
	 */
	public interface OnClickListener {
		public void onDianZanPlay(BaseAdapter adapter, View v, int index);



	}

	/**
	 * Caches child views per item view, keyed by id, in a SparseArray kept as the item view's tag.
	 * The item view's tag must be unset or already such an array, or the cast throws
	 * ClassCastException. An id that findViewById cannot find is stored as null, so it is searched
	 * again on the next call.
	 */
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

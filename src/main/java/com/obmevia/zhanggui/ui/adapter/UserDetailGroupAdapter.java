/*
 * Shows a list of groups. Each row has a rotating icon, the group name followed by its count in a
 * second text style, and a settings image. Taps on that image go through one shared
 * View.OnClickListener, which reads the row position from the view's tag and forwards it to the
 * callback registered with setOnClickListener. Without a registered callback the taps are ignored.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.UserDetailGroupBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

public class UserDetailGroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserDetailGroupBean> listdata;
    private LayoutInflater mInflater;

    /**
     * Callback for the settings image; it receives this adapter, the tapped view and the row
     * position.
     */
    public interface OnClickListener {
        void onSetClick(BaseAdapter adapter, View view, int position);
    }

    private OnClickListener mListener;

    public UserDetailGroupAdapter(Context context, ArrayList<UserDetailGroupBean> listdata) {
        super();
        this.context = context;
        this.listdata = listdata;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only swaps the reference; no refresh is triggered here.
     */
    public void setListdata(ArrayList<UserDetailGroupBean> listdata) {
        this.listdata = listdata;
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

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each ViewHolder
        // cache below starts empty and each view is looked up once for this row.
        convertView = mInflater.inflate(R.layout.user_detail_group_item, null);
        ImageView iconImageView = ViewHolder.getView(convertView, R.id.iconImageView);
        ImageView setImageView = ViewHolder.getView(convertView, R.id.setImageView);
        TextView nameTextView = ViewHolder.getView(convertView, R.id.nameTextView);
        TextView numTextView = ViewHolder.getView(convertView, R.id.numTextView);

        UserDetailGroupBean groupBean = listdata.get(position);
        int image;
        // Icons cycle through six drawables by position: position 7 gives 7 % 6 = 1 and so
        // user_group_2. Only a negative position would reach the default branch.
        switch (position % 6) {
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
            default:
                image = R.drawable.user_group_1;
                break;
        }
        iconImageView.setImageResource(image);
        String name = groupBean.getName();
        // The count is turned into a string and formatted into the user_group_num resource.
        String count = context.getResources().getString(R.string.user_group_num, groupBean.getCount() + "");
        String content = name + "  " + count;
        SpannableString styledText = new SpannableString(content);
        // The name span covers [0, name.length()), and the count span starts two characters later
        // to skip the two-space separator: for name "abc" the count style runs from index 5 to the
        // end. getName() must not return null, since name.length() would throw.
        styledText.setSpan(new TextAppearanceSpan(context, R.style.item_txt_name), 0,
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.item_txt_num), name.length() + 2,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTextView.setText(styledText);
        // The position goes into the tag because the shared listener has no other way to tell
        // which row was tapped.
        setImageView.setTag(position);
        setImageView.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * One instance serves every row. Only taps on setImageView are dispatched, and the cast
     * expects the view's tag to be the Integer position set in getView.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = ((Integer) v.getTag()).intValue();
                switch (v.getId()) {
                    case R.id.setImageView:
                        mListener.onSetClick(UserDetailGroupAdapter.this, v, position);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Caches child views in a SparseArray kept as the row's tag and keyed by resource id; a row
     * whose tag is anything else makes the cast throw ClassCastException.
     */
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

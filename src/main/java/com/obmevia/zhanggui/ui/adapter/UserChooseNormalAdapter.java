/*
 * Backs a list of users whose rows can be picked with a checkbox, keeping the picks in two
 * SparseArrays keyed by list position: one holds user ids and the other phone numbers. getView
 * binds each row and installs a click listener that adds or removes that position in both arrays,
 * and the checked state is always rebound from the id array. setAllSelect fills or clears both
 * arrays in one step. Callers read the result through getArrayListmId and getmTel, ordered by
 * position, since nothing is reported to the Context.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.R;

import java.util.ArrayList;

public class UserChooseNormalAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserBean> listdata;
    private LayoutInflater mInflater;
    private boolean isAllSelect = false;
    /**
     * Maps each selected position to its user id; a missing key, read back as the empty-string
     * default, means unselected. mTel holds phone numbers under the same keys.
     */
    private SparseArray<String> mId = new SparseArray<String>();
    private SparseArray<String> mTel = new SparseArray<String>();

    public UserChooseNormalAdapter(Context context, ArrayList<UserBean> listdata) {
        super();
        this.context = context;
        this.listdata = listdata;
        this.mInflater = LayoutInflater.from(context);
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    /**
     * Rebuilds both arrays from scratch: true selects every current position and false clears all
     * picks. No notifyDataSetChanged is called here, so visible checkboxes change only when the
     * list rebinds.
     */
    public void setAllSelect(boolean allSelect) {
        isAllSelect = allSelect;
        if (allSelect) {
            mId.clear();
            mTel.clear();
            for (int i = 0; i < listdata.size(); i++) {
                mId.put(i, listdata.get(i).getId());
                mTel.put(i, listdata.get(i).getPhone_no());
            }
        } else {
            mId.clear();
            mTel.clear();
        }
    }

    /**
     * SparseArray iterates its keys in ascending order, so the result follows list order:
     * selecting rows 3 then 0 returns [tel of 0, tel of 3]. An empty selection gives an empty
     * list.
     */
    public ArrayList<CharSequence> getmTel() {
        ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>(mTel.size());
        for (int i = 0; i < mTel.size(); i++) {
            int key = mTel.keyAt(i);
            arrayList.add(i, mTel.get(key));
        }

        return arrayList;
    }

    /**
     * Returns the live array and not a copy, so edits by the caller change the adapter's
     * selection.
     */
    public SparseArray<String> getmId() {
        return mId;
    }

    public ArrayList<CharSequence> getArrayListmId() {
        ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>(mId.size());
        for (int i = 0; i < mId.size(); i++) {
            int key = mId.keyAt(i);
            arrayList.add(i, mId.get(key));
        }

        return arrayList;
    }

    /**
     * Replaces only the reference; existing selection keys stay and then refer to positions in the
     * new list.
     */
    public void setListdata(ArrayList<UserBean> listdata) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible, so each field below is reset on every bind to clear the
        // previous position's state.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.user_item, parent, false);

        TextView user_name = ViewHolder.getView(convertView, R.id.tv_user_name);
        TextView user_uri = ViewHolder.getView(convertView, R.id.tv_user_uri);
        TextView user_id = ViewHolder.getView(convertView, R.id.tv_user_id);
        ImageView user_arrow = ViewHolder.getView(convertView, R.id.iv_user_arrow);
        final CheckBox user_cb = ViewHolder.getView(convertView, R.id.cb_user);
        final ImageView user_icon = ViewHolder.getView(convertView, R.id.iv_user_icon);

        user_name.setText(listdata.get(position).getName());
        user_uri.setText(listdata.get(position).getUri());
        user_id.setText(listdata.get(position).getId());
        user_arrow.setVisibility(View.GONE);
        user_cb.setVisibility(View.VISIBLE);
        // The checkbox's view id is overwritten with the position so its listeners can tell which
        // row they serve. Later lookups on a reused row still succeed because ViewHolder returns
        // the instance cached under R.id.cb_user without searching by id.
        user_cb.setId(position);

        //全选按钮
        if (isAllSelect) {
            // While select-all is on, each bound row is registered again; put overwrites the key,
            // so repeated binds add no duplicates.
            user_cb.setChecked(true);
            mId.put(position, listdata.get(position).getId());
            mTel.put(position, listdata.get(position).getPhone_no());
        }

        // Reads the position back from the clicked checkbox's id. Deselecting also turns
        // isAllSelect off so later binds stop re-adding this row.
        user_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox iv = (CheckBox) v;
                int i = iv.getId();
                String strChecked = mId.get(i, "");
                if (strChecked.equals("")) {
                    mId.put(i, listdata.get(i).getId());
                    mTel.put(i, listdata.get(i).getPhone_no());
                    iv.setChecked(true);
                } else {
                    mId.remove(i);
                    mTel.remove(i);
                    isAllSelect = false;
                    iv.setChecked(false);
                }
            }
        });


        //checkBox
        user_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                               @Override
                                               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                   // Forces the box to match the id array. A tap
                                                   // toggles the CheckBox before its click listener
                                                   // runs, so this first restores the stored state and
                                                   // onClick then sets the final one; setChecked with
                                                   // an unchanged value fires nothing more.
                                                   CheckBox iv = (CheckBox) buttonView;
                                                   int i = iv.getId();
                                                   String strChecked = mId.get(i, "");
                                                   if (strChecked.equals("")) {
                                                       iv.setChecked(false);
                                                   } else {
                                                       iv.setChecked(true);
                                                   }
                                               }
                                           }

        );


        // Final sync for the bound position, needed because a reused row may still show the
        // previous position's check mark.
        int cb_id = user_cb.getId();
        String strChecked = mId.get(cb_id, "");
        if (strChecked.equals("")) {
            user_cb.setChecked(false);
        } else {
            user_cb.setChecked(true);
        }

        //1：手机，2：微信好友，5：导入，6：通话记录
        int kid = listdata.get(position).getSource();
        // Unknown source values fall back to the phone icon, and the chosen drawable id is also
        // stored as the icon's tag.
        switch (kid) {
            case 1:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_phone, user_icon);
                user_icon.setTag(R.drawable.user_phone);
                break;
            case 2:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_wechat, user_icon);
                user_icon.setTag(R.drawable.user_wechat);
                break;
            case 5:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_import, user_icon);
                user_icon.setTag(R.drawable.user_import);
                break;
            case 6:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_call, user_icon);
                user_icon.setTag(R.drawable.user_call);
                break;
            default:
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_phone, user_icon);
                user_icon.setTag(R.drawable.user_phone);
        }

        return convertView;
    }


    /**
     * Caches a row's child views in a SparseArray stored as the row's tag and keyed by resource
     * id, so findViewById runs once per id per row. The tag must be null or such an array, or the
     * cast throws ClassCastException.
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

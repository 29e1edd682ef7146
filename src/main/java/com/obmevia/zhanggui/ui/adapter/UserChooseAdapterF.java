/*
 * Backs a list of users whose rows can be picked with a checkbox, keeping the picks in two
 * SparseArrays keyed by list position: one holds user ids and the other phone numbers. getView
 * binds each row and installs listeners that add or remove that row's position in both arrays, and
 * the checkbox state is always rebound from the id array. setAllSelect fills or empties both
 * arrays at once. Both setAllSelect and row clicks pass the selected and total counts to the
 * hosting SearchActivity through setTitle. Callers read the picks as position-ordered lists
 * through getArrayListmId and getmTel.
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
import com.obmevia.zhanggui.ui.SearchActivity;

import java.util.ArrayList;

public class UserChooseAdapterF extends BaseAdapter {
    private Context context;
    private ArrayList<UserBean> listdata;
    private LayoutInflater mInflater;
    private boolean isAllSelect = false;
    /**
     * Maps position to user id for each selected row; a missing key, read back as the empty-string
     * default, means the row is not selected. mTel mirrors it with phone numbers under the same
     * keys.
     */
    private SparseArray<String> mId = new SparseArray<>();
    private SparseArray<String> mTel = new SparseArray<>();

    public UserChooseAdapterF(Context context, ArrayList<UserBean> listdata) {
        super();
        // The cast requires the context to be a SearchActivity, and any other Context throws
        // ClassCastException here; the later setTitle calls rely on that type.
        this.context = (SearchActivity) context;
        this.listdata = listdata;
        this.mInflater = LayoutInflater.from(context);
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    /**
     * Rebuilds both selection arrays from scratch, so true selects every position currently in
     * listdata and false clears all picks; with 12 rows the title gets (12, 12) or (0, 12). No
     * notifyDataSetChanged is called, so visible checkboxes change only on the next rebind.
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
            ((SearchActivity) context).setTitle(listdata.size(), listdata.size());
        } else {
            mId.clear();
            mTel.clear();
            ((SearchActivity) context).setTitle(0, listdata.size());
        }
    }

    /**
     * SparseArray iterates its keys in ascending order, so numbers come out in list order whatever
     * the click order: picking rows 4 then 1 yields [tel of 1, tel of 4]. An empty selection gives
     * an empty list.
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
     * Returns the live selection array, not a copy, so changes made by the caller alter what the
     * adapter treats as selected.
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

    public ArrayList<UserBean> getListdata() {
        return listdata;
    }

    /**
     * Only swaps the reference; the selection arrays keep their keys, which then point at
     * positions in the new list.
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
        // Rows are reused when possible, so every field below is reset on each bind to keep the
        // previous position's state from showing through.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.user_item, parent, false);

        TextView tv_txl = ViewHolder.getView(convertView, R.id.tv_txl);
        if (listdata.get(position).isInContracts()) {
            tv_txl.setVisibility(View.VISIBLE);
        } else {
            tv_txl.setVisibility(View.GONE);
        }

        TextView user_name = ViewHolder.getView(convertView, R.id.tv_user_name);
        TextView user_uri = ViewHolder.getView(convertView, R.id.tv_user_uri);
        TextView user_id = ViewHolder.getView(convertView, R.id.tv_user_id);
        ImageView user_arrow = ViewHolder.getView(convertView, R.id.iv_user_arrow);
        final CheckBox user_cb = ViewHolder.getView(convertView, R.id.cb_user);
        final ImageView user_icon = ViewHolder.getView(convertView, R.id.iv_user_icon);
        ImageView iv_hasc = ViewHolder.getView(convertView, R.id.iv_hasc);
        String strCoupon = listdata.get(position).getHas_coupon();

        user_name.setText(listdata.get(position).getName());
        user_uri.setText(listdata.get(position).getUri());
        user_id.setText(listdata.get(position).getId());
        user_arrow.setVisibility(View.GONE);
        user_cb.setVisibility(View.VISIBLE);
        // The checkbox's view id is overwritten with the position so the listeners can recover
        // their row. Lookups still work on reused rows because ViewHolder returns the instance
        // cached under R.id.cb_user and does not search by id again.
        user_cb.setId(position);

        // A '1' anywhere in the string shows the badge, so "1" and "01" both do; null or a string
        // without '1' hides it.
        if (strCoupon != null && strCoupon.indexOf("1") > -1) {
            //显示优惠券标志
            iv_hasc.setVisibility(View.VISIBLE);
        } else {
            iv_hasc.setVisibility(View.GONE);
        }

        //全选按钮
        if (isAllSelect) {
            // While select-all is on, each bound row is registered again; put overwrites the key,
            // so repeated binds create no duplicates.
            user_cb.setChecked(true);
            mId.put(position, listdata.get(position).getId());
            mTel.put(position, listdata.get(position).getPhone_no());
        }

        // Shared by the checkbox and the icon so that tapping either toggles the row. The position
        // comes from the captured checkbox's id and not from v, because v may be the icon.
        // Deselecting turns isAllSelect off, otherwise the next bind would select the row again.
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i = user_cb.getId();
                String strChecked = mId.get(i, "");
                if (strChecked.equals("")) {
                    mId.put(i, listdata.get(i).getId());
                    mTel.put(i, listdata.get(i).getPhone_no());
                    user_cb.setChecked(true);
                    ((SearchActivity) context).setTitle(mId.size(), listdata.size());
                } else {
                    mId.remove(i);
                    mTel.remove(i);
                    isAllSelect = false;
                    user_cb.setChecked(false);
                    ((SearchActivity) context).setTitle(mId.size(), listdata.size());
                }
            }
        };

        user_cb.setOnClickListener(oc);

        user_icon.setOnClickListener(oc);

        //checkBox
        user_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                               @Override
                                               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                   // Keeps the box equal to the id array whatever
                                                   // toggled it. A tap toggles the CheckBox before its
                                                   // click listener runs, so this first snaps it back
                                                   // to the stored state and onClick then sets the
                                                   // final one; setChecked with the current value fires
                                                   // no further change.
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


        // Final sync for the bound position, needed because a reused row may still carry the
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
     * Caches a row's child views in a SparseArray kept as the row's tag and keyed by resource id,
     * so findViewById runs once per id per row. The row's tag must be null or such an array, or
     * the cast throws ClassCastException. A null lookup result is stored as null, so that id is
     * searched again on the next call.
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

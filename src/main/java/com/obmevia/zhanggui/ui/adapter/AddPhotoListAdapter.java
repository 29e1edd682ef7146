/*
 * Shows photos grouped by date as a list. Each row holds a day label, a month-year label and a
 * full-height GridView backed by an AddPhotoGridAdapter over that group's list. Tapping a grid
 * cell toggles one photo, and tapping the row's left area toggles every photo in the group. Both
 * paths update the PhotoInfo checked flag and the shared resultList, which collects selections
 * across all groups and is read through getSelectedPhotoList. The group lists are shared with the
 * grid adapters, so checked flags set here show up when cells are bound again.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.DensityUtil;
import com.obmevia.zhanggui.util.PhotoInfo;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

public class AddPhotoListAdapter extends BaseAdapter {

    private ArrayList<ArrayList<PhotoInfo>> photoList;
    private Context context;
    /**
     * Holds selections from every group in the order they were chosen. It lives as long as the
     * adapter and is not cleared by setDataSource.
     */
    private ArrayList<PhotoInfo> resultList;

    private AddPhotoListAdapter() {
    }

    public AddPhotoListAdapter(Context c, ArrayList<ArrayList<PhotoInfo>> sameTimeList) {
        this.photoList = sameTimeList;
        this.context = c;
        resultList = new ArrayList<PhotoInfo>(); 
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    public void addItem(ArrayList<PhotoInfo> photoInfoList) {
        photoList.add(photoInfoList);
    }

    /**
     * Copies the new groups into the held list rather than adopting it. Passing the held list
     * itself leaves it empty after the clear.
     */
    public void setDataSource(ArrayList<ArrayList<PhotoInfo>> photoListTemp) {
        photoList.clear();
        photoList.addAll(photoListTemp);
    }

    public ArrayList<PhotoInfo> getSelectedPhotoList() {
        return resultList;
    }

    public ArrayList<ArrayList<PhotoInfo>> getDataSource() {
        return photoList;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /*
     * Funtion Note:
     * 同一日期下的图片用GridView显示
     * 
     * 1.点击左边全部选中或取消选中，右边GridView使用AddPhotoGridAdapter
     */
      
    private class ViewHolder {
        public TextView addPhotoListItemDayText;
        public TextView addPhotoListItemYearMonthText;
        public GridView addPhotoListItemGridView;
        public ImageView addPhotoListOKImageView;
        public ImageView addPhotoListOKBgImageView;
        public RelativeLayout addPhotoListLeft;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ArrayList<PhotoInfo> sortList = photoList.get(position);
        // The first photo's time labels the whole group, so every group must be non-empty or
        // get(0) throws.
        PhotoInfo photoInfo = sortList.get(0);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_photo_list_item, null);
            holder = new ViewHolder();
            holder.addPhotoListItemDayText = (TextView) convertView.findViewById(R.id.addPhotoListItemDayText);
            holder.addPhotoListItemYearMonthText = (TextView) convertView.findViewById(R.id.addPhotoListItemYearMonthText);
            holder.addPhotoListOKImageView = (ImageView) convertView.findViewById(R.id.addPhotoListOKImageView);
            holder.addPhotoListOKBgImageView = (ImageView) convertView.findViewById(R.id.addPhotoListOKBgImageView);
            holder.addPhotoListItemGridView = (GridView) convertView.findViewById(R.id.addPhotoListItemGridView);
            holder.addPhotoListLeft = (RelativeLayout) convertView.findViewById(R.id.addPhotoListLeft);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getTime is in seconds. Multiplying by 1000L promotes the value to long and gives
        // milliseconds without int overflow.
        holder.addPhotoListItemDayText.setText(StringUtils.convertSecondsToDDString(photoInfo.getTime() * 1000L));
        holder.addPhotoListItemYearMonthText.setText(StringUtils.convertSecondsToMMYYYYString(photoInfo.getTime() * 1000L));
        // A new grid adapter is built on each bind over the same group list, so the cells reflect
        // the current checked flags.
        holder.addPhotoListItemGridView.setAdapter(new AddPhotoGridAdapter(context, sortList));
        holder.addPhotoListItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // The marker's current visibility decides the toggle. If it is visible, the photo
                // is removed from resultList and unchecked; otherwise it is added and checked.
                View v2 = (View) view;
                ImageView addPhotoGridItemFlowView = (ImageView) v2.findViewById(R.id.addPhotoGridItemFlowView);
                if (addPhotoGridItemFlowView.getVisibility() == View.VISIBLE) {
                    addPhotoGridItemFlowView.setVisibility(View.INVISIBLE);
                    resultList.remove(sortList.get(which));
                    sortList.get(which).setChecked(false);
                } else {
                    addPhotoGridItemFlowView.setVisibility(View.VISIBLE);
                    resultList.add(sortList.get(which));
                    sortList.get(which).setChecked(true);
                }
            }
        });

        ViewGroup.LayoutParams params = holder.addPhotoListItemGridView.getLayoutParams();
        // The height fits every row at three photos per row, with (size + 2) / 3 rounding up. For
        // example, 7 photos give 3 rows of 90dp each, so 270dp converted to pixels. With every row
        // shown, the select-all loop has a child view for each photo.
        params.height = (((sortList.size() + 2) / 3) * DensityUtil.dip2px(context, 90.0F));
        holder.addPhotoListItemGridView.setLayoutParams(params);

        final ImageView addPhotoListOKImageView = holder.addPhotoListOKImageView;
        // The select-all mark is hidden on every bind, whether or not the group was already fully
        // selected.
        addPhotoListOKImageView.setVisibility(View.INVISIBLE);
        final GridView addPhotoListItemGridView = holder.addPhotoListItemGridView;
        View.OnClickListener choiceListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the grid's current child views are walked, and child i is paired with
                // sortList entry i.
                int count = addPhotoListItemGridView.getChildCount();
                if (addPhotoListOKImageView.getVisibility() == View.VISIBLE) {
                    addPhotoListOKImageView.setVisibility(View.INVISIBLE);

                    for (int i = 0; i < count; i++) {
                        View v2 = (View) addPhotoListItemGridView.getChildAt(i);
                        v2.findViewById(R.id.addPhotoGridItemFlowView).setVisibility(View.INVISIBLE);
                        resultList.remove(sortList.get(i));
                        sortList.get(i).setChecked(false);
                    }
                } else {
                    addPhotoListOKImageView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < count; i++) {
                        View v2 = (View) addPhotoListItemGridView.getChildAt(i);
                        v2.findViewById(R.id.addPhotoGridItemFlowView).setVisibility(View.VISIBLE);
                        // The contains check stops a photo that was already picked by a single tap
                        // from being added twice.
                        if (!resultList.contains(sortList.get(i))) {
                            resultList.add(sortList.get(i));
                        }
                        sortList.get(i).setChecked(true);
                    }
                }
            }
        };

        holder.addPhotoListLeft.setOnClickListener(choiceListener);

        return convertView;
    }

}

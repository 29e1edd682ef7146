/*
 * Feeds one date group of photos to a GridView, showing each thumbnail with a check marker that is
 * visible only when its PhotoInfo is checked. The list passed to the constructor is kept by
 * reference, so addItems, addItem and setDataSource change the caller's list directly. Thumbnail
 * loading and orientation are handed to ImageLoadThumbView, which needs the hosting activity's
 * handler.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.ImageLoadThumbView;
import com.obmevia.zhanggui.util.PhotoInfo;

import java.util.ArrayList;

/**
 * Class Note:
 * 供AddPhotoListAdapter中每个日期分组的GridView使用
 * 
 */

public class AddPhotoGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhotoInfo> photoInfoList;

    public AddPhotoGridAdapter(Context context, ArrayList<PhotoInfo> photoInfoList) {
        this.photoInfoList = photoInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photoInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PhotoInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<PhotoInfo> moreList) {
        photoInfoList.addAll(moreList);
    }

    public void addItem(PhotoInfo entity) {
        // New entries go to the front, which shifts every existing position by one.
        photoInfoList.add(0, entity);
    }

    public void setDataSource(ArrayList<PhotoInfo> dataList) {
        // Because the list is cleared first, passing the adapter's own list leaves it empty.
        photoInfoList.clear();
        addItems(dataList);
    }

    
    /*
     * Function Note:
     * 显示缩略图及选中标记，图片方向交给ImageLoadThumbView处理
     *
     */
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_photo_grid_item, null);
        }
        PhotoInfo photoInfo = photoInfoList.get(position);

        ImageLoadThumbView addPhotoGridItemImageLoadView = (ImageLoadThumbView) convertView.findViewById(R.id.addPhotoGridItemImageLoadView);
        ImageView addPhotoGridItemFlowView = (ImageView) convertView.findViewById(R.id.addPhotoGridItemFlowView);
        
        // Both branches set the visibility because a reused cell may still carry the previous
        // photo's marker state.
        if(photoInfo.getChecked()) {
            addPhotoGridItemFlowView.setVisibility(View.VISIBLE);
        } else {
            addPhotoGridItemFlowView.setVisibility(View.INVISIBLE);
        }
        // The context must be an ActivityBase, since its mHandler is read through a cast; any
        // other Context throws ClassCastException here.
        addPhotoGridItemImageLoadView.setPictureImageUrl(photoInfo.getPath(), ((ActivityBase)context).mHandler , photoInfo.getOrientation());
        return convertView;
    }

}

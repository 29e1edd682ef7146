/*
 * Full-screen popup offering photo, gallery or cancel. The constructor inflates the layout, binds
 * its three TextViews, applies the base popup settings and routes taps to onClick. onClick
 * notifies the listener for photo or gallery, then hides the popup in every one of the three
 * cases.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

/**
 * Description:选择框 拍照、相册或者取消
 */
public class CommonChoosePopView extends BasePopupWindow implements
		View.OnClickListener {

	@Bind(R.id.tv_photo)
	TextView tv_photo;
	@Bind(R.id.tv_gallery)
	TextView tv_gallery;
	@Bind(R.id.tv_cancel)
	TextView tv_cancel;

	private OnOkClickListener onOkClickListener;

	public CommonChoosePopView(Context ctx) {
		// 设置布局
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = inflater.inflate(R.layout.common_choose_pop, null);
		this.setContentView(conentView);
		// Binding must happen before initViews, which uses the bound fields.
		ButterKnife.bind(this, conentView);
		initPopView();
		initViews();

	}

	/**
	 * 相关事件初始化
	 */
	private void initViews() {
		tv_photo.setOnClickListener(this);
		tv_gallery.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	/**
	 * 选择信息弹出框
	 * 
	 * @param parent
	 */
	public void show(View parent) {
		// show toggles, so calling it while visible dismisses instead. Gravity.FILL with zero
		// offsets covers the parent's window.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.FILL, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Does nothing when the popup is not showing.
	 */
	public void hide() {
		if (this.isShowing()) {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo:
			if (onOkClickListener != null) {
				onOkClickListener.onPhotoClick();
			}
			// The popup hides even with no listener set, so a tap always closes it.
			hide();
			break;
		case R.id.tv_gallery:
			if (onOkClickListener != null) {
				onOkClickListener.onGalleryClick();
			}
			hide();
			break;
		case R.id.tv_cancel:
			hide();
			break;
		default:
			break;
		}
	}

	public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
		this.onOkClickListener = onOkClickListener;
	}

	public interface OnOkClickListener {
		public void onPhotoClick();

		public void onGalleryClick();
	}

}

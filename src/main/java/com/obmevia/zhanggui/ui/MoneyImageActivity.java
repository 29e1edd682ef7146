/*
 * Shows one image below the page title, loaded by the image loader from the address in the "url"
 * extra.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 任务示例图片的大图：地址在 "url"
 */
public class MoneyImageActivity extends SimplePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.money_image));
		ImageView image = new ImageView(this);
		// With the width matching the parent and the height wrapping, this lets the height follow
		// the image's aspect ratio.
		image.setAdjustViewBounds(true);
		contentLinearLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), image);
	}
}

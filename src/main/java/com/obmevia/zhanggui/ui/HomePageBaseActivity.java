/*
 * A base screen with a title bar, a back arrow, a progress overlay and a pull-to-refresh list. It
 * looks up these views by id in onCreate and makes the back arrow close the screen. Subclasses use
 * the shared fields for paging, loading state and the title bar.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

public class HomePageBaseActivity extends ActivityBase {

	protected XListView mPullRefreshListView;

	protected boolean isLoading = false;

	protected final int STATE_NOMORE = 3;

	protected final int LOAD_MORE = 0;

	protected final int THUMB_SIZE = 200;

	protected int updateFlag = 0;

	protected int currentPage = 0;

	protected int type = 0;

	protected int filter = 0;

	protected ImageView iv_back, imageView1;

	protected TextView titleTextView, btnTextView;

	protected RelativeLayout processRelativeLayout;

	protected String title = "";

	protected String strNextPageURI = "";
	protected String allUri = "";

	protected PopupWindow popMoreView;

	/**
	 * Static, so one Handler is shared by every instance and subclass of this screen.
	 */
	public static Handler mHandler = new Handler();

	protected String TAG = "HomePageBaseActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These lookups run after super.onCreate, so they find the views only if the content view
		// is set by then; otherwise each field is null.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		btnTextView = (TextView) findViewById(R.id.btnTextView);
		mPullRefreshListView = (XListView) findViewById(R.id.layout_list);

		// Must follow the lookups above, because it attaches a listener to iv_back.
		initBaseClick();
	}

	/**
	 * 基础通用事件
	 */
	private void initBaseClick() {

		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
}

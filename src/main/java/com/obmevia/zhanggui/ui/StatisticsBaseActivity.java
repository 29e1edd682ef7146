/*
 * Base class for statistics screens that have four tappable entries. onCreate looks up a back
 * button, four rows with their icons, labels and dividers, and a title view, then hides imageView1
 * and wires up click handlers. The back button closes the screen, and each row's click calls the
 * matching gotoItem1 to gotoItem4, which are empty here so that subclasses can override them to
 * open detail pages. The lookups run inside onCreate right after super.onCreate, so a layout
 * containing all these ids must already be set at that point.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.ui.base.ActivityBase;

/**
 * 统计信息处理界面的基类
 */
public class StatisticsBaseActivity extends ActivityBase {
	/**
	 * Protected so that subclasses can fill in the icons, labels and title after this onCreate has
	 * found them.
	 */
	protected ImageView iv_1, iv_2, iv_3, iv_4, iv_back, imageView1;
	protected TextView divider_1, divider_2, divider_3, divider_4;
	protected TextView tv_1, tv_2, tv_3, tv_4;
	protected RelativeLayout relative_1, relative_2, relative_3, relative_4;
	protected TextView titleTextView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化Views
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_4);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		relative_1 = (RelativeLayout) findViewById(R.id.relative_1);
		relative_2 = (RelativeLayout) findViewById(R.id.relative_2);
		relative_3 = (RelativeLayout) findViewById(R.id.relative_3);
		relative_4 = (RelativeLayout) findViewById(R.id.relative_4);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);

		divider_1 = (TextView) findViewById(R.id.divider_1);
		divider_2 = (TextView) findViewById(R.id.divider_2);
		divider_3 = (TextView) findViewById(R.id.divider_3);
		divider_4 = (TextView) findViewById(R.id.divider_4);

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		// Both calls use the views found above, so they must come after the lookups.
		initViews();
		
		initCilcks();

	}

	private void initViews() {
		// imageView1 is hidden on every screen built on this base class.
		imageView1.setVisibility(View.GONE);
	}

	/**
	 * 初始化点击事件监听
	 */
	private void initCilcks() {

		// 返回按钮的监听器实现
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each row N forwards its click to gotoItemN, the hook a subclass overrides.
		relative_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoItem1();
			}
		});

		
		relative_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoItem2();
			}
		});

		
		relative_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoItem3();
			}
		});

		
		relative_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoItem4();
			}
		});
	}
	
	/**
	 * 调至到详情页面1
	 */
	protected void gotoItem1(){
	}
	
	/**
	 * 调至到详情页面2
	 */
	protected void gotoItem2(){
	}
	
	/**
	 * 调至到详情页面3
	 */
	protected void gotoItem3(){
	}
	
	/**
	 * 调至到详情页面4
	 */
	protected void gotoItem4(){
	}
}

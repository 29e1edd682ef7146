/*
 * Base for screens built on one shared layout with a title bar, an XListView and a progress panel.
 * Subclasses set the title, number badge, right icons and adapter through its setters. initWidget
 * attaches an internal listener that turns the list's refresh and load-more events into calls on a
 * registered XListViewListenerCallBack.
 */
package com.obmevia.zhanggui.delegate;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.obmevia.zhanggui.mvp_frame.view.AppDelegate;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

/**
 * 带有XListView的Activity的基类，自定义了标题栏
 * 
 */
public abstract class XListViewActivityDelegate extends AppDelegate {

	@Bind(R.id.iv_back)
	ImageView iv_back;// 返回
	@Bind(R.id.iv_right_1)
	ImageView iv_right_1;// 右边图标
	@Bind(R.id.iv_right_2)
	ImageView iv_right_2;// 右边按钮
	@Bind(R.id.tv_title)
	TextView tv_title;// 标题
	@Bind(R.id.tv_number)
	TextView tv_number;// 提示数字
	@Bind(R.id.tv_btn)
	TextView tv_btn;// 发布按钮
	@Bind(R.id.lv_content)
	XListView lv_content;// 显示内容
	@Bind(R.id.rl_progress)
	RelativeLayout rl_process;// 进度条

	/**
	 * Set through setXListViewListenerCallBack. It must be set before the list fires refresh or
	 * load-more, because the listener calls it without a null check.
	 */
	private XListViewListenerCallBack callBack;

	@Override
	public int getRootLayoutId() {
		return R.layout.common_xlistview_activity_view;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Only this one listener is attached, and events reach subclasses solely through callBack.
		lv_content.setXListViewListener(xlistener);
	}

	/**
	 * 设置标题
	 * 
	 * @param str
	 */
	public void setTitle(String str) {
		tv_title.setText(str);
	}

	/**
	 * 设置提示数字显示
	 * 
	 * @param visibility
	 */
	public void setTvNumVisible(int visibility) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it
		// straight through.
		tv_number.setVisibility(visibility);
	}

	/**
	 * 设置提示数字
	 * 
	 * @param num
	 */
	public void setTvNum(String num) {
		tv_number.setText(num);
	}

	/**
	 * 设置第一个图标显示
	 * 
	 * @param visibility
	 */
	public void setImage1Visible(int visibility) {
		iv_right_1.setVisibility(visibility);
	}

	/**
	 * 设置第二个图标显示
	 * 
	 * @param visibility
	 */
	public void setImage2Visible(int visibility) {
		iv_right_2.setVisibility(visibility);
	}

	/**
	 * 设置第一个图标
	 * 
	 * @param id
	 */
	public void setImage1Res(int id) {
		iv_right_1.setImageResource(id);
	}

	/**
	 * 设置第二个图标
	 * 
	 * @param id
	 */
	public void setImage2Res(int id) {
		iv_right_2.setImageResource(id);
	}

	/**
	 * 设置列表刷新的监听器
	 */
	public void setXListViewListenerCallBack(XListViewListenerCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 打开进度条
	 */
	public void showProgress() {
		rl_process.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgress() {
		rl_process.setVisibility(View.GONE);
	}

	/**
	 * 添加ListView子项
	 * 
	 * @param adapter
	 */
	public <T extends BaseAdapter> void setListAdapter(T adapter) {
		lv_content.setAdapter(adapter);
	}

	// XListView的刷新和加载更多监听器
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView view) {
			// Dispatches on the list's id. Only lv_content is handled, so events from any other
			// XListView using this listener are ignored.
			switch (view.getId()) {
			case R.id.lv_content:
				callBack.refresh();
				break;
			}
		}

		@Override
		public void onLoadMore(XListView view) {
			switch (view.getId()) {
			case R.id.lv_content:
				callBack.loadMore();
				break;
			}
		}
	};
}

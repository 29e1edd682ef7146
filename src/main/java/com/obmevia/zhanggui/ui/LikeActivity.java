/*
 * Shows a paged list of merchants, each with a rank and a like state, and lets the user like a
 * merchant from its row. Pull-to-refresh and load-more both start a GetDataTask, which calls
 * getDataAndRefreshListNew on the UI thread. That method uses updateFlag to pick either allUri or
 * the stored next-page URL, then parses the JSON reply into MerchantBean rows. Tapping an unliked
 * row marks it liked at once and sends a PUT to that row's like URL through DianZanTask and
 * goToDianZan. The isLoading flag, the list reference and like_uri are shared between the
 * listeners and the callbacks.
 */
package com.obmevia.zhanggui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.bean.MerchantBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.LikeAdapter;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeActivity extends HomePageBaseActivity {
	private LikeAdapter mAdapter = null;// 点赞列表的适配器
	private String likeNum = "";
	private TextView likeNumTextView;
	/**
	 * Holds the like endpoint of the most recently tapped merchant, and goToDianZan reads it when
	 * it runs.
	 */
	private String like_uri = "";

	/**
	 * The same SoftReference is passed to LikeAdapter, so rows appended to mListItems.get() are
	 * already in that list when setListdata is called.
	 */
	private SoftReference<ArrayList<MerchantBean>> mListItems = null;// 列表数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.like_activity_view);
		super.onCreate(savedInstanceState);
		likeNumTextView = (TextView) findViewById(R.id.likeNumTextView);
		// title and allUri are inherited fields; they must be set here before initViews shows the
		// title and initData fetches allUri.
		title = getIntent().getStringExtra("title");
		allUri = getIntent().getStringExtra("uri");
		initViews();
		initData();
		initClicks();
		MobclickAgent.onEvent(LikeActivity.this, "zaned_user_rank");
	}

	/**
	 * 初始化页面控件
	 * */
	private void initViews() {
		titleTextView.setText(title);
		imageView1.setVisibility(View.GONE);
		mPullRefreshListView.setXListViewListener(xlistener);
	}

	/**
	 * 初始点击事件
	 * */
	private void initClicks() {
		// mAdapter stays null until the first successful load builds it, so the call from onCreate
		// does nothing and the listener is attached by the initClicks call at the end of each
		// onSuccess.
		if (mAdapter != null) {
			mAdapter.setOnClickListener(new LikeAdapter.OnClickListener() {

				@Override
				public void onDianZanPlay(BaseAdapter adapter, View view, int position) {
					if (mListItems != null) {
						MerchantBean merchantBean = mListItems.get().get(position);
						int isLike = merchantBean.getLike();
						// Only a row whose like is 0 sends a request; the row becomes 1 locally
						// before any reply arrives, so a second tap on it does nothing.
						if (isLike == 0) {
							// like_uri is a field; each DianZanTask keeps its own copy taken
							// at the moment of the tap and restores it before goToDianZan.
							like_uri = merchantBean.getLike_uri();
							new DianZanTask().execute();
							int like = isLike + 1;
							mListItems.get().get(position).setLike(like);
							mAdapter.setListdata(mListItems.get());
							mAdapter.notifyDataSetInvalidated();
							mAdapter.notifyDataSetChanged();
						}

					}
				}

			});

		}
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		// The progress overlay is hidden again on every completion path of the request, whether it
		// succeeds or fails.
		processRelativeLayout.setVisibility(View.VISIBLE);
		new GetDataTask().execute();
	}

	/**
	 * 上拉加载更多和下拉刷新的监听器
	 * */
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh(XListView listView) {
			switch (listView.getId()) {
			case R.id.layout_list:
				// A pull is dropped while a request is still running; isLoading is cleared in
				// onSuccess, in its catch block and in onFailure.
				if (isLoading) {
					return;
				}
				updateFlag = 0;
				new GetDataTask().execute();
				break;
			default:
				break;
			}

		}

		@Override
		public void onLoadMore(XListView listView) {
			switch (listView.getId()) {
			case R.id.layout_list:
				if (isLoading) {
					return;
				}
				// strNextPageURI is the nextUrl from the last reply; a null or empty value means
				// the server has no further pages.
				if (strNextPageURI != null && !strNextPageURI.isEmpty()) {
					updateFlag = 1;
					new GetDataTask().execute();
				} else {
					showToast(getString(R.string.common_load_nomore));
					mPullRefreshListView.stopLoadMore();
					// 底部显示“没有更多”
					mPullRefreshListView.setFooterState(XListView.STATE_NOMORE);
				}
				break;
			default:
				break;
			}

		}

	};

	protected void getDataAndRefreshListNew() {
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		String url = "";
		// updateFlag 0 reloads the first page from allUri, and updateFlag 1 fetches the next page.
		if (updateFlag == 0) {
			url = allUri;
		} else if (updateFlag == 1) {
			url = strNextPageURI;
		}
		mRequstClient.setMemberAuth(500, this);
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String nextUrl) {

				strNextPageURI = nextUrl;
				ArrayList<MerchantBean> currentResult = new ArrayList<MerchantBean>();

				try {
					JSONObject jo = new JSONObject(content);
					JSONObject data = (JSONObject) jo.get("data");
					JSONArray list = data.getJSONArray("merchants");
					String total_count = data.get("total_count").toString();
					// For example, a total_count of 23 is shown as "共23家".
					total_count = "共" + total_count + "家";
					likeNumTextView.setText(total_count);
					for (int i = 0; i < list.length(); i++) {
						MerchantBean merchantBean = new MerchantBean();
						JSONObject event = (JSONObject) list.get(i);
						merchantBean.setName(event.get("name").toString());
						merchantBean.setRank(event.get("rank").toString());
						merchantBean.setLike(event.getInt("like"));
						merchantBean.setLike_uri(event.get("like_uri").toString());
						currentResult.add(merchantBean);
					}
					// An empty first page shows a no-data toast, while an empty next page shows
					// nothing.
					if (currentResult.isEmpty() && updateFlag == 0) {
						showToast(getString(R.string.common_no_data));

					}
					// The first load and a refresh both replace the list and the adapter; only a
					// load-more appends to the existing list.
					if (mAdapter == null) {
						mListItems = new SoftReference<ArrayList<MerchantBean>>(currentResult);
						mAdapter = new LikeAdapter(LikeActivity.this, mListItems);
						mPullRefreshListView.setAdapter(mAdapter);// 设置适配器
					} else if (updateFlag == 1) {
						for (int i = 0; i < currentResult.size(); i++) {
							mListItems.get().add(currentResult.get(i));
						}
						mAdapter.setListdata(mListItems.get());
						mAdapter.notifyDataSetInvalidated();
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
					} else {
						mListItems = new SoftReference<ArrayList<MerchantBean>>(currentResult);
						mAdapter = new LikeAdapter(LikeActivity.this, mListItems);
						mPullRefreshListView.setAdapter(mAdapter);// 设置适配器
					}

					mPullRefreshListView.stopRefresh();// 停止刷新
					mPullRefreshListView.stopLoadMore();// 停止加载更多
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);

					mPullRefreshListView.setPullLoadEnable(true);

					// Load-more stays enabled only when the whole list holds at least 10 rows, so
					// 7 rows disable it and 10 keep it on; an empty list hides the list view.
					if (mListItems != null && mListItems.get().size() != 0) {
						if (mListItems.get().size() < 10) {
							mPullRefreshListView.setPullLoadEnable(false);// 让加载更多不可用
						}
					} else {
						mPullRefreshListView.setVisibility(View.INVISIBLE);
					}
					initClicks();
				} catch (Exception e) {
					mPullRefreshListView.stopRefresh();// 停止刷新
					mPullRefreshListView.stopLoadMore();// 停止加载更多
					Toast.makeText(LikeActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String error, String content) {
				mPullRefreshListView.stopRefresh();// 停止刷新
				mPullRefreshListView.stopLoadMore();// 停止加载更多
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, content);
			}

		};
		// The request is asynchronous, so isLoading stays true until one of the callbacks above
		// runs.
		mRequstClient.get(url, new LoadCacheResponsehandler(loadDatahandler));
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshListNew();
			super.onPostExecute(result);
		}
	}

	private void goToDianZan() {

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		// Reads the field at call time, after DianZanTask has restored the URL it captured for
		// this request.
		String url = like_uri;
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content, String oris) {
			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
			}

		};
		mRequstClient.put(url, new LoadMoneyResponsehandler(loadDatahandler));
	}

	private class DianZanTask extends AsyncTask<Void, Void, Void> {
		private final String uri = like_uri;

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			like_uri = uri;
			goToDianZan();
			super.onPostExecute(result);
		}
	}

}

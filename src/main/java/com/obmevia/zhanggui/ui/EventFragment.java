/*
 * Shows an events screen with two swipeable tabs, each a pull-to-refresh list: member events on
 * page 0 and anonymous-customer events on page 1. Each tab has its own listener, loading flag,
 * update flag, next-page URI, adapter and soft-referenced item list. A refresh sets the update
 * flag to 0 and requests the base events URI with a subject query, while load-more sets it to 1
 * and requests the URI saved from the previous response head. The second list is set up only when
 * its page is first selected or when a cached member list is reattached. A header icon toggles a
 * popup that opens the operate, capture, SMS and coupon screens, the last two refused for account
 * level "3".
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.EventAdapter;
import com.obmevia.zhanggui.ui.view.PagerSlidingTabStrip;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;
import com.obmevia.zhanggui.util.UIUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class EventFragment extends SherlockFragment {

	/**
	 * Built once in popAddInit and shown or dismissed by the imageView1 click handler.
	 */
	private PopupWindow popAdd;
	// 0：首次加载或刷新，1：加载更多
	private int updateFlag;
	private XListView mPullRefreshListView1;
	private XListView mPullRefreshListView2;
	/**
	 * Hold the item lists the adapters are built from; load-more appends to the list reached
	 * through get(), while refresh replaces the reference with a new list.
	 */
	private SoftReference<ArrayList<EventBean>> mListItemsNM;
	private SoftReference<ArrayList<EventBean>> mListItems;
	private PagerSlidingTabStrip tabs;
	private EventAdapter mAdapter;
	private EventAdapter mAdapterNM;
	private List<String> titleList;
	/**
	 * Also serves as the anchor view when the popup is shown.
	 */
	ViewPager viewpager; // 对应的viewPager
	private RelativeLayout processRelativeLayout2;
	private RelativeLayout processRelativeLayout;
	private List<View> viewList;
	/**
	 * Set true when a request starts and cleared on every success, parse-error and failure path;
	 * while set, the matching listener ignores refresh and load-more so requests don't overlap.
	 */
	private boolean isLoading1 = false;
	private boolean isLoading2 = false;
	View mView1, mView2;
	final int FLING_MIN_DISTANCE = 260;
	/**
	 * Passed to setFooterState when no next-page URI remains.
	 */
	final int STATE_NOMORE = 3;
	final int STATE_NOMORE_GONE = 4;
	private int currentPage = 0;
	/**
	 * Overwritten with the response head after each successful load; null or empty means there is
	 * no further page to load.
	 */
	private String strNextPageURI = "";
	private String strNextPageURINM = "";
	private int updateFlagNM = 0;

	/**
	 * Acts only on lists with id layout_list; both pages inflate the same layout, so both lists
	 * carry that id, and each list gets its own listener object to keep their state apart.
	 */
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		// 下拉刷新的回调方法
		@Override
		public void onRefresh(XListView xListView) {
			switch (xListView.getId()) {
			case R.id.layout_list:

				if (isLoading1) {
					return;
				}
				updateFlag = 0;
				new GetDataTask().execute();
				break;
			default:
				break;
			}
		}

		// 上拉加载更多的回调方法
		@Override
		public void onLoadMore(XListView xListView) {
			switch (xListView.getId()) {
			case R.id.layout_list:
				if (isLoading1) {
					return;
				}
				// With no next page, the footer is stopped and set to the no-more state instead of
				// sending a request.
				if (strNextPageURI == null || strNextPageURI.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					mPullRefreshListView1.stopLoadMore();
					mPullRefreshListView1.setFooterState(STATE_NOMORE);
					return;
				}
				updateFlag = 1;
				new GetDataTask().execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * doInBackground does nothing, so the request is started from onPostExecute on the main
	 * thread, where the list views may be touched.
	 */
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

	private class GetDataTaskNM extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshListNewNM();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads contacts through UIUtils.getContracts and stores them on the session account, where
	 * getDataAndRefreshListNew looks up a display name by mobile number.
	 */
	private class GetContractsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			HashMap<String, String> contracts = UIUtils
					.getContracts(getActivity());
			((ZGApplication) getActivity().getApplication()).getSession()
					.getAccount().setContracts(contracts);
			super.onPostExecute(result);
		}
	}

	/**
	 * Mirrors xlistener for the anonymous list, using isLoading2, updateFlagNM and
	 * strNextPageURINM.
	 */
	private XListView.IXListViewListener xlistener2 = new XListView.IXListViewListener() {

		@Override
		public void onRefresh(XListView xListView) {
			switch (xListView.getId()) {
			case R.id.layout_list:
				if (isLoading2) {
					return;
				}
				updateFlagNM = 0;
				new GetDataTaskNM().execute();
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoadMore(XListView xListView) {
			switch (xListView.getId()) {
			case R.id.layout_list:
				if (isLoading2) {
					return;
				}
				if (strNextPageURINM == null || strNextPageURINM.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					mPullRefreshListView2.stopLoadMore();
					mPullRefreshListView2.setFooterState(STATE_NOMORE);
					return;
				}

				updateFlagNM = 1;
				new GetDataTaskNM().execute();

				break;
			default:
				break;
			}
		}
	};

	public EventFragment() {
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(R.layout.event, container, false);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);

		// Both pages come from the same layout, so the same ids give each page its own list and
		// progress layout when looked up on mView1 and mView2.
		mView1 = inflater.inflate(R.layout.event_vp_layout1, null);
		mView2 = inflater.inflate(R.layout.event_vp_layout1, null);

		mPullRefreshListView1 = (XListView) mView1
				.findViewById(R.id.layout_list);
		mPullRefreshListView2 = (XListView) mView2
				.findViewById(R.id.layout_list);
		processRelativeLayout = (RelativeLayout) mView1
				.findViewById(R.id.processRelativeLayout);
		processRelativeLayout2 = (RelativeLayout) mView2
				.findViewById(R.id.processRelativeLayout);
		// Order matters: the page views must exist before initPagerView fills viewList and before
		// initListView1 uses the lists, and popAdd must exist before the icon can be clicked.
		initPagerView();

		initListView1();

		popAddInit();

		ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popAdd.isShowing()) {
					popAdd.dismiss();
				} else {

					// The visible frame's top is the height taken above the window content, so the
					// popup opens at the top right just below it.
					Rect rect = new Rect();
					getActivity().getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(rect);

					popAdd.showAtLocation(viewpager, Gravity.RIGHT
							| Gravity.TOP, 0, rect.top);
				}
			}
		});
		ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		MobclickAgent.onEvent(getActivity(), "view_event_list_page");

		return view;
	}

	private void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Titles and views share index order, 0 for members and 1 for anonymous customers;
	 * PageChangeListener depends on index 1 being the anonymous list.
	 */
	public void initPagerView() {
		titleList = new ArrayList<String>();
		titleList.add("认证会员");
		titleList.add("匿名顾客");
		viewList = new ArrayList<View>();
		viewList.add(mView1);
		viewList.add(mView2);
		PagerAdapter mViewPagerAdapter = new PagerAdapter() {

			// 管理需要显示的View
			private SparseArray<View> mPageViews = new SparseArray<View>();

			// View池，当View不需要显示时，就把View放入池内
			private List<View> mPageViewPool = new ArrayList<View>();

			protected View getView(View convertView, int position) {

				return viewList.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes ViewPager treat every page as changed on
				// notifyDataSetChanged, so pages are recreated.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View convertView = pullViewFromPool();
				convertView = getView(convertView, position);
				mPageViews.put(position, convertView);
				container.addView(convertView);
				return convertView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				View convertView = (View) mPageViews.get(position);
				pushViewToPool(convertView);
				container.removeView(convertView);

			}

			private View pullViewFromPool() {
				View result = null;
				Iterator<View> iterator = mPageViewPool.iterator();
				if (iterator.hasNext()) {
					result = iterator.next();
				}
				if (result != null) {
					mPageViewPool.remove(result);
				}
				return result;
			}

			private void pushViewToPool(View view) {
				if (!mPageViewPool.contains(view)) {
					mPageViewPool.add(view);
				}
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}
		};
		viewpager.setAdapter(mViewPagerAdapter);

		tabs.setViewPager(viewpager);
		tabs.setOnPageChangeListener(new PageChangeListener());

	}

	/**
	 * Records the visible page so an empty-result toast appears only for the tab on screen; the
	 * first selection of page 1 loads the anonymous list, because mAdapterNM stays null until that
	 * list has loaded successfully.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			if (arg0 == 1) {
				if (mAdapterNM == null) {

					initListView2();
				}
			}

		}

	}

	private void initListView1() {
		mPullRefreshListView1.setXListViewListener(xlistener);

		mPullRefreshListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row keeps its target URI in a TextView and its title in
						// tv_user_name; the title picks the next screen.
						TextView uri = (TextView) view
								.findViewById(R.id.tv_event_uri);
						ImageView iv_user_icon = (ImageView) view
								.findViewById(R.id.iv_user_icon);
						TextView user_tel = (TextView) view
								.findViewById(R.id.tv_user_name);
						String mUri = uri.getText().toString();
						String name = user_tel.getText().toString();
						// 判断 点击事件为发送/群发优惠券或消息时

						if (name.equals("发送优惠券")
								|| name.equals("发送消息")
								|| name.equals("群发优惠券")
								|| name.equals("群发消息")) {
							Intent it = new Intent(getActivity(),
									EventDetailActivity.class);
							it.putExtra("uri", mUri);
							it.putExtra("tag", iv_user_icon.getTag().toString());
							startActivity(it);
						} else {
							Intent it = new Intent(getActivity(),
									BubbleActivity.class);
							it.putExtra("uri", mUri);
							it.putExtra("tag", iv_user_icon.getTag().toString());
							startActivity(it);
						}
					}
				});
		// 避免重复初始化
		if (mListItems != null && mListItems.get().size() > 0) {
			mPullRefreshListView1.setAdapter(mAdapter);
			if (mAdapterNM != null) {
				initListView2();
			}
		} else {
			strNextPageURI = "";
			updateFlag = 0;
			processRelativeLayout.setVisibility(View.VISIBLE);
			new GetDataTask().execute();
		}
	}

	private void initListView2() {
		mPullRefreshListView2.setXListViewListener(xlistener2);
		if (mListItemsNM != null && mListItemsNM.get().size() > 0) {
			mPullRefreshListView2.setAdapter(mAdapterNM);
		} else {
			strNextPageURINM = "";
			updateFlagNM = 0;
			processRelativeLayout2.setVisibility(View.VISIBLE);
			new GetDataTaskNM().execute();
		}
	}

	/**
	 * 动态事件数据请求
	 */
	protected void getDataAndRefreshListNew() {
		isLoading1 = true;
		RequstClient mRequstClient = new RequstClient();
		String uri = "";

		if (updateFlag == 0) {

			AccountPreferences accountPreferences = AccountPreferences
					.getInstance();
			if (accountPreferences == null)
				accountPreferences = new AccountPreferences(getActivity());
			uri = accountPreferences.getEvents() + "?subject=member";
		} else if (updateFlag == 1) {
			uri = strNextPageURI;
		}
		// Configures the client through setMemberAuth before the get call that uses it.
		mRequstClient.setMemberAuth(500, getActivity());
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String responseData,
					String responseHead) {
				// The next-page URI is taken from the response head before the activity check, so
				// it advances even when the fragment is detached.
				strNextPageURI = responseHead;

				ArrayList<EventBean> listBean = new ArrayList<EventBean>();

				// getActivity() is null once the fragment is detached; the flag is cleared so a
				// later refresh isn't blocked.
				if (getActivity() == null) {
					isLoading1 = false;
					return;
				}
				HashMap<String, String> contracts = ((ZGApplication) getActivity()
						.getApplication()).getSession().getAccount()
						.getContracts();

				try {

					JSONObject jsonData = new JSONObject(responseData);
					JSONObject joData = (JSONObject) jsonData.get("data");
					JSONArray jsonEvents = joData.getJSONArray("events");

					for (int i = 0; i < jsonEvents.length(); i++) {
						EventBean bean = new EventBean();
						JSONObject jsonEvent = (JSONObject) jsonEvents.get(i);
						bean.setId(jsonEvent.get("avatar").toString());
						// EventAdapter draws the icon, and tags it for the row's tap, from avatar and source.
						bean.setAvatar(jsonEvent.get("avatar").toString());
						bean.setSource(jsonEvent.getInt("source"));
						bean.setTimestamp(jsonEvent.get("timestamp")
								.toString());
						bean.setDescription(jsonEvent.get("desc").toString());
						bean.setEvents_uri(jsonEvent.get("target_uri")
								.toString());

						// The display name comes from the stored contacts when the event's mobile
						// number is a key there, otherwise from the event title; for example, an
						// event whose mobile is in the map shows the contact's name.
						if (contracts != null
								&& contracts.containsKey(jsonEvent.get(
										"mobile").toString())) {
							bean.setName(contracts.get(jsonEvent.get("mobile")
									.toString()));
						} else {
							bean.setName(jsonEvent.get("title").toString());
						}

						bean.setPhone_number(jsonEvent.get("mobile").toString());
						bean.setUser_type(jsonEvent.get("target_segue")
								.toString());
						bean.setIn_shop(jsonEvent.get("in_shop").toString());
						bean.setNew_member(jsonEvent.get("new_member")
								.toString());
						// has_coupon is optional; every other field is read with get, which throws
						// when the field is absent, so one incomplete event sends the whole page
						// to the catch block.
						if (jsonEvent.has("has_coupon")) {
							bean.setHas_coupon(jsonEvent.get("has_coupon")
									.toString());
						}
						listBean.add(bean);

					}

					// The no-data toast shows only while the member tab is visible.
					if (listBean.isEmpty()) {
						if (currentPage == 0) {
							showToast(getString(R.string.common_no_data));
						}
					}
					if (mAdapter == null) {

						mListItems = new SoftReference<ArrayList<EventBean>>(
								listBean);
						mAdapter = new EventAdapter(getActivity(), mListItems);
						mPullRefreshListView1.setAdapter(mAdapter);
					} else {
						// Load-more appends to the existing list; any other flag value replaces
						// the list and adapter with the new page.
						if (updateFlag == 1) {
							for (int i = 0; i < listBean.size(); i++) {
								mListItems.get().add(listBean.get(i));
							}
							mAdapter.setListdata(mListItems.get());
							mAdapter.notifyDataSetInvalidated();
							mAdapter.notifyDataSetChanged();
							mPullRefreshListView1.stopRefresh();
							mPullRefreshListView1.stopLoadMore();
						} else {
							mListItems = new SoftReference<ArrayList<EventBean>>(
									listBean);
							mAdapter = new EventAdapter(getActivity(),
									mListItems);
							mPullRefreshListView1.setAdapter(mAdapter);
						}
					}
					mPullRefreshListView1.stopRefresh();
					mPullRefreshListView1.stopLoadMore();
					isLoading1 = false;
					processRelativeLayout.setVisibility(View.INVISIBLE);
					// Load-more is re-enabled, then turned off when the whole list holds fewer
					// than 10 items: a first page of 7 disables it, one of 10 keeps it on.
					mPullRefreshListView1.setPullLoadEnable(true);
					if (mListItems != null && mListItems.get().size() != 0) {
						
						if (mListItems.get().size() < 10) {
							mPullRefreshListView1.setPullLoadEnable(false);
						}
					} else {
						// An empty result hides the list view.
						mPullRefreshListView1.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {

					mPullRefreshListView1.stopRefresh();
					mPullRefreshListView1.stopLoadMore();
					Toast.makeText(getActivity(),
							"用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					isLoading1 = false;
					processRelativeLayout.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onFailure(String error, String response) {
				mPullRefreshListView1.stopRefresh();
				mPullRefreshListView1.stopLoadMore();
				isLoading1 = false;
				processRelativeLayout.setVisibility(View.INVISIBLE);
				super.onFailure(error, response);
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
	}

	/**
	 * Same flow as getDataAndRefreshListNew with the nonmember subject, but each bean gets only
	 * id, timestamp, description and title as name, with no contacts lookup.
	 */
	protected void getDataAndRefreshListNewNM() {
		isLoading2 = true;
		RequstClient mRequstClient = new RequstClient();
		String uri = "";
		if (updateFlagNM == 0) {

			AccountPreferences accountPreferences = AccountPreferences
					.getInstance();
			if (accountPreferences == null)
				accountPreferences = new AccountPreferences(getActivity());
			uri = accountPreferences.getEvents() + "?subject=nonmember";
		} else if (updateFlagNM == 1) {
			uri = strNextPageURINM;
		}

		mRequstClient.setMemberAuth(100, getActivity());
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String resStr,
					String responseHead) {
				// As in the member handler, the cursor is saved before the detached-fragment
				// check.
				strNextPageURINM = responseHead;
				if (getActivity() == null) {
					isLoading2 = false;
					return;
				}
				ArrayList<EventBean> listBean = new ArrayList<EventBean>();
				try {

					JSONObject jsonData = new JSONObject(resStr);
					JSONObject joData = (JSONObject) jsonData.get("data");
					JSONArray jsonEvents = joData.getJSONArray("events");

					for (int i = 0; i < jsonEvents.length(); i++) {
						EventBean bean = new EventBean();
						JSONObject jsonEvent = (JSONObject) jsonEvents.get(i);
						bean.setId(jsonEvent.get("avatar").toString());
						bean.setTimestamp(jsonEvent.get("timestamp")
								.toString());
						bean.setDescription(jsonEvent.get("desc").toString());
						bean.setName(jsonEvent.get("title").toString());
						listBean.add(bean);
					}

					if (listBean.isEmpty()) {

						// The toast shows only while the anonymous tab is visible.
						if (currentPage == 1) {
							showToast(getString(R.string.common_no_data));
						}

					}

					if (mAdapterNM == null) {
						mListItemsNM = new SoftReference<ArrayList<EventBean>>(
								listBean);
						mAdapterNM = new EventAdapter(getActivity(),
								mListItemsNM);
						mPullRefreshListView2.setAdapter(mAdapterNM);
					} else {
						if (updateFlagNM == 1) {
							for (int i = 0; i < listBean.size(); i++) {
								mListItemsNM.get().add(listBean.get(i));
							}
							mAdapterNM.setListdata(mListItemsNM.get());
							mAdapterNM.notifyDataSetInvalidated();
							mAdapterNM.notifyDataSetChanged();
						} else {
							mListItemsNM = new SoftReference<ArrayList<EventBean>>(
									listBean);
							mAdapterNM = new EventAdapter(getActivity(),
									mListItemsNM);
							mPullRefreshListView2.setAdapter(mAdapterNM);
							mPullRefreshListView2.stopRefresh();
							mPullRefreshListView2.stopLoadMore();
						}
					}

					mPullRefreshListView2.stopRefresh();
					mPullRefreshListView2.stopLoadMore();
					processRelativeLayout2.setVisibility(View.INVISIBLE);
					isLoading2 = false;
					mPullRefreshListView2.setPullLoadEnable(true);
					// Same rule as the member list: fewer than 10 items in total turns load-more
					// off, and an empty list hides the view.
					if (mListItemsNM != null && mListItemsNM.get().size() != 0) {
						
						if (mListItemsNM.get().size() < 10) {
							mPullRefreshListView2.setPullLoadEnable(false);
						}
					} else {
						mPullRefreshListView2.setVisibility(View.INVISIBLE);
					}

				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					mPullRefreshListView2.stopRefresh();
					mPullRefreshListView2.stopLoadMore();
					processRelativeLayout2.setVisibility(View.INVISIBLE);
					isLoading2 = false;
				}
			}

			@Override
			public void onFailure(String error, String response) {

				super.onFailure(error, response);
				mPullRefreshListView2.stopRefresh();
				mPullRefreshListView2.stopLoadMore();
				processRelativeLayout2.setVisibility(View.INVISIBLE);
				isLoading2 = false;
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
	}

	private void popAddInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(getActivity());
		View viewPop = inflaterPop.inflate(R.layout.pop_add, null);
		// A focusable WRAP_CONTENT popup; with outside-touchable on, the background drawable lets
		// it handle touches outside it and dismiss.
		popAdd = new PopupWindow(viewPop, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 设置popupwindow背景
		popAdd.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popAdd.setOutsideTouchable(true);
		popAdd.setFocusable(true);
		
		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);

		// 给图片设置大小
		Drawable drawable = getResources().getDrawable(R.drawable.group_1);
		// setCompoundDrawables draws with the bounds as given, so each icon is sized to 130 by 130
		// pixels before it is attached.
		drawable.setBounds(0, 0, 130, 130);
		tv_0.setCompoundDrawables(drawable, null, null, null);
		// A fresh drawable is fetched for each entry so each TextView gets its own bounds.
		drawable = getResources().getDrawable(R.drawable.group_4);
		drawable.setBounds(0, 0, 130, 130);
		tv_1.setCompoundDrawables(drawable, null, null, null);
		drawable = getResources().getDrawable(R.drawable.group_2);
		drawable.setBounds(0, 0, 130, 130);
		tv_2.setCompoundDrawables(drawable, null, null, null);
		drawable = getResources().getDrawable(R.drawable.group_3);
		drawable.setBounds(0, 0, 130, 130);
		tv_3.setCompoundDrawables(drawable, null, null, null);

		//以下是点击事件
		tv_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(), EventOperateActivity.class);
				startActivity(it);
				popAdd.dismiss();
			}
		});
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
				popAdd.dismiss();
			}
		});
		tv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null)
					accountPreferences = new AccountPreferences(getActivity());

				// Level "3" is refused with a toast, and the popup stays open because dismiss runs
				// only in the else branch.
				if (accountPreferences.getLevel().equals("3")) {

					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					Intent it = new Intent(getActivity(), SMSActivity.class);
					// The "style" extra tells the opened screen it was started from this action
					// menu.
					it.putExtra("style", "action");
					startActivity(it);
					popAdd.dismiss();
				}
				
			}
		});
		tv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null)
					accountPreferences = new AccountPreferences(getActivity());

				// Same level check as the SMS entry, guarding the coupon screen.
				if (accountPreferences.getLevel().equals("3")) {

					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					Intent it = new Intent(getActivity(), CouponActivity.class);
					it.putExtra("style", "action");
					startActivity(it);
					popAdd.dismiss();
				}
				
			}
		});

	}

}

/*
 * Shows a two-page pager of members and member groups, each page backed by its own request to a
 * URI read from AccountPreferences. On creation the tab strip and pager are wired first, a cached
 * copy of the first member page is shown if caching is enabled, and a member request starts when
 * no member items are held yet; the group request waits until the group tab is first opened. The
 * member list pages by following the next URI returned with each response, while the group grid is
 * rebuilt from the shared list of maps after each load or group creation. Member, nonmember and
 * group counts are kept in fields and mirrored into the tab labels and the cache file.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.BeanUtil;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.GroupGridViewAdapter;
import com.obmevia.zhanggui.ui.adapter.UserAdapter;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.ui.view.PagerSlidingTabStrip;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;
import com.obmevia.zhanggui.util.DeviceUuidFactory;
import com.obmevia.zhanggui.util.FileUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class UserFragment extends SherlockFragment {
	private PagerSlidingTabStrip tabs;
	private ViewPager viewpager;
	private List<String> titleList;
	private View mView1, mView2;
	// Member list; its pull-down refresh and load-more callbacks go through xlistener.
	private XListView mPullRefreshListView;
	private PullToRefreshGridView groupGridView;
	// Null until the cache or the first member response creates it; a full refresh replaces it
	// rather than updating it.
	private UserAdapter mAdapter;
	// Members held for paging and rename updates; a load-more appends here, while a full refresh
	// replaces the reference.
	private ArrayList<UserBean> mListItems = new ArrayList<UserBean>();

	private TextView etSearch;
	private RelativeLayout processRelativeLayout;
	private LinearLayout btnLinearLayout;
	private TextView imageView1;
	private TextView imageView2;
	private ImageView imageView3;
	private LProgrssDialog m_customProgrssDialog;
	// Full-screen popup for naming a new group, built in initTopView.
	private PopupWindow pop;
	// Anchored action menu opened from imageView2, built in popAddInit.
	private PopupWindow popAdd;
	// Group rows for the grid, one map per group with id, name, count label and uri keys; each
	// group load clears and refills it, and addNewGroup inserts at the front.
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private List<View> viewList = null;
	private int updateFlag = 0; //0:首次更新，1：滚动更新
	// Next page URI from the last member response; null or empty makes load-more show the no-more
	// footer instead of requesting.
	private String strNextPageURI = "";

	String[] strFH = new String[] { "大于", "小于", "等于" };
	String[] strNO = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
	public String visit_cnt = "visit_cnt_gt=0";
	public String callin_cnt = "callin_cnt_gt=0";
	public long visit_before = 0;
	public long visit_after = 0;
	public long callin_before = 0;
	public long callin_after = 0;
	public String strVisitT = "";
	public String strCallT = "";
	// True until the group tab is selected once; the first selection fetches groups, later ones
	// only rebuild the grid from list.
	private boolean isFirstShowGroup = true;
	// Set false when cached members were shown, which keeps the loading overlay hidden during the
	// first network request.
	private boolean isUpdate = true;
	// Set from a detail screen's result; tells the next group load to also write the fresh group
	// count into the cache file.
	private boolean isFresh = false;
	// True while a member request is in flight, so pull-refresh and load-more callbacks are
	// ignored until it settles.
	private boolean isLoading = false;
	// Passed to setFooterState when no next page exists.
	final int STATE_NOMORE = 3;
	// Last counts from the server, kept as strings so initListView can reapply the tab labels and
	// addNewGroup can increment the group count.
	private String members_count;
	private String nonmembers_count;
	private String groups_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.user, container, false);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		// Page views are inflated without a parent because the pager adapter adds them to its
		// container itself.
		mView1 = inflater.inflate(R.layout.user_vp_layout1, null);
		mView2 = inflater.inflate(R.layout.user_group, null);
		mPullRefreshListView = (XListView) mView1.findViewById(R.id.pull_refresh_list);
		groupGridView = (PullToRefreshGridView) mView2.findViewById(R.id.lv_user_group);
		etSearch = (TextView) mView1.findViewById(R.id.etSearch);
		processRelativeLayout = (RelativeLayout) mView1.findViewById(R.id.processRelativeLayout);
		btnLinearLayout = (LinearLayout) view.findViewById(R.id.btnLinearLayout);
		imageView3 = (ImageView) view.findViewById(R.id.imageView3);
		imageView1 = (TextView) view.findViewById(R.id.imageView1);
		imageView2 = (TextView) view.findViewById(R.id.imageView2);

		// Order matters here: the tab strip is wired before loadLastData writes counts into its
		// labels, loadLastData sets the adapter and isUpdate that initListView reads, and both
		// popups are built before any click handler shows them.
		initPagerView();
		initTopView();
		loadLastData();
		initListView();
		popAddInit();

		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), UserOperateActivityNew.class);
				it.putExtra("style", "user");
				startActivity(it);
			}
		});

		// getInstance can return null, so a new instance is built from the activity; the same
		// fallback repeats wherever preferences are read.
		AccountPreferences a_p = AccountPreferences.getInstance();
		if (a_p == null) {
			a_p = new AccountPreferences(getActivity());
		}
		String level = a_p.getLevel();
		// Account levels "2" and "3" do not get the menu button; PageChangeListener re-applies the
		// same rule when returning to the member page.
		if(level.equals("3")||level.equals("2")){
			imageView2.setVisibility(View.GONE);
		}else{
			imageView2.setVisibility(View.VISIBLE);
		}
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popAdd.isShowing()) {
					popAdd.dismiss();
				} else {
					Rect frame = new Rect();
					getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					// Anchored at the top right and pushed down by the top of the visible display
					// frame, so the popup sits below the status bar.
					popAdd.showAtLocation(viewpager, Gravity.TOP | Gravity.RIGHT, 0, frame.top);
				}
			}
		});

		// The search icon and the search text field both open SearchActivity; the field only acts
		// as a button here.
		ImageView btnSearch = (ImageView) mView1.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchActivity.class);
				startActivity(it);
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchActivity.class);
				startActivity(it);
			}
		});

		MobclickAgent.onEvent(getActivity(), "view_member_list_page");
		return view;
	}

	// When page-data caching is on and the cache file parses, shows the saved member list and
	// counts at once and sets isUpdate false. The cached beans go only into a new adapter, not
	// into mListItems, so initListView still finds no items and starts a network request whose
	// result then replaces this adapter. Any missing key or parse error is swallowed and leaves
	// isUpdate true.
	private void loadLastData() {
		AccountPreferences a_p = AccountPreferences.getInstance();
		if (a_p == null) {
			a_p = new AccountPreferences(getActivity());
		}
		boolean cache_enabled = a_p.getSimple_page_data_cache_enabled();
		if (!cache_enabled) {
			isUpdate = true;
		} else {
			// Reads the JSON saved by a successful first-page member response: data.members_count,
			// data.nonmembers_count, data.groups_count and data.members.
			JSONObject jsonObj = FileUtils.getFileTxt("UserFragment", getActivity());
			if (jsonObj != null) {
				try {
					ArrayList<UserBean> listBean = new ArrayList<UserBean>();

					JSONObject jsonData = (JSONObject) jsonObj.get("data");
					//会员与群组计数
					initGroupAndMemberView(jsonData.get("members_count").toString(), jsonData.get("nonmembers_count").toString(), jsonData.get("groups_count").toString());
					//会员内容填充
					JSONArray memberArray = jsonData.getJSONArray("members");
					listBean = BeanUtil.fillUserBean(getActivity(), memberArray, 1);
					mAdapter = new UserAdapter(getActivity(), listBean, 0);
					mPullRefreshListView.setAdapter(mAdapter);
					isUpdate = false;
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			if(data.hasExtra("userId")){
				String id = data.getStringExtra("userId");
				String name = data.getStringExtra("userName");
				for(int i=0;i<mListItems.size();i++){
					UserBean temp = mListItems.get(i);
					if(temp.getId().equals(id)){
						temp.setName(name);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				isFresh = data.getBooleanExtra("refresh", false);
				if(isFresh){
					getGroupDataAndRefreshList();
				}
			}
		}
	}

	// Builds the two-page pager over the fixed mView1 and mView2 and hooks the tab strip to it.
	public void initPagerView() {
		titleList = new ArrayList<String>();
		titleList.add("  会员列表    ");
		titleList.add("群组列表");

		viewList = new ArrayList<View>();
		viewList.add(mView1);
		viewList.add(mView2);

		PagerAdapter mViewPagerAdapter = new PagerAdapter() {

			private SparseArray<View> mPageViews = new SparseArray<View>();
			private List<View> mPageViewPool = new ArrayList<View>();

			// Ignores reuseView and always returns the fixed page for the position, so each page
			// keeps the same View and its state across destroy and re-create.
			protected View getView(View reuseView, int position) {
				return viewList.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page View itself as the key, so an identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getItemPosition(Object object) {
				// Reporting POSITION_NONE makes the pager drop and re-instantiate both pages
				// whenever the adapter is notified of a change.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = getView(pullViewFromPool(), position);
				mPageViews.put(position, v);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Looks the view up by position in mPageViews; it is the same View that was passed
				// in as object.
				View v = mPageViews.get(position);
				pushViewToPool(v);
				container.removeView(v);
			}

			// Takes the first pooled view, or null when the pool is empty, and removes it from the
			// pool.
			private View pullViewFromPool() {
				View v = null;
				for (Iterator<View> iter = mPageViewPool.iterator(); iter.hasNext();) {
					v = iter.next();
					break;
				}
				if (v != null) {
					mPageViewPool.remove(v);
				}
				return v;
			}

			private void pushViewToPool(View v) {
				// The contains check keeps a page from entering the pool twice when it is
				// destroyed repeatedly.
				if (!mPageViewPool.contains(v)) {
					mPageViewPool.add(v);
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
		// Page changes switch the toolbar buttons and trigger the first group load.
		tabs.setOnPageChangeListener(new PageChangeListener());
	}

	// Builds the full-screen popup for naming a new group: cancel clears the field and closes, OK
	// sends a non-empty name through addNewGroup and closes, and an empty name keeps the popup
	// open with a toast.
	private void initTopView() {
		LayoutInflater inflaterPop = LayoutInflater.from(getActivity());
		View viewPop = inflaterPop.inflate(R.layout.add_group_pop, null);
		pop = new PopupWindow(viewPop, android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT, false);
		final EditText add_group = (EditText) viewPop.findViewById(R.id.et_add_group);
		// Clears the field on every focus change, gained or lost, and raises the soft keyboard
		// only on gain.
		add_group.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				EditText e = (EditText) arg0;
				e.setText("");
				if(arg1){
					UIUtils.callSoftInput(e);
				}
			}
			});
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_group.setText("");
				pop.dismiss();
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = add_group.getText().toString();
				// Cleared before the check, so the next opening starts empty either way.
				add_group.setText("");
				if(name==null||name.equals("")||name==""){
					Toast.makeText(getActivity(), "请输入群组名", Toast.LENGTH_SHORT).show();
				}else{
					addNewGroup(name);					
					pop.dismiss();
				}
			}
		});

		pop.setOutsideTouchable(true);
		// Focusable so the name field can receive keyboard input.
		pop.setFocusable(true);
	}
	
	// Hides the soft keyboard for the activity window; peekDecorView returns null before the decor
	// exists, and then nothing is done.
	protected void closeKeyboard() {
		View view = getActivity().getWindow().peekDecorView();  
        if (view != null) {  
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        } 
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 1 is the group tab.
			if (arg0 == 1) {
				// Only the first visit fetches from the server; later visits rebuild the grid from
				// list as it stands.
				if (isFirstShowGroup) {
					getGroupDataAndRefreshList();
					isFirstShowGroup = false;
					MobclickAgent.onEvent(getActivity(), "view_group_list_page");
				} else {
					initGroupListView();
				}
				// On the group page only the add-group button shows.
				imageView3.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
			} else {
				// Back on the member page the add-group button hides, the menu button follows the
				// level rule from onCreateView, and the first button returns.
				imageView3.setVisibility(View.GONE);
				AccountPreferences a_p = AccountPreferences.getInstance();
				if (a_p == null) {
					a_p = new AccountPreferences(getActivity());
				}
				String level = a_p.getLevel();
				if(level.equals("3")||level.equals("2")){
					imageView2.setVisibility(View.GONE);
				}else{
					imageView2.setVisibility(View.VISIBLE);
				}
				imageView1.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	// Resets the list's refresh and load-more states, attaches the current adapter, which may
	// still be null, along with the listener, then either reuses held members or starts a
	// first-page request. Runs from onCreateView and again after a new group is created.
	private void initListView() {
		mPullRefreshListView.stopRefresh();
		mPullRefreshListView.stopLoadMore();

		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setXListViewListener(xlistener);

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The member id is read from a TextView in the tapped row rather than from
				// mListItems; an empty id shows a no-data toast.
				TextView uri = (TextView) arg1.findViewById(R.id.tv_user_mid);
				String url = uri.getText().toString();

				if (url != null && !url.equals("")) {
					Intent it = new Intent(getActivity(), UserDetailNewActivity.class);
					it.putExtra("mId", url);
					// Its result is handled by onActivityResult.
					startActivityForResult(it,AppConstant.USER_FRAGMENG_MEMBER);
				} else {
					showToast(getString(R.string.common_no_data));
				}
			}
		});

		// 首次载入数据
		if (mListItems != null && mListItems.size() > 0) {
			// With members already held, the list, the tab counts and, if the group tab was
			// visited, the grid are restored from fields without a request.
			mPullRefreshListView.setAdapter(mAdapter);
			initGroupAndMemberView(members_count, nonmembers_count, groups_count);
			if(!isFirstShowGroup){
				initGroupListView();
			}
		} else {
			// Otherwise a first-page load starts; the overlay shows only when no cached list was
			// displayed.
			updateFlag = 0;
			getDataAndRefreshList();
			// 非手动刷新为true,则加载动画
			if (isUpdate)
				processRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	// Both callbacks act only for the member list's id and do nothing while isLoading is true, so
	// member requests never overlap.
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		/**
		 * 下拉更新
		 */
		@Override
		public void onRefresh(XListView view) {
			switch (view.getId()) {
			case R.id.pull_refresh_list:
				if (isLoading) {
					break;
				}
				updateFlag = 0; //手动下拉刷新
				// The request starts from onPostExecute of an empty background task, so it runs on
				// the main thread after this callback returns.
				new GetDataTask().execute();
				break;
			}
		}

		/**
		 * 加载更多
		 */
		@Override
		public void onLoadMore(XListView view) {
			switch (view.getId()) {
			case R.id.pull_refresh_list:
				if (isLoading) {
					break;
				}
				// With no next page URI, load-more stops at once and the footer switches to the
				// no-more state.
				if (strNextPageURI != null && !strNextPageURI.isEmpty()) {
					updateFlag = 1;  //查看更多
					new GetDataTask().execute();
				} else {
					showToast(getString(R.string.common_load_nomore));
					mPullRefreshListView.stopLoadMore();
					mPullRefreshListView.setFooterState(STATE_NOMORE);
				}
				break;
			}
		}
	};

	// Does no background work; only its onPostExecute matters, which calls getDataAndRefreshList
	// on the main thread.
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
	}

	// Requests member data: updateFlag 0 fetches the first page from the member URI and 1 fetches
	// strNextPageURI, both with the device UUID added as a pid parameter. The handler parses
	// counts and members, caches first pages and sets the list's load-more state. isLoading stays
	// true until one of the handler paths resets it.
	protected void getDataAndRefreshList() {
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		String uri = "";

		FragmentActivity activity = getActivity();
		DeviceUuidFactory ud = new DeviceUuidFactory(activity);
		UUID deviceGuid = ud.getDeviceUuid();
		
		AccountPreferences a_p = AccountPreferences.getInstance();
		if (a_p == null) {
			a_p = new AccountPreferences(getActivity());
		}

		if (updateFlag == 0) {
			uri = a_p.getMember() + "&pid=" + deviceGuid;
			// First-page requests use member auth; follow-up pages use normal auth.
			mRequstClient.setMemberAuth(100, getActivity());
		} else if (updateFlag == 1) {
			uri = strNextPageURI + "&pid=" + deviceGuid;
			mRequstClient.setNormalAuth(getActivity());
		}
		
		LoadDatahandler httpResponseHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int state, String response, String next_uri) {
				// Stored before parsing, so even a response that fails to parse moves the paging
				// cursor.
				strNextPageURI = next_uri;
				ArrayList<UserBean> listBean = new ArrayList<UserBean>();
				try {
					// 转化成JSONObject
					JSONObject jsonObj = new JSONObject(response);
					if(updateFlag == 0){
						// Only first pages are written, so the cached members are always a first
						// page, never appended pages.
						FileUtils.saveFileTxt("UserFragment", jsonObj, getActivity());  //保存到文件
					}
					JSONObject jsonData = (JSONObject) jsonObj.get("data");
					//会员与群组计数
					initGroupAndMemberView(jsonData.get("members_count").toString(), jsonData.get("nonmembers_count").toString(), jsonData.get("groups_count").toString());
					//会员内容填充
					JSONArray memberArray = jsonData.getJSONArray("members");
					listBean = BeanUtil.fillUserBean(getActivity(), memberArray, 1);
					// Three cases: with no adapter yet the new list is taken as is; a load-more
					// appends to mListItems and hands the grown list to the adapter; a full
					// refresh replaces both the list and the adapter.
					if (mAdapter == null) {
						mListItems = listBean;
						mAdapter = new UserAdapter(getActivity(), listBean, 0);
						mPullRefreshListView.setAdapter(mAdapter);
					} else {
						// Example: 20 held plus 20 fetched leaves 40 in mListItems after this
						// loop.
						if (updateFlag == 1) { //更多
							for (int i = 0; i < listBean.size(); i++) {
								mListItems.add(listBean.get(i));
							}
							mAdapter.setListdata(mListItems);
							mAdapter.notifyDataSetChanged();
						} else { //更新
							mListItems = listBean;
							mAdapter = new UserAdapter(getActivity(), listBean, 0);
							mPullRefreshListView.setAdapter(mAdapter);
						}
					}
					isLoading = false;
					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();

					processRelativeLayout.setVisibility(View.GONE);
					mPullRefreshListView.setPullLoadEnable(true);
					if (mListItems != null && mListItems.size() != 0) {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						// Load-more is turned off when fewer than 10 members are held in total: 7
						// after the first page disables it, 25 keeps it on. The check counts all
						// of mListItems, so after an append it is never below the first page's
						// size.
						if (mListItems.size() < 10) {
							mPullRefreshListView.setPullLoadEnable(false);
						}
					} else {
						// An empty result hides the list while keeping its space.
						mPullRefreshListView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					// A parse error or missing key ends the load and shows the message, but leaves
					// the list's visibility as it was.
					isLoading = false;
					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();
					Toast.makeText(getActivity(), "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
					processRelativeLayout.setVisibility(View.GONE);
				}
			}// onSuccess

			@Override
			public void onFailure(String arg0, String message) {
				// A network failure clears the loading state and the overlay; the message goes to
				// the base handler.
				isLoading = false;
				mPullRefreshListView.stopRefresh();
				mPullRefreshListView.stopLoadMore();
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(arg0, message);
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(httpResponseHandler));
	}

	
	// Posts a new group built by ZmHttpRequest.setGroupRequest to the groups URI; if the body
	// cannot be built, a toast shows and nothing is sent.
	protected void addNewGroup(String groupName) {
		StringEntity entity = null;
		try {
			entity = ZmHttpRequest.setGroupRequest(groupName);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "登录请求错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(getActivity());
		AccountPreferences a_p = AccountPreferences.getInstance();
		if (a_p == null) {
			a_p = new AccountPreferences(getActivity());
		}
		String uri = a_p.getGroups();

		LoadDatahandler httpResponseHandler = new LoadDatahandler() {
			// 当http请求成功时
			@Override
			public void onSuccess(int state, String response, String next_uri) {
				// The success toast shows before the response is parsed, so it appears even when
				// parsing then fails.
				Toast.makeText(getActivity(), "新建分组成功!", Toast.LENGTH_SHORT).show();
				try {
					// Expects data.group with id, name and uri; the new row goes to the front of
					// list with the no-members label.
					JSONObject jsonObj = new JSONObject(response);
					JSONObject jsonData = (JSONObject) jsonObj.get("data");
					JSONObject jsonArray = (JSONObject) jsonData.get("group");
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jsonArray.get("id").toString());
					map.put("name", jsonArray.get("name").toString());
					map.put("count", "暂无成员");
					map.put("uri", jsonArray.get("uri").toString());
					list.add(0, map);
					try{
						// Increments the stored count, for example "4" becomes "5"; a non-numeric
						// or null count leaves groups_count unchanged.
						int groups_no = Integer.parseInt(groups_count)+1;
						groups_count = groups_no + "";
					}
					catch(Exception e){
					}
					if(tabs.getChildCount()>0){
						// The group tab label is the second child of the strip's first child, the
						// same layout initGroupAndMemberView relies on.
						LinearLayout layout = (LinearLayout) tabs.getChildAt(0);
						TextView tv2 = (TextView) layout.getChildAt(1);
						tv2.setText(groups_count + "个群组");
					}
					// Patches only groups_count in the cached response so a later cached start
					// shows the new count; cache errors are ignored.
					JSONObject jsonCache = FileUtils.getFileTxt("UserFragment", getActivity());
					if (jsonCache != null){
						try{
							JSONObject jsonCacheData = (JSONObject) jsonCache.get("data");
							jsonCacheData.remove("groups_count");
							jsonCacheData.put("groups_count", groups_count);
							FileUtils.saveFileTxt("UserFragment", jsonCache, getActivity());
						}
						catch(Exception e){							
						}
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "数据解析错误!", Toast.LENGTH_SHORT).show();
				}
				// This rebuilds the grid so the new group shows. If no members are loaded yet,
				// initListView also starts a member request.
				initGroupListView();
				initListView();
			}

			@Override
			public void onFailure(String arg0, String message) {
				super.onFailure(arg0, message);
				Toast.makeText(getActivity(), "新建分组失败:" + message, Toast.LENGTH_SHORT).show();
			}
		};
		mRequstClient.postjson(getActivity(), uri, entity, new LoadCacheResponsehandler(httpResponseHandler));
	}

	// Writes a group count into the group tab label only; groups_count is not changed.
	private void setGroupView(int i){
		if(tabs.getChildCount()>0){
			LinearLayout layout = (LinearLayout) tabs.getChildAt(0);
			TextView tv2 = (TextView) layout.getChildAt(1);
			tv2.setText(i+"个群组");
		}
	}
	
	// Writes member and group counts into the tab labels once the strip has children, and always
	// stores all three counts, including nonmembers, which has no label here.
	private void initGroupAndMemberView(String members,String nonmembers,String groups) {
		if(tabs.getChildCount()>0){
			LinearLayout layout = (LinearLayout) tabs.getChildAt(0);
			TextView tv1 = (TextView) layout.getChildAt(0);
			TextView tv2 = (TextView) layout.getChildAt(1);
			tv1.setText(members+"位会员");
			tv2.setText(groups+"个群组");
		}
		members_count = members;
		nonmembers_count = nonmembers;
		groups_count = groups;
		
	}
	
	// Rebuilds the grid adapter from list on each call and re-registers its pull labels and
	// listeners.
	private void initGroupListView() {
		// Each key in from fills the view at the same index in to.
		String[] from = { "name", "count", "uri","id" };
		int[] to = { R.id.tv_user_group_name, R.id.tv_user_group_no, R.id.tv_user_group_uri,R.id.tv_user_group_id};
		GroupGridViewAdapter gda = new GroupGridViewAdapter(getActivity(), list, R.layout.user_group_gridview_item, from, to);
		groupGridView.setAdapter(gda);

		ILoadingLayout startLabels = groupGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新");// 刚下拉时，未达到刷新的位置，提示的语句
		startLabels.setRefreshingLabel(" 正在刷新数据...");// 刷新时的语句
		startLabels.setReleaseLabel("松开立即刷新");// 下拉达到刷新位置时的语句

		groupGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> arg0) {
				// Pulling down on the grid refetches all groups.
				getGroupDataAndRefreshList();
			}
		});
		groupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView uri = (TextView) arg1.findViewById(R.id.tv_user_group_uri);
				String url = uri.getText().toString();

				if (url != null && !url.equals("")) {
					// A row whose uri text is "add" toggles the new-group popup instead of opening
					// a group.
					if (url.equals("add")) {
						if (pop.isShowing()) {
							pop.dismiss();
						} else {							
							pop.showAtLocation(mView2, Gravity.FILL, 0, 0);
							EditText et_add_group = (EditText)pop.getContentView().findViewById(R.id.et_add_group);
							UIUtils.callSoftInput(et_add_group);
						}
					} else {
						Intent it = new Intent(getActivity(), UserGroupDetailActivity.class);
						it.putExtra("uri", url);
						// Its result reaches onActivityResult, where a refresh extra reloads the
						// groups.
						startActivityForResult(it,10020);
					}
				} else {
					showToast(getString(R.string.common_no_data));
				}
			}
		});

		// The group page's add button opens the same popup.
		imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {						
					pop.showAtLocation(mView2, Gravity.FILL, 0, 0);
					EditText et_add_group = (EditText)pop.getContentView().findViewById(R.id.et_add_group);
					UIUtils.callSoftInput(et_add_group);
				}
			}
		});
	}

	// Fetches all groups behind a non-cancelable progress dialog, rebuilds list and the grid, and
	// sets the tab label from the number of groups received.
	protected void getGroupDataAndRefreshList() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(getActivity());
		AccountPreferences a_p = AccountPreferences.getInstance();
		if (a_p == null) {
			a_p = new AccountPreferences(getActivity());
		}
		String uri = a_p.getGroups();

		LoadDatahandler httpResponseHandler = new LoadDatahandler() {
			// 当http请求成功时
			@Override
			public void onSuccess(int state, String response, String next_uri) {
				try {
					// Cleared before parsing, so a parse error leaves list empty or partly filled
					// and skips the grid rebuild.
					list.clear();
					// 转化成JSONObject
					JSONObject jsonObj = new JSONObject(response);
					JSONObject jsonData = (JSONObject) jsonObj.get("data");
					JSONArray jsonArray = jsonData.getJSONArray("groups");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", temp.get("id").toString());
						map.put("name", temp.get("name").toString());
						// A count of "0" gets the no-members label; any other value, such as "3",
						// is wrapped into a total-members label.
						if(temp.get("count").toString().equals("0")){
							map.put("count", "暂无成员");
						}
						else{
							map.put("count", "共" + temp.get("count").toString() + "名成员");
						}
						
						map.put("uri", temp.get("uri").toString());
						list.add(map);
					}
					// The label uses the number of groups received, not the server's groups_count.
					setGroupView(list.size());
					// Only after a refresh result does groups_count change here, and only when a
					// cache file exists; the cache is then patched with the new count.
					if(isFresh){
						JSONObject jsonCache = FileUtils.getFileTxt("UserFragment", getActivity());
						if (jsonCache != null){
							try{
								int groups_no = list.size();
								groups_count = groups_no + "";
								JSONObject jsonCacheData = (JSONObject) jsonCache.get("data");
								jsonCacheData.remove("groups_count");
								jsonCacheData.put("groups_count", groups_count);
								FileUtils.saveFileTxt("UserFragment", jsonCache, getActivity());
							}
							catch(Exception e){							
							}
						}
						// Reset even when no cache file exists, so one refresh result patches the
						// cache at most once.
						isFresh = false;
					}
					initGroupListView();
					hideCustomProgressDialog();
					groupGridView.onRefreshComplete();
				} catch (Exception e) {
					hideCustomProgressDialog();
					groupGridView.onRefreshComplete();
					showToast("用户信息解析错误:" + e.getMessage());
				}
			}// onSuccess

			@Override
			public void onFailure(String arg0, String message) {
				hideCustomProgressDialog();
				groupGridView.onRefreshComplete();
				super.onFailure(arg0, message);
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(httpResponseHandler));
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 创建显示对话框 */
	final void showCustomProgrssDialog() {
		// Created lazily and made non-cancelable so back presses do not hide it while groups load.
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(getActivity());
		}

		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/** 隐藏等待对话框 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			// Dropped after dismiss, so the next show creates a fresh dialog for the current
			// activity.
			m_customProgrssDialog = null;
		}
	}

	// Builds the action menu popup; two entries are hidden, and the other two check the account
	// level before opening the SMS or coupon screen.
	private void popAddInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(getActivity());
		View viewPop = inflaterPop.inflate(R.layout.pop_add, null);
		popAdd = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty bitmap drawable still counts as a background, which lets outside touches and
		// back presses dismiss the popup.
		popAdd.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		popAdd.setOutsideTouchable(true);
		popAdd.setFocusable(true);
		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);
		tv_0.setVisibility(View.GONE);
		tv_1.setVisibility(View.GONE);

		Drawable img = getResources().getDrawable(R.drawable.group_1);
		// setCompoundDrawables draws with the drawable's own bounds, so each icon is sized to 130
		// by 130 pixels first.
		img.setBounds(0, 0, 130, 130);
		tv_0.setCompoundDrawables(img, null, null, null);
		img = getResources().getDrawable(R.drawable.group_4);
		img.setBounds(0, 0, 130, 130);
		tv_1.setCompoundDrawables(img, null, null, null);
		img = getResources().getDrawable(R.drawable.group_2);
		img.setBounds(0, 0, 130, 130);
		tv_2.setCompoundDrawables(img, null, null, null);
		img = getResources().getDrawable(R.drawable.group_3);
		img.setBounds(0, 0, 130, 130);
		tv_3.setCompoundDrawables(img, null, null, null);
		tv_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), EventOperateActivity.class);
				startActivity(it);
				popAdd.dismiss();
			}
		});
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
				popAdd.dismiss();
			}
		});
		tv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountPreferences a_p = AccountPreferences.getInstance();
				if (a_p == null) {
					a_p = new AccountPreferences(getActivity());
				}
				String level = a_p.getLevel();
				// Level "3" gets a permission toast and the menu stays open; other levels open the
				// screen and close the menu.
				if(level.equals("3")){
					showToast("您正在使用的账号没有使用该功能的权限！");
				}else{
					Intent it = new Intent(getActivity(), SMSActivity.class);	
					it.putExtra("style", "action");
					it.putExtra("isUserFragment", true);
					startActivity(it);
					popAdd.dismiss();
				}
			}
		});
		tv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountPreferences a_p = AccountPreferences.getInstance();
				if (a_p == null) {
					a_p = new AccountPreferences(getActivity());
				}
				String level = a_p.getLevel();
				if(level.equals("3")){
					showToast("您正在使用的账号没有使用该功能的权限！");
				}else{
					Intent it = new Intent(getActivity(), CouponActivity.class);
					it.putExtra("style", "action");
					it.putExtra("isUserFragment", true);
					startActivity(it);
					popAdd.dismiss();
				}
			}
		});
	}

}

/*
 * Shows the user's customer groups on two swipeable pages: custom groups fetched from the server
 * and a fixed list of smart groups built from a string array plus saved time settings. onCreate
 * wires everything in order: it inflates both pages, adds a placeholder header to each list, then
 * sets adapters, click handlers and data loads. Both lists share one floating header whose Y
 * translation follows list scrolling through getScrollY and the shared mScrollPosition field.
 * Custom groups can be added through a popup and are reloaded when a detail screen returns a
 * refresh flag. Smart-group time settings are edited in a picker popup and saved to a local JSON
 * file read back on start.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.UserGroupBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;
import com.obmevia.zhanggui.ui.adapter.UserGroupViewAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.PagerSlidingTabStrip;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.FileUtils;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupActivity extends ActivityBase {

	private ImageView iv_back;

	private TextView titleTextView;

	private TextView numTextView;

	/**
	 * 新增自定义分组
	 */
	private ImageView imageView1;

	/**
	 * headerLinearLayout
	 */
	private LinearLayout headerLinearLayout;

	/**
	 * ViewPager.
	 */
	private ViewPager contentViewPager;

	private View mPlaceHolderView1;

	private View mPlaceHolderView2;

	/**
	 * ViewPager index.
	 */
	private PagerSlidingTabStrip tabs;

	/**
	 * Most negative Y translation the floating header may take, the negative of
	 * header_action_height1, so the header slides up by at most that many pixels.
	 */
	private int mMinHeaderTranslation;

	/**
	 * When true, the loading overlay is transparent so the existing list stays visible during a
	 * reload; set from the detail screen's result.
	 */
	private boolean isFresh = false;
	/**
	 * 添加自定义分组的pop
	 */
	private PopupWindow addGroupPop;

	/**
	 * 设置时间和时间单位的pop
	 */
	private PopupWindow popMeasureNum;

	/**
	 * 自定义分组的listview和listadapter
	 */
	private UserGroupViewAdapter groupAdapter1;

	private ArrayList<UserGroupBean> groupList1;

	private ListView groupListView1;

	private RelativeLayout processRelativeLayout1;

	/**
	 * 智能分组的listview和listadapter
	 */
	private UserGroupViewAdapter groupAdapter2;

	private ArrayList<UserGroupBean> groupList2;

	private ListView groupListView2;

	/**
	 * Display names of the smart groups; their order fixes the position-based cases used in the
	 * click handler, setMeasureWord, initPopMasureNum and saveSet.
	 */
	private String[] groupSmartItems;

	/**
	 * listview滚动距离
	 */
	private int mScrollPosition = 0;

	// 时间设置
	private int setNum = 0;

	/**
	 * Index into the popup's unit labels (0 to 2) chosen in the measure picker.
	 */
	private int setMeasure = 0;

	private CommonPagerAdapter mPagerAdapter;

	private View mView1;

	private View mView2;

	private List<View> viewList = null;

	private List<String> titleList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list views, adapters and smart item names are created before the init methods
		// because those methods read them; headers are added in initPagerView before initViews
		// sets the adapters, which older ListView versions require.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_group_activity_view);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		headerLinearLayout = (LinearLayout) findViewById(R.id.headerLinearLayout);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		numTextView = (TextView) findViewById(R.id.numTextView);
		contentViewPager = (ViewPager) findViewById(R.id.contentViewPager);
		groupList1 = new ArrayList<UserGroupBean>();
		groupList2 = new ArrayList<UserGroupBean>();
		groupAdapter1 = new UserGroupViewAdapter(this, groupList1, false);
		groupAdapter2 = new UserGroupViewAdapter(this, groupList2, true);

		LayoutInflater inflater = getLayoutInflater();
		mView1 = inflater.inflate(R.layout.user_group_child_view, null);
		groupListView1 = (ListView) mView1.findViewById(R.id.groupListView);
		processRelativeLayout1 = (RelativeLayout) mView1
				.findViewById(R.id.processRelativeLayout);

		mView2 = inflater.inflate(R.layout.user_group_child_view, null);
		groupListView2 = (ListView) mView2.findViewById(R.id.groupListView);

		groupSmartItems = getResources().getStringArray(R.array.group_smart_item);
		initPagerView();
		initViews();
		initClicks();
		initDatas();
		initDatas2();
		initAddGroupPop();
	}

	@SuppressLint("InflateParams")
	private void initPagerView() {
		// 得到设置值的标题
		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(R.string.group_custom));
		titleList.add(getResources().getString(R.string.group_smart));

		// 加入两个页面
		viewList = new ArrayList<View>();
		viewList.add(mView1);
		viewList.add(mView2);

		mPagerAdapter = new CommonPagerAdapter(this, viewList, titleList);
		contentViewPager.setAdapter(mPagerAdapter);
		// 注册监听滑屏
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each of the two tabs gets half the screen width.
		int width = dm.widthPixels / 2;
		tabs.setTabWidth(width, true);
		tabs.setViewPager(contentViewPager);
		tabs.setOnPageChangeListener(new PageChangeListener());

		final int actionHeight = getResources().getDimensionPixelSize(
				R.dimen.header_action_height1);
		mMinHeaderTranslation = -actionHeight;

		// Inflated with the list as parent but not attached, so the placeholder gets list layout
		// params; as header row it reserves space under the floating header and takes list
		// position 0.
		mPlaceHolderView1 = getLayoutInflater().inflate(R.layout.view_header_user,
				groupListView1, false);
		
		mPlaceHolderView2 = getLayoutInflater().inflate(R.layout.view_header_user,
				groupListView2, false);
		// 设置listview头部header，为了与滑动头部排斥碰撞
		groupListView1.addHeaderView(mPlaceHolderView1);
		groupListView2.addHeaderView(mPlaceHolderView2);

		groupListView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Touch scrolling starts: focus is cleared from whatever view holds it.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					// 当前获得焦点的控件失去焦点
					View v = getCurrentFocus();
					if (v != null) {
						v.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑动头部
				int scrollY = getScrollY(groupListView1, mPlaceHolderView1);
				// Translation is the negative scroll amount, clamped so the header moves up no
				// further than mMinHeaderTranslation.
				headerLinearLayout.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation));
			}
		});

		groupListView2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					// 当前获得焦点的控件失去焦点
					View v = getCurrentFocus();
					if (v != null) {
						v.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑动头部
				int scrollY = getScrollY(groupListView2, mPlaceHolderView2);
				headerLinearLayout.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation));
			}
		});
	}

	/**
	 * listview相对滑动距离
	 * 
	 * @param listView
	 * @param mPlaceHolderView
	 * @return 头部应上移的距离，不小于0
	 */
	public int getScrollY(ListView listView, View mPlaceHolderView) {
		// Only the first visible child is measured; with no children the list has not been laid
		// out and the header stays in place.
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;

		// Once the list is past row 0, the placeholder header is above the view, so its full
		// height is counted in the offset.
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		// Estimates the offset as if every row above had the first visible child's height.
		// Example: first visible position 2, top -30, child height 100, header height 200 gives 30
		// + 200 + 200 = 430.
		int newScrollPosition = -top + firstVisiblePosition * c.getHeight()
				+ headerHeight;
		// Change since the last call; with a previous value of 400 and the example above this is
		// 30.
		int move = newScrollPosition - this.mScrollPosition;
		mScrollPosition = newScrollPosition;

		// headerLinearLayout滚动距离
		int transLast = (int) this.headerLinearLayout.getTranslationY();
		// Adds the change to how far the header is already raised. With a current translation of
		// -10, transY is 10 + 30 = 40, and the caller sets the translation to max(-40,
		// mMinHeaderTranslation).
		int transY = -transLast + move;
		return transY > 0 ? transY : 0;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		imageView1.setImageResource(R.drawable.user_group_add);
		titleTextView.setText(getResources().getString(R.string.user_group_title));

		groupListView1.setAdapter(groupAdapter1);
		groupListView2.setAdapter(groupAdapter2);

	}

	/**
	 * 点击事件
	 */
	private void initClicks() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The add button toggles the add-group popup; when shown, the name field is passed
				// to UIUtils.callSoftInput.
				if (addGroupPop.isShowing()) {
					addGroupPop.dismiss();
				} else {
					addGroupPop.showAtLocation(titleTextView, Gravity.FILL, 0, 0);
					
					EditText et = (EditText) addGroupPop.getContentView().findViewById(
							R.id.et_add_group);
					
					UIUtils.callSoftInput(et);
				}

			}
		});

		groupListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips past the placeholder header. Position 0 is the header itself and is
				// ignored.
				if (position == 0) {
					return;
				}
				// Turns the list position into an index into groupList1.
				position--;
				UserGroupBean groupBean = groupList1.get(position);
				if (groupBean != null) {
					String mUri = groupBean.getUri();
					// Opening the detail screen needs a non-empty detail URL and a non-zero ID;
					// otherwise a no-data toast is shown.
					if (mUri == null || mUri.equals("")) {
						showToast(getString(R.string.common_no_data));
						return;
					}
					int gId = groupBean.getId();
					if (gId == 0) {
						showToast(getString(R.string.common_no_data));
						return;
					}
					Intent it = new Intent(UserGroupActivity.this,
							UserGroupDetailActivity.class);
					it.putExtra("uri", mUri);
					// The group ID goes in as a string extra.
					it.putExtra("gId", gId + "");
					// onActivityResult matches this request code to decide whether to reload the
					// custom groups.
					startActivityForResult(it, 10020);
				}
			}

		});

		groupAdapter2.setOnClickListener(new UserGroupViewAdapter.OnClickListener() {

			@Override
			public void onSetClick(BaseAdapter adapter, View v, int position) {
				// A new popup is built for the tapped smart item on every tap, then shown if it is
				// not already showing.
				initPopMasureNum(position);
				if (popMeasureNum != null && !popMeasureNum.isShowing()) {
					popMeasureNum.showAtLocation(titleTextView, Gravity.FILL, 0, 0);
				} else {
					popMeasureNum.dismiss();
				}
			}

		});

		groupListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips past the placeholder header. Position 0 is the header itself and is
				// ignored.
				if (position == 0) {
					return;
				}
				// After the header is skipped, the index follows the order of groupSmartItems and
				// selects the auto-group path.
				position--;
				UserGroupBean groupBean = groupList2.get(position);
				if (groupBean != null) {
					String title = groupBean.getName();
					RequstClient mRequstClient = new RequstClient();
					// Each case appends a path segment to this base. Example: index 4 with the
					// default 6 and "month" gives base +
					// "page/auto-group/new-member?p1=6&p2=month".
					String uri = getBaseUrl(mRequstClient) + "page/auto-group/";
					String tag = "";
					String measureWord = "";
					int number = 0;
					switch (position) {
					case 0:
						tag = "contacts";
						uri += tag;
						break;
					case 1:
						tag = "in-shop";
						uri += tag;
						break;
					case 2:
						tag = "arrival-today";
						uri += tag;
						break;
					// Indexes 3 to 6 are the time-based groups; they pass the item's number and
					// measure word as p1 and p2 and also send them as extras.
					case 3:
						tag = "latest-arrival";
						number = groupBean.getNumber();
						measureWord = groupBean.getMeasureWord();
						uri += "latest-arrival?p1=" + number + "&p2=" + measureWord;
						break;
					case 4:
						tag = "new-member";
						number = groupBean.getNumber();
						measureWord = groupBean.getMeasureWord();
						uri += "new-member?p1=" + number + "&p2=" + measureWord;
						break;
					case 5:
						tag = "returning-member";
						number = groupBean.getNumber();
						measureWord = groupBean.getMeasureWord();
						uri += "returning-member?p1=" + number + "&p2=" + measureWord;
						break;
					case 6:
						tag = "lost-member";
						number = groupBean.getNumber();
						measureWord = groupBean.getMeasureWord();
						uri += "lost-member?p1=" + number + "&p2=" + measureWord;
						break;
					case 7:
						tag = "phone-number";
						uri += tag;
						break;
					case 8:
						tag = "wechat-fans";
						uri += tag;
						break;
					// An index past 8 keeps the bare auto-group base, an empty tag, and number 0.
					default:
						break;
					}
					Intent it = new Intent(UserGroupActivity.this,
							UserGroupSmartDetailActivity1.class);
					it.putExtra("title", title);
					it.putExtra("uri", uri);
					it.putExtra("number", number);
					it.putExtra("tag", tag);
					it.putExtra("measureWord", measureWord);
					startActivity(it);
				}
			}

		});
	}

	/**
	 * 获取智能分组的数据
	 */
	private void initDatas2() {
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}

		accountPreferences.getAid();

		// Defaults used when no settings file exists or a key is missing; each pair is a count and
		// a unit word for one time-based item.
		int arriveNum = 1;
		String arriveMeasure = "week";
		int newNum = 6;
		String newMeasure = "month";
		int backNum = 6;
		String backMeasure = "month";
		int lostNum = 6;
		String lostMeasure = "month";
		// 先读取本地文件
		JSONObject jsonData = FileUtils.getFileTxt("UserGroupActivity", this);
		if (jsonData != null) {
			// Keys are read in order; if one is missing or of the wrong type, the catch keeps the
			// values already read and the defaults for the rest.
			try {
				arriveNum = jsonData.getInt("arriveNum");
				arriveMeasure = jsonData.getString("arriveMeasure");
				newNum = jsonData.getInt("newNum");
				newMeasure = jsonData.getString("newMeasure");
				backNum = jsonData.getInt("backNum");
				backMeasure = jsonData.getString("backMeasure");
				lostNum = jsonData.getInt("lostNum");
				lostMeasure = jsonData.getString("lostMeasure");
			} catch (Exception e) {
			}
		}

		// Rebuilds the smart list from the names array; setMeasureWord fills in count, unit and
		// description only for indexes 3 to 6.
		groupList2.clear();
		for (int i = 0; i < groupSmartItems.length; i++) {
			UserGroupBean userGroupBean = new UserGroupBean();
			userGroupBean.setName(groupSmartItems[i]);
			setMeasureWord(userGroupBean, i, arriveNum, arriveMeasure, newNum,
					newMeasure, backNum, backMeasure, lostNum, lostMeasure);
			groupList2.add(userGroupBean);
			// The adapter gets the list and is notified on each pass of the loop.
			groupAdapter2.setListdata(groupList2);
			groupAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Starts custom group loading through GetDataTask, whose completion on the main thread calls
	 * getGroupDataAndRefreshList.
	 */
	private void initDatas() {
		new GetDataTask().execute();
	}

	/**
	 * 获取自定义分组信息
	 */
	protected void getGroupDataAndRefreshList() {

		// First load uses a white overlay that hides the empty list; reloads use a transparent
		// one.
		if (isFresh) {
			processRelativeLayout1.setBackgroundColor(ColorUtils.getTransparent());
		} else {
			processRelativeLayout1.setBackgroundColor(ColorUtils.getWhite());
		}
		processRelativeLayout1.setVisibility(View.VISIBLE);

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String uri = getBaseUrl(mRequstClient) + "page/groups";

		LoadDatahandler o = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String response) {

				// Expects data.groups, an array of objects with ID, numberOfMembers, name and
				// detailURL; the list is cleared first so it holds only the current response.
				try {
					groupList1.clear();
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONArray jsonGroupsArray = jsonMember.getJSONArray("groups");
					int count = jsonGroupsArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject json = (JSONObject) jsonGroupsArray.get(i);
						UserGroupBean userGroupBean = new UserGroupBean();
						userGroupBean.setId(json.getInt("ID"));
						userGroupBean.setCount(json.getInt("numberOfMembers"));
						userGroupBean.setName(json.getString("name"));
						userGroupBean.setUri(json.getString("detailURL"));
						// 自定义分组
						userGroupBean.setIsSet(false);
						groupList1.add(userGroupBean);
					}
					// The header count shows the number of groups in this response.
					setNum(count);

					groupAdapter1.setListdata(groupList1);
					groupAdapter1.notifyDataSetChanged();
					processRelativeLayout1.setVisibility(View.GONE);
				} catch (Exception e) {
					processRelativeLayout1.setVisibility(View.GONE);
					showToast(getResources().getString(R.string.user_group_data_error)
							+ e.getMessage());
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// Hides the overlay before the base handler deals with the failure.
				processRelativeLayout1.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};

		mRequstClient.get(uri, new LoadCacheResponsehandler(o));
	}

	/**
	 * 初始化添加分组的弹出框
	 */
	@SuppressLint("InflateParams")
	private void initAddGroupPop() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.add_group_pop, null);
		// Full-screen popup built as not focusable; focus and outside touch are turned on at the
		// end of this method.
		addGroupPop = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		final EditText add_group = (EditText) viewPop.findViewById(R.id.et_add_group);
		add_group.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				((EditText) v).setText("");
				if (hasFocus) {
					UIUtils.callSoftInput(((EditText) v));
				}
			}
		});

		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add_group.setText("");
				addGroupPop.dismiss();
			}
		});

		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is emptied before validation, so after an empty-name toast the popup
				// stays open with an empty field.
				String name = add_group.getText().toString();
				add_group.setText("");
				if (name == null || name.equals("") || name == "") {
					showToast(getString(R.string.group_add_name));
					return;
				}

				addNewGroup(name);
				addGroupPop.dismiss();
			}
		});

		addGroupPop.setOutsideTouchable(true);
		addGroupPop.setFocusable(true);
	}

	/**
	 * 添加分组
	 * 
	 * @param name
	 */
	protected void addNewGroup(String name) {

		StringEntity entity;
		try {
			// Request body built from the name; if building fails, a parse-error toast is shown
			// and nothing is sent.
			entity = ZmHttpRequest.setGroupRequest(name);
		} catch (Exception e) {
			showToast(getString(R.string.common_parser_error, e.getMessage()));
			return;
		}

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		// The account's stored groups value is used as the post target.
		String groups = accountPreferences.getGroups();

		LoadDatahandler o = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String response) {
				// The success toast is shown before the response is parsed, so it also appears if
				// parsing fails.
				showToast(getString(R.string.group_add_success));
				try {

					// Expects data.group with id, count, memo, name and uri, keys that differ from
					// the list response's.
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONObject json = (JSONObject) jsonMember.get("group");
					UserGroupBean userGroupBean = new UserGroupBean();
					userGroupBean.setId(json.getInt("id"));
					userGroupBean.setCount(json.getInt("count"));
					userGroupBean.setMemo(json.getString("memo"));
					userGroupBean.setName(json.getString("name"));
					userGroupBean.setUri(json.getString("uri"));
					// The new group goes to the top of the list, and the count is the new list
					// size.
					groupList1.add(0, userGroupBean);
					groupAdapter1.setListdata(groupList1);
					groupAdapter1.notifyDataSetChanged();
					setNum(groupList1.size());
				} catch (Exception e) {
					showToast(getString(R.string.common_parser_error, e.getMessage()));
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showToast(getString(R.string.group_add_fail, message));
			}
		};

		mRequstClient.postjson(this, groups, entity, new LoadCacheResponsehandler(o));
	}

	/**
	 * 自定义分组的总数
	 * 
	 * @param count
	 */
	private void setNum(int count) {
		// Formats the group_all_num string with the count as text.
		numTextView.setText(getResources().getString(R.string.group_all_num, count + ""));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code 10020 with a refresh extra of true; that extra also sets
		// isFresh, which picks the overlay background.
		if (data != null && requestCode == 10020) {
			isFresh = data.getBooleanExtra("refresh", false);
			if (isFresh) {
				new GetDataTask().execute();
			}
		}
	}

	/**
	 * 初始化时间和时间单位的弹出框
	 */
	@SuppressLint("InflateParams")
	private void initPopMasureNum(final int position) {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_group_measurenum_pop, null);
		// A new focusable full-screen popup is created on each call and replaces the previous
		// popMeasureNum.
		popMeasureNum = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		initPopWindow(popMeasureNum);
		Button btn_cancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) viewPop.findViewById(R.id.btn_ok);
		NumberPicker numPicker = (NumberPicker) viewPop.findViewById(R.id.numPicker);
		NumberPicker measurePicker = (NumberPicker) viewPop
				.findViewById(R.id.measurePicker);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView measureTextView = (TextView) viewPop
				.findViewById(R.id.measureTextView);
		// The popup edits this bean in place; the pickers start at its current number and at the
		// unit index StringUtils.convertMeasureInt returns for its measure word.
		final UserGroupBean userGroupBean = groupList2.get(position);
		setNum = userGroupBean.getNumber();

		numPicker.setMaxValue(12);
		numPicker.setMinValue(1);
		numPicker.setValue(setNum);

		// Unit labels in day, week, month order; setMeasure indexes this array.
		final String[] city = new String[] {
				getResources().getString(R.string.group_item_day),
				getResources().getString(R.string.group_item_week),
				getResources().getString(R.string.group_item_month) };
		measurePicker.setDisplayedValues(city);
		measurePicker.setMinValue(0);
		measurePicker.setMaxValue(city.length - 1);
		setMeasure = StringUtils.convertMeasureInt(this,
				userGroupBean.getMeasureWord());
		measurePicker.setValue(setMeasure);

		// Index 6 gets a different popup title from the other time-based items.
		if (position == 6) {
			titleTextView.setText(getResources().getString(R.string.group_measure));
		} else {
			titleTextView.setText(getResources().getString(R.string.group_measure_num));
		}
		// The pickers only record choices in the setNum and setMeasure fields; nothing is applied
		// until OK.
		numPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setNum = newVal;
			}
		});

		measurePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setMeasure = newVal;
			}

		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMeasureNum.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int number = 0;
				// Converts the chosen label back to the stored unit word with
				// StringUtils.convertMeasureEn.
				String measureString = StringUtils.convertMeasureEn(
						UserGroupActivity.this, city[setMeasure]);
				// Number and unit are set on the bean for every index, so a tap on an item outside
				// 3 to 6 also stores them.
				userGroupBean.setNumber(setNum);
				userGroupBean.setMeasureWord(measureString);
				switch (position) {
				// Index 3 changes its display name and keeps its description; indexes 4 to 6
				// rebuild their description through setUserGroup.
				case 3:
					number = setNum;
					userGroupBean.setNumber(number);
					userGroupBean.setMeasureWord(measureString);
					String measure1 = StringUtils.convertMeasure(UserGroupActivity.this,
							measureString);
					String str1 = getResources().getString(R.string.group_item1,
							number, measure1);
					userGroupBean.setName(str1);
					break;
				case 4:
					String measure = StringUtils.convertMeasure(UserGroupActivity.this,
							measureString);
					setUserGroup(userGroupBean, number = setNum, measureString,
							getResources().getString(R.string.group_item_des2, setNum + "",
									measure));
					break;
				case 5:
					String measure2 = StringUtils.convertMeasure(UserGroupActivity.this,
							measureString);
					setUserGroup(userGroupBean, number = setNum, measureString,
							getResources().getString(R.string.group_item_des3, setNum + "",
									measure2));
					break;
				case 6:
					String measure3 = StringUtils.convertMeasure(UserGroupActivity.this,
							measureString);
					setUserGroup(userGroupBean, number = setNum, measureString,
							getResources().getString(R.string.group_item_des4, setNum + "",
									measure3));
					break;
				default:
					break;
				}
				// Refreshes the list, then writes all four time settings to the local file.
				groupAdapter2.setListdata(groupList2);
				groupAdapter2.notifyDataSetChanged();

				// 存本地
				saveSet();
				popMeasureNum.dismiss();
			}
		});

	}

	/**
	 * 保存设置值到本地
	 */
	private void saveSet() {
		// Writes indexes 3 to 6 under the keys initDatas2 reads; any error, such as the list
		// having fewer than seven items, is swallowed and nothing is saved.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("arriveNum", groupList2.get(3).getNumber());
			jsonObject.put("arriveMeasure", groupList2.get(3).getMeasureWord());

			jsonObject.put("newNum", groupList2.get(4).getNumber());
			jsonObject.put("newMeasure", groupList2.get(4).getMeasureWord());

			jsonObject.put("backNum", groupList2.get(5).getNumber());
			jsonObject.put("backMeasure", groupList2.get(5).getMeasureWord());

			jsonObject.put("lostNum", groupList2.get(6).getNumber());
			jsonObject.put("lostMeasure", groupList2.get(6).getMeasureWord());
			FileUtils.saveFileTxt("UserGroupActivity", jsonObject, this);
		} catch (Exception e) {
		}
	}

	/**
	 * 分组列表添加相关数据
	 * 
	 * @param userGroupBean
	 * @param position
	 * @param arriveNum
	 * @param arriveMeasure
	 * @param newNum
	 * @param newMeasure
	 * @param backNum
	 * @param backMeasure
	 * @param lostNum
	 * @param lostMeasure
	 */
	private void setMeasureWord(UserGroupBean userGroupBean, int position, int arriveNum,
			String arriveMeasure, int newNum, String newMeasure, int backNum,
			String backMeasure, int lostNum, String lostMeasure) {
		// Only indexes 3 to 6 get time data. Index 3 puts count and unit in its name with a fixed
		// description; the others put them in their description.
		switch (position) {
		case 3:
			String measure1 = StringUtils.convertMeasure(this, arriveMeasure);
			String str1 = getResources().getString(R.string.group_item1, arriveNum + "",
					measure1);
			userGroupBean.setName(str1);
			setUserGroup(userGroupBean, arriveNum, arriveMeasure,
					getResources().getString(R.string.group_item_des1));
			break;
		case 4:
			String measure2 = StringUtils.convertMeasure(this, newMeasure);
			setUserGroup(userGroupBean, newNum, newMeasure,
					getResources().getString(R.string.group_item_des2, newNum + "",
							measure2));
			break;
		case 5:
			String measure3 = StringUtils.convertMeasure(this, backMeasure);
			setUserGroup(userGroupBean, backNum, backMeasure,
					getResources().getString(R.string.group_item_des3, backNum + "",
							measure3));
			break;
		case 6:
			String measure4 = StringUtils.convertMeasure(this, lostMeasure);
			setUserGroup(userGroupBean, lostNum, lostMeasure,
					getResources().getString(R.string.group_item_des4, lostNum + "",
							measure4));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置分组数据
	 * 
	 * @param bean
	 * @param num
	 * @param mearsure
	 * @param des
	 */
	private void setUserGroup(UserGroupBean bean, int num, String mearsure, String des) {
		// Also marks the item with setIsSet(true), which custom groups set to false.
		bean.setNumber(num);
		bean.setMeasureWord(mearsure);
		bean.setDes(des);
		bean.setIsSet(true);
	}

	/**
	 * 在主线程中刷新自定义分组数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getGroupDataAndRefreshList();
			super.onPostExecute(result);
		}
	}

	/**
	 * 
	 * @ClassName: PageChangeListener
	 * @Description: ViewPager监听器
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 shows the add button and the custom group count; page 1 logs an analytics
			// event, hides the button and shows the smart item count.
			switch (position) {
			case 0:
				imageView1.setVisibility(View.VISIBLE);
				setNum(groupList1.size());
				break;
			case 1:
				MobclickAgent.onEvent(UserGroupActivity.this, "view_tag_group_page");
				imageView1.setVisibility(View.GONE);
				setNum(groupList2.size());
				break;
			default:
				break;
			}
			// Both lists go back to the top and the header to its resting position whenever the
			// page changes.
			groupListView1.setSelection(0);
			groupListView2.setSelection(0);
			headerLinearLayout.setTranslationY(0f);
		}
	}
}

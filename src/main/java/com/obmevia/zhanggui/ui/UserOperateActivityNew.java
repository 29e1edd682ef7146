/*
 * Loads the shop's members with their visit and call statistics and shows them as a selectable
 * list. Users narrow the list with five drawer switches, their settings popups and a search box.
 * The chosen members then go to the SMS screen, the coupon screen or a group insert, depending on
 * the "style" extra. getDataAndRefreshList fills mListItems. refreshListByChoice builds a filtered
 * copy from it using the filter fields the popups write (choice, visit_cnt, callin_cnt and the
 * date bounds), then puts that copy in a new UserChooseAdapter. The selection is copied into the
 * Session under "sms_list_user" before another screen is opened or a result is returned.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.GroupCouponChooseAdapter;
import com.obmevia.zhanggui.ui.adapter.UserChooseAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.DrawableCenterTextView;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.ui.view.WheelView;
import com.obmevia.zhanggui.ui.view.WheelView.OnWheelViewListener;
import com.obmevia.zhanggui.util.CharacterParser;
import com.obmevia.zhanggui.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
@SuppressLint("InflateParams")
public class UserOperateActivityNew extends ActivityBase {

	private PullToRefreshListView mPullRefreshListView; // 刷新控件
	private UserChooseAdapter mAdapter; // 适配器
	private LProgrssDialog m_customProgrssDialog;
	private ImageView iv_cancel, iv_et_clean;
	private TextView iv_choose, iv_all_choice;
	/**
	 * popGroupChoice is rebuilt each time it is needed. The other five popups are built once in
	 * onCreate, and the drawer switches only show and dismiss them.
	 */
	private PopupWindow popEventChoice, popVisitCChoice, popVisitTChoice,
			popCallTChoice, popCallCChoice, popGroupChoice;
	private EditText etSearch;
	/**
	 * isGroupNeedRefresh turns true after a successful group insert, and finishActivity returns it
	 * to the caller in group mode.
	 */
	private Boolean isAllChoice = false, isGroupNeedRefresh = false;
	/**
	 * Holds the header string passed to the last successful load's handler. It is the URI
	 * requested when getDataAndRefreshList runs with updateFlag 1.
	 */
	private String strNextPageURI = "";
	private GroupCouponChooseAdapter adapterGroup;
	private ArrayList<UserBean> mListItems = new ArrayList<UserBean>();
	/**
	 * The order matters: the count wheels' listeners map index 0 to "_gt", 1 to "_lt" and 2 to
	 * "_eq".
	 */
	String[] strFH = { "大于", "小于", "等于" };
	/**
	 * The values offered on the count wheel. The selected one is appended after the "=" in
	 * visit_cnt or callin_cnt.
	 */
	String[] strNO = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "50",
			"100" };
	/**
	 * Format is "visit_cnt_" plus gt, lt or eq, then "=N". The prefix is 13 characters, so
	 * substring(13) yields N; for example "visit_cnt_gt=5" gives "5". An empty string means no
	 * comparison is set.
	 */
	public String visit_cnt = "visit_cnt_gt=0";
	/**
	 * Same scheme as visit_cnt with a 14-character prefix; for example "callin_cnt_eq=2" gives "2"
	 * from substring(14).
	 */
	public String callin_cnt = "callin_cnt_gt=0";
	/**
	 * Date bounds in epoch milliseconds, where 0 means the bound is not applied. The date popups'
	 * init methods replace them with the start and end of the current day before any filtering can
	 * use them.
	 */
	public long visit_before = 0;
	public long visit_after = 0;
	public long callin_before = 0;
	public long callin_after = 0;
	/**
	 * Label texts built when the date popups' OK is pressed. They stay empty until then.
	 */
	public String strVisitT = "";
	public String strCallT = "";
	/**
	 * choice[j] keeps members whose source equals j+1. Only indices 0, 1, 4 and 5 are written by
	 * the type popup, and they are labelled phone, WeChat, import and incoming call. isCanGetMore
	 * is false while filters hide part of the loaded list.
	 */
	private Boolean choice[] = { false, false, false, false, false, false }, isCanGetMore = true;
	/**
	 * Set from the "style" extra. The code branches on "group", "action", "coupon" and "user".
	 */
	private String strStyle = "";
	private ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();
	private String mGId = "";
	/**
	 * Preselected members as id to phone. It feeds the first adapter and the title count.
	 */
	private HashMap<String, String> actionMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_choose_for_op);
		Intent intent = getIntent();
		if (intent != null) {
			// The style decides where the preselection comes from, which bottom actions show, and
			// what pressing them does.
			strStyle = intent.getStringExtra("style");
		}
		if (strStyle.equals("group")) {
			// In group mode each entry of the "except" list supplies an "id" and a "phone" value,
			// and these become preselected.
			mGId = intent.getStringExtra("groupId");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> exceptList = (List<Map<String, Object>>) intent
					.getSerializableExtra("except");
			if (exceptList != null) {
				for (int i = 0; i < exceptList.size(); i++) {
					actionMap.put(exceptList.get(i).get("id").toString(),
							exceptList.get(i).get("phone").toString());
				}
			}
		} else if (strStyle.equals("action") || strStyle.equals("coupon")) {
			// Action and coupon modes preselect what is already in the Session list, which is the
			// same list setSessionUserList writes. Reopening the screen therefore starts from the
			// previous selection.
			Session mSession = ((ZGApplication) getApplication()).getSession();
			@SuppressWarnings("unchecked")
			ArrayList<UserBean> list = (ArrayList<UserBean>) mSession
					.get("sms_list_user");
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					UserBean user = list.get(i);
					actionMap.put(user.getId(), user.getPhone_no());
				}
			}
		}
		// initListView starts the first, asynchronous member load. The popup init methods that
		// follow also set the date bounds to today, which happens before that load can return and
		// run the filters.
		initTopView();
		initListView();
		initBottomView();
		initChoiceView();
		popEventChoiceInit();
		popVisitCChoiceInit();
		popVisitTChoiceInit();
		popCallCChoiceInit();
		popCallTChoiceInit();
		MobclickAgent.onEvent(this, "view_meber_filter_page");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears focus from the search box and keeps the soft keyboard hidden on return. The
		// second setSoftInputMode call replaces the first, adding pan adjustment.
		etSearch.clearFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the "user" style empties the Session selection and the current SMS preference when
		// the screen is destroyed. The other styles leave the list for their caller.
		if (strStyle.equals("user")) {
			Session mSession = ((ZGApplication) getApplication()).getSession();
			mSession.put("sms_list_user", new ArrayList<UserBean>());
			AccountPreferences pre_account = AccountPreferences.getInstance();
			if (pre_account == null)
				pre_account = new AccountPreferences(this);
			pre_account.setCurrent_sms("");
		}
	}

	/**
	 * 设置底部菜单
	 */
	private void initBottomView() {
		// Visibility follows the style: "action" keeps only send SMS, "group" only add to groups,
		// and "coupon" only add coupon. Any other style shows all three.
		DrawableCenterTextView tv_add_groups = (DrawableCenterTextView) findViewById(R.id.tv_add_groups);
		DrawableCenterTextView tv_send_sms = (DrawableCenterTextView) findViewById(R.id.tv_send_sms);
		DrawableCenterTextView tv_add_yhj = (DrawableCenterTextView) findViewById(R.id.tv_add_yhj);
		if (strStyle.equals("action")) {
			tv_add_groups.setVisibility(View.GONE);
			tv_add_yhj.setVisibility(View.GONE);
		} else if (strStyle.equals("group")) {
			tv_send_sms.setVisibility(View.GONE);
			tv_add_yhj.setVisibility(View.GONE);
		} else if (strStyle.equals("coupon")) {
			tv_send_sms.setVisibility(View.GONE);
			tv_add_groups.setVisibility(View.GONE);
		}
		tv_add_groups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter's id list is the current selection, so nothing proceeds while it is
				// empty.
				if (mAdapter == null || mAdapter.getArrayListmId().size() == 0)
					showToast("请选择至少一个会员!");
				else {
					// Group mode inserts the selection straight into mGId. Otherwise a fresh group
					// chooser popup is built, which starts its own groups request, and then shown.
					if (strStyle.equals("group")) {
						ArrayList<String> groups = new ArrayList<String>();
						ArrayList<CharSequence> members = new ArrayList<CharSequence>();
						groups.add(0, mGId);
						members = mAdapter.getArrayListmId();
						patchInsertIntoGroups(groups, members);
					} else {
						initGroupChoiceView();
						if (!popGroupChoice.isShowing())
							popGroupChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					}
				}
			}
		});

		tv_send_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountPreferences pre_account = AccountPreferences
						.getInstance();
				if (pre_account == null)
					pre_account = new AccountPreferences(
							UserOperateActivityNew.this);
				// Accounts whose level is "3" are refused this action before the selection is
				// checked.
				if (pre_account.getLevel().equals("3")) {
					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					if (mAdapter == null || mAdapter.getArrayListmId().size() == 0)
						showToast("请选择至少一个会员!");
					else {
						// In action mode the selection is left in the Session and the caller gets
						// RESULT_OK. Otherwise SMSActivity is started with the style after the
						// Session list has been written.
						if (strStyle.equals("action")) {
							setSessionUserList(mAdapter.getArrayListmId(),
									mAdapter.getmTel());
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Intent it = new Intent(UserOperateActivityNew.this,
									SMSActivity.class);
							it.putExtra("style", strStyle);
							setSessionUserList(mAdapter.getArrayListmId(),
									mAdapter.getmTel());
							it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(it);
						}
					}
				}
			}
		});

		tv_add_yhj = (DrawableCenterTextView) findViewById(R.id.tv_add_yhj);
		tv_add_yhj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccountPreferences pre_account = AccountPreferences
						.getInstance();
				if (pre_account == null)
					pre_account = new AccountPreferences(
							UserOperateActivityNew.this);
				if (pre_account.getLevel().equals("3")) {
					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					if (mAdapter == null || mAdapter.getArrayListmId().size() == 0)
						Toast.makeText(UserOperateActivityNew.this,
								"请选择至少一个会员!", Toast.LENGTH_SHORT).show();
					else {
						// Mirrors the SMS button: coupon mode returns RESULT_OK to its caller, and
						// the other styles open CouponActivity with the Session list already
						// filled.
						if (strStyle.equals("coupon")) {
							setSessionUserList(mAdapter.getArrayListmId(),
									mAdapter.getmTel());
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Intent it = new Intent(UserOperateActivityNew.this,
									CouponActivity.class);
							it.putExtra("style", strStyle);
							setSessionUserList(mAdapter.getArrayListmId(),
									mAdapter.getmTel());
							startActivity(it);
						}
					}
				}
			}
		});
	}

	/**
	 * Pairs mId[i] with mTel[i], so mTel must be at least as long as mId; for example, ids
	 * ["a","b"] with phones ["x","y"] produce two UserBeans (a,x) and (b,y). An existing Session
	 * list is cleared and refilled in place rather than replaced, so anything holding that list
	 * object sees the new members.
	 */
	protected void setSessionUserList(ArrayList<CharSequence> mId,
			ArrayList<CharSequence> mTel) {
		Session mSession = ((ZGApplication) getApplication()).getSession();
		@SuppressWarnings("unchecked")
		ArrayList<UserBean> list = (ArrayList<UserBean>) mSession
				.get("sms_list_user");
		if (list == null)
			list = new ArrayList<UserBean>();
		else
			list.clear();
		for (int i = 0; i < mId.size(); i++) {
			UserBean user = new UserBean();
			user.setPhone_no(mTel.get(i).toString());
			user.setId(mId.get(i).toString());
			list.add(user);
		}
		mSession.put("sms_list_user", list);
	}

	@SuppressLint("InflateParams")
	private void initGroupChoiceView() {
		// Each call inflates a new full-screen popup. Being focusable with a background drawable
		// lets it take key input and be dismissed by an outside touch.
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.group_pop, null);
		popGroupChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popGroupChoice.setOutsideTouchable(true);
		popGroupChoice.setFocusable(true);
		popGroupChoice.setBackgroundDrawable(new BitmapDrawable());
		ListView lv_group = (ListView) viewPop.findViewById(R.id.lv_group);
		ImageView iv_back = (ImageView) viewPop.findViewById(R.id.iv_back);
		TextView tv_ok = (TextView) viewPop.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapterGroup is set only when the groups request succeeds, so OK does nothing
				// before the list has loaded.
				if (adapterGroup == null)
					return;
				// The ticked groups get the selected members, as the one group does in group mode.
				ArrayList<String> groups = new ArrayList<String>();
				// Walks the adapter's SparseArray of ticked groups by position and collects their
				// stored values as group ids.
				for (int i = 0; i < adapterGroup.getmId().size(); i++)
					groups.add(adapterGroup.getmId().valueAt(i));
				patchInsertIntoGroups(groups, mAdapter.getArrayListmId());
				popGroupChoice.dismiss();
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popGroupChoice.dismiss();
			}
		});
		// Fills the list asynchronously, so the popup may show empty at first.
		initGroupListview(lv_group);
	}

	/**
	 * PATCHes the account's groups URI with a body built from the group ids and member ids. If the
	 * body cannot be built, a toast shows and no request is sent.
	 */
	protected void patchInsertIntoGroups(final ArrayList<String> groups,
			final ArrayList<CharSequence> members) {
		StringEntity entity = null;
		try {
			entity = ZmHttpRequest.setInsertGroupsRequest(groups, members);
		} catch (Exception e) {
			showToast("请求错误:" + e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences pre_account = AccountPreferences.getInstance();
		if (pre_account == null)
			pre_account = new AccountPreferences(this);
		String mUri = pre_account.getGroups();
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int StatusCode, String content, String Header) {
				showToast("添加群组成员成功!");
				// Marks that the caller should reload its groups. finishActivity passes this flag
				// back in group mode.
				isGroupNeedRefresh = true;
			}

			@Override
			public void onFailure(String error_msg, String message) {
				super.onFailure(error_msg, message);
				showToast("添加群组成员失败:");
			}
		};
		mRequstClient.patchjson(UserOperateActivityNew.this, mUri, entity,
				new LoadCacheResponsehandler(handler));
	}

	@SuppressLint("InflateParams")
	private void initGroupListview(ListView view) {
		// GETs the account's groups URI and rebuilds mListGroup from data.groups. Each row stores
		// id, name, uri and the count suffixed with "人".
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences pre_account = AccountPreferences.getInstance();
		if (pre_account == null)
			pre_account = new AccountPreferences(this);
		String mGUri = pre_account.getGroups();
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int StatusCode, String content, String Header) {
				try {
					// Cleared first so that reopening the chooser does not append the same groups
					// a second time.
					mListGroup.clear();
					JSONObject jsonData = new JSONObject(content);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONArray jsonGroupsArray = jsonMember.getJSONArray("groups");
					for (int i = 0; i < jsonGroupsArray.length(); i++) {
						JSONObject json = (JSONObject) jsonGroupsArray.get(i);
						Map<String, String> m = new HashMap<String, String>();
						m.put("id", json.get("id").toString());
						m.put("name" , json.get("name").toString());
						m.put("count", json.get("count").toString() + "人");
						m.put("uri", json.get("uri").toString());
						mListGroup.add(m);
					}
					// Positions in from and to correspond: name fills the name view, count the
					// number view, then uri and id their hidden fields.
					String[] from = new String[] { "name", "count", "uri", "id" };
					int[] to = new int[] {
							R.id.tv_user_group_name,
							R.id.tv_user_group_no,
							R.id.tv_user_group_uri,
							R.id.tv_user_group_id
							};
					// A new adapter with three new, empty SparseArrays replaces any earlier one,
					// so no ticks carry over from a previous opening.
					adapterGroup = new GroupCouponChooseAdapter(UserOperateActivityNew.this, mListGroup, R.layout.choose_group_item, from, to,
							new SparseArray<String>(), new SparseArray<String>(), new SparseArray<String>());
					view.setAdapter(adapterGroup);

				} catch (Exception e) {
					showToast("用户信息解析错误:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(String error_msg, String message) {
				super.onFailure(error_msg, message);
			}
		};
		mRequstClient.get(mGUri, new LoadCacheResponsehandler(handler));
	}

	@SuppressLint("InflateParams")
	private void initChoiceView() {
		// Each filter row's title, detail text and row layout open the same popup. Row numbers and
		// popups do not match one to one: layout_2 opens the visit count popup and layout_4 the
		// visit time popup.
		TextView tvt_switch5 = (TextView) findViewById(R.id.tvt_switch5);
		TextView tvt_switch4 = (TextView) findViewById(R.id.tvt_switch4);
		TextView tvt_switch3 = (TextView) findViewById(R.id.tvt_switch3);
		TextView tvt_switch2 = (TextView) findViewById(R.id.tvt_switch2);
		TextView tvt_switch1 = (TextView) findViewById(R.id.tvt_switch1);
		TextView tv_switch1_detail = (TextView) findViewById(R.id.tv_switch1_detail);
		TextView tv_switch2_detail = (TextView) findViewById(R.id.tv_switch2_detail);
		TextView tv_switch3_detail = (TextView) findViewById(R.id.tv_switch3_detail);
		TextView tv_switch4_detail = (TextView) findViewById(R.id.tv_switch4_detail);
		TextView tv_switch5_detail = (TextView) findViewById(R.id.tv_switch5_detail);
		LinearLayout layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		LinearLayout layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		LinearLayout layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		LinearLayout layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		LinearLayout layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		OnClickListener switch1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a row only shows the popup. The switch stays as it is, and
				// refreshListByChoice filters only by switches that are checked.
				if (!popEventChoice.isShowing())
					popEventChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
			}
		};
		tvt_switch1.setOnClickListener(switch1);
		tv_switch1_detail.setOnClickListener(switch1);
		layout_1.setOnClickListener(switch1);
		OnClickListener switch4 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popVisitCChoice.isShowing())
					popVisitCChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
			}
		};
		tvt_switch4.setOnClickListener(switch4);
		tv_switch4_detail.setOnClickListener(switch4);
		layout_2.setOnClickListener(switch4);
		OnClickListener switch5 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popCallCChoice.isShowing())
					popCallCChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
			}
		};
		tvt_switch5.setOnClickListener(switch5);
		tv_switch5_detail.setOnClickListener(switch5);
		layout_3.setOnClickListener(switch5);
		OnClickListener switch2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popVisitTChoice.isShowing())
					popVisitTChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
			}
		};
		tvt_switch2.setOnClickListener(switch2);
		tv_switch2_detail.setOnClickListener(switch2);
		layout_4.setOnClickListener(switch2);
		OnClickListener switch3 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popCallTChoice.isShowing())
					popCallTChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
			}
		};
		tvt_switch3.setOnClickListener(switch3);
		tv_switch3_detail.setOnClickListener(switch3);
		layout_5.setOnClickListener(switch3);

		// These CheckBoxes are the on/off states that refreshListByChoice reads. Both branches
		// refresh the list, and only turning a switch on can also open its popup.
		CheckBox sbtn_user_pop_event = (CheckBox) findViewById(R.id.sbtn_user_pop_event);
		sbtn_user_pop_event.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean CheckState) {
				setTvSwitch1Detail(CheckState);
				// Turning a filter on opens its popup and refreshes at once with the current
				// settings, and OK in the popup refreshes again. A switch restored while the
				// screen is rebuilt has no window yet, so it opens no popup there.
				if (CheckState) {
					if (!popEventChoice.isShowing() && arg0.getWindowToken() != null)
						popEventChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					refreshListByChoice();
				} else {
					refreshListByChoice();
				}
			}
		});
		CheckBox sbtn_user_pop_ddcs = (CheckBox) findViewById(R.id.sbtn_user_pop_ddcs);
		sbtn_user_pop_ddcs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean CheckState) {
				setTvSwitch4Detail(CheckState);
				if (CheckState) {
					if (!popVisitCChoice.isShowing() && arg0.getWindowToken() != null)
						popVisitCChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					refreshListByChoice();
				} else {
					refreshListByChoice();
				}
			}
		});
		CheckBox sbtn_user_pop_ldcs = (CheckBox) findViewById(R.id.sbtn_user_pop_ldcs);
		sbtn_user_pop_ldcs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean CheckState) {
				setTvSwitch5Detail(CheckState);
				if (CheckState) {
					if (!popCallCChoice.isShowing() && arg0.getWindowToken() != null)
						popCallCChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					refreshListByChoice();
				} else {
					refreshListByChoice();
				}
			}
		});
		CheckBox sbtn_user_pop_zjddsj = (CheckBox) findViewById(R.id.sbtn_user_pop_zjddsj);
		sbtn_user_pop_zjddsj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean CheckState) {
				setTvSwitch2Detail(CheckState);
				if (CheckState) {
					if (!popVisitTChoice.isShowing() && arg0.getWindowToken() != null)
						popVisitTChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					refreshListByChoice();
				} else {
					refreshListByChoice();
				}
			}
		});
		CheckBox sbtn_user_pop_zjldsj = (CheckBox) findViewById(R.id.sbtn_user_pop_zjldsj);
		sbtn_user_pop_zjldsj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean CheckState) {
				setTvSwitch3Detail(CheckState);
				if (CheckState) {
					if (!popCallTChoice.isShowing() && arg0.getWindowToken() != null)
						popCallTChoice.showAtLocation((View) findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
					refreshListByChoice();
				} else {
					refreshListByChoice();
				}
			}
		});
	}

	/**
	 * Lists the chosen types in a fixed order: phone, WeChat, import, incoming call. For example,
	 * choice[0] and choice[5] give "手机 来电 " with a trailing space. No type chosen gives a prompt,
	 * and a switch that is off gives "未开启".
	 */
	protected void setTvSwitch1Detail(boolean isOpen) {
		String str = "";
		TextView tv_switch1_detail = (TextView) findViewById(R.id.tv_switch1_detail);
		if (isOpen) {
			if (choice[0])
				str += "手机 ";
			if (choice[1])
				str += "微信 ";
			if (choice[4])
				str += "导入 ";
			if (choice[5])
				str += "来电 ";
			if (str.equals(""))
				str = "请点击进入会员类型筛选设置";
		} else
			str = "未开启";
		tv_switch1_detail.setText(str);
	}

	/**
	 * Shows strVisitT, which is empty until the visit time popup's OK has been pressed once.
	 */
	protected void setTvSwitch2Detail(boolean isOpen) {
		TextView tv_switch2_detail = (TextView) findViewById(R.id.tv_switch2_detail);
		if (isOpen) {
			tv_switch2_detail.setText(strVisitT);
		} else
			tv_switch2_detail.setText("未开启");
	}

	protected void setTvSwitch3Detail(boolean isOpen) {
		TextView tv_switch3_detail = (TextView) findViewById(R.id.tv_switch3_detail);
		if (isOpen) {
			tv_switch3_detail.setText(strCallT);
		} else
			tv_switch3_detail.setText("未开启");
	}

	/**
	 * Turns visit_cnt back into a label; for example, "visit_cnt_lt=3" gives "小于 3". An empty
	 * visit_cnt is shown as "大于 0".
	 */
	protected void setTvSwitch4Detail(boolean isOpen) {
		TextView tv_switch4_detail = (TextView) findViewById(R.id.tv_switch4_detail);
		String str = "";
		if (isOpen) {
			if (visit_cnt.equals("")) {
				str = "大于 0";
			} else {
				String no = visit_cnt.substring(13, visit_cnt.length());
				if (visit_cnt.indexOf("visit_cnt_gt") > -1) {
					str = "大于 " + no;
				} else if (visit_cnt.indexOf("visit_cnt_lt") > -1) {
					str = "小于 " + no;
				} else if (visit_cnt.indexOf("visit_cnt_eq") > -1) {
					str = "等于 " + no;
				}
			}
		} else
			str = "未开启";
		tv_switch4_detail.setText(str);
	}

	/**
	 * Same decoding as the visit label, using the 14-character "callin_cnt_xx=" prefix; for
	 * example, "callin_cnt_gt=10" gives "大于 10".
	 */
	protected void setTvSwitch5Detail(boolean isOpen) {
		TextView tv_switch5_detail = (TextView) findViewById(R.id.tv_switch5_detail);
		String str = "";
		if (isOpen) {
			if (callin_cnt.equals("")) {
				str = "大于 0";
			} else {
				String no = callin_cnt.substring(14, callin_cnt.length());
				if (callin_cnt.indexOf("callin_cnt_gt") > -1) {
					str = "大于 " + no;
				} else if (callin_cnt.indexOf("callin_cnt_lt") > -1) {
					str = "小于 " + no;
				} else if (callin_cnt.indexOf("callin_cnt_eq") > -1) {
					str = "等于 " + no;
				}
			}
		} else
			str = "未开启";
		tv_switch5_detail.setText(str);
	}

	/**
	 * Called from the type popup's checkboxes as each one is ticked, so the change exists before
	 * OK is pressed. i must lie between 0 and 5.
	 */
	public void setChoiceValue(int i, boolean arg1) {
		choice[i] = arg1;
	}

	/**
	 * Rebuilds the visible list from mListItems in a fixed order: member type, latest visit date,
	 * latest call date, visit count, call count, then search text. Each stage removes from the
	 * same working copy, so the filters combine as AND. mListItems itself is never changed.
	 */
	protected void refreshListByChoice() {
		CheckBox sbtn_user_pop_event = (CheckBox) findViewById(R.id.sbtn_user_pop_event);
		CheckBox sbtn_user_pop_ddcs = (CheckBox) findViewById(R.id.sbtn_user_pop_ddcs);
		CheckBox sbtn_user_pop_ldcs = (CheckBox) findViewById(R.id.sbtn_user_pop_ldcs);
		CheckBox sbtn_user_pop_zjddsj = (CheckBox) findViewById(R.id.sbtn_user_pop_zjddsj);
		CheckBox sbtn_user_pop_zjldsj = (CheckBox) findViewById(R.id.sbtn_user_pop_zjldsj);
		ArrayList<UserBean> mCurrentListItems = new ArrayList<UserBean>();
		if (!sbtn_user_pop_event.isChecked() && !sbtn_user_pop_ddcs.isChecked()
				&& !sbtn_user_pop_ldcs.isChecked()
				&& !sbtn_user_pop_zjddsj.isChecked()
				&& !sbtn_user_pop_zjldsj.isChecked()) {
			mCurrentListItems.clear();
			for (int i = 0; i < mListItems.size(); i++) {
				mCurrentListItems.add(mListItems.get(i));
			}
		}
		// A member stays if any chosen index j has source equal to j+1; for example, choice[4]
		// keeps source 5. With the switch off or no type chosen, the whole list is copied instead.
		if (sbtn_user_pop_event.isChecked()
				&& (choice[0] || choice[1] || choice[4] || choice[5])) {
			MobclickAgent.onEvent(this, "set_member_type_filter");
			for (int i = 0; i < mListItems.size(); i++) {
				UserBean mUserBean = mListItems.get(i);
				int id = mUserBean.getSource();
				for (int j = 0; j < choice.length; j++) {
					if (choice[j] && id == j + 1) {
						mCurrentListItems.add(mUserBean);
						break;
					}
				}
			}
		} else {
			mCurrentListItems.clear();
			for (int i = 0; i < mListItems.size(); i++) {
				mCurrentListItems.add(mListItems.get(i));
			}
		}
		// A start date after the end date shows a toast and returns early. The previous adapter,
		// title and isCanGetMore stay as they were.
		if (sbtn_user_pop_zjddsj.isChecked()) {
			if (visit_after > visit_before && visit_before != 0) {
				showToast("请正确选择起始日期和结束日期!");
				return;
			} else {
				MobclickAgent.onEvent(this, "set_latest_visit_filter");
				if (visit_before != 0 || visit_after != 0) {
					// 删除元素时下标不前进
					int i = 0;
					while (i < mCurrentListItems.size()) {
						UserBean mUserBean = mCurrentListItems.get(i);
						// latest_visit holds seconds, with "0" meaning never, so those members are
						// dropped. The rest are multiplied by 1000 to compare with the millisecond
						// bounds; for example, a visit at noon inside a range from 00:00:00 to
						// 23:59:59 on the same day is kept.
						String time = mUserBean.getLatest_visit();
						if (time.equals("0")) {
							mCurrentListItems.remove(i);
							continue;
						}
						long timestamp = Long.parseLong(time);
						timestamp = timestamp * 1000;
						if (timestamp > visit_before && visit_before != 0
								|| timestamp < visit_after && visit_after != 0)
							mCurrentListItems.remove(i);
						else
							i++;
					}
				}
			}
		}
		// Same date range filter as the visit dates, applied to latest_call with the callin
		// bounds. A reversed range also returns early here.
		if (sbtn_user_pop_zjldsj.isChecked()) {
			if (callin_after > callin_before && callin_before != 0) {
				showToast("请正确选择起始日期和结束日期!");
				return;
			} else {
				MobclickAgent.onEvent(this, "set_latest_call_filter");
				if (callin_before != 0 || callin_after != 0) {
					int i = 0;
					while (i < mCurrentListItems.size()) {
						UserBean mUserBean = mCurrentListItems.get(i);
						String time = mUserBean.getLatest_call();
						if (time.equals("0")) {
							mCurrentListItems.remove(i);
							continue;
						}
						long timestamp = Long.parseLong(time);
						timestamp = timestamp * 1000;
						if (timestamp > callin_before && callin_before != 0
								|| timestamp < callin_after && callin_after != 0)
							mCurrentListItems.remove(i);
						else
							i++;
					}
				}
			}
		}

		// Takes N from visit_cnt and keeps members by the chosen comparison. For example, with
		// "visit_cnt_gt=5" a visit_frequency of 6 stays and 5 is removed. An empty visit_cnt skips
		// this stage.
		if (sbtn_user_pop_ddcs.isChecked() && !visit_cnt.equals("")) {
			MobclickAgent.onEvent(this, "set_visit_frequency_filter");
			String no = visit_cnt.substring(13, visit_cnt.length());
			int num = Integer.parseInt(no);

			int i = 0;
			while (i < mCurrentListItems.size()) {
				UserBean mUserBean = mCurrentListItems.get(i);
				String mVisit_frequency = mUserBean.getVisit_frequency();
				int visit = Integer.parseInt(mVisit_frequency);
				if (visit_cnt.indexOf("visit_cnt_gt") > -1) {
					if (visit > num)
						i++;
					else
						mCurrentListItems.remove(i);
				} else if (visit_cnt.indexOf("visit_cnt_lt") > -1) {
					if (visit < num)
						i++;
					else
						mCurrentListItems.remove(i);
				} else if (visit_cnt.indexOf("visit_cnt_eq") > -1) {
					if (visit == num)
						i++;
					else
						mCurrentListItems.remove(i);
				}
			}
		}
		// Same count filter on call_frequency, reading N from position 14 of callin_cnt.
		if (sbtn_user_pop_ldcs.isChecked() && !callin_cnt.equals("")) {
			MobclickAgent.onEvent(this, "set_call_frequency_filter");
			String no = callin_cnt.substring(14, callin_cnt.length());
			int num = Integer.parseInt(no);

			int i = 0;
			while (i < mCurrentListItems.size()) {
				UserBean mUserBean = mCurrentListItems.get(i);
				String mCall_frequency = mUserBean.getCall_frequency();
				int call = Integer.parseInt(mCall_frequency);
				if (callin_cnt.indexOf("callin_cnt_gt") > -1) {
					if (call > num)
						i++;
					else
						mCurrentListItems.remove(i);
				} else if (callin_cnt.indexOf("callin_cnt_lt") > -1) {
					if (call < num)
						i++;
					else
						mCurrentListItems.remove(i);
				} else if (callin_cnt.indexOf("callin_cnt_eq") > -1) {
					if (call == num)
						i++;
					else
						mCurrentListItems.remove(i);
				}
			}
		}
		// Plain substring match on name or phone number. For example, the key "13" keeps anyone
		// whose phone number contains "13".
		String key = etSearch.getText().toString();
		if (key != null && !key.isEmpty()) {
			int i = 0;
			while (i < mCurrentListItems.size()) {
				if ((mCurrentListItems.get(i).getName().indexOf(key) == -1)
						&& (mCurrentListItems.get(i).getPhone_no()
								.indexOf(key) == -1)) {
					mCurrentListItems.remove(i);
				} else
					i++;
			}
		}
		// A new adapter replaces the old one on each refresh and is handed the old one's
		// selection, so the picks, the caller's preselection included, survive a search or a
		// filter. The title shows them out of the filtered count.
		HashMap<String, String> picked = new HashMap<String, String>();
		if (mAdapter != null) {
			ArrayList<CharSequence> ids = mAdapter.getArrayListmId(), tels = mAdapter.getmTel();
			for (int i = 0; i < ids.size(); i++)
				picked.put(ids.get(i).toString(), tels.get(i).toString());
		}
		// The adapter receives the filtered copy, so toggling select-all or ticking rows acts only
		// on the members currently shown.
		mAdapter = new UserChooseAdapter(this, mCurrentListItems);
		mAdapter.initAdapterIdandTel(picked, null);
		mPullRefreshListView.setAdapter(mAdapter);
		TextView tv_title1 = (TextView) findViewById(R.id.tv_title1);
		// With no matches the title shows a "no results" text instead of the count, and the bottom
		// buttons keep their previous look.
		if(mAdapter.getCount() == 0) {
			tv_title1.setText("无符合条件的筛选结果");
		} else {
			setTitle(picked.size(), mCurrentListItems.size());
		}
		// For example, 12 shown out of 40 loaded makes isCanGetMore false, and showing all 40 sets
		// it back to true.
		if (mCurrentListItems.size() < mListItems.size()) {
			isCanGetMore = false;
		} else {
			isCanGetMore = true;
		}
	}

	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Sets labels only for the header loading layout (start true, end false), which is shown
		// while pulling down.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(" 正在刷新数据...");// 刷新时
		startLabels.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示

		// 设置监听器
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pulling down reloads the first page with updateFlag 0. That reload
						// replaces the list and applies the filters again.
						getDataAndRefreshList(0);
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						showToast(getString(R.string.common_load_nomore));
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// mAdapter is still null on the first call. The real adapter is attached when the first
		// load succeeds.
		mPullRefreshListView.setAdapter(mAdapter);
		// 设置分割线
		mPullRefreshListView.setDividerDrawable(null);
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The member id is read from the row's hidden tv_user_id text and passed to the
				// detail screen as "mId". An empty id shows a "no data" toast instead.
				TextView uri = (TextView) view.findViewById(R.id.tv_user_id);
				String mid = uri.getText().toString();
				if (mid != null && !mid.equals("")) {
					Intent it = new Intent(UserOperateActivityNew.this,
							UserDetailNewActivity.class);
					it.putExtra("mId", mid);
					startActivity(it);
				} else
					showToast(getString(R.string.common_no_data));
			}
		});
		getDataAndRefreshList(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finishActivity runs first, so the group result is set before the default back handling
		// continues.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		// Only group mode returns a result, carrying whether any group insert succeeded under
		// "refresh".
		if (strStyle.equals("group")) {
			Intent intent = new Intent();
			intent.putExtra("refresh", isGroupNeedRefresh);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void initTopView() {
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_choose = (TextView) findViewById(R.id.iv_choose);
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		iv_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the drawer whose content is scrollView1: it opens if closed and closes
				// if open.
				DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
				ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
				if (drawer_layout.isDrawerOpen(scrollView1)) {
					drawer_layout.closeDrawer(scrollView1);
				} else {
					drawer_layout.openDrawer(scrollView1);
				}
			}
		});
		iv_all_choice = (TextView) findViewById(R.id.iv_all_choice);
		iv_all_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction comes from isAllChoice, not from the adapter. The button label
				// flips between "全不选" and "全选" to match.
				if (mAdapter == null)
					return;
				if (!isAllChoice) {
					mAdapter.setAllSelect(true);
					mAdapter.notifyDataSetChanged();
					isAllChoice = true;
					iv_all_choice.setText("全不选");
				} else {
					mAdapter.setAllSelect(false);
					mAdapter.notifyDataSetChanged();
					isAllChoice = false;
					iv_all_choice.setText("全选");
				}
			}
		});
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit reruns the whole filter pipeline. The branches differ only in whether
				// the clear icon shows; iv_et_clean is looked up further down, before any typing
				// can happen.
				if (s.length() > 0) {
					iv_et_clean.setVisibility(View.VISIBLE);
					refreshListByChoice();
				} else {
					iv_et_clean.setVisibility(View.GONE);
					refreshListByChoice();
				}
			}
		});
		ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The search icon only brings up the keyboard, because filtering already happens
				// as the user types.
				UIUtils.callSoftInput(etSearch);
			}
		});
		iv_et_clean = (ImageView) findViewById(R.id.iv_et_clean);
		iv_et_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides the icon and refreshes the
				// list.
				etSearch.setText("");
			}
		});
	}

	protected void closeKeyboard() {
		// peekDecorView returns null if the window has no decor view yet, and in that case nothing
		// is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void AddGroupMember(SparseArray<String> array) {
		StringEntity entity = null;
		try {
			// The request body is built from the given SparseArray. If building fails, a toast
			// shows and nothing is sent.
			entity = ZmHttpRequest.setGroupAddMemberRequest(array);
		} catch (Exception e) {
			showToast("请求错误:" + e.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mGroupId = null;
		AccountPreferences pre_account = AccountPreferences.getInstance();
		if (pre_account == null)
			pre_account = new AccountPreferences(this);
		String mUri = mRequstClient.getUrlNew(0) + "/oapi/shop/"
				+ pre_account.getSid() + "/group/" + mGroupId + "/members";
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int StatusCode, String content, String Header) {
				showToast("添加会员成功!");
			}

			@Override
			public void onFailure(String error_msg, String message) {
				super.onFailure(error_msg, message);
				showToast("添加会员失败:" + message);
			}
		};
		mRequstClient.patchjson(UserOperateActivityNew.this, mUri, entity,
				new LoadCacheResponsehandler(handler));

	}

	/**
	 * updateFlag 0 fetches the account's member statistics URI, and 1 fetches strNextPageURI. Any
	 * other value leaves uri empty. The progress dialog shown here is hidden on each exit of the
	 * handler: success, parse error and failure.
	 */
	protected void getDataAndRefreshList(final int updateFlag) {
		this.showCustomProgrssDialog("");
		RequstClient mRequstClient = new RequstClient();
		String uri = "";
		if (updateFlag == 0) {
			AccountPreferences pre_account = AccountPreferences.getInstance();
			if (pre_account == null)
				pre_account = new AccountPreferences(this);
			uri = pre_account.getMembers_statistic();
			mRequstClient.setMemberAuth(3000, this);
		} else if (updateFlag == 1) {
			uri = strNextPageURI;
			mRequstClient.setMemberAuth(3000, this);
		}
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int StatusCode, String content, String Header) {
				// Maps phone numbers to names. A member found there takes that name, is marked
				// inContracts, and is grouped ahead of the others.
				HashMap<String, String> map = ((ZGApplication) getApplication()).getSession().getAccount()
						.getContracts();
				// The header string becomes the URI for the next updateFlag 1 load, even if
				// parsing the content fails afterwards.
				strNextPageURI = Header;
				ArrayList<UserBean> listBean = new ArrayList<UserBean>();
				ArrayList<UserBean> listBeanC = new ArrayList<UserBean>();
				try {
					JSONObject jsonData = new JSONObject(content);
					JSONObject jsonMembers = (JSONObject) jsonData.get("data");
					JSONArray jsonMemberList = jsonMembers.getJSONArray("members");
					for (int i = 0; i < jsonMemberList.length(); i++) {
						JSONObject jsonMembersList = (JSONObject) jsonMemberList.get(i);
						JSONObject jsonMember = (JSONObject) jsonMembersList.get("member");
						JSONObject jsonStatistic = (JSONObject) jsonMembersList.get("statistic");
						UserBean bean = new UserBean();
						bean.setSource(jsonMember.getInt("source"));
						bean.setAvatar(jsonMember.get("avatar").toString());
						bean.setId(jsonMember.get("id").toString());
						bean.setPhone_no(jsonMember.get("phone_no").toString());
						if (map != null && map.containsKey(jsonMember.get("phone_no").toString())) {
							bean.setName(map.get(jsonMember.get("phone_no").toString()));
							bean.setInContracts(true);
						} else
							bean.setName(jsonMember.get("name").toString());
						bean.setUri(jsonMember.get("uri").toString());
						bean.setCall_frequency(jsonStatistic.getString("call_frequency").toString());
						bean.setLatest_call(jsonStatistic.getString("latest_call").toString());
						bean.setLatest_visit(jsonStatistic.getString("latest_visit").toString());
						bean.setVisit_frequency(jsonStatistic.getString("visit_frequency").toString());
						if (bean.isInContracts())
							listBeanC.add(bean);
						else
							listBean.add(bean);
					}
					// Only contact members are sorted, by comparing the strings cp.getSelling
					// returns for their names. The remaining members keep server order and are
					// appended after them.
					if (listBeanC.size() > 1) {
						final CharacterParser cp = new CharacterParser();
						Collections.sort(listBeanC, new Comparator<Object>() {
							@Override
							public int compare(Object emp1, Object emp2) {
								String pinyin1 = cp.getSelling(((UserBean) emp1).getName());
								String pinyin2 = cp.getSelling(((UserBean) emp2).getName());
								return pinyin1.compareTo(pinyin2);
							}
						});
					}
					for (int i = 0; i < listBean.size(); i++)
						listBeanC.add(listBean.get(i));
					// The first successful load creates the adapter with the preselection in
					// actionMap. Later loads reuse the adapter and only swap its data.
					if (mAdapter == null) {
						mListItems = listBeanC;
						mAdapter = new UserChooseAdapter(
								UserOperateActivityNew.this, listBeanC);
						if (actionMap != null && !actionMap.isEmpty()) {
							mAdapter.initAdapterIdandTel(actionMap,null);
						}
						mPullRefreshListView.setAdapter(mAdapter);
					} else {
						// updateFlag 1 appends to the existing list, while 0 replaces it, applies
						// the filters and search again and scrolls back to the top.
						if (updateFlag == 1) {
							for (int i = 0; i < listBeanC.size(); i++)
								mListItems.add(listBeanC.get(i));
							mAdapter.setListdata(mListItems);
							mAdapter.notifyDataSetChanged(); // 更新数据
						} else {
							mListItems = listBeanC;
							mAdapter.setListdata(mListItems);
							mAdapter.notifyDataSetChanged(); // 更新数据
							refreshListByChoice();
							mPullRefreshListView.getRefreshableView().setSelection(0);
						}
					}
					// For example, 3 preselected out of 40 loaded gives "已选 3 / 40人". Without a
					// preselection the title is not set here.
					if (actionMap != null && !actionMap.isEmpty()) {
						setTitle(actionMap.size(), mListItems.size());
					}
					hideCustomProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				} catch (Exception e) {
					showToast("用户信息解析错误:" + e.getMessage());
					hideCustomProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(String error_msg, String message) {
				super.onFailure(error_msg, message);
				hideCustomProgressDialog();
				mPullRefreshListView.onRefreshComplete();
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
	}

	@SuppressLint("NewApi")
	private void resizePikcer(FrameLayout tp) {  
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		List<NumberPicker> npList = findNumberPicker(tp);
		for (int i = 0; i < npList.size(); i++) {
			NumberPicker np = npList.get(i);
			if(i == 0){
				resizeNumberPicker(np,width/5);
			}
			else{
				resizeNumberPicker(np,width/6);
			}
		}
	}

	/**
	 * 得到viewGroup里面的numberpicker组件
	 * 
	 * @param viewGroup
	 * @return
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		// Collects NumberPickers that are direct children. When a nested LinearLayout holds any,
		// that nested list is returned at once and replaces what this level had collected.
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * 调整numberpicker大小
	 * 
	 * @param np
	 */
	private void resizeNumberPicker(NumberPicker np, int a) {
		// Zero margins keep the resized pickers tight. The inner EditText is made non-focusable,
		// so values change by scrolling rather than typing.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(a,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		np.setLayoutParams(params);
		EditText et = findEditText(np);
		et.setFocusable(false);
		et.setGravity(Gravity.CENTER);
		et.setTextSize(16);
	}

	/**
	 * 得到numberpicker里面的edittext
	 * 
	 * @param np
	 * @return
	 */
	private EditText findEditText(NumberPicker np) {
		// Checks direct children only and returns null when none is an EditText.
		if (null != np) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}
		return null;
	}

	public void setTitle(int itemCount1, int itemCount2) {
		// Shows "已选 selected / total人". Any selection turns the three bottom actions to opaque
		// white text with white icons; none gives translucent white text with the plain icons.
		TextView tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title1.setText("已选 " + itemCount1 + " / " + itemCount2
				+ "人");
		if (itemCount1 > 0) {
			TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(Color.parseColor("#ffffff"));
			tv_add_groups.setTextColor(Color.parseColor("#ffffff"));
			tv_add_yhj.setTextColor(Color.parseColor("#ffffff"));
			tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.messages_white), null,
					null, null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.groups_white), null,
					null, null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.coupons_white), null,
					null, null);
		} else {
			TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(Color.parseColor("#70ffffff"));
			tv_add_groups.setTextColor(Color.parseColor("#70ffffff"));
			tv_add_yhj.setTextColor(Color.parseColor("#70ffffff"));
			tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.messages), null, null,
					null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.groups), null, null,
					null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.fyhj), null, null,
					null);
		}
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void popEventChoiceInit() {
		// The type checkboxes write into choice as they are ticked: sjzchy sets 0, wxfshy 1,
		// sjdrhy 4 and ldhy 5. OK only refreshes the label and the list. Cancel closes the popup
		// without undoing ticks.
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_choose_event_pop,null);
		popEventChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popEventChoice.setOutsideTouchable(true);
		popEventChoice.setFocusable(true);
		popEventChoice.setBackgroundDrawable(new BitmapDrawable());
		Button btn_user_pop_ok = (Button) viewPop.findViewById(R.id.btn_user_pop_ok);
		Button btn_user_pop_cancel = (Button) viewPop.findViewById(R.id.btn_user_pop_cancel);
		btn_user_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTvSwitch1Detail(true);
				refreshListByChoice();
				popEventChoice.dismiss();
			}
		});
		btn_user_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popEventChoice.dismiss();
			}
		});
		com.gc.materialdesign.views.CheckBox pop_cb_user_sjzchy = (com.gc.materialdesign.views.CheckBox) viewPop
				.findViewById(R.id.pop_cb_user_sjzchy);
		com.gc.materialdesign.views.CheckBox pop_cb_user_sjdrhy = (com.gc.materialdesign.views.CheckBox) viewPop
				.findViewById(R.id.pop_cb_user_sjdrhy);
		com.gc.materialdesign.views.CheckBox pop_cb_user_wxfshy = (com.gc.materialdesign.views.CheckBox) viewPop
				.findViewById(R.id.pop_cb_user_wxfshy);
		com.gc.materialdesign.views.CheckBox pop_cb_user_ldhy = (com.gc.materialdesign.views.CheckBox) viewPop
				.findViewById(R.id.pop_cb_user_ldhy);
		pop_cb_user_sjzchy
				.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
					@Override
					public void onCheck(boolean check) {
						setChoiceValue(0, check);
					}
				});
		pop_cb_user_sjdrhy
				.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
					@Override
					public void onCheck(boolean check) {
						setChoiceValue(4, check);
					}
				});
		pop_cb_user_wxfshy
				.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
					@Override
					public void onCheck(boolean check) {
						setChoiceValue(1, check);
					}
				});
		pop_cb_user_ldhy
				.setOncheckListener(new com.gc.materialdesign.views.CheckBox.OnCheckListener() {
					@Override
					public void onCheck(boolean check) {
						setChoiceValue(5, check);
					}
				});
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void popVisitCChoiceInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_choose_ddcs_pop, null);
		popVisitCChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popVisitCChoice.setOutsideTouchable(true);
		popVisitCChoice.setFocusable(true);
		popVisitCChoice.setBackgroundDrawable(new BitmapDrawable());
		Button btn_user_pop_ok = (Button) viewPop.findViewById(R.id.btn_user_pop_ok);
		Button btn_user_pop_cancel = (Button) viewPop.findViewById(R.id.btn_user_pop_cancel);
		btn_user_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTvSwitch4Detail(true);
				refreshListByChoice();
				popVisitCChoice.dismiss();
			}
		});
		btn_user_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popVisitCChoice.dismiss();
			}
		});

		// offset 1 is passed to both wheels. The sign wheel's items are strFH, whose order the
		// listener below relies on.
		final WheelView wheel_user_pop_ddcs_fh = (WheelView) viewPop
				.findViewById(R.id.wheel_user_pop_ddcs_fh);
		wheel_user_pop_ddcs_fh.setItems(Arrays.asList(strFH));
		wheel_user_pop_ddcs_fh.setOffset(1);
		final WheelView wheel_user_pop_ddcs_no = (WheelView) viewPop
				.findViewById(R.id.wheel_user_pop_ddcs_no);
		wheel_user_pop_ddcs_no.setItems(Arrays.asList(strNO));
		wheel_user_pop_ddcs_no.setOffset(1);
		// Both wheels share this listener, so scrolling either one rebuilds visit_cnt from the
		// current pair; for example, sign index 1 with "10" gives "visit_cnt_lt=10". An index
		// outside 0 to 2 clears it. The value changes before OK, and Cancel keeps it.
		WheelView.OnWheelViewListener owl = new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				int i = wheel_user_pop_ddcs_fh.getSeletedIndex();
				switch (i) {
				case 0:
					visit_cnt = "visit_cnt_gt="
							+ wheel_user_pop_ddcs_no.getSeletedItem();
					break;
				case 1:
					visit_cnt = "visit_cnt_lt="
							+ wheel_user_pop_ddcs_no.getSeletedItem();
					break;
				case 2:
					visit_cnt = "visit_cnt_eq="
							+ wheel_user_pop_ddcs_no.getSeletedItem();
					break;
				default:
					visit_cnt = "";
					break;
				}
			}
		};
		wheel_user_pop_ddcs_fh.setOnWheelViewListener(owl);
		wheel_user_pop_ddcs_no.setOnWheelViewListener(owl);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void popVisitTChoiceInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_choose_ddsj_pop, null);
		popVisitTChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popVisitTChoice.setOutsideTouchable(true);
		popVisitTChoice.setFocusable(true);
		popVisitTChoice.setBackgroundDrawable(new BitmapDrawable());
		final DatePicker wheel_user_pop_qsrq = (DatePicker) viewPop.findViewById(R.id.wheel_user_pop_qsrq);
		final DatePicker wheel_user_pop_jzrq = (DatePicker) viewPop.findViewById(R.id.wheel_user_pop_jzrq);
		Button btn_user_pop_ok = (Button) viewPop.findViewById(R.id.btn_user_pop_ok);
		Button btn_user_pop_cancel = (Button) viewPop.findViewById(R.id.btn_user_pop_cancel);
		btn_user_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// DatePicker months are zero-based, hence +1. The text is "Y/M/D-Y/M/D" from the
				// start and end pickers, and it only fills the label; filtering uses visit_after
				// and visit_before.
				strVisitT = "" + wheel_user_pop_qsrq.getYear() + "/"
						+ (wheel_user_pop_qsrq.getMonth() + 1) + "/"
						+ wheel_user_pop_qsrq.getDayOfMonth() + "-"
						+ wheel_user_pop_jzrq.getYear() + "/"
						+ (wheel_user_pop_jzrq.getMonth() + 1) + "/"
						+ wheel_user_pop_jzrq.getDayOfMonth();
				setTvSwitch2Detail(true);
				refreshListByChoice();
				popVisitTChoice.dismiss();
			}
		});
		btn_user_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popVisitTChoice.dismiss();
			}
		});
		// The pickers are resized before init, and the listeners attached at init update the
		// bounds.
		resizePikcer(wheel_user_pop_qsrq);
		resizePikcer(wheel_user_pop_jzrq);
		// Sets the default range to today, from 00:00:00 to 23:59:59 local time. An enabled switch
		// therefore filters to the current day until other dates are picked.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		visit_after = c.getTimeInMillis();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		visit_before = c.getTimeInMillis();
		c = Calendar.getInstance();

		wheel_user_pop_qsrq.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The start picker sets the lower bound at the start of its day, and the
						// end picker sets the upper bound at 23:59:59 of its day.
						Calendar ca = Calendar.getInstance();
						ca.set(view.getYear(), view.getMonth(),
								view.getDayOfMonth(), 0, 0, 0);
						visit_after = ca.getTimeInMillis();
					}
				});
		wheel_user_pop_jzrq.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar ca = Calendar.getInstance();
						ca.set(view.getYear(), view.getMonth(),
								view.getDayOfMonth(), 23, 59, 59);
						visit_before = ca.getTimeInMillis();
					}
				});
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void popCallCChoiceInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_choose_ldcs_pop, null);
		popCallCChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popCallCChoice.setOutsideTouchable(true);
		popCallCChoice.setFocusable(true);
		popCallCChoice.setBackgroundDrawable(new BitmapDrawable());
		Button btn_user_pop_ok = (Button) viewPop.findViewById(R.id.btn_user_pop_ok);
		Button btn_user_pop_cancel = (Button) viewPop.findViewById(R.id.btn_user_pop_cancel);
		btn_user_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTvSwitch5Detail(true);
				refreshListByChoice();
				popCallCChoice.dismiss();
			}
		});
		btn_user_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCallCChoice.dismiss();
			}
		});
		final WheelView wheel_user_pop_ldcs_fh = (WheelView) viewPop
				.findViewById(R.id.wheel_user_pop_ldcs_fh);
		final WheelView wheel_user_pop_ldcs_no = (WheelView) viewPop
				.findViewById(R.id.wheel_user_pop_ldcs_no);
		wheel_user_pop_ldcs_fh.setItems(Arrays.asList(strFH));
		wheel_user_pop_ldcs_fh.setOffset(1);
		wheel_user_pop_ldcs_no.setItems(Arrays.asList(strNO));
		wheel_user_pop_ldcs_no.setOffset(1);
		// Same scheme as the visit count wheels, writing callin_cnt, for example "callin_cnt_gt=3"
		// for sign index 0 and "3".
		WheelView.OnWheelViewListener owl = new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				int i = wheel_user_pop_ldcs_fh.getSeletedIndex();
				switch (i) {
				case 0:
					callin_cnt = "callin_cnt_gt="
							+ wheel_user_pop_ldcs_no.getSeletedItem();
					break;
				case 1:
					callin_cnt = "callin_cnt_lt="
							+ wheel_user_pop_ldcs_no.getSeletedItem();
					break;
				case 2:
					callin_cnt = "callin_cnt_eq="
							+ wheel_user_pop_ldcs_no.getSeletedItem();
					break;
				default:
					callin_cnt = "";
					break;
				}
			}
		};
		wheel_user_pop_ldcs_fh.setOnWheelViewListener(owl);
		wheel_user_pop_ldcs_no.setOnWheelViewListener(owl);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void popCallTChoiceInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.user_choose_ldsj_pop, null);
		popCallTChoice = new PopupWindow(viewPop,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popCallTChoice.setOutsideTouchable(true);
		popCallTChoice.setFocusable(true);
		popCallTChoice.setBackgroundDrawable(new BitmapDrawable());
		Button btn_user_pop_ok = (Button) viewPop.findViewById(R.id.btn_user_pop_ok);
		Button btn_user_pop_cancel = (Button) viewPop.findViewById(R.id.btn_user_pop_cancel);
		final DatePicker wheel_user_pop_qsrq = (DatePicker) viewPop.findViewById(R.id.wheel_user_pop_qsrq1);
		final DatePicker wheel_user_pop_jzrq = (DatePicker) viewPop.findViewById(R.id.wheel_user_pop_jzrq1);
		btn_user_pop_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds the call date label in the same "Y/M/D-Y/M/D" form. The bounds used for
				// filtering are callin_after and callin_before.
				strCallT = "" + wheel_user_pop_qsrq.getYear() + "/"
						+ (wheel_user_pop_qsrq.getMonth() + 1) + "/"
						+ wheel_user_pop_qsrq.getDayOfMonth() + "-"
						+ wheel_user_pop_jzrq.getYear() + "/"
						+ (wheel_user_pop_jzrq.getMonth() + 1) + "/"
						+ wheel_user_pop_jzrq.getDayOfMonth();
				setTvSwitch3Detail(true);
				refreshListByChoice();
				popCallTChoice.dismiss();
			}
		});
		btn_user_pop_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCallTChoice.dismiss();
			}
		});
		resizePikcer(wheel_user_pop_qsrq);
		resizePikcer(wheel_user_pop_jzrq);
		// The call date range also defaults to today, and the picker listeners below move each
		// bound as its date changes.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		callin_after = c.getTimeInMillis();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		callin_before = c.getTimeInMillis();
		c = Calendar.getInstance();
		wheel_user_pop_qsrq.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar ca = Calendar.getInstance();
						ca.set(view.getYear(), view.getMonth(),
								view.getDayOfMonth(), 0, 0, 0);
						callin_after = ca.getTimeInMillis();
					}
				});
		wheel_user_pop_jzrq.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar ca = Calendar.getInstance();
						ca.set(view.getYear(), view.getMonth(),
								view.getDayOfMonth(), 23, 59, 59);
						callin_before = ca.getTimeInMillis();
					}
				});
	}

	@Override
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	final void showCustomProgrssDialog(String message) {
		// Created lazily and made non-cancelable, so the user waits for the load to finish.
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			// Dropped after dismiss, so the next show creates a fresh dialog.
			m_customProgrssDialog = null;
		}
	}
}

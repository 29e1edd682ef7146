/*
 * Implements a screen that searches members by keyword and lets the user act on the ones they
 * tick: add them to a group, send them an SMS, or give them a coupon. A search appends the
 * URL-encoded key to the member URI from AccountPreferences and sends a GET request. The success
 * callback parses the JSON, builds a new UserChooseAdapterF and swaps it into the pull-to-refresh
 * list. The bottom actions read the selection from that adapter. SMS and coupon hand the chosen
 * users to the next screen through the application Session under "sms_list_user", which onDestroy
 * resets to an empty list.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.BeanUtil;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.GroupChooseAdapter;
import com.obmevia.zhanggui.ui.adapter.UserChooseAdapterF;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends GroupAddActivity, from which it uses initGroupChoiceView, popGroupChoice and
 * join_in_groups, and overrides addNewGroup so that creating a group posts to this screen's groups
 * URI.
 */
public class SearchActivity extends GroupAddActivity {
	/** 列表 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Assigned only in the search success callback, so it is null until the first response
	 * arrives; each search replaces it rather than refilling it.
	 */
	private UserChooseAdapterF mAdapter;
	private GroupChooseAdapter adapterGroup;
	private EditText etSearch;
	private TextView tv_all, tv_title1;
	private ImageView iv_et_clean, iv_back;
	private LinearLayout layout_bottom;
	/**
	 * Tracks whether the header toggle last selected every row; a new non-empty result resets it
	 * to false.
	 */
	private boolean isAllChoice = false;
	/** 群组 */
	private ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();

	/**
	 * Views are looked up before initActionBar, initListView and initBottomView run, because their
	 * listeners read mPullRefreshListView and layout_bottom.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		initActionBar();// 设置ActionBar
		initListView();
		initBottomView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 退出时清空所选列表
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replaces the shared selection with an empty list so a later screen does not see users
		// picked here.
		Session mSession = ((ZGApplication) getApplication()).getSession();
		mSession.put("sms_list_user", new ArrayList<UserBean>());
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		// AccountPreferences.getInstance can return null, so a fresh instance bound to this
		// activity is made instead; the same fallback recurs wherever preferences are read.
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		accountPreferences.setCurrent_sms("");
	}

	/**
	 * 初始化头导航栏
	 */
	private void initActionBar() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_all = (TextView) findViewById(R.id.tv_all);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 全选还是不选
				if (!isAllChoice) {
					// Each branch flips the adapter selection, redraws the rows, stores the new
					// state and relabels the button to offer the opposite action next time.
					mAdapter.setAllSelect(true);
					mAdapter.notifyDataSetChanged();
					isAllChoice = true;
					tv_all.setText(getString(R.string.search_check_none));
				} else {
					mAdapter.setAllSelect(false);
					mAdapter.notifyDataSetChanged();
					isAllChoice = false;
					tv_all.setText(getString(R.string.search_check_all));
				}
			}
		});
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed (returns true); other actions
				// return false and get the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					UIUtils.callSoftInput(etSearch);
					searchByKey();
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Shows the clear icon only while the field holds text; tapping that icon sets the
				// text to empty, which calls back here and hides it again.
				if (s.length() > 0) {
					iv_et_clean.setVisibility(View.VISIBLE);
				} else {
					iv_et_clean.setVisibility(View.GONE);
				}
			}
		});

		ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByKey();
			}
		});
		iv_et_clean = (ImageView) findViewById(R.id.iv_et_clean);
		iv_et_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
	}

	/**
	 * 搜索按钮
	 */
	protected void searchByKey() {
		String key = etSearch.getText().toString();
		// Trimming rejects a key made only of spaces, but the untrimmed text is what gets sent, so
		// surrounding spaces stay in the query.
		if (key.trim().equals("")) {
			showToast(getString(R.string.search_input));
		} else {
			// 开始搜索
			getDataAndRefreshList(key);
		}
	}

	/**
	 * 底部
	 */
	private void initBottomView() {
		TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
		TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
		tv_add_groups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three bottom actions use the same guard: with no rows selected in the
				// adapter they show a prompt and do nothing else.
				int size = mAdapter.getmId().size();
				if (size == 0) {
					showToast(getString(R.string.search_check_one));
				} else {
					ArrayList<CharSequence> members = new ArrayList<CharSequence>();
					SparseArray<String> idS = mAdapter.getmId();
					// Copies the selected values in SparseArray key order, ascending; for example,
					// keys 9 and 4 give the value of 4 at index 0 and the value of 9 at index 1.
					for (int i = 0; i < idS.size(); i++) {
						int key = idS.keyAt(i);
						members.add(i, idS.get(key));
					}
					// The popup is built first, and shown only if it is not already on screen, so
					// a repeated tap does not show it twice.
					initGroupChoiceView(1, members);
					if (!popGroupChoice.isShowing()) {
						popGroupChoice.showAtLocation(
								(View) findViewById(R.id.layout_main), Gravity.CENTER,
								0, 0);
					}
				}
			}
		});
		tv_send_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = mAdapter.getmId().size();
				if (size == 0) {
					showToast(getString(R.string.search_check_one));
				} else {
					Intent intent = new Intent(SearchActivity.this,
							SMSActivity.class);
					intent.putExtra("style", "user");
					// The selection must be stored in the Session before startActivity, because
					// the started screen reads it from there rather than from the intent.
					setSessionUserList(mAdapter.getArrayListmId(),
							mAdapter.getmTel());
					// Sets FLAG_ACTIVITY_BROUGHT_TO_FRONT; the coupon action below sets no flags.
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		tv_add_yhj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = mAdapter.getmId().size();
				if (size == 0) {
					showToast(getString(R.string.search_check_one));
				} else {
					Intent intent = new Intent(SearchActivity.this,
							CouponActivity.class);
					intent.putExtra("style", "user");
					setSessionUserList(mAdapter.getArrayListmId(),
							mAdapter.getmTel());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Pairs the two lists by index, so mTel must be at least as long as mId; for example, ids [7,
	 * 9] with two numbers produce two UserBeans, the first holding id 7 and the first number.
	 */
	protected void setSessionUserList(ArrayList<CharSequence> mId,
			ArrayList<CharSequence> mTel) {
		Session mSession = ((ZGApplication) getApplication()).getSession();
		@SuppressWarnings("unchecked")
		ArrayList<UserBean> users = (ArrayList<UserBean>) mSession
				.get("sms_list_user");
		// Reuses the list already in the Session, clearing it, so any earlier selection is
		// replaced rather than appended to.
		if (users == null) {
			users = new ArrayList<UserBean>();
		} else {
			users.clear();
		}
		for (int i = 0; i < mId.size(); i++) {
			UserBean user = new UserBean();
			user.setPhone_no(mTel.get(i).toString());
			user.setId(mId.get(i).toString());
			users.add(user);
		}
		mSession.put("sms_list_user", users);
	}

	/**
	 * 创建新组
	 */
	@Override
	protected void addNewGroup(String name) {

		StringEntity entity = null;
		// If building the request body throws, an error toast is shown and nothing is sent.
		try {
			entity = ZmHttpRequest.setGroupRequest(name);
		} catch (Exception e) {
			showToast(getString(R.string.common_login_error, e.getMessage()));
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mUri;
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		// The groups URI comes from preferences; a successful search overwrites it with the
		// groups_uri from the response.
		mUri = accountPreferences.getGroups();
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String info, String AllInfos) {
				// 创建成功
				showToast(getString(R.string.search_add_groupsuc));
			}

			@Override
			public void onFailure(String info, String AllInfos) {
				super.onFailure(info, AllInfos);
				showToast(getString(R.string.search_add_groupfai, AllInfos));
			}
		};
		LoadCacheResponsehandler rsqhandler = new LoadCacheResponsehandler(
				handler);
		// The POST reports back through the wrapped LoadDatahandler, which only shows a success or
		// failure toast and does not refresh the list.
		mRequstClient.postjson(this, mUri, entity, rsqhandler);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Reaching the last row only shows a "no more data" toast; there is no paging.
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						showToast(getString(R.string.common_load_nomore));
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// At this point mAdapter has not been assigned yet; the real adapter is set after each
		// search response.
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setDividerDrawable(null);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_user_id = (TextView) view
						.findViewById(R.id.tv_user_id);
				// The member id is read from a TextView in the tapped row's layout, not from the
				// adapter, so a row with an empty id field just shows a no-data toast.
				String mId = tv_user_id.getText().toString();
				if (mId != null && !mId.equals("")) {
					Intent intent = new Intent(SearchActivity.this,
							UserDetailNewActivity.class);
					intent.putExtra("mId", mId);
					// Request code 10026 is matched in onActivityResult to update this row after
					// the detail screen returns.
					startActivityForResult(intent, 10026);
				} else {
					showToast(getString(R.string.common_no_data));
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	protected void getDataAndRefreshList(String searchkey) {
		// 显示查询中
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		// Shows a loading label at once; the response later replaces it with a count or a
		// no-results message.
		tv_title1.setText(getString(R.string.search_load));
		tv_title1.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String uri;
		uri = accountPreferences.getMember();
		// 追加搜索条件
		try {
			// Encodes the key as UTF-8 so spaces and non-ASCII characters survive the query
			// string; for example, "a b" is sent as "a+b". The catch sends the raw key instead.
			uri = uri + "&searchkey=" + URLEncoder.encode(searchkey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			uri = uri + "&searchkey=" + searchkey;
		}
		mRequstClient.setMemberAuth(3000, this);
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String info, String AllInfos) {
				ArrayList<UserBean> listBean = new ArrayList<UserBean>();
				String data = info;
				try {
					// Expects an object with a "data" object holding groups_uri,
					// join_in_groups_uri and a members array; a missing key throws and falls to
					// the catch, which shows a parse error.
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMembers = (JSONObject) jsonData.get("data");
					AccountPreferences accountPreferences = AccountPreferences
							.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(
								SearchActivity.this);
					}
					// Stores the returned groups URI so that addNewGroup posts to it.
					accountPreferences.setGroups_uri(jsonMembers.get(
							"groups_uri").toString());
					join_in_groups = jsonMembers.getString("join_in_groups_uri");
					JSONArray jsonMemberList = jsonMembers
							.getJSONArray("members");
					// The third argument of fillUserBean is passed as 1 here; the result becomes
					// the list shown.
					listBean = BeanUtil.fillUserBean(SearchActivity.this,
							jsonMemberList, 1);
					// With no members the select-all button and bottom bar are hidden; otherwise
					// they are shown, the toggle is reset and the actions are drawn in their
					// inactive colours.
					if (listBean.isEmpty()) {
						// 显示0条
						tv_title1.setText(getString(R.string.search_load_no));
						tv_all.setVisibility(View.INVISIBLE);
						layout_bottom.setVisibility(View.GONE);
					} else {
						// Starts the counter at zero selected; for example, five results give
						// setTitle(0, 5).
						setTitle(0, listBean.size());
						TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
						TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
						TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
						tv_send_sms.setTextColor(ColorUtils.getSTransparent());
						tv_add_groups.setTextColor(ColorUtils.getSTransparent());
						tv_add_yhj.setTextColor(ColorUtils.getSTransparent());
						tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(
								getResources()
										.getDrawable(R.drawable.messages),
								null, null, null);
						tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.groups),
								null, null, null);
						tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.fyhj),
								null, null, null);
						tv_all.setVisibility(View.VISIBLE);
						tv_all.setText(getString(R.string.search_check_all));
						isAllChoice = false;
						layout_bottom.setVisibility(View.VISIBLE);
					}
					// A new adapter is built for the empty case as well, so an earlier result list
					// is always cleared.
					mAdapter = new UserChooseAdapterF(SearchActivity.this,
							listBean);
					mPullRefreshListView.setAdapter(mAdapter);
					// onRefreshComplete is called on success, on a parse error and on network
					// failure, so the list never stays in its refreshing state.
					mPullRefreshListView.onRefreshComplete();

				} catch (Exception e) {
					mPullRefreshListView.onRefreshComplete();
					showToast(getString(R.string.common_parser_error,
							e.getMessage()));
				}
			}

			@Override
			public void onFailure(String info, String AllInfos) {
				// Ends the refresh before passing the failure to the base handler.
				mPullRefreshListView.onRefreshComplete();
				super.onFailure(info, AllInfos);
			}
		};
		LoadCacheResponsehandler rsqhandler = new LoadCacheResponsehandler(
				handler);
		mRequstClient.get(uri, rsqhandler);
	}

	/**
	 * Must be called after a search has run, because tv_title1 is looked up only in
	 * getDataAndRefreshList. It sets the label to the selected and total counts and draws the
	 * actions white when at least one row is selected, or in the transparent style with the
	 * default icons when none is.
	 */
	public void setTitle(int selected, int total) {
		tv_title1.setText(getString(R.string.search_result,selected + "", total + ""));
		// Zero selected uses the same inactive styling as a fresh result, so the actions look
		// enabled only once something is picked.
		if (selected > 0) {
			TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(ColorUtils.getWhite());
			tv_add_groups.setTextColor(ColorUtils.getWhite());
			tv_add_yhj.setTextColor(ColorUtils.getWhite());
			tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.messages_white), null, null, null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.groups_white), null,
					null, null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.coupons_white), null, null, null);
		} else {
			TextView tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(ColorUtils.getSTransparent());
			tv_add_groups.setTextColor(ColorUtils.getSTransparent());
			tv_add_yhj.setTextColor(ColorUtils.getSTransparent());
			tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.messages), null, null, null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.groups), null, null,
					null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.fyhj), null, null, null);
		}
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Ignores cancelled results and those without data, then acts only on the detail request.
		if (intent != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10026:
				// Updates only when the detail screen returned a userId; other results leave the
				// list unchanged.
				if (intent.hasExtra("userId")) {
					String id = intent.getStringExtra("userId");
					String name = intent.getStringExtra("userName");
					String pno = intent.getStringExtra("userPno");
					HashMap<String, String> map = ((ZGApplication) getApplicationContext())
							.getSession().getAccount().getContracts();
					// Finds the first row whose id equals the returned id and stops there; the
					// other rows keep their values.
					ArrayList<UserBean> listBean = mAdapter.getListdata();
					for (int i = 0; i < listBean.size(); i++) {
						UserBean bean = listBean.get(i);
						if (bean.getId().equals(id)) {
							// If the returned phone number is a key in the account's contacts map,
							// the contact's name is used and the row is marked as in contacts;
							// otherwise the returned name is used and the mark is cleared.
							if (map != null && map.containsKey(pno)) {
								bean.setName(map.get(pno));
								bean.setInContracts(true);
							} else {
								bean.setName(name);
								bean.setInContracts(false);
							}
							// The phone number is updated in both cases.
							bean.setPhone_no(pno);
							break;
						} else {
							continue;
						}
					}
					// The list is passed back to the adapter and the rows are redrawn so that the
					// edited row shows its new values.
					mAdapter.setListdata(listBean);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

		}
	}

}

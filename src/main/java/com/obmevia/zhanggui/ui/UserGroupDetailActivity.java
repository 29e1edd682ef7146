/*
 * Shows the members of one customer group and lets the user page through them, rename or delete
 * the group, remove a member, and hand the members to the SMS or coupon screens. onCreate reads
 * "uri" and "gId" from the intent and calls getDataAndRefreshListNew. That method's response
 * handler fills the shared list of member maps, builds the adapter on the first load, and records
 * the next-page URI, group id, name, count and id-and-phone URI that later actions reuse. The flag
 * field chooses a fresh load (0) or appending the next page (1) and is set before each call, while
 * isLoding keeps the pull listeners from starting overlapping loads. setSessionUserList copies the
 * members into the application Session under "sms_list_user" before opening the target screen.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.UserGroupAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.CommonPlusxView;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;
import com.obmevia.zhanggui.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分组详情
 */
@SuppressLint("InflateParams")
public class UserGroupDetailActivity extends ActivityBase {
	private XListView lv;
	private UserGroupAdapter mAdapter;
	private String mUri = "";
	/**
	 * Filled from the group's "uris" object ("all_of_id_and_pno") on each load; setSessionUserList
	 * requests it when the group has more than 100 members.
	 */
	private String idAndNoUri = "";
	/**
	 * Group id from the intent; used only to build the first-page URL, while later group actions
	 * use mGroupId from the response.
	 */
	private String gId = "";
	
	private ZGApplication application;
	private ImageView iv_back, imageView1;
	private TextView titleTextView, listTextView;
	private RelativeLayout processRelativeLayout,
	nonRelativeLayout,
	smsRelativeLayout, couponRelativeLayout;
	private PopupWindow popGroup, popRename, popSend;
	LinearLayout llTemp;
	private CommonPlusxView commonBottomPlus;
	
	private EditText add_group;
	/**
	 * Group id and name as returned by the server; rename, delete and add-member all use mGroupId,
	 * and a successful rename updates mGroupName in place.
	 */
	String mGroupId = "";
	String mGroupName = "";
	/**
	 * One map per member with keys userId, avatar, name, id, uri and phone; a fresh reload
	 * replaces this reference, so the adapter must be rebuilt to see it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	// 判断是否是下拉刷新
	private int flag = 0;
	/**
	 * Returned to the caller as the "refresh" extra when this screen closes, so the previous
	 * screen knows to reload.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * True from the start of a load until its handler finishes or fails; the pull listeners return
	 * early while it is set.
	 */
	private boolean isLoding = false;
	
	/**
	 * Id read from the long-pressed row, kept until the member-delete confirmation calls
	 * deleteMemberFromGroup with it.
	 */
	public PopupWindow popUserItem;
	public String mCurrentUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_group_detail);

		commonBottomPlus=(CommonPlusxView)findViewById(R.id.commonBottomPlus);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		titleTextView = (TextView) findViewById(R.id.titleTextView);

		lv = (XListView) findViewById(R.id.lv_user_group_detail);

		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);

		smsRelativeLayout = (RelativeLayout) findViewById(R.id.smsRelativeLayout);
		couponRelativeLayout = (RelativeLayout) findViewById(R.id.couponRelativeLayout);
		nonRelativeLayout = (RelativeLayout) findViewById(R.id.nonRelativeLayout);
	
		listTextView=(TextView)findViewById(R.id.listTextView);

		application = (ZGApplication) getApplication();
		application.addActivity(UserGroupDetailActivity.this);
	
		// The popups are built before the click handlers are attached, and both happen before any
		// data arrives; the list listeners themselves are attached later, in initListView.
		initViews();
		initClicks();

		Intent intent = getIntent();
		mUri = intent.getStringExtra("uri");
		gId = intent.getStringExtra("gId");
		flag = 0;
		// flag 0 makes the first request build the shop group URL from gId and use member auth.
		getDataAndRefreshListNew();
	
		MobclickAgent.onEvent(this, "view_group_detail_page");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen that sets "refresh" to true causes a full reload, and the flag is
		// passed on to this screen's own caller.
		if (data != null) {
			if (data.getBooleanExtra("refresh", false)) {
				flag = 0;
				getDataAndRefreshListNew();
				isNeedRefresh = true;
			}
			// 选定接收人返回
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 110:

					break;
				// 10027 is the request code used when a row opens UserDetailNewActivity; the
				// returned user's row is updated in place instead of reloading the group.
				case 10027: {
					if (data.hasExtra("userId")) {
						String id = data.getStringExtra("userId");
						String name = data.getStringExtra("userName");
						String pno = data.getStringExtra("userPno");

						// Local contacts map phone numbers to names; for example, if userPno is in
						// the map, its stored name replaces the returned userName, matching how
						// the loader chooses names.
						HashMap<String, String>cons= ((ZGApplication) getApplication()).getSession().getAccount().getContracts();
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> bean = list.get(i);
							if (bean.get("id").equals(id)) {
								if(cons!=null&&cons.containsKey(pno)){
									bean.put("name", cons.get(pno));
								}else{
									bean.put("name", name);
								}
							
								bean.put("phone", pno);
								break;
							}
						}
						// The row maps were changed in place, so notifying the existing adapter is
						// enough to redraw them.
						mAdapter.setListdata(list);
						mAdapter.notifyDataSetChanged();
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled, so auto-repeats from a held key do
		// not finish the screen twice; the result matches the iv_back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent it = new Intent();
			it.putExtra("refresh", isNeedRefresh);
			setResult(RESULT_OK, it);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// All four popups are created here, during onCreate, so the click handlers that later call
		// isShowing or dismiss on them find them already set.
		imageView1.setImageResource(R.drawable.sms_more_tip);
		popSendInit();
		popGroupInit();
		popItemInit();
		popRenameInit();
	}

	private void initClicks() {
		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("refresh", isNeedRefresh);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		imageView1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A second tap on the menu icon closes the menu; otherwise it opens at the top
				// right, offset by frame.top so it sits below the status bar.
				if (popGroup.isShowing()) {
					popGroup.dismiss();
				} else {
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
					popGroup.showAtLocation(layout_main, Gravity.RIGHT
							| Gravity.TOP, 0, frame.top);
				}
			}
		});
		smsRelativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The four send paths share the same guards: an empty group shows a toast, and an
				// account whose level string equals "3" is refused before any member list is
				// built.
				if (list == null || list.size() < 1) {
					showToast(getString(R.string.user_group_no));
					return;
				} else {
					AccountPreferences accountPreferences = AccountPreferences
							.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(
								UserGroupDetailActivity.this);
					}
					if (accountPreferences.getLevel().equals("3")) {
						showToast(getString(R.string.common_nolevel));
						return;
					}
				}
				popSend.dismiss();
				setSessionUserList(1);
			}
		});
		couponRelativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (list == null || list.size() < 1) {
					showToast(getString(R.string.user_group_no));
					return;
				} else {
					AccountPreferences accountPreferences = AccountPreferences
							.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(
								UserGroupDetailActivity.this);
					}
					if (accountPreferences.getLevel().equals("3")) {
						showToast(getString(R.string.common_nolevel));
						return;
					}
				}
				popSend.dismiss();
				setSessionUserList(2);
			}
		});
		
		// Bottom menu version of the same SMS and coupon actions, with the same empty-list and
		// level checks.
		commonBottomPlus.setOnItemClickListener(new CommonPlusxView.OnItemClickListener() {
			
			@Override
			public void onSmsVClick(View v) {
				if (list == null || list.size() < 1) {
						showToast(getString(R.string.user_group_no));
						return;
				} else {
					AccountPreferences accountPreferences = AccountPreferences
							.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(
								UserGroupDetailActivity.this);
					}
					if (accountPreferences.getLevel().equals("3")) {
						showToast(getString(R.string.common_nolevel));
						return;
					}
				}
				setSessionUserList(1);
			}		
			@Override
			public void onCouponVClick(View v) {
				if (list == null || list.size() < 1) {
					showToast(getString(R.string.user_group_no));
					return;
				} else {
					AccountPreferences accountPreferences = AccountPreferences
							.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(
								UserGroupDetailActivity.this);
					}
					if (accountPreferences.getLevel().equals("3")) {
						showToast(getString(R.string.common_nolevel));
						return;
					}
				}
				setSessionUserList(2);
			}
		});
		
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取出当前item的id
				if (popUserItem.isShowing()) {
					// Returning true consumes the long press, so the row's normal click does not
					// also open the member detail.
					popUserItem.dismiss();
				} else {
					// The member id comes from the row's tv_user_id view, which the adapter fills
					// from the map's "id" key.
					TextView mid = (TextView) view.findViewById(R.id.tv_user_id);
					String mId = mid.getText().toString();
					mCurrentUserId = mId;
					// The negative y offset lifts the popup to overlap the pressed row instead of
					// appearing below it.
					popUserItem.showAsDropDown(view, 0, -80);
				}
				return true;
			}
		});
	
	}

	private void popRenameInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.rename_group_pop, null);
		// Full-screen popup that is made focusable below, so its EditText can receive keyboard
		// input.
		popRename = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cancel button passes the field to UIUtils.callSoftInput before dismissing
				// the popup.
				UIUtils.callSoftInput(add_group);
				popRename.dismiss();
			}
		});
		add_group = (EditText) viewPop.findViewById(R.id.et_add_group);
		add_group.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;
				if (hasFocus) {
					UIUtils.callSoftInput(editText);
				}
			}
		});
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String name = add_group.getText().toString();
				// Empty input is rejected with a toast; otherwise the popup closes right away,
				// before the rename request returns.
				if (name == null || name == "" || name.equals("")) {
					showToast(getString(R.string.user_group_rename));
					return;
				}
				renameGroup(name);
				
				popRename.dismiss();
			}
		});
		popRename.setOutsideTouchable(true);
		popRename.setFocusable(true);
	}

	/**
	 * Runs only from the load handler while mAdapter is still null, so the title and list
	 * listeners are set once, after the first data arrives.
	 */
	private void initListView() {
		titleTextView.setText(mGroupName);

		lv.setXListViewListener(xlistener);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap closes the bottom menu if it is open, then opens the member detail with
				// request code 10027 so onActivityResult can patch that row.
				if(commonBottomPlus.getVisibile()){
					commonBottomPlus.close();
				}
				TextView idView = (TextView) view.findViewById(R.id.tv_user_id);
				String mId = idView.getText().toString();
				if (mId == null || mId.equals("")) {
					showToast(getString(R.string.common_no_data));
					return;
				}
				Intent it = new Intent(UserGroupDetailActivity.this,
						UserDetailNewActivity.class);
				it.putExtra("mId", mId);
				startActivityForResult(it, 10027);
			}
		});
		// Only a touch-driven scroll closes the bottom menu, with its animation; fling and idle
		// states leave it as it is.
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					if(commonBottomPlus.getVisibile()){
						commonBottomPlus.closeAnimation();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		initAdapter();
	}

	/**
	 * The key array and the view id array are matched by position, so a key's index must equal the
	 * index of the view it fills; the method is called again after each fresh reload because the
	 * list reference changes.
	 */
	private void initAdapter() {
		mAdapter = new UserGroupAdapter(
				this,
				list,
				R.layout.group_detail_item,
				new String[] { "icon", "name", "id", "uri", "phone" },
				new int[] { R.id.iv_user_icon, R.id.tv_user_name,
						R.id.tv_user_id, R.id.tv_user_uri, R.id.tv_user_phone });
		lv.setAdapter(mAdapter);
	}

	// 上拉 下拉刷新
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView listview) {
			// A pull-down is ignored while a load runs; otherwise it clears any load-more footer
			// and reloads from the first page.
			switch (listview.getId()) {
			case R.id.lv_user_group_detail: {
				if (isLoding) {
					return;
				}
				flag = 0;
				lv.stopLoadMore();
				getDataAndRefreshListNew();
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoadMore(XListView listview) {

			switch (listview.getId()) {
			case R.id.lv_user_group_detail:
				if (isLoding) {
					return;
				}
				// An empty next-page URI from the last response means no further pages, so the
				// footer switches to its no-more state instead of requesting again.
				if (strNextPageURI == null || strNextPageURI.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					lv.stopLoadMore();
					lv.setFooterState(STATE_NOMORE);
				} else {
					flag = 1;
					getDataAndRefreshListNew();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private String strNextPageURI = "";

	protected void getDataAndRefreshListNew() {
		
		// The full-screen spinner appears only before the adapter exists, on the first load; later
		// loads rely on the list's own pull header and footer.
		isLoding = true;
		if (mAdapter == null) {
			processRelativeLayout.setVisibility(View.VISIBLE);
		}

		String uri = "";
		RequstClient mRequstClient = new RequstClient();
		// Paging uses the URI the server returned with normal auth, while a fresh load builds the
		// URL from the base URL, the shop sid and gId with member auth.
		if (flag == 1) {
			if (strNextPageURI == "") {
				showToast(getString(R.string.common_load_done));
				processRelativeLayout.setVisibility(View.GONE);
				isLoding = false;
				return;
			} else {
				uri = strNextPageURI;
			}
			mRequstClient.setNormalAuth(this);
		} else if (flag == 0) {
			AccountPreferences accountPreferences = AccountPreferences
					.getInstance();
			if (accountPreferences == null) {
				accountPreferences = new AccountPreferences(
						UserGroupDetailActivity.this);
			}
			
			uri = mRequstClient.getUrlNew(0) + "/oapi/shop/"
					+ accountPreferences.getSid() + "/group/" + gId;
			mRequstClient.setMemberAuth(100, this);
		}

		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String head) {
				// The head string returned with the response is kept as the next page's URI, and
				// onLoadMore checks it for emptiness.
				strNextPageURI = head;

				// Contacts map phone numbers to local names; when a member's phone_no is found
				// there, that name replaces the one from the server.
				HashMap<String, String> contracts =  ((ZGApplication) getApplication()).getSession().getAccount().getContracts();
				
				try {
					HashMap<String, String> map=contracts;
					List<Map<String, Object>> listBean = new ArrayList<Map<String, Object>>();
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMembers = (JSONObject) jsonData.get("data");
					JSONObject jsonGroup = (JSONObject) jsonMembers.get("group");
					
					JSONObject uris = (JSONObject)jsonGroup.get("uris");
					idAndNoUri= uris.getString("all_of_id_and_pno");//取出IdAndNoUri
					
					mGroupId = jsonGroup.get("id").toString();///group/id
					mGroupName = jsonGroup.get("name").toString();///group/name
					totalCount = jsonGroup.getInt("count");///group/count
					
					JSONArray jsonMemberList = jsonGroup.getJSONArray("members");///group/members
					for (int i = 0; i < jsonMemberList.length(); i++) {
						JSONObject json = (JSONObject) jsonMemberList.get(i);
						Map<String, Object> m = new HashMap<String, Object>();
						// "source" must parse as an int; a non-numeric value throws here and lands
						// in the catch block below.
						int userId = Integer.parseInt(json.get("source").toString());//id
						String avatar = json.get("avatar").toString();
						
						m.put("userId", userId);
						m.put("avatar", avatar);
						if(map!=null&&map.containsKey(json.get("phone_no").toString())){
							m.put("name", map.get(json.get("phone_no").toString()));
						}else{
							m.put("name", json.get("name").toString());
						}
						
						m.put("id", json.get("id").toString());
						m.put("uri", json.get("uri").toString());
						m.put("phone", json.get("phone_no").toString());
						listBean.add(m);
					}
					// With no adapter yet, the first page becomes the list and the list view is
					// set up; with flag 1 the page is appended; otherwise the list is replaced and
					// a new adapter is bound.
					if (mAdapter == null) {
						if (flag == 0) {
							list = listBean;
						}
						initListView();
					}
					else if (flag == 1) {
						for (int i = 0; i < listBean.size(); i++) {
							list.add(listBean.get(i));
						}
						mAdapter.notifyDataSetChanged();
					}
					else{
						list.clear();
						list = listBean;
						initAdapter();
					}
					// totalCount is the group's total from the server, not the rows loaded so far;
					// zero hides the list and the bottom menu and shows the empty view.
					if (totalCount == 0) {
						lv.setVisibility(View.INVISIBLE);
						nonRelativeLayout.setVisibility(View.VISIBLE);
						commonBottomPlus.setVisibility(View.GONE);
					} else {
						lv.setVisibility(View.VISIBLE);
						nonRelativeLayout.setVisibility(View.GONE);
						commonBottomPlus.setVisibility(View.VISIBLE);
					}
					initNum();
					
					processRelativeLayout.setVisibility(View.GONE);
					isLoding = false;
					lv.stopRefresh();
					lv.stopLoadMore();
					lv.setPullLoadEnable(true);
					// With count 7 the footer is hidden and pull-to-load is turned off; with count
					// 25 loading stays enabled until a response arrives with an empty head.
					if (totalCount < 10) {
						lv.setFooterState(STATE_INVISIBLE);
						lv.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					showToast(getString(R.string.common_parser_error,
							e.getMessage()));
					processRelativeLayout.setVisibility(View.GONE);
					isLoding = false;
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				processRelativeLayout.setVisibility(View.GONE);
				isLoding = false;
				lv.stopRefresh();
				lv.stopLoadMore();
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
	}
	private void initNum() {
		// Fills the count label from totalCount, the server's total, converted to a string for the
		// format argument.
		listTextView.setText(getResources().getString(R.string.user_group_detail_list_num, totalCount+""));
	}

	/**
	 * Sends a PATCH with the new name to this group's URI; the title and mGroupName change only
	 * after the server accepts it.
	 */
	protected void renameGroup(final String name) {
		StringEntity entity = null;
		
		try {
			entity = ZmHttpRequest.setGroupRequest(name);
		} catch (Exception e) {
			showToast(getString(R.string.common_http_error, e.getMessage()));
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mUri = "";
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(
					UserGroupDetailActivity.this);
		}
		mUri = accountPreferences.getGroups();
		// Drops the last character of the stored groups URI and appends the group id; for example,
		// "base/groups/" with mGroupId "42" becomes "base/groups/42".
		mUri = mUri.substring(0, mUri.length() - 1) + "/" + mGroupId;///group
		LoadDatahandler handler = new LoadDatahandler() {
			public void onSuccess(int statusCode, String data,
					String message) {
				showToast(getString(R.string.group_rename_suc));
				isNeedRefresh = true;
				mGroupName = name;
				titleTextView.setText(name);
				closeKeyboard();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showToast(getString(R.string.group_rename_fai, message));
				closeKeyboard();
			}
		};
		mRequstClient.patchjson(this, mUri, entity,
				new LoadCacheResponsehandler(handler));
	}

	/**
	 * Sends a PATCH built from the member id to the group's members path; on success the whole
	 * group is reloaded from the first page so the count and rows match the server.
	 */
	private void deleteMemberFromGroup(String mId) {
		StringEntity entity = null;

		try {
			entity = ZmHttpRequest.setGroupSubMemberRequest(mId);
		} catch (Exception e) {
			showToast(getString(R.string.common_http_error, e.getMessage()));
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mUri = "";
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(
					UserGroupDetailActivity.this);
		}
		mUri = accountPreferences.getGroups();///group
		// Built the same way as the rename URI, with "/members" added; for example, "base/groups/"
		// and "42" give "base/groups/42/members".
		mUri = mUri.substring(0, mUri.length() - 1) + "/" + mGroupId + "/members";
		LoadDatahandler handler = new LoadDatahandler() {
			public void onSuccess(int statusCode, String data,
					String message) {
				showToast(getString(R.string.group_del_member_suc));
				isNeedRefresh = true;
				strNextPageURI = UserGroupDetailActivity.this.mUri;
				// flag 0 makes the reload replace the list and rebuild the adapter instead of
				// appending.
				flag = 0;
				getDataAndRefreshListNew();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showToast(getString(R.string.group_del_member_fai,
						message));
			}
		};
		mRequstClient.patchjson(this, mUri, entity,
				new LoadCacheResponsehandler(handler));
	}

	private void popSendInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_send, null);
		// A PopupWindow needs a background drawable for outside touches to dismiss it, so an empty
		// BitmapDrawable is set.
		popSend = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popSend.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popSend.setOutsideTouchable(true);
		popSend.setFocusable(true);

		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		// tv_1 sends SMS (mode 1) and tv_2 sends coupons (mode 2); these two handlers check only
		// the account level, not whether the list is empty.
		tv_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							UserGroupDetailActivity.this);
				}
				if (accountPreferences.getLevel().equals("3")) {
					showToast(getString(R.string.common_nolevel));
					return;
				}
				popSend.dismiss();
				setSessionUserList(1);
			}
		});
		tv_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							UserGroupDetailActivity.this);
				}
				if (accountPreferences.getLevel().equals("3")) {
					showToast(getString(R.string.common_nolevel));
					return;
				}
				popSend.dismiss();
				setSessionUserList(2);
			}
		});

	}

	private void popGroupInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_group, null);
		// Group menu: tv_1 adds members, tv_2 toggles the rename popup, and tv_3 confirms and
		// deletes the whole group.
		popGroup = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popGroup.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popGroup.setOutsideTouchable(true);
		popGroup.setFocusable(true);

		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);
		tv_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popGroup.dismiss();
				Intent it = new Intent(UserGroupDetailActivity.this,
						UserOperateActivityNew.class);
				it.putExtra("style", "group");
				it.putExtra("groupId", mGroupId);
				// The current members are passed as "except"; request code 110 returns nothing
				// handled here except the shared "refresh" extra.
				it.putExtra("except", (Serializable) list);
				startActivityForResult(it, 110);
			}
		});
		tv_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popGroup.dismiss();
				if (popRename.isShowing()) {
					popRename.dismiss();
					closeKeyboard();
				} else {
					Rect frame = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
					popRename.showAtLocation(layout_main, Gravity.RIGHT
							| Gravity.TOP, 0, frame.top);
					// The field is filled with the current name and the cursor placed at its end,
					// so the user can edit instead of retyping.
					add_group.setText(mGroupName);
					add_group.setSelection(mGroupName.length());
					UIUtils.callSoftInput(add_group);
				}
			}
		});
		tv_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popGroup.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserGroupDetailActivity.this);
				builder.setMessage(getString(R.string.group_del))
						.setTitle(getString(R.string.common_tip))
						.setPositiveButton(getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Deletion runs only after the user confirms; cancel just
										// closes the dialog.
										deleteGroup(mGroupId);
									}
								})
						.setNegativeButton(getString(R.string.common_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	private void popItemInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_user_item, null);
		// Same empty-background setup as the other popups, so touching outside closes the member
		// menu.
		popUserItem = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popUserItem.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popUserItem.setOutsideTouchable(true);
		popUserItem.setFocusable(true);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popUserItem.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserGroupDetailActivity.this);
				builder.setMessage(getString(R.string.group_del_member))
						.setTitle(getString(R.string.common_tip))
						.setPositiveButton(getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Uses the id saved at long-press time; if another row was
										// long-pressed in between, that later id is the one
										// removed.
										deleteMemberFromGroup(mCurrentUserId);
									}
								})
						.setNegativeButton(getString(R.string.common_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	/**
	 * Sends a DELETE to the group URI, built with the same last-character trim as rename; on
	 * success the screen finishes with "refresh" true so the caller reloads its groups.
	 */
	protected void deleteGroup(final String groupId) {
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(
					UserGroupDetailActivity.this);
		}
		String uri = accountPreferences.getGroups();///group
		uri = uri.substring(0, uri.length() - 1);
		uri = uri + "/" + groupId;
		LoadDatahandler handler = new LoadDatahandler() {
			public void onSuccess(int statusCode, String data,
					String message) {
				showToast(getString(R.string.group_del_success));
				Intent it = new Intent();
				it.putExtra("refresh", true);
				setResult(RESULT_OK, it);
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showToast(getString(R.string.group_del_fail));
			}
		};
		mRequstClient.delete(uri, new LoadCacheResponsehandler(handler));
	}

	protected void closeKeyboard() {
		InputMethodManager inputmanger;
		// peekDecorView does not create the decor view, so nothing is hidden when the window has
		// none yet.
		View view = getWindow().peekDecorView();
		if (view != null) {
			inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Puts the members in the Session under "sms_list_user", then opens SMSActivity for mode 1 or
	 * CouponActivity for mode 2; any other mode only stores the list. Above 100 members the full
	 * id and phone list is fetched from idAndNoUri, since the loaded pages may hold only part of
	 * the group; for example, a count of 150 goes to the network and 80 uses the local list.
	 */
	protected void setSessionUserList(final int flag) {
		if(totalCount>100){
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(this);
			String uri=idAndNoUri;
			LoadDatahandler handler = new LoadDatahandler() {
				public void onSuccess(int statusCode, String data,
						String message) {
					try {
						JSONObject jsonData = new JSONObject(data);
						JSONObject jsonMembers = (JSONObject) jsonData.get("data");
						JSONArray jsonM = (JSONArray)jsonMembers.get("members");
						Session mSession = ((ZGApplication)getApplication()).getSession();
						// The Session's existing list is cleared and refilled in place when
						// present, so anything already holding that same object sees the new
						// members.
						ArrayList<UserBean> list = (ArrayList<UserBean>)mSession.get("sms_list_user");
						if(list == null){
							list = new ArrayList<UserBean>();
						}else{
							list.clear();
						}
						for(int i=0;i<jsonM.length();i++){
							UserBean user = new UserBean();
							JSONObject json = (JSONObject) jsonM.get(i);
							user.setPhone_no(json.get("phone_no").toString());
							user.setId(json.get("id").toString());
							list.add(user);
						}
						// Putting the list back also covers the case where none existed and a new
						// one was created.
						mSession.put("sms_list_user", list);
						if (flag == 1) {
							Intent it = new Intent(UserGroupDetailActivity.this,
									SMSActivity.class);
							it.putExtra("style", "group");
							startActivity(it);
						} else if (flag == 2) {
							Intent it = new Intent(UserGroupDetailActivity.this,
									CouponActivity.class);
							it.putExtra("style", "group");
							startActivity(it);
						}
					} catch (Exception e) {
						showToast(getString(R.string.common_parser_error,
								e.getMessage()));
					}
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					showToast(getString(R.string.group_search_fail,
							message));
				}
			};
			mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
		}else{
			// Phones and ids are gathered in matching positions, so index i in both lists belongs
			// to the same member when the UserBeans are built.
			ArrayList<CharSequence> phone = new ArrayList<CharSequence>(
					list.size());
			ArrayList<CharSequence> mid = new ArrayList<CharSequence>(list.size());
			for (int i = 0; i < list.size(); i++) {
				phone.add(i, list.get(i).get("phone").toString());
				String s = list.get(i).get("phone").toString();
				mid.add(i, list.get(i).get("id").toString());
			}
			// 在application中保存一份List，引入Session
			Session mSession = ((ZGApplication)getApplication()).getSession();
			// This local list shadows the member list field; from here on the name refers to the
			// Session's UserBean list.
			ArrayList<UserBean> list = (ArrayList<UserBean>)mSession.get("sms_list_user");
			if(list == null){
				list = new ArrayList<UserBean>();
			}else{
				list.clear();
			}
			for(int i=0;i<mid.size();i++){
				UserBean user = new UserBean();
				user.setPhone_no(phone.get(i).toString());
				user.setId(mid.get(i).toString());
				list.add(user);
			}
			mSession.put("sms_list_user", list);
			if (flag == 1) {
				Intent it = new Intent(UserGroupDetailActivity.this,
						SMSActivity.class);
				it.putExtra("style", "group");
				startActivity(it);
			} else if (flag == 2) {
				Intent it = new Intent(UserGroupDetailActivity.this,
						CouponActivity.class);
				it.putExtra("style", "group");
				startActivity(it);
			}
		}
		
	}
	@Override
	public void showToast(String text) {
		Toast.makeText(UserGroupDetailActivity.this, text, Toast.LENGTH_SHORT)
				.show();
	}
	/**
	 * Footer states passed to the list's setFooterState: no more pages, and a hidden footer for
	 * small groups.
	 */
	private final int STATE_NOMORE = 0x03;
	private final int STATE_INVISIBLE = 0x04;
	/**
	 * Group total from the last successful load; it drives the empty view, the count label, paging
	 * and the 100-member threshold in setSessionUserList.
	 */
	private int  totalCount = 0;
}

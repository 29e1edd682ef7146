/*
 * Shows a pull-to-refresh list of events fetched page by page from a URI passed in the launching
 * intent, and lets the user filter the events or start a group SMS or coupon send. onCreate reads
 * the title, uri and type extras. initData then shows the progress overlay and runs GetDataTask,
 * whose onPostExecute calls getDataAndRefreshListNew on the main thread. That method picks the
 * first-page or next-page URI from updateFlag, parses the JSON reply into EventBean rows, and
 * either replaces or extends the adapter's list. The filter popup rewrites allUri, title and type
 * and reloads from the first page, while group sends go through setSessionUserList and gotoSend.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.EventAdapter;
import com.obmevia.zhanggui.ui.view.PopViewEventFilter;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends HomePageBaseActivity {

	/**
	 * Stays null until the first successful load; after that it is replaced on a first-page reload
	 * and kept on a next-page append.
	 */
	private EventAdapter mAdapter = null;
	/**
	 * The list that the adapter and the append path share; a next page is added into the list this
	 * reference holds.
	 */
	private SoftReference<ArrayList<EventBean>> mListItems = null;
	/**
	 * Built once in popAddInit and only toggled afterwards, so it must exist before either its
	 * toggle handler or the more-menu handler can run.
	 */
	private PopupWindow popAdd;
	/**
	 * Null until a page has loaded, and emptied on each page load; it fills only when
	 * setSessionUserList fetches the members.
	 */
	private ArrayList<UserBean> allMemberList;
	/**
	 * Anchor view that popAdd is shown against.
	 */
	private RelativeLayout contentRelativeLayout;
	/**
	 * group_send_uri from the most recent page reply, used by setSessionUserList to fetch members
	 * when none are cached.
	 */
	private String idAndNoUri="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** 设置加载页面 **/
		setContentView(R.layout.event_activity_view);
		super.onCreate(savedInstanceState);
		contentRelativeLayout=(RelativeLayout)findViewById(R.id.contentRelativeLayout);
		title = getIntent().getStringExtra("title");
		allUri = getIntent().getStringExtra("uri");
		// A missing type extra counts as 0, which selects the "all events" look and behaviour.
		type=getIntent().getIntExtra("type", 0);
		/**声明控件*/
		initViews();
		/** 加载数据 **/
		initData(false);
		initClicks();
		popAddInit();
	}

	private void initViews() {
		/** 设置title文字 */
		titleTextView.setText(title);
		/** 检测滑动到底部，开始加载数据 */
		mPullRefreshListView.setXListViewListener(xlistener);
		// In both branches the text button is hidden and disabled and the more icon is disabled;
		// getDataAndRefreshListNew enables them once a reply is parsed. Only the text and icon
		// differ by type.
		if (type==0) {
			btnTextView.setVisibility(View.GONE);
			btnTextView.setText("筛选");
			btnTextView.setTextColor(StringUtils.getGrayColor());
			btnTextView.setEnabled(false);
			imageView1.setVisibility(View.VISIBLE);
			imageView1.setImageResource(R.drawable.sms_more_tip);
			imageView1.setEnabled(false);
		} else {
			btnTextView.setVisibility(View.GONE);
			btnTextView.setText("营销");
			btnTextView.setTextColor(StringUtils.getGrayColor());
			btnTextView.setEnabled(false);
			imageView1.setVisibility(View.VISIBLE);
			imageView1.setEnabled(false);
		}
	}
	/**初始化控件点击事件*/
	private void initClicks() {

		// The button is hidden by initViews, so this handler only matters if it is made visible.
		// Type 0 opens the event operation page; any other type toggles the group-send popup.
		btnTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == 0) {
					Intent it = new Intent(EventActivity.this,EventOperateActivity.class);
					startActivity(it);
				} else {
					if (popAdd.isShowing()) {
						popAdd.dismiss();
					} else {
						Rect frame = new Rect();
						EventActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						// frame.top is the top of the window's visible area, so the popup is
						// placed just below it, at the top right.
						popAdd.showAtLocation(contentRelativeLayout,Gravity.TOP | Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		});
		
		// Both branches do the same thing: they rebuild the more popup on each tap and show it at
		// the top right, unless it is already showing.
		imageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					/** 更多点击 **/
					popMoreView();
					if (popMoreView != null && !popMoreView.isShowing()) {
						Rect frame = new Rect();
						EventActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						popMoreView.showAtLocation(iv_back,Gravity.TOP | Gravity.RIGHT, 0, frame.top);
					}
				} else {
					popMoreView();
					if (popMoreView != null&& !popMoreView.isShowing()) {
						Rect frame = new Rect();
						EventActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						popMoreView.showAtLocation(iv_back,Gravity.TOP | Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		});
		//事件单击进入详情
		mPullRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The target URI and user name are read back from the row's own views
						// rather than from the adapter's data.
						TextView tv_event_uri = (TextView) view
								.findViewById(R.id.tv_event_uri);
						ImageView iv_user_icon=(ImageView)view.findViewById(R.id.iv_user_icon);
						TextView tv_user_name=(TextView) view.findViewById(R.id.tv_user_name);
						String mUri = tv_event_uri.getText().toString();
						String name=tv_user_name.getText().toString();
						// The four group-send or send labels open the event detail page; any other
						// name opens the bubble page.
						if(name.equals("发送优惠券")||name.equals("发送消息")||name.equals("群发优惠券")||name.equals("群发消息")){
							Intent it = new Intent(EventActivity.this,EventDetailActivity.class);
							it.putExtra("uri", mUri);
							Log.d(TAG, "iv_user_icon.getTag() ... ="+iv_user_icon.getTag());
							// The icon's tag is forwarded in string form, so every row icon is
							// expected to carry a tag.
							it.putExtra("tag", iv_user_icon.getTag().toString());
							startActivity(it);
						}else{
							Intent it = new Intent(EventActivity.this,BubbleActivity.class);
							it.putExtra("uri", mUri);
							it.putExtra("tag", iv_user_icon.getTag().toString());
							startActivity(it);
						}
						
					}
				});
	}

	/**
	 * 弹出事件筛选框
	 * */
	private void popMoreView() {
		// A new PopupWindow is built on every call, so handlers and texts always match the current
		// type.
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.main_more_pop_view, null);
		popMoreView = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popMoreView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 设置点击弹框外部，弹框消失
		popMoreView.setOutsideTouchable(true);
		// 设置点击弹框内部可以获取焦点
		popMoreView.setFocusable(true);
		// 1.进行找到对应的控件

		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);

		// Only the first two entries are used: tv_0 for filtering and tv_1 for the type-dependent
		// action.
		tv_0.setVisibility(View.VISIBLE);
		tv_1.setVisibility(View.VISIBLE);
		tv_2.setVisibility(View.GONE);
		tv_3.setVisibility(View.GONE);
		tv_0.setText(getString(R.string.homepage_event_action));
		if (type == 0) {
			tv_1.setText(getString(R.string.homepage_event_member));
		} else {
			tv_1.setText("营销");
		}
		// Shows the filter popup with the current filter preselected, then dismisses this menu.
		tv_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 刷选弹窗
				PopViewEventFilter popViewEventFilter = new PopViewEventFilter(
						EventActivity.this);
				// 显示筛选弹窗
				popViewEventFilter.show(titleTextView);
				// 设置默认筛选
				popViewEventFilter.setFilter(filter);
				// 设置事件
				popViewEventFilter
						.setOnItemClickListener(new PopViewEventFilter.OnItemClickListener() {
							// Each filter value from 0 to 4 sets a new URI and title. Value 0 sets
							// type 0; values 1 to 4 set type 1. Any other value leaves the URI,
							// title and type as they were but still triggers a reload.
							@Override
							public void onOkClick(int mfilter) {
								// 记录过滤类型
								filter = mfilter;

								AccountPreferences ap = AccountPreferences
										.getInstance();
								switch (mfilter) {
								/** 全部 */
								case 0:
									allUri = ap.getAll_events_uri();
									title = getResources()
											.getString(
													R.string.home_page_event_title);
									type=0;
									break;
								/** 进店会员 */
								case 1:
									allUri = ap.getIn_shop_events_uri();
									title = getResources()
											.getString(
													R.string.homepage_event_inshop);
									type=1;
									break;
								/** 回流会员 */
								case 2:
									allUri = ap
											.getReturned_member_events_uri();
									title = getResources()
											.getString(
													R.string.homepage_event_returned);
									type=1;
									break;
								/** 流失预警 */
								case 3:
									allUri = ap.getLoss_risk_events_uri();
									title = getResources().getString(
											R.string.homepage_event_loss);
									type=1;
									break;
								/** 卓越会员 */
								case 4:
									allUri = ap.getVip_events_uri();
									title = getResources().getString(
											R.string.homepage_event_vip);
									type=1;
									break;
								}
								// 加载显示数据
								updateFlag = 0;
								initViews();
								initData(false);
							} 

						});
				popMoreView.dismiss();
			}
		});

		// For type 0 this opens the event operation page. For other types it closes this menu and
		// toggles the group-send popup.
		tv_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (type == 0) {
					Intent it = new Intent(EventActivity.this,EventOperateActivity.class);
					startActivity(it);
					popMoreView.dismiss();
				} else {
					popMoreView.dismiss();
					if (popAdd.isShowing()) {
						popAdd.dismiss();
					} else {
						Rect frame = new Rect();
						EventActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						popAdd.showAtLocation(contentRelativeLayout,Gravity.TOP | Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		});
	}

	/**
	 * Handles both a first-page load and a next-page load, chosen by updateFlag. isLoading is set
	 * here and cleared on success, on parse error and on failure, which is what lets the list
	 * listener refuse overlapping requests.
	 */
	protected void getDataAndRefreshListNew() {

		isLoading = true;
		RequstClient mRequstClient = new RequstClient();

		String uri="";
		// A first page uses allUri with member authorisation (value 100). A next page uses the URI
		// saved from the previous reply's header, with normal authorisation.
		if(updateFlag==0){
			uri=allUri;
			mRequstClient.setMemberAuth(100, this);
		}else if(updateFlag==1){
			uri = strNextPageURI;
			mRequstClient.setNormalAuth(this);
		}

		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String header) {
				// 记录下一页地址
				strNextPageURI = header;
				ArrayList<EventBean> listBean = new ArrayList<EventBean>();
				// The account's contacts map phone numbers to names and is used below to override
				// each event's title.
				HashMap<String,String> contracts=((ZGApplication) getApplication()).getSession().getAccount().getContracts();
				try {
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonEvents = (JSONObject) jsonData.get("data");
					idAndNoUri = (String) jsonEvents.get("group_send_uri")
							.toString();
					// The members of the list now shown are fetched again on the next group send.
					allMemberList = new ArrayList<UserBean>();
					JSONArray jsonEventList = jsonEvents.getJSONArray("events");

					for (int i = 0; i < jsonEventList.length(); i++) {
						EventBean bean = new EventBean();
						JSONObject event = (JSONObject) jsonEventList.get(i);
						bean.setId(event.get("avatar").toString());
						bean.setSource(event.getInt("source"));
						bean.setAvatar(event.get("avatar").toString());
						bean.setTimestamp(event.get("timestamp").toString());
						bean.setDescription(event.get("desc").toString());
						bean.setEvents_uri(event.get("target_uri").toString());
						// When the contacts map has the event's mobile number, the saved contact
						// name wins. For example, a row whose mobile is in contacts shows the
						// contact name; otherwise it shows the event's title.
						if(contracts!=null&&contracts.containsKey(event.get("mobile").toString())){
							bean.setName(contracts.get(event.get("mobile").toString()));
						}else{
							bean.setName(event.get("title").toString());
						}
						bean.setPhone_number(event.get("mobile").toString());
						bean.setUser_type(event.get("target_segue").toString());
						bean.setIn_shop(event.get("in_shop").toString());
						bean.setNew_member(event.get("new_member").toString());
						// has_coupon is optional in the reply. Every other field read here is
						// required, and a missing one throws into the catch below, leaving the
						// current list untouched.
						if (event.has("has_coupon")) {
							bean.setHas_coupon(event.get("has_coupon")
									.toString());
						}
						listBean.add(bean);
					}

					// The "no data" toast is shown only for an empty first page; an empty next
					// page just adds nothing.
					if (listBean.isEmpty() && updateFlag == 0) {
						showToast(getString(R.string.common_no_data));
					}

					// The first reply creates the adapter. An append adds into the shared list and
					// notifies the adapter. Any other first-page reload installs a fresh adapter
					// over the new list.
					if (mAdapter == null) {
						mListItems = new SoftReference<ArrayList<EventBean>>(
								listBean);
						mAdapter = new EventAdapter(
								EventActivity.this,
								(SoftReference<ArrayList<EventBean>>) mListItems);
						mPullRefreshListView.setAdapter(mAdapter);
					} else if (updateFlag == 1) {
						for (int i = 0; i < listBean.size(); i++) {
							mListItems.get().add(listBean.get(i));
						}
						mAdapter.setListdata(mListItems.get());
						mAdapter.notifyDataSetInvalidated();
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
					} else {
						mListItems = new SoftReference<ArrayList<EventBean>>(
								listBean);
						mAdapter = new EventAdapter(
								EventActivity.this,
								(SoftReference<ArrayList<EventBean>>) mListItems);
						mPullRefreshListView.setAdapter(mAdapter);
					}

					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();

					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					mPullRefreshListView.setPullLoadEnable(true);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					// The size is the whole list after any append. For example, a first page of 7
					// rows disables pull-to-load-more, while 12 rows leave it enabled.
					if(mListItems!=null&&mListItems.get().size()!=0){
						if(mListItems.get().size()<10){
							mPullRefreshListView.setPullLoadEnable(false);
							btnTextView.setEnabled(true);
							imageView1.setEnabled(true);
							btnTextView.setTextColor(StringUtils.getWhitColor());
						}else{
							btnTextView.setEnabled(true);
							btnTextView.setTextColor(StringUtils.getWhitColor());
							imageView1.setEnabled(true);
						}
						
					}else{
						// With no rows, the list is hidden and the text button is greyed out. The
						// more icon stays enabled so the filter menu can still be reached.
						mPullRefreshListView.setVisibility(View.INVISIBLE);
						btnTextView.setEnabled(false);
						btnTextView.setTextColor(StringUtils.getGrayColor());
						imageView1.setEnabled(true);
					}
				} catch (Exception e) {
					// A parse error ends the refresh animations and hides the overlay, and the
					// message is shown to the user.
					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();
					Toast.makeText(EventActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				mPullRefreshListView.stopRefresh();
				mPullRefreshListView.stopLoadMore();
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(errorCode, errorMessage);
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(handler));
	}

	/**列表加载*/
	private void initData(boolean isTransparent) {
		if (isTransparent) {
			processRelativeLayout
					.setBackgroundColor(ColorUtils.getTransparent());
		} else {
			processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		}
		processRelativeLayout.setVisibility(View.VISIBLE);
		// 开始加载数据
		new GetDataTask().execute();
	}

	/** 初始化pop数据及事件 */
	private void popAddInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_add, null);
		popAdd = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popAdd.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popAdd.setOutsideTouchable(true);
		popAdd.setFocusable(true);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);
		Drawable drawable = getResources().getDrawable(R.drawable.group_2);
		// setCompoundDrawables draws with the bounds set here, so each icon is fixed at 130 by 130
		// pixels.
		drawable.setBounds(0, 0, 130, 130);
		tv_2.setCompoundDrawables(drawable, null, null, null);
		drawable = getResources().getDrawable(R.drawable.group_3);
		drawable.setBounds(0, 0, 130, 130);
		tv_3.setCompoundDrawables(drawable, null, null, null);

		// Accounts at level "3" are refused. Otherwise this option starts a group send of type 1,
		// which gotoSend maps to the SMS page.
		tv_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				// Falls back to building preferences from this activity when no shared instance
				// exists.
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							EventActivity.this);
				}
				if (accountPreferences.getLevel().equals("3")) {
					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					popAdd.dismiss();
					setSessionUserList(1);
				}
			}
		});//群发短信
		// Same level check as above; this option starts a group send of type 2, which gotoSend
		// maps to the coupon page.
		tv_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							EventActivity.this);
				}
				if (accountPreferences.getLevel().equals("3")) {
					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					popAdd.dismiss();
					setSessionUserList(2);
				}
			}
		});//群发优惠卷
	}

	/**设置群会员*/
	protected void setSessionUserList(final int userListType) {
		Log.d(TAG, "allMemberList ... ="+allMemberList);
		// A null list (no page loaded yet) shows a toast and sends no request; a non-empty one is
		// handed to the session and the send page opens at once; an empty one is fetched first.
		if (allMemberList == null) {
			ToastUtil.show(this, "没有数据");
		} else {
			if (allMemberList != null && allMemberList.size() > 0) {
				Log.d(TAG, "allMemberList .size.. ="+allMemberList.size());
				Session mSession = ((ZGApplication) getApplication())
						.getSession();
				mSession.put("sms_list_user", allMemberList);
				gotoSend(userListType);
			} else {
				// A transparent overlay covers the screen while the members are fetched, and is
				// set back to white afterwards.
				processRelativeLayout.setVisibility(View.VISIBLE);
				processRelativeLayout
						.setBackgroundColor(StringUtils.getTransparentColor());
				RequstClient mRequstClient = new RequstClient();
				mRequstClient.setNormalAuth(this);
				// The local copy fixes the URI at the time of the tap, so a page reload during the
				// request does not change which URI is fetched.
				String idAndNoUri = this.idAndNoUri;
				LoadDatahandler handler = new LoadDatahandler() {
					@Override
					public void onSuccess(int code, String data, String header) {
						try {
							JSONObject jsonData = new JSONObject(data);
							JSONObject jsonMembers = (JSONObject) jsonData
									.get("data");
							// 获取成员id和ContractUser
							JSONArray jsonM = (JSONArray) jsonMembers
									.get("members");
							Session mSession = ((ZGApplication) getApplication())
									.getSession();
							ArrayList<UserBean> list = (ArrayList<UserBean>) mSession
									.get("sms_list_user");
							// The session list is cleared and refilled, not appended to, so it
							// only holds the members from this reply.
							if (list == null) {
								list = new ArrayList<UserBean>();
							} else {
								list.clear();
							}
							if (allMemberList == null) {
								allMemberList = new ArrayList<UserBean>();
							}
							for (int i = 0; i < jsonM.length(); i++) {
								UserBean user = new UserBean();
								JSONObject json = (JSONObject) jsonM.get(i);
								user.setPhone_no(json.get("phone_no")
										.toString());
								user.setId(json.get("id").toString());
								list.add(user);
								// allMemberList fills too, so the next group send before a page
								// reload skips this request.
								allMemberList.add(user);
							}
							mSession.put("sms_list_user", list);
							// 跳转到群发页面
							gotoSend(userListType);
							
							processRelativeLayout
									.setVisibility(View.GONE);
							processRelativeLayout
									.setBackgroundColor(StringUtils
											.getWhitColor());
						} catch (Exception e) {
							processRelativeLayout
									.setVisibility(View.GONE);
							processRelativeLayout
									.setBackgroundColor(StringUtils
											.getWhitColor());
							Toast.makeText(EventActivity.this,
									"信息解析错误:" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						processRelativeLayout
								.setVisibility(View.GONE);
						processRelativeLayout
								.setBackgroundColor(StringUtils.getWhitColor());
						super.onFailure(errorCode, errorMessage);
						Toast.makeText(EventActivity.this,
								"查询会员失败:" + errorMessage, Toast.LENGTH_SHORT)
								.show();

					}
				};
				mRequstClient.get(idAndNoUri, new LoadCacheResponsehandler(
						handler));
			}
		}
	}

	/**
	 * Type 1 opens the SMS page and type 2 opens the coupon page, both in group style; any other
	 * value opens nothing.
	 */
	private void gotoSend(int userListType) {
		if (userListType == 1) {
			Intent it = new Intent(EventActivity.this,SMSActivity.class);
			it.putExtra("style", "group");
			startActivity(it);
		} else if (userListType == 2) {
			Intent it = new Intent(EventActivity.this,CouponActivity.class);
			it.putExtra("style", "group");
			startActivity(it);
		}
	}
	
	/**
	 * The background step does nothing, so onPostExecute simply starts the request from the main
	 * thread on a later callback.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// 刷新数据
			getDataAndRefreshListNew();
			super.onPostExecute(param);

		}
	}

	/** xlist刷新数据监听接口 */
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView view) {
			// Events from any list other than layout_list are ignored, and requests are refused
			// while isLoading is true.
			switch (view.getId()) {
			case R.id.layout_list:
				if (isLoading) {
					break;
				}
				/** 刷新标志置为0 */
				updateFlag = 0;
				new GetDataTask().execute();
				break;
			}
		}

		@Override
		public void onLoadMore(XListView view) {
			switch (view.getId()) {
			case R.id.layout_list:
				if (isLoading) {
					break;
				}
				// Without a next-page URI, the footer is switched to its no-more state instead of
				// sending a request.
				if (strNextPageURI == null || strNextPageURI.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					mPullRefreshListView.stopLoadMore();
					mPullRefreshListView.setFooterState(XListView.STATE_NOMORE);
				} else {
					/** 刷新标志置为1 */
					updateFlag = 1;
					new GetDataTask().execute();
				}
				break;
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the member list when the activity is destroyed.
		if (allMemberList != null) {
			allMemberList.clear();
			allMemberList = null;
		}
	}
	
}

/*
 * Shows a pull-to-refresh list of member events fetched from the server, lets the user filter it
 * by event type with checkboxes, and sends the selected members on to SMS, coupon or group
 * actions. onCreate wires the views, and initListView starts the first load through
 * getDataAndRefreshList(0). Each successful load parses the JSON into EventBean objects held in
 * mListItems and stores the next-page URI from the handler's cacheData. Any checkbox change
 * rebuilds the adapter from mListItems through the choice array, and paging is blocked while any
 * filter is on. Before SMSActivity or CouponActivity starts, the selected ids and phones go into
 * the Session under "sms_list_user", which onDestroy empties again.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.CheckBox;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.EventChooseAdapter;
import com.obmevia.zhanggui.ui.adapter.GroupChooseAdapter;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventOperateActivity extends GroupAddActivity {



	private ImageView iv_cancel;
	/**
	 * Whether the select-all toggle is in its "everything selected" state; it is reset to false
	 * whenever a new adapter is built.
	 */
	private Boolean isAllChoice = false;
	/**
	 * Stays null until the first successful load, so every click handler returns early before
	 * then; it is replaced on each filter change and on each first-page reload.
	 */
	private EventChooseAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private TextView iv_choose;
	// 获取分组列表
	private String mGUri = "";
	/**
	 * One map per group with keys id, name, count (with the 人 suffix already added) and uri.
	 */
	private ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();
	private GroupChooseAdapter adapterGroup;
	/**
	 * Overwritten from cacheData on every successful load; null or empty means there is no further
	 * page to request.
	 */
	private String strNextPageURI = "";
	private TextView iv_all_choice;

	/**
	 * Full, unfiltered list of loaded events; refreshListByChoice always filters from this list,
	 * not from the adapter's contents.
	 */
	private ArrayList<EventBean> mListItems = new ArrayList<EventBean>();
	/**
	 * Query parameter added to the events URL only for first-page (flag 0) requests.
	 */
	private String strSubject = "subject=member";
  /**
   * False while any filter checkbox is checked, so reaching the end of a filtered list does not
   * page in unfiltered data.
   */
  private Boolean isCanGetMore=true;	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.event_choose_for_op);

		initTopView();
		initListView();
		initBottomView();
		initChoicePop();
		MobclickAgent.onEvent(this, "view_event_filter_page");
	}
	
	
   public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
   @Override
   public void onDestroy(){
   	super.onDestroy();
       // Empties the shared recipient list and the current SMS preference, so later screens do not
       // pick up this screen's selection.
       Session mSession = ((ZGApplication) getApplication()).getSession();
       mSession.put("sms_list_user", new ArrayList<UserBean>());
       AccountPreferences mPre = AccountPreferences.getInstance();
       if (mPre == null){
           mPre = new AccountPreferences(this);
        }
       mPre.setCurrent_sms("");//设置为空
   }
	
	
	/**
	 * Header shows selected over total, e.g. 3 of 20 gives "已选：3/20人". With at least one selection
	 * the three action labels and icons turn fully white; otherwise they use #70ffffff, the same
	 * white with partial alpha.
	 */
	public void setTitle(int selectCount, int allCount) {

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("已选：" + selectCount + "/" + allCount + "人");
		TextView tv_title1 = (TextView) this.findViewById(R.id.tv_title1);
		tv_title1.setText("筛选结果");
		if (selectCount > 0) {
			TextView tv_send_sms = (TextView) this
					.findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) this
					.findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) this
					.findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(Color.parseColor("#ffffff"));
			tv_add_groups.setTextColor(Color.parseColor("#ffffff"));
			tv_add_yhj.setTextColor(Color.parseColor("#ffffff"));
			tv_send_sms
			.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(
							R.drawable.messages_white),
							null, null, null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.groups_white), null, null,
					null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.coupons_white), null, null,
					null);
		} else {
			TextView tv_send_sms = (TextView) this
					.findViewById(R.id.tv_send_sms);
			TextView tv_add_groups = (TextView) this
					.findViewById(R.id.tv_add_groups);
			TextView tv_add_yhj = (TextView) this
					.findViewById(R.id.tv_add_yhj);
			tv_send_sms.setTextColor(Color.parseColor("#70ffffff"));
			tv_add_groups.setTextColor(Color.parseColor("#70ffffff"));
			tv_add_yhj.setTextColor(Color.parseColor("#70ffffff"));
			tv_send_sms.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.messages), null, null, null);
			tv_add_groups.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.groups), null, null, null);
			tv_add_yhj.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.fyhj), null, null,
					null);
		}

	}

	private void initBottomView() {
		TextView tv_add_groups = (TextView) this.findViewById(R.id.tv_add_groups);
		tv_add_groups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks before the first load has built the adapter are ignored.
				if (mAdapter == null) return;

				if (mAdapter.getmId().size() == 0) {
					showToast(getString(R.string.search_check_one));

				} else {
					// Copies the SparseArray values in key order into a dense list; i is the
					// position within the array, not the key, so the list has no gaps.
					ArrayList<CharSequence> members = new ArrayList<CharSequence>();
					SparseArray<String> temp = mAdapter.getmId();
					for (int i = 0; i < temp.size(); i++) {
						int key = temp.keyAt(i);
						members.add(i, temp.get(key));
					}
					
					// The list is built on each click, so the group popup always gets the current
					// selection; the popup is only shown if it is not already visible.
					initGroupChoiceView(1,members);
					
					if (!popGroupChoice.isShowing()) {
						popGroupChoice.showAtLocation(
								(View) EventOperateActivity.this
										.findViewById(R.id.layout_main),
								Gravity.CENTER, 0, 0);

					}

				}

			}
		});

	
	

		TextView tv_send_sms = (TextView) this.findViewById(R.id.tv_send_sms);
		tv_send_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AccountPreferences mPre = AccountPreferences.getInstance();
				if (mPre == null){
					mPre = new AccountPreferences(EventOperateActivity.this);
				}
				// Accounts whose level is "3" get the common_nolevel message instead of the SMS
				// action; the same check guards the coupon button below.
				if(mPre.getLevel().equals("3")){
					showToast(getString(R.string.common_nolevel));
				}
				else{
				if (mAdapter == null) return;
				if (mAdapter.getmId().size() == 0) {
					showToast(getString(R.string.search_check_one));

				} else {
					
					Intent it = new Intent(EventOperateActivity.this,
							SMSActivity.class);
					it.putExtra("style", "event");
					// The selection travels through the Session rather than the Intent and is
					// written before startActivity, so the next screen finds it already in place.
					setSessionUserList(mAdapter.getArrayListmId(), mAdapter.getmTel());
					startActivity(it);
				}}
				
				
				
			}
		});

		TextView tv_add_yhj = (TextView) this.findViewById(R.id.tv_add_yhj);
		tv_add_yhj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AccountPreferences mPre = AccountPreferences.getInstance();
				if (mPre == null){
					mPre = new AccountPreferences(EventOperateActivity.this);
				}
				if(mPre.getLevel().equals("3")){
					showToast(getString(R.string.common_nolevel));
				}
				else{
				if (mAdapter == null) return;
				if (mAdapter.getmId().size() == 0) {
					showToast(getString(R.string.search_check_one));

				} else {
					
					Intent it = new Intent(EventOperateActivity.this,
							CouponActivity.class);
					it.putExtra("style", "event");
					// Same flow as the SMS button, but it opens CouponActivity with the same
					// "event" style.
					setSessionUserList(mAdapter.getArrayListmId(), mAdapter.getmTel());
					startActivity(it);
				}}
				
			}
		});
	}

	protected void setSessionUserList(ArrayList<CharSequence>arrayListmId, ArrayList<CharSequence> arrayListmTel) {
   
    	
    	// Pairs ids and phone numbers by index, e.g. ids [a, b] with phones [x, y] give two
    	// UserBeans (a, x) and (b, y). Both lists must be the same length and order; a shorter
    	// phone list throws IndexOutOfBoundsException. An existing session list is cleared and
    	// refilled instead of being replaced.
    	Session mSession = ((ZGApplication) getApplication()).getSession();
    	
    	ArrayList<UserBean> users =  (ArrayList<UserBean>) mSession.get("sms_list_user");
    	if(users == null){
    		users = new ArrayList<UserBean>();
    	}else
    	{
    		users.clear();
    	}
    	
    	for(int i=0;i<arrayListmId.size();i++){
    		UserBean userBean = new UserBean();
        	userBean.setPhone_no(arrayListmTel.get(i).toString());
        	userBean.setId(arrayListmId.get(i).toString());
        	users.add(userBean);
    	}
    	mSession.put("sms_list_user", users);
    	
    
	
}

	
	
	// 获取分组列表
	private void initGroupListview(ListView listView) {
		
		RequstClient mRequstClient=new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences mPre = AccountPreferences.getInstance();
		if (mPre==null) 
			 mPre=new AccountPreferences(this);
		
	
		// The preference is read only while mGUri is empty; after that the cached value is reused.
		if(mGUri.equals("")){
			mGUri = mPre.getGroups();
		}
	

		String url=mGUri;
		LoadDatahandler handler=new LoadDatahandler(){
			@Override
			public void onSuccess(int statusCode, String content,String cacheData){
			JSONObject result;
			JSONObject _data;
			JSONArray _friendlist;
			try {
				// Cleared before parsing so a reload replaces the groups instead of adding to
				// them; if parsing fails partway, the list keeps only the groups parsed so far.
				mListGroup.clear();
				result = new JSONObject(content);
				_data = (JSONObject) result.get("data");

				_friendlist = _data.getJSONArray("groups");
				for (int i = 0; i < _friendlist.length(); i++) {
					JSONObject jsonObject = (JSONObject) _friendlist.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jsonObject.get("id").toString());
					map.put("name", jsonObject.get("name").toString());
					map.put("count", jsonObject.get("count").toString()
							+ "人");
					map.put("uri", jsonObject.get("uri").toString());
					mListGroup.add(map);
				}

				String[] from = new String[] {
						"name", "count", "uri", "id" };
				int[] to = new int[] {
						R.id.tv_user_group_name,
						R.id.tv_user_group_no,
						R.id.tv_user_group_uri,
						R.id.tv_user_group_id };

			} catch (Exception e) {
				// Any missing key or bad cast ends parsing and shows the message as a toast.
				Toast.makeText(EventOperateActivity.this,"用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

		}
		@Override
		public void onFailure(String error, String message){

			super.onFailure(error, message);
			}
	
}
		;
		mRequstClient.get(url, new LoadCacheResponsehandler(handler));

	}

	private void initListView() {

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(" 正在刷新数据..."); // 刷新时
		startLabels.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down always reloads from the first page (flag 0).
						getDataAndRefreshList(0);

					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Pages only when no filter is active and a next URI exists. With no URI it shows
				// the "no more" toast; with a filter on and a URI present it does nothing.
				if(isCanGetMore&&strNextPageURI!=null&&!strNextPageURI.isEmpty()){
				getDataAndRefreshList(1);
				}
				else if(strNextPageURI==null||strNextPageURI.isEmpty()){
					showToast(getString(R.string.common_load_nomore));
				}
			}});
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);
	
		// mAdapter is still null on first creation; the real adapter is attached once the first
		// load succeeds.
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView uri = (TextView) view.findViewById(R.id.tv_event_uri);
				ImageView iv_user_icon = (ImageView) view
						.findViewById(R.id.iv_user_icon);
				TextView user_tel = (TextView) view
						.findViewById(R.id.tv_user_name);
				String mUri = uri.getText().toString();
				String name = user_tel.getText().toString();
				// The row's name text decides where a tap goes: the four send-related labels open
				// EventDetailActivity and any other text opens BubbleActivity. Both get the row's
				// hidden URI and the icon's tag.
				if (name.equals("发送优惠券") || name.equals("发送消息")
						|| name.equals("群发优惠券") || name.equals("群发消息")) {

					Intent it = new Intent(EventOperateActivity.this,
							EventDetailActivity.class);
					it.putExtra("uri", mUri);
					it.putExtra("tag", iv_user_icon.getTag().toString());
					startActivity(it);
				} else {
					Intent it = new Intent(EventOperateActivity.this,
							BubbleActivity.class);
					it.putExtra("uri", mUri);
					it.putExtra("tag", iv_user_icon.getTag().toString());
					startActivity(it);
				}

			}
		});
		// The initial load starts as soon as the list is wired.
		getDataAndRefreshList(0);

	}

	
	private void initTopView() {

		iv_choose = (TextView) this.findViewById(R.id.iv_choose);
		iv_choose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DrawerLayout drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
				LinearLayout scrollView = (LinearLayout) findViewById(R.id.scrollView1);
				// The filter panel lives in the drawer, so this button opens or closes it
				// depending on its current state.
				if (drawer_layout.isDrawerOpen(scrollView)) {
					drawer_layout.closeDrawer(scrollView);
				} else {
					drawer_layout.openDrawer(scrollView);
				}
			}

		});

		iv_cancel = (ImageView) this.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EventOperateActivity.this.finish();
			}
		});
		iv_all_choice = (TextView) this.findViewById(R.id.iv_all_choice);
		iv_all_choice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAdapter == null) return;
				// Toggles selection of every row and flips the label between 全选 and 全不选; the
				// adapter is set again and notified so every visible checkbox redraws.
				if (isAllChoice == false) {

					mAdapter.setAllSelect(true);
					mPullRefreshListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();

					isAllChoice = true;
					iv_all_choice.setText("全不选");

				} else {

					mAdapter.setAllSelect(false);
					mPullRefreshListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					isAllChoice = false;
					iv_all_choice.setText("全选");

				}

			}

		});

		final CheckBox checkBox1=(CheckBox) this.findViewById(R.id.checkBox1);
		final CheckBox checkBox2=(CheckBox) this.findViewById(R.id.checkBox2);
		final CheckBox checkBox3=(CheckBox) this.findViewById(R.id.checkBox3);
		final CheckBox checkBox4=(CheckBox) this.findViewById(R.id.checkBox4);
		// Each filter box sets one slot of choice; slot j matches event type id j+1, so checkBox1
		// (slot 6) keeps events with typeId "7".
		checkBox1.setOncheckListener(new CheckBox.OnCheckListener(){
			@Override
			public void onCheck(boolean check)
			{
			
				setChoiceValue(6,  check);
				refreshListByChoice();
				}
		}
		);
		
	 checkBox2.setOncheckListener(new CheckBox.OnCheckListener(){
			@Override
			public void onCheck(boolean check)
			{ 
				setChoiceValue(9,  check);
				refreshListByChoice();
				
				}
		}
		);
	 checkBox3.setOncheckListener(new CheckBox.OnCheckListener(){
			@Override
			public void onCheck(boolean check)
			{ 
				setChoiceValue(7,  check);
				refreshListByChoice();
				}
		}
		);
	 checkBox4.setOncheckListener(new CheckBox.OnCheckListener(){
			@Override
			public void onCheck(boolean check)
			{ 
				setChoiceValue(10,  check);
				refreshListByChoice();
				}
		}
		);
	}
	/**
	 * Eleven filter flags, one per event type id 1 to 11. The four top boxes fill slots 6, 9, 7
	 * and 10, and the seven drawer boxes fill the other seven, so each slot has exactly one box.
	 */
	private Boolean[]choice ={false,false,false,false,false,false,false,false,false,false,false};
	protected void setChoiceValue(int i, boolean check) {
		
		// There is no bounds check; i must be 0 to 10.
		choice[i] = check;
	  
		
	}
	protected void refreshListByChoice() {
		
		// With nothing checked, every loaded event is shown and paging is allowed again.
		Boolean isNoChoice = true;
		
		for(int j=0;j< choice.length;j++){
			if (choice[j]== true)
				isNoChoice=false;
		}
		ArrayList<EventBean> mCurrentListItems = new ArrayList<EventBean>();
		if(isNoChoice){
			for(int i=0;i< mListItems.size();i++){
				mCurrentListItems.add(mListItems.get(i));
			}
			isCanGetMore=true;
		}
		else{
			isCanGetMore=false;
			for(int i=0;i< mListItems.size();i++){
				EventBean mEventBean = mListItems.get(i);
				String id =mEventBean.getTypeId();
				// An event is kept when its typeId equals j+1 for any checked slot j; the break
				// stops an event from being added twice.
				for(int j=0;j< choice.length;j++){
					if (choice[j]== true&&id.equals(String.valueOf(j+1))){
						mCurrentListItems.add(mEventBean);
						break;
					}
				}
			}
		}
		// The adapter gets its own copy of the list, so changes inside it do not touch mListItems.
		// Because a new adapter is built, any earlier row selection is dropped, and select-all is
		// reset to match.
		ArrayList<EventBean>mCurrentListItems1 = new ArrayList<EventBean>(mCurrentListItems);
		mAdapter = new EventChooseAdapter(this,
				mCurrentListItems1);
		iv_all_choice.setText("全选");
		mAdapter.setAllSelect(false);
		isAllChoice = false;
		mPullRefreshListView.setAdapter(mAdapter);
		
	}
protected void closeKeyboard(){
	
	// peekDecorView returns null while the window has no decor view yet; in that case there is
	// nothing to hide the keyboard from.
	View view = getWindow().peekDecorView();
	if (view != null) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}}
	
	private void initChoicePop() {

		final CheckBox cb1 = (CheckBox) this.findViewById(R.id.CheckBox01);
		final CheckBox cb2 = (CheckBox) this.findViewById(R.id.CheckBox02);
		final CheckBox cb3 = (CheckBox) this.findViewById(R.id.CheckBox03);
		final CheckBox cb4 = (CheckBox) this.findViewById(R.id.CheckBox04);
		final CheckBox cb5 = (CheckBox) this.findViewById(R.id.checkBox5);
		final CheckBox cb6 = (CheckBox) this.findViewById(R.id.checkBox6);
		final CheckBox cb7 = (CheckBox) this.findViewById(R.id.checkBox7);

		// Drawer boxes map to slots 3, 0, 1, 2, 4, 5 and 8 in the order cb1 to cb7; for example
		// cb2 keeps events with typeId "1".
		cb1.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(3, check);
				refreshListByChoice();

			}
		});
		cb2.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(0, check);
				refreshListByChoice();

			}
		});
		cb3.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(1, check);
				refreshListByChoice();

			}
		});
		cb4.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(2, check);
				refreshListByChoice();

			}
		});
		cb5.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(4, check);
				refreshListByChoice();

			}
		});
		cb6.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(5, check);
				refreshListByChoice();

			}
		});
		cb7.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {

				setChoiceValue(8, check);
				refreshListByChoice();

			}
		});
	}

	@Override
	protected void addNewGroup(String name) {
		StringEntity entity;
		// If the request body cannot be built, nothing is sent and the error is shown.
		try {
			entity = ZmHttpRequest.setGroupRequest(name);
		} catch (Exception e) {
			showToast("登录请求错误:" + e.getMessage());
			return;
		}
		RequstClient mRequstClient=new RequstClient();
		
		mRequstClient.setNormalAuth(this);
		AccountPreferences mPre = AccountPreferences.getInstance();
		if(mPre == null){
			mPre = new AccountPreferences(this);

		}
		// Posts to the groups URI from preferences. Success only shows a toast; mListGroup is not
		// reloaded here.
		String mUri=mPre.getGroups();


		LoadDatahandler handler=new LoadDatahandler(){
			@Override
			public void onSuccess(int statusCode, String content,String cacheData){
				Toast.makeText(EventOperateActivity.this, "新建分组成功!",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(String error, String message){
				super.onFailure(error, message);
				Toast.makeText(EventOperateActivity.this, "新建分组失败:"+message,Toast.LENGTH_LONG).show();
				
			}
		};


		// The response handler is wrapped in LoadCacheResponsehandler, the same way every request
		// in this class is sent.
		mRequstClient.postjson(this,mUri, entity, new LoadCacheResponsehandler(handler));
		
		
	
	}
	

	protected void getDataAndRefreshList(final int flag) {

		//开始加载  
        showCustomProgrssDialog();  

		RequstClient mRequstClient = new RequstClient();

		String url = "";
		// flag 0 builds the first-page URL, e.g. an events URI plus "?subject=member&view=filter",
		// and uses member auth with 3000 as the first argument. flag 1 follows the stored
		// next-page URI with normal auth.
		if (flag == 0) {
			AccountPreferences pre = AccountPreferences.getInstance();
			if (pre == null) {
				pre = new AccountPreferences(this);
			}
			url = pre.getEvents();
			url = url + "?"+strSubject+"&view=filter";
			
			mRequstClient.setMemberAuth(3000, this);
		} else if (flag == 1) {   
			url = strNextPageURI;
			mRequstClient.setNormalAuth(this);
		}

		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String content,String cacheData) {

				JSONObject result;
				JSONObject _data;
				JSONArray _friendlist;
				// Stored before parsing, so the next-page URI is updated even if the body then
				// fails to parse.
				strNextPageURI = cacheData;

				ArrayList<EventBean> listBean = new ArrayList<EventBean>();

				ZGApplication app = (ZGApplication) EventOperateActivity.this
						.getApplication();
				// Maps a phone number to a locally saved name; when a member's number is in it,
				// that name takes the place of the server's name.
				HashMap<String, String> contract = app.getSession().getAccount().getContracts();

				try {

					result = new JSONObject(content);
					_data = (JSONObject) result.get("data");

					// Writes to join_in_groups, a field inherited from the parent class.
					join_in_groups = _data.getString("join_in_groups_uri");
					_friendlist = _data.getJSONArray("events");
					for (int i = 0; i < _friendlist.length(); i++) {
						EventBean bean = new EventBean();
						JSONObject jsonObject = (JSONObject) _friendlist.get(i);

						bean.setId(jsonObject.get("id").toString());
						bean.setTimestamp(jsonObject.get("time").toString());
						bean.setDescription(jsonObject.get("description")
								.toString());

						// "member" is optional; events without it keep empty member fields but are
						// still listed.
						if (jsonObject.has("member")) {
							JSONObject member = (JSONObject) jsonObject
									.get("member");
							bean.setEvents_uri(member.get("events_uri")
									.toString());
							bean.setmId(member.get("id").toString());

							if (contract != null
									&& contract.containsKey(member.get(
											"phone_no").toString())) {
								bean.setName(contract.get(member.get(
										"phone_no").toString()));
							} else {
								bean.setName(member.get("name").toString());
							}
							bean.setUser_mac(member.get("user_mac")
									.toString());
							bean.setUser_type(member.get("source")
									.toString());
							bean.setAvatar(member.get("avatar")
									.toString());
							bean.setPhone_number(member.get("phone_no")
									.toString());

						}

						// catalog, class, subtype and type are required. A missing one throws, and
						// the catch block discards the whole page, so nothing from it is shown.
						bean.setCatalog(((JSONObject) jsonObject.get("catalog"))
								.get("name").toString());
						bean.setEventClass(((JSONObject) jsonObject.get("class"))
								.get("name").toString());
						bean.setEventClassId(((JSONObject) jsonObject
								.get("class")).get("id").toString());

						bean.setSubtype(((JSONObject) jsonObject.get("subtype"))
								.get("name").toString());
						bean.setSubtypeId(((JSONObject) jsonObject
								.get("subtype")).get("id").toString());

						bean.setType(((JSONObject) jsonObject.get("type"))
								.get("name").toString());
						bean.setTypeId(((JSONObject) jsonObject.get("type"))
								.get("id").toString());
						listBean.add(bean);

					}
					// An empty page shows the no-data toast but still goes through the adapter
					// update below, so a refresh can clear the list.
					if(listBean.isEmpty()){
		    			showToast(getString(R.string.common_no_data));
		    		}
					// There are three cases. The first load ever creates the adapter. flag 1
					// appends to mListItems and pushes the list into the current adapter. Any
					// other reload replaces both, resets select-all and scrolls to the top.
					if(mAdapter == null){
						mListItems = new ArrayList<EventBean>(listBean);
						mAdapter = new EventChooseAdapter(EventOperateActivity.this, mListItems);
						mPullRefreshListView.setAdapter(mAdapter);}
					else if (flag ==1){
						for(int i=0;i<listBean.size();i++){
							mListItems.add(listBean.get(i));
						}
						mAdapter.setListdata(mListItems);
						mAdapter.notifyDataSetChanged();
					}
					else {
						iv_all_choice.setText("全选");
						mAdapter.setAllSelect(false);
						isAllChoice = false;

						mListItems = new ArrayList<EventBean>(listBean);
						mAdapter = new EventChooseAdapter(EventOperateActivity.this, mListItems);
						mPullRefreshListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.getRefreshableView().setSelection(0);
					}
						// Ends the pull-to-refresh animation only after the adapter has been
						// updated.
						mPullRefreshListView.onRefreshComplete();
						hideCustomProgressDialog();
					

				} catch (Exception e) {
					hideCustomProgressDialog();
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(EventOperateActivity.this,
							"用户信息解析错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(String error, String message) {

				// On failure the list is left as it was; the spinners are closed and the error is
				// logged.
				super.onFailure(error, message);
				Log.d("ActivityBase", "error .... =" + error);
				Log.d("ActivityBase", "message .... =" + message);
				hideCustomProgressDialog();
				mPullRefreshListView.onRefreshComplete();
	
			}
		};

		mRequstClient.get(url, new LoadCacheResponsehandler(handler));

	}
	

	@Override
	public void onDestory() {

		// Runs the parent's onDestory and then drops the loaded events; System.gc is only a
		// request to the runtime.
		super.onDestory();
		mListItems = null;
		System.gc();

	}
	
	
	private LProgrssDialog m_customProgrssDialog;
	/**
	 * The dialog is created lazily and made non-cancelable, so the user cannot dismiss it while a
	 * request is in flight.
	 */
	final void showCustomProgrssDialog() {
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
			// Dismissing it also drops the reference, so the next show builds a new dialog and a
			// second hide does nothing.
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	

	/**
	 * Both overrides only return or call the superclass, so running this task does no work.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
}

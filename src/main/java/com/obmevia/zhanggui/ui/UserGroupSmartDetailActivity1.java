/*
 * Member screen for a smart group. It takes its title, uri, number, tag and measureWord from the
 * launching intent, shows the progress view and starts the first load. The bottom bar opens the
 * SMS or coupon screen with the group's details and member count, unless the account level is "3".
 * Tapping a row opens that member's detail screen. When that screen returns a result, the matching
 * row's name and phone are updated from the returned data or from the account contacts map.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.view.CommonPlusxView;

import java.util.HashMap;

public class UserGroupSmartDetailActivity1 extends UserGroupDetailBaseActivity{

	private int number = 0;
	private String tag = "";
	private String measureWord = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the base class looks up its views in its own onCreate.
		setContentView(R.layout.user_group_smart_detail);
		
		title = getIntent().getStringExtra("title");
		uri = getIntent().getStringExtra("uri");
		number = getIntent().getIntExtra("number", 0);
		tag = getIntent().getStringExtra("tag");
		measureWord = getIntent().getStringExtra("measureWord");
		
		super.onCreate(savedInstanceState);
		// Stays visible until the first response handler hides it.
		processRelativeLayout.setVisibility(View.VISIBLE);	
		
		// These private methods are separate from the base class's private methods of the same
		// names, which already ran inside super.onCreate. Both sets of listeners are therefore in
		// place.
		initViews();
		// updateFlag is still 0 here, so the first request goes to the uri from the intent.
		initDatas();
		initClicks();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		imageView1.setVisibility(View.GONE);
		titleTextView.setText(title);
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initClicks(){
		commonBottomPlus.setOnItemClickListener(new CommonPlusxView.OnItemClickListener() {

			@Override
			public void onSmsVClick(View v) {
				// If no shared instance exists, a new one is built from this activity.
				AccountPreferences sharedPreferences = AccountPreferences.getInstance();
				if(sharedPreferences == null){
					sharedPreferences = new AccountPreferences(UserGroupSmartDetailActivity1.this);
				}
				// Only level "3" is blocked; any other level opens the screen.
				if(sharedPreferences.getLevel().equals("3")){//不能使用
					showToast("您正在使用的账号没有使用该功能的权限！");
				}else{
				Intent it = new Intent(UserGroupSmartDetailActivity1.this,SMSActivity.class);
				it.putExtra("style", "smart");
				it.putExtra("title", title);
				// sendCount is total_count from the latest response, or 0 if none has arrived yet.
				it.putExtra("sendCount", sendCount);
				it.putExtra("number", number);
				it.putExtra("tag", tag);
				it.putExtra("measureWord", measureWord);
				startActivity(it);
				}
			}

			@Override
			public void onCouponVClick(View v) {
				AccountPreferences sharedPreferences = AccountPreferences.getInstance();
				if(sharedPreferences == null){
					sharedPreferences = new AccountPreferences(UserGroupSmartDetailActivity1.this);
				}
				if(sharedPreferences.getLevel().equals("3")){//不能使用
					showToast("您正在使用的账号没有使用该功能的权限！");
				}else{
				Intent couponIt = new Intent(UserGroupSmartDetailActivity1.this,CouponActivity.class);
				couponIt.putExtra("style", "smart");
				couponIt.putExtra("title", title);
				couponIt.putExtra("sendCount", sendCount);
				couponIt.putExtra("number", number);
				couponIt.putExtra("tag", tag);
				couponIt.putExtra("measureWord", measureWord);
				startActivity(couponIt);
				}
			}

		});
		
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				if(commonBottomPlus.getVisibile()){
					commonBottomPlus.close();
				}
				// The member id is read from the tapped row's own text view, and an empty value
				// only shows a toast.
				TextView tv_user_mid = (TextView) itemView.findViewById(R.id.tv_user_mid);
				String mId = tv_user_mid.getText().toString();
				if(mId != null && !mId.isEmpty()){
					Intent it = new Intent(UserGroupSmartDetailActivity1.this, UserDetailNewActivity.class);
					it.putExtra("mId", mId);
					startActivityForResult(it, 10028);
					//跳转会员详情
				}else{
					showToast(getString(R.string.common_no_data));
				}
			}
		});

		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bar closes with an animation as soon as the user starts dragging the list.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					if (commonBottomPlus.getVisibile()) {
						commonBottomPlus.closeAnimation();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results that carry an intent are handled; cancelled returns change
		// nothing.
		if(data != null && resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 10028:
				if(data.hasExtra("userId")){
					String id = data.getStringExtra("userId");
					String name = (data.getStringExtra("userName"));
					String pno = (data.getStringExtra("userPno"));
					// Contacts map keyed by phone number, used to prefer the locally saved contact
					// name.
					HashMap<String, String> map = ((ZGApplication) this.getApplicationContext()).getSession().getAccount().getContracts();
					for(int i = 0; i < userList.size(); i++){
						UserBean userBean = userList.get(i);
						if(userBean.getId().equals(id)){
							// Example: if the returned pno is a key in the map, the row takes the
							// contact's name and is marked in contacts; otherwise it takes the
							// returned userName and is marked not in contacts.
							if(map != null && map.containsKey(pno)){
								userBean.setName(map.get(pno));
								userBean.setInContracts(true);
							}else{
								userBean.setName(name);
								userBean.setInContracts(false);
							}
							userBean.setPhone_no(pno);
							break;
						}
					}
					// The adapter is refreshed even when no row matched the returned id.
					userAdapter.setListdata(userList);
					userAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
}

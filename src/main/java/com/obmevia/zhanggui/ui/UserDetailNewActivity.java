/*
 * Shows one member's profile: a header with avatar and visit statistics above a two-page pager
 * with editable personal fields on the first page and the member's groups on the second. Loading
 * runs in a fixed order: onCreate starts the info request, a successful info response fills the
 * header and fields and wires every click handler, and only then is the groups request sent. Each
 * edit popup posts a single key/value pair to the edit link taken from the info response, and a
 * success updates the matching text and marks the profile as changed. goFinish reports that flag,
 * with the new id, name and phone, back to the caller. The pager's height is set by hand to either
 * the space left under the header or the measured height of the group list.
 */
package com.obmevia.zhanggui.ui;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.UserDetailBean;
import com.obmevia.zhanggui.bean.UserDetailGroupBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;
import com.obmevia.zhanggui.ui.adapter.UserDetailGroupAdapter;
import com.obmevia.zhanggui.ui.view.ImageLoadView;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.RegexValidateUtil;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息详情页面
 */
public class UserDetailNewActivity extends GroupAddActivity {
	private ImageView backImageView,detalBaImageView,phoneImageView,messageImageView,couponImageView;
	private RelativeLayout processRelativeLayout,phoneRelativeLayout,nonRelativeLayout;
	private ScrollView userScrollView;
	private TextView userTitleTextView,userPhoneTextView,userDateTextView,userNumTextView,
			userTimeTextView,messageTextView,groupTextView,phoneDiv;
	private ViewPager contentViewPager;
	private TextView phoneTextView,nameTextView,genderTextView,dobTextView,emailTextView;
	private ListView groupListView;
	private PopupWindow popDob,popGender;
	private ImageLoadView userImageView;
	private UserDetailGroupAdapter groupAdapter;
	private ArrayList<UserDetailGroupBean> groupList;
	/**
	 * isLoading blocks a second info request while one is pending. isFirstGroupLoading keeps the
	 * spinner on the groups page until the first groups response arrives. isGroupCheck records
	 * that the groups page is showing, so a late groups response can resize the pager.
	 * isInfoChanged becomes true after any successful save and selects the result goFinish
	 * returns.
	 */
	private boolean isLoading = false,isFirstGroupLoading = true,isGroupCheck = false,isInfoChanged = false;
	private View mView1,mView2;
	/**
	 * genderArray holds the labels shown to the user and genderEnArray holds the codes sent to the
	 * server. Entries at the same index belong together, so both arrays must be the same length.
	 */
	private String[] detailImage,genderArray,genderEnArray;
	private List<View> viewList = null;
	private List<String> titleList = null;
	/**
	 * phone is the member's raw number from the info response and is used for dialing, SMS and
	 * coupons. memberId comes from the "mId" intent extra and is placed in both profile URLs.
	 */
	private String phone = "",memberId = "";
	private PopupWindow popNormal;
	private PopupWindow popUserItem;
	private CommonPagerAdapter mPagerAdapter;
	/**
	 * Stays empty unless the info response carries links.edit. Every save posts to this URL.
	 */
	private String editInfoUrl = "";
	/**
	 * windowHeight and statusBarHeight are measured when the window gains focus. infoHeight is the
	 * room left below the header. groupHeight is computed from the group count and stays 0 until
	 * the first groups response. phone_no_flag equal to 1 masks the displayed number.
	 * lastGenderPos and genderPos are the gender wheel's starting and current index.
	 */
	private int statusBarHeight,windowHeight,phone_no_flag = 0,lastGenderPos = -1,genderPos = 0,
			infoHeight = 0,groupHeight = 0;
	/**
	 * Rebuilt on every groups response with each gid as a string, in server order.
	 */
	private ArrayList<String> currentGroupIds = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_new);
		// Makes the first focus callback set the pager height once. This runs after the field
		// initializer that sets isFirst to false.
		isFirst = true;
		backImageView = (ImageView)findViewById(R.id.backImageView);
		detalBaImageView = (ImageView)findViewById(R.id.detalBaImageView);
		userImageView = (ImageLoadView)findViewById(R.id.userImageView);
		phoneImageView = (ImageView)findViewById(R.id.phoneImageView);
		messageImageView = (ImageView)findViewById(R.id.messageImageView);
		couponImageView = (ImageView)findViewById(R.id.couponImageView);
		processRelativeLayout = (RelativeLayout)findViewById(R.id.processRelativeLayout);
		userScrollView = (ScrollView)findViewById(R.id.userScrollView);
		userTitleTextView = (TextView)findViewById(R.id.userTitleTextView);
		userPhoneTextView = (TextView)findViewById(R.id.userPhoneTextView);
		userDateTextView = (TextView)findViewById(R.id.userDateTextView);
		userNumTextView = (TextView)findViewById(R.id.userNumTextView);
		userTimeTextView = (TextView)findViewById(R.id.userTimeTextView);
		messageTextView = (TextView)findViewById(R.id.messageTextView);
		groupTextView = (TextView)findViewById(R.id.groupTextView);
		contentViewPager = (ViewPager)findViewById(R.id.contentViewPager);
		LayoutInflater inflater = getLayoutInflater();
		// The two pager pages are inflated here by hand because CommonPagerAdapter takes
		// ready-made views. Their child fields must therefore be found through mView1 and mView2
		// rather than through findViewById.
		mView1 = inflater.inflate(R.layout.user_detail_child_msg, null);
		phoneDiv = (TextView)mView1.findViewById(R.id.phoneDiv);
		phoneTextView = (TextView)mView1.findViewById(R.id.phoneTextView);
		nameTextView = (TextView)mView1.findViewById(R.id.nameTextView);
		genderTextView = (TextView)mView1.findViewById(R.id.genderTextView);
		dobTextView = (TextView)mView1.findViewById(R.id.dobTextView);
		emailTextView = (TextView)mView1.findViewById(R.id.emailTextView);
		phoneRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.phoneRelativeLayout);
		mView2 = inflater.inflate(R.layout.user_detail_child_group, null);
		groupListView = (ListView)mView2.findViewById(R.id.groupListView);
		nonRelativeLayout = (RelativeLayout)mView2.findViewById(R.id.nonRelativeLayout);
		groupList = new ArrayList<UserDetailGroupBean>();
		memberId = getIntent().getStringExtra("mId");
		genderArray = getResources().getStringArray(R.array.user_detail_gender);
		genderEnArray = getResources().getStringArray(R.array.user_detail_gender_en);
		initViews();
		initPagerView();
		initDatas();
	}
	
	/**
	 * Connects the group list to its adapter, picks a random header background, and installs the
	 * back button, per-row menu and row-click handlers.
	 */
	private void initViews(){
		groupAdapter = new UserDetailGroupAdapter(UserDetailNewActivity.this, groupList);
		groupListView.setAdapter(groupAdapter);
		// Keeps the list from taking focus inside the scroll view.
		groupListView.setFocusable(false);
		detailImage = getResources().getStringArray(R.array.user_detail_image);		
		// Math.random() * 10 gives 0 to 9. Values of 7 and above are capped at 7, so index 7 is
		// chosen three times out of ten and indexes 0 to 6 once each. The image array must
		// therefore hold at least 8 names, each of which must be a drawable in the package.
		int n = (int) (Math.random() * 10);
		if (n >= 7) {
			n = 7;
		}
		String image = detailImage[n];
		ApplicationInfo appInfo = UserDetailNewActivity.this.getApplicationInfo();  
		int resIDDefault = getResources().getIdentifier(image, "drawable", appInfo.packageName);
		detalBaImageView.setBackgroundResource(resIDDefault);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goFinish();
			}
		});
		groupAdapter.setOnClickListener(new UserDetailGroupAdapter.OnClickListener() {
			@Override
			public void onSetClick(BaseAdapter adapter, View view, final int position) {
				// Places the row menu near the tapped row and pulls it up when it would run past
				// the bottom of the window. For example, with windowHeight 1920, the row at y 1700
				// and item height 150, bottomY is 70. With popHeight 200, yOffset is -80 + (70 -
				// 200) = -210. windowHeight is still 0 until the window first gains focus.
				int[] location = new int[2];
				view.getLocationInWindow(location);
				int viewY = location[1];
				int itemHeight =  getResources().getDimensionPixelSize(R.dimen.user_group_item_height);
				int bottomY = windowHeight - viewY - itemHeight;
				int popHeight = getResources().getDimensionPixelSize(R.dimen.pop_height);
				int xOffset,yOffset;
				if(bottomY < popHeight){
					xOffset = -30;
					yOffset = -80 + (bottomY - popHeight);
				}else{
					xOffset = -30;
					yOffset = -80;
				}
				popItemInit(position);
				if (popUserItem.isShowing()) {
					popUserItem.dismiss();
				} else {
					popUserItem.showAsDropDown(view, xOffset, yOffset);
				}
			}
		});
		groupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row opens the group detail only when it has a non-empty detail link and a
				// non-zero gid. Otherwise a no-data toast is shown. The gid is passed as a string,
				// and the detail screen is started for a result with request code 10025.
				UserDetailGroupBean groupBean = groupList.get(position);
				if(groupBean != null){
					String mUri = groupBean.getDetail();
					if(mUri == null || mUri.isEmpty()){
						showToast(getString(R.string.common_no_data));
					}else{
						int gId = groupBean.getGid();
						if(gId == 0){
							showToast(getString(R.string.common_no_data));
						}else{
							Intent intent = new Intent(UserDetailNewActivity.this,UserGroupDetailActivity.class);
							intent.putExtra("uri", mUri);
							intent.putExtra("gId", gId + "");
							startActivityForResult(intent, 10025);
						}
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, so the changed-info result is set. Repeat
		// events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (event.getRepeatCount() == 0) {
					goFinish();
					return true;
				}
			} catch (Exception e) {}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goFinish(){
		// When a save succeeded, RESULT_OK carries the inherited mId and the name and phone as
		// currently displayed. Otherwise RESULT_CANCELED is returned with an empty intent.
		Intent data = new Intent();
		if(isInfoChanged){
			data.putExtra("userId", mId);
			data.putExtra("userName",nameTextView.getText().toString());
			data.putExtra("userPno",phoneTextView.getText().toString());
			setResult(RESULT_OK, data);
		}else{
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
	
	/**
	 * Builds the pager from the two inflated pages with an empty title list. The info tab starts
	 * highlighted, and swipes go through setPageCheck so the tab colours and pager height stay in
	 * step with the page.
	 */
	private void initPagerView(){    
		titleList = new ArrayList<String>();
	    viewList = new ArrayList<View>(); 
	    viewList.add(mView1); 
	    viewList.add(mView2);	      
	    mPagerAdapter = new CommonPagerAdapter(UserDetailNewActivity.this, viewList, titleList);    
	    contentViewPager.setAdapter(mPagerAdapter);
	    messageTextView.setTextColor(ColorUtils.getCommonBlue());
	    contentViewPager.setOnPageChangeListener(new OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				setPageCheck(position);
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	private boolean isFirst = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			windowHeight = StringUtils.getwindowWidthHeight(UserDetailNewActivity.this)[1];
			int viewHeight = getResources().getDimensionPixelSize(R.dimen.user_image_height) + 
					getResources().getDimensionPixelSize(R.dimen.user_divider) + 
					getResources().getDimensionPixelSize(R.dimen.user_tab_height);
			Rect frame = new Rect(); 
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
			statusBarHeight = frame.top;
			infoHeight = windowHeight - viewHeight - statusBarHeight;
			if(isFirst){
				setViewPaperHeight(infoHeight);
				isFirst = false;
			}
		}
	}
	
	/**
	 * Runs from initInfoUI, so it wires handlers after each successful info load, once the phone
	 * number and field texts are known.
	 */
	private void initClicks(){
		messageTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageCheck(0);
			}
		});
		groupTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPageCheck(1);
			}
		});
		// Call, SMS and coupon buttons get handlers only when the number passes the cellphone
		// check. Otherwise tapping them does nothing.
		if(RegexValidateUtil.checkCellphone(phone)){
			phoneImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogShow(1);
				}
			});			
			messageImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogShow(0);
				}
			});
			couponImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					// Falls back to a new preferences object when no instance exists yet. Accounts
					// at level "3" are refused with a toast before the coupon screen opens.
					AccountPreferences accountPreferences = AccountPreferences.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(UserDetailNewActivity.this);
					}	
					String level = accountPreferences.getLevel();
					if (level.equals("3")) {
						showToast("您正在使用的账号没有使用该功能的权限！");
						return;
					}
					Intent intent = new Intent(UserDetailNewActivity.this,CouponActivity.class);
					intent.putExtra("style", "user");
					Session mSession = ((ZGApplication) getApplication()).getSession();
					// Passes this single member to the coupon screen through the shared session
					// list. An existing list is cleared and reused, so it holds exactly this one
					// user after the put.
					@SuppressWarnings("unchecked")
					ArrayList<UserBean> list = (ArrayList<UserBean>) mSession.get("sms_list_user");
					if (list == null) {
						list = new ArrayList<UserBean>();
					} else {
						list.clear();
					}
					UserBean user = new UserBean();
					user.setPhone_no(phone);
					user.setId(mId);
					list.add(user);
					mSession.put("sms_list_user", list);
					startActivity(intent);
				}
			});
		}
		// Each field row opens an edit popup prefilled with the shown text and tagged with the
		// server key for that field. Phone, name and email use the free-text popup, while gender
		// and birth date use pickers.
		phoneRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.user_detail_pho);
				String editContent = phoneTextView.getText().toString();
				String key = getResources().getString(R.string.user_detail_pho_key);
				popNormalInit(title, editContent, key);
				showModifyInfo(popNormal);
			}
		});
		RelativeLayout nameRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.nameRelativeLayout);
		nameRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.user_detail_name);
				String editContent = nameTextView.getText().toString();
				String key = getResources().getString(R.string.user_detail_name_key);
				popNormalInit(title, editContent, key);
				showModifyInfo(popNormal);
			}
		});
		RelativeLayout genderRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.genderRelativeLayout);
		genderRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.user_detail_gender);
				String editContent = genderTextView.getText().toString();
				String key = getResources().getString(R.string.user_detail_gender_key);
				initGenderPop(title, editContent, key);
				showModifyInfo(popGender);
			}
		});
		RelativeLayout dobRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.dobRelativeLayout);
		dobRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.user_detail_dob);
				String editContent = dobTextView.getText().toString();
				String key = getResources().getString(R.string.user_detail_dob_key);
				initDobPop(title, editContent, key);
				showModifyInfo(popDob);
			}
		});
		RelativeLayout emailRelativeLayout = (RelativeLayout)mView1.findViewById(R.id.emailRelativeLayout);
		emailRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getResources().getString(R.string.user_detail_email);
				String editContent = emailTextView.getText().toString();
				String key = getResources().getString(R.string.user_detail_email_key);
				popNormalInit(title, editContent, key);
				showModifyInfo(popNormal);
			}
		});
		RelativeLayout groupAddRelativeLayout = (RelativeLayout)mView2.findViewById(R.id.groupAddRelativeLayout);
		groupAddRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the inherited group picker at the centre of the main layout with no groups
				// pre-selected.
				initGroupChoiceView(0,new ArrayList<CharSequence>());
				if (!popGroupChoice.isShowing()) {
					popGroupChoice.showAtLocation((View) findViewById(R.id.mainLinearLayout), 
							Gravity.CENTER, 0, 0);
				}
			}
		});
	}
	
	/**
	 * Anchors the full-screen popup to the top right, shifted down by the status bar height taken
	 * from the visible frame.
	 */
	private void showModifyInfo(PopupWindow popupWindow) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		LinearLayout layout_main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		popupWindow.showAtLocation(layout_main, Gravity.RIGHT
				| Gravity.TOP, 0, frame.top);
	}
	
	/**
	 * Only positions 0 and 1 are passed in. Switching to the groups page before the first groups
	 * response shows the spinner and sets the pager to groupHeight, which is still 0 then. That
	 * response later applies the real height because isGroupCheck is true.
	 */
	private void setPageCheck(int position){
		int msgColor = 0,groupColor = 0;
		switch(position){
		case 0:
			msgColor = ColorUtils.getCommonBlue();
			groupColor = ColorUtils.getCommonGray();
			setViewPaperHeight(infoHeight);
			isGroupCheck = false;
			break;
		case 1:
			if(isFirstGroupLoading){
				processRelativeLayout.setVisibility(View.VISIBLE);
				processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
			}
			msgColor = ColorUtils.getCommonGray();
			groupColor = ColorUtils.getCommonBlue();
			setViewPaperHeight(groupHeight);
			isGroupCheck = true;
			break;
		}
		messageTextView.setTextColor(msgColor);
		groupTextView.setTextColor(groupColor);
		contentViewPager.setCurrentItem(position);
	}
	
	/**
	 * The pager sits inside a scroll view and gets no useful height from its content, so its
	 * height is set explicitly, and the width is reset to match the parent.
	 */
	private void setViewPaperHeight(int height){
		ViewGroup.LayoutParams params = contentViewPager.getLayoutParams();
		params.height = height;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		contentViewPager.setLayoutParams(params); 
	}
	
	private void initDatas() {
		// Skips the request while an info load is in flight. isLoading is only set inside
		// getInfoData.
		if (!isLoading) {
			new GetInfoDataTask().execute();
		}
	}
	
	/**
	 * Requests the info tab of the member profile. On success the member object is parsed, the UI
	 * is filled and the groups load is chained. Any missing required key raises an exception that
	 * ends in the failure toast without starting the groups load.
	 */
	protected void getInfoData() {
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		isLoading = true;
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(UserDetailNewActivity.this);
		String mUri = 
				getBaseUrl(mRequstClient) + "page/member-profile?mid=" + memberId
						+ "&tab=info";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String url) {
				try {				
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONObject memberObject = (JSONObject)jsonMember.get("member");
					UserDetailBean userDetailBean =  new UserDetailBean();
					userDetailBean.setMid(memberObject.getInt("mid"));
					userDetailBean.setAvatar(memberObject.getString("avatar"));
					userDetailBean.setTitle(memberObject.getString("title"));
					userDetailBean.setPho(memberObject.getString("pno"));
					userDetailBean.setWx_nickname(memberObject.getString("wx_nickname"));
					userDetailBean.setJoined_at(memberObject.getLong("joined_at"));
					userDetailBean.setArrival_time(memberObject.getInt("arrival_times"));
					userDetailBean.setLatest_arrival_time(memberObject.getLong("latest_arrival_time"));
					userDetailBean.setName(memberObject.getString("name"));
					userDetailBean.setGender(memberObject.getString("gender"));
					userDetailBean.setDob(memberObject.getString("dob"));
					userDetailBean.setEmail(memberObject.getString("email"));
					// phone_no_flag and links.edit are optional. When they are absent, the
					// previous flag value and an empty edit URL are kept.
					if (memberObject.has("phone_no_flag")) {
						int phone_no_flag = memberObject.getInt("phone_no_flag");
						UserDetailNewActivity.this.phone_no_flag = phone_no_flag;
					}
					if (jsonMember.has("links")) {
						JSONObject linkObject = jsonMember.getJSONObject("links");
						editInfoUrl = getBaseUrl(mRequstClient) + linkObject.getString("edit");
					}
					// The UI is filled before the groups request is queued, and isLoading is
					// cleared only after both have been called.
					initInfoUI(userDetailBean);
					new GetGroupDataTask().execute();
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					isLoading = false;
					showToast(getResources().getString(R.string.user_detail_fail,e.getMessage()));
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(String error, String message) {
				// Shows the server's error.message when the body is JSON carrying an error object.
				// Otherwise the parse error is only printed, and the loading state is cleared in
				// either case.
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};
		mRequstClient.get(mUri, new LoadNewCacheResponsehandlerNoRet(o));
	}
	
	@Override
	protected void getGroupData(final boolean isFresh) {
		messageTextView.setEnabled(false);
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(UserDetailNewActivity.this);
		String mUri = 
				getBaseUrl(mRequstClient) + "page/member-profile?mid=" + memberId
						+ "&tab=groups";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String url) {
				try {
					groupList.clear();
					currentGroupIds.clear();
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONObject linksMember = (JSONObject) jsonMember.get("links");	
					// Stores the join link in the inherited join_in_groups field.
					join_in_groups = linksMember.getString("join_in_groups");
					JSONArray groupArray = jsonMember.getJSONArray("groups");
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject groupObject = (JSONObject)groupArray.get(i);
						UserDetailGroupBean groupBean = new UserDetailGroupBean();
						groupBean.setName(groupObject.getString("name"));
						groupBean.setCount(groupObject.getInt("count"));
						groupBean.setGid(groupObject.getInt("gid"));
						currentGroupIds.add(groupObject.getInt("gid")+"");
						JSONObject linksObject = groupObject.getJSONObject("links");
						groupBean.setDetail(linksObject.getString("detail"));
						groupBean.setQuit(linksObject.getString("quit"));
						groupList.add(groupBean);
					}					
					// An empty result shows the "no groups" view and reuses the info page height.
					// Otherwise the height is one row plus divider per group, plus the add row and
					// a blank margin. For example, (150 + 2) * 3 + 140 + 40 = 636.
					if (groupList.size() <= 0) {
						nonRelativeLayout.setVisibility(View.VISIBLE);
						groupHeight = infoHeight;
					} else {
						nonRelativeLayout.setVisibility(View.GONE);
						int viewHeight = getResources().getDimensionPixelSize(R.dimen.user_group_item_height) + 
								getResources().getDimensionPixelSize(R.dimen.user_divider);
						groupHeight = viewHeight * groupList.size() + getResources().getDimensionPixelSize(R.dimen.user_group_add_height)
								 + getResources().getDimensionPixelSize(R.dimen.user_group_blank_height);
						groupAdapter.setListdata(groupList);
						groupAdapter.notifyDataSetChanged();
					}
					// The height is applied when the caller asked for a refresh or the groups page
					// is visible. A background load on the info page leaves the pager at
					// infoHeight.
					if (isFresh || isGroupCheck) {
						setViewPaperHeight(groupHeight);
					}
					messageTextView.setEnabled(true);
					processRelativeLayout.setVisibility(View.GONE);
					isFirstGroupLoading = false;
				} catch (Exception e) {
					messageTextView.setEnabled(true);
					showToast(getResources().getString(R.string.user_detail_fail,e.getMessage()));
					processRelativeLayout.setVisibility(View.GONE);
					isFirstGroupLoading = false;
				}
			}
			@Override
			public void onFailure(String error, String message) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
				isFirstGroupLoading = false;
				messageTextView.setEnabled(true);
				super.onFailure(error, message);
			}
		};
		mRequstClient.get(mUri, new LoadNewCacheResponsehandlerNoRet(o));
	}
	
	/**
	 * The title selects the layout. A title equal to the WeChat label shows the WeChat avatar
	 * placeholder, the nickname and the phone row. Any other title shows the phone placeholder and
	 * the number in the header, and hides the phone row. A non-empty avatar URL is loaded as a
	 * circle in both cases.
	 */
	private void initInfoUI(UserDetailBean userDetailBean){
		// Stores the server mid in the inherited mId, which goFinish and the coupon flow use.
		mId = userDetailBean.getMid() + "";
		String title = userDetailBean.getTitle();
		String avatar = userDetailBean.getAvatar();
		String name;
		if (title.equals(getResources().getString(R.string.user_detail_wechat))) {
			if (!"".equals(avatar)) {
				userImageView.setImageUrlCircle(avatar,new Handler());
			} else {
				userImageView.setImageResource(R.drawable.user_detail_wechatvip);
			}
			String wx_nickname = userDetailBean.getWx_nickname();
			if (wx_nickname == null || wx_nickname.isEmpty()) {
				wx_nickname = getResources().getString(R.string.user_detail_wechat_no);
			}
			name = getResources().getString(
					R.string.user_detail_wechat_name, wx_nickname);
			phoneRelativeLayout.setVisibility(View.VISIBLE);
			phoneDiv.setVisibility(View.VISIBLE);
		} else {
			if (!"".equals(avatar)) {
				userImageView.setImageUrlCircle(avatar,new Handler());
			} else {
				userImageView.setImageResource(R.drawable.user_detail_phonevip);
			}
			String pno = userDetailBean.getPno();
			if (pno == null || pno.isEmpty()) {
				pno = getResources().getString(R.string.user_detail_wechat_no);
			}
			name = getResources().getString(
					R.string.user_detail_phone_name, pno);
			phoneRelativeLayout.setVisibility(View.GONE);
			phoneDiv.setVisibility(View.GONE);
		}
		userPhoneTextView.setText(name);
		userTitleTextView.setText(title);
		long joined_at = userDetailBean.getJoined_at();
		String time;
		// A timestamp of 0 means "none" and is shown as the no-data text instead of a formatted
		// date.
		if (joined_at == 0) {
			time = getResources().getString(R.string.user_detail_no);
		} else {
			time = StringUtils.getDateFromLong(joined_at,"yyyy-MM-dd");
		}
		String arrival,lastestTime;
		int arrival_times = userDetailBean.getArrival_times();
		long latest_arrival_time = userDetailBean.getLatest_arrival_time();
		// With no arrivals, both count and last time show the no-data text. With arrivals but a 0
		// timestamp, only the last time does.
		if (arrival_times == 0) {
			arrival = getResources().getString(R.string.user_detail_no);
			lastestTime = getResources().getString(R.string.user_detail_no);
		} else {
			if (latest_arrival_time == 0) {
				arrival = arrival_times + "";
				lastestTime = getResources().getString(R.string.user_detail_no);
			} else {
				arrival = arrival_times + "";
				lastestTime = StringUtils.getDateFromLong(latest_arrival_time,"yyyy-MM-dd HH:mm");
			}
		}
		userDateTextView.setText(getResources().getString(R.string.user_detail_vip_time,time));
		userNumTextView.setText(arrival);
		userTimeTextView.setText(lastestTime);
		phone = userDetailBean.getPno();
		String phoneStr = phone;
		// With flag 1, numbers longer than 4 characters are displayed masked. phone itself keeps
		// the full number for calls and SMS.
		if(phone_no_flag == 1 && phoneStr.length() > 4){
			phoneStr = StringUtils.getHiddenPhoneNo(phoneStr);
		}
		phoneTextView.setText(phoneStr);
		nameTextView.setText(userDetailBean.getName());
		String gender = userDetailBean.getGender();
		// The server sends a gender code, which is converted to its display label before being
		// shown.
		gender = convertGender(gender);
		genderTextView.setText(gender);
		dobTextView.setText(userDetailBean.getDob());
		emailTextView.setText(userDetailBean.getEmail());
		initClicks();
	}
	
	/**
	 * type 0 confirms an SMS and type 1 confirms a call, and both messages include the raw number.
	 */
	protected void dialogShow(final int type) {
		Builder builder = new Builder(UserDetailNewActivity.this);
		if (type == 0) {
			builder.setMessage("确认对" + phone + "发送短信？");
		} else if (type == 1) {
			builder.setMessage("确认对" + phone + "拨打电话？");
		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type == 0) {
					MobclickAgent.onEvent(UserDetailNewActivity.this,"send_msg_to_single_member");
					// Tracks SMS sends per calendar day under the "date" and "sendcount"
					// preferences. A stored date other than today, in yyyyMMdd form, resets the
					// count to "0". A missing or unparsable count is treated as 0.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					Date curDate = new Date(System.currentTimeMillis());
					String today = formatter.format(curDate);
					MyPreferences preferences = MyPreferences.getInstance();
					String date = preferences.getValue("date");
					if (date == null || date.isEmpty() || !date.equals(today)) {
						preferences.putValue("date", today);
						preferences.putValue("sendcount", "0");
					}
					String sendcount = preferences.getValue("sendcount");
					int count = 0;
					try {
						if (sendcount != null && !"".equals(sendcount)) {
							count = Integer.parseInt(sendcount);
						}
					} catch (Exception e) {
					}
					// Only a stored count of exactly 100 shows the warning dialog first. Any other
					// count goes straight to the SMS app.
					if (count == 100) {
						sendMaxNotice();
					} else {
						localSendSMS();
					}
				} else if (type == 1) {
					MobclickAgent.onEvent(UserDetailNewActivity.this,"call_single_member");
					// ACTION_DIAL opens the dialer with the number filled in. The user still has
					// to place the call.
					Uri uri = Uri.parse("tel:" + phone);   
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(it);
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void sendMaxNotice() {
		Builder builder = new Builder(UserDetailNewActivity.this);
		builder.setMessage("今日本机发送总量已经超过100条，继续发送有被运营商封号的可能，是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				localSendSMS();
			}
		});
		builder.setNegativeButton(R.string.f, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void localSendSMS() {
		// Opens the default SMS app addressed to the member with an empty body.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		if (intent != null) {
			intent.putExtra("sms_body", "");
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the JSON entity for one key/value edit. A failure there shows the edit-failed toast
	 * with the exception message and sends nothing.
	 */
	protected void commitMemberInfo(String content,final String key) {
		StringEntity entity;
		try {
			entity = ZmHttpRequest.setMemberNewRequest(key,content);
		} catch (Exception e) {
			showToast(getResources().getString(R.string.user_detail_edit_fail,e.getMessage()));
			return;
		}
		commitMemberInfo(entity,key,content);
	}
	
	/**
	 * Posts the edit to editInfoUrl. On success it flags the profile as changed and updates only
	 * the text view whose key matches. The gender code is converted back to its display label.
	 */
	protected void commitMemberInfo(StringEntity entity,final String key,final String content) {
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(UserDetailNewActivity.this);
		String mUri = editInfoUrl;
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String url) {
				showToast(getResources().getString(R.string.user_detail_save_success));
				isInfoChanged = true;
				if (key.equals(getString(R.string.user_detail_pho_key))) {
					phoneTextView.setText(content);
				} 
				if (key.equals(getString(R.string.user_detail_name_key))) {
					nameTextView.setText(content);
				}
				if (key.equals(getString(R.string.user_detail_email_key))) {
					emailTextView.setText(content);
				}
				if (key.equals(getString(R.string.user_detail_gender_key))) {
					genderTextView.setText(convertGender(content));
				} 
				if (key.equals(getString(R.string.user_detail_dob_key))) {
					dobTextView.setText(content);
				}
			}
			// Shows the server message when there is one and then always shows the generic
			// save-failed toast.
			@Override
			public void onFailure(String error, String message) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onFailure(error, message);
				showToast(getResources().getString(R.string.user_detail_save_fail));
			}
		};
		mRequstClient.postjson(this, mUri, entity, new LoadNewCacheResponsehandlerNoRet(o));
	}
	
	/**
	 * A new popup is built on every menu tap, bound to that row's position. Its one action asks
	 * for confirmation and then removes the member from that group.
	 */
	private void popItemInit(final int position) {
		LayoutInflater inflaterPop = LayoutInflater.from(UserDetailNewActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.pop_user_item, null);
		popUserItem = new PopupWindow(viewPop,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popUserItem.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popUserItem.setOutsideTouchable(true);
		popUserItem.setFocusable(true);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popUserItem.dismiss();
				Builder builder = new Builder(UserDetailNewActivity.this);
				builder.setMessage("是否删除该成员").setTitle("提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteMemberFromGroup(position);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}
	
	/**
	 * Posts to the base URL plus the row's quit link. A success reloads the groups with isFresh
	 * true so the pager height shrinks at once.
	 */
	private void deleteMemberFromGroup(final int position) {
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(UserDetailNewActivity.this);
		String mUri = getBaseUrl(mRequstClient) + groupList.get(position).getQuit();
		LoadDatahandler o = new LoadDatahandler() { 
			@Override
			public void onSuccess(int statusCode, String data, String url) {
				showToast(getResources().getString(R.string.user_group_addfail));
				getGroupData(true);
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mRequstClient.post(mUri, new LoadCacheResponsehandler(o));
	}		
	
	/**
	 * Builds the free-text edit popup. OK validates and submits only a changed value, then hides
	 * the keyboard and dismisses. Cancel just hides the keyboard and dismisses.
	 */
	private void popNormalInit(final String title,final String editContent,final String key) {
		LayoutInflater inflaterPop = LayoutInflater.from(UserDetailNewActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.normal_pop, null);
		popNormal = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		TextView tv_title = (TextView) viewPop.findViewById(R.id.tv_title);
		TextView tv_title1 = (TextView) viewPop.findViewById(R.id.tv_title1);
		final EditText et_normal = (EditText) viewPop.findViewById(R.id.et_add_group);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		tv_title1.setVisibility(View.GONE);
		tv_title.setText(title);
		et_normal.setText(editContent);
		et_normal.setSelection(editContent.length());
		UIUtils.callSoftInput(et_normal);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String content = et_normal.getText().toString();
					// Email is checked for format first. After that, any empty value is rejected
					// for every field, including email, with a toast naming the field, and the
					// popup stays open.
					if(key.equals(getResources().getString(R.string.user_detail_email_key))){
						if(!RegexValidateUtil.checkEmail(content) && !content.equals("")){
							showToast(getResources().getString(R.string.user_detail_cuemail));
							return;
						}
					} 
					if (content == null || content.isEmpty()) {
						showToast(getResources().getString(R.string.user_detail_edit_non, title));
						return;
					}
					// An unchanged value is not sent, but the popup still closes.
					if (!content.equals(editContent)) {
						commitMemberInfo(content,key);
					}
				} catch (Exception e) {
					showToast(getResources().getString(R.string.user_detail_save_fail));
				}
				UIUtils.callSoftInput(et_normal);
				popNormal.dismiss();
			}
		});
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.callSoftInput(et_normal);
				popNormal.dismiss();
			}
		});
		// 允许点击外部消失
		popNormal.setOutsideTouchable(true);
		// 获得焦点
		popNormal.setFocusable(true);
	}
	
	/**
	 * Builds the gender wheel over the display labels. The wheel starts at the label matching the
	 * current text, and OK sends the code at the chosen index only if it moved.
	 */
	private void initGenderPop(String title,String editContent,final String key){
		LayoutInflater inflaterPop = LayoutInflater.from(UserDetailNewActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.user_detail_gender_pop, null);
		popGender = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		initPopWindow(popGender);
		Button btn_cancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) viewPop.findViewById(R.id.btn_ok);
		NumberPicker genderPicker = (NumberPicker) viewPop.findViewById(R.id.genderPicker);
		TextView titleTextView = (TextView)viewPop.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		genderPicker.setDisplayedValues(genderArray);
		genderPicker.setMinValue(0);  
		genderPicker.setMaxValue(genderArray.length - 1);  
		// When no label matches, lastGenderPos keeps its value from the previous opening, starting
		// from -1.
		for(int i = 0;i < genderArray.length;i++){
			if(genderArray[i].equals(editContent)){
				lastGenderPos = i;
				break;
			}
		}
		genderPicker.setValue(lastGenderPos);
		genderPos = lastGenderPos;
		genderPicker.setOnValueChangedListener(new OnValueChangeListener() {  
		    @Override  
		    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {  
		    	// genderPos starts at the position the popup opens on and follows the wheel.
		    	genderPos = newVal;
		    }  
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popGender.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(genderPos != lastGenderPos){
						// The index selects the code from the parallel array. For example, a wheel
						// on label index 1 sends genderEnArray[1].
						String content = genderEnArray[genderPos];
						commitMemberInfo(content,key);
					}
				} catch (Exception e) {
					showToast(getResources().getString(R.string.user_detail_save_fail));
				}
				popGender.dismiss();
			}
		});
	}
	
	/**
	 * Maps a server code to its display label by position. The "not set" string and codes not
	 * found in genderEnArray are returned unchanged.
	 */
	private String convertGender(String gender){
		String genderString = gender;
		if(!gender.equals(getString(R.string.user_gender_no))){
			int index = -1;
			for(int i = 0;i < genderArray.length;i++){
				if(genderEnArray[i].equals(gender)){
					index = i;
					break;
				}
			}
			if(index >= 0){
				genderString = genderArray[index];
			}
		}
		return genderString;
	}
	
	private void initDobPop(String title,final String editContent,final String key) {
		LayoutInflater inflaterPop = LayoutInflater.from(UserDetailNewActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.user_detail_dob_pop, null);
		popDob = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		initPopWindow(popDob);
		// Today's date is the default when no birth date is set.
		final Calendar calendar = Calendar.getInstance();   
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		final DatePicker dobDatePicker = (DatePicker)viewPop.findViewById(R.id.dobDatePicker);
		TextView titleTextView = (TextView)viewPop.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		if (editContent == null || editContent.isEmpty()) {
			dobDatePicker.init(year, monthOfYear, dayOfMonth, null);
		} else {
			// Expects "yyyy-MM-dd". The month is made zero-based for the picker, so "1990-05-07"
			// becomes init(1990, 4, 7). A malformed value is ignored, and the picker is left
			// uninitialised.
			String[] date = editContent.split("-");
			try {
				dobDatePicker.init(Integer.parseInt(date[0]),
						Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), null);
			} catch (Exception e1) {
			}
		}
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popDob.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() { // 确定
			@Override
			public void onClick(View v) {
				// Rebuilds the date with a one-based, zero-padded month and day, so year 1990,
				// month 4, day 7 gives "1990-05-07". It is only sent when it differs from the
				// shown text.
				int yStart = dobDatePicker.getYear();  
				int mStart = dobDatePicker.getMonth() + 1;  
				int dStart = dobDatePicker.getDayOfMonth();  
				String month = mStart + "";
				if(mStart < 10){
					month = "0" + mStart;
				}
				String day = dStart + "";
				if(dStart < 10){
					day = "0" + dStart;
				}
				String date = yStart + "-" + month + "-"+ day;
				if (!date.equals(editContent)) {
					commitMemberInfo(date,key);
				}
				popDob.dismiss();
			}
		});
	}
	
	
	@Override
	protected void addGroupPop() {
		if(addGroupPop.isShowing()){
			addGroupPop.dismiss();
		}else{
			try{
				addGroupPop.showAtLocation((View) findViewById(R.id.mainLinearLayout), Gravity.FILL, 0, 0);// 相对于根视图的位置
				EditText et_normal = (EditText) addGroupPop.getContentView().findViewById(R.id.et_add_group);
				UIUtils.callSoftInput(et_normal);
			}catch(Exception e){}
		}
	}
	
	// 获取执行查询请求的异步任务
	private class GetInfoDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The background step does no work. The request itself is started from onPostExecute on
		 * the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			getInfoData();
			super.onPostExecute(result);
		}
	}
	
	// 获取执行查询请求的异步任务
	private class GetGroupDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Passes isFresh false, so the pager is resized only if the groups page is already
			// showing.
			getGroupData(false);
			super.onPostExecute(result);
		}
	}
	
}

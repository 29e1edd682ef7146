/*
 * Composes a text message and sends it either through the phone's own messaging app (send_type 1)
 * or through a server channel (send_type 2). The recipients can be all members, chosen groups, a
 * smart group or a picked user list. onCreate registers an SMS content observer and calls
 * initDatas, which loads the balance, fee tiers, limits, links and vars from
 * "page/sending-message". onResume reads the picked users from the session and rebuilds the top
 * and bottom views. The send button runs sendSMS to validate, then goes through a confirmation
 * popup (channel) or straight to sendSMSOK, which routes to sendAll, sendGroup, sendSmartGroup,
 * localSendSMSNew or addSMSLog. Device lists larger than one batch are sent by UpdateTextTask, and
 * the draft text survives between screens in AccountPreferences.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.SmsObserver;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.ActionBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.RegexValidateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" }) public class SMSActivity extends SendBaseActivity {
	
	// Filled from "smsBalance" in initDatas. sendSMS blocks a channel send when this is 0 or
	// below, or below useCount, but only after the page data loaded.
	private int sms_balance = 0;//账户余额;
	// Recipient count used to price a channel send. It is set from the all-members total, the
	// summed group counts, the smart-group "sendCount" extra, or the number of valid phones kept
	// by initTopView.
	private int sendCount = 0;//将要发送到的人数
	// Messages this send will cost: sendCount times the fee tier index that sendSMS finds for the
	// text length.
	private int useCount = 0;//本次消耗数目
	
	private RadioButton rb_local_sms,rb_server_sms;//本机短信和通道短信
	private ImageView iv_send;//发送
	//发送人列表
	private TextView tv_phone;
	private LinearLayout layout_main,numLinearLayout;
	
	// Replaced by "maxSendingPerDayByDevice" from the page data and shown in the sendMaxNotice
	// warning.
	private int max_sending_per_day_using_device= 100;//从back接口来获得
	// Batch size for device sends. A list up to this size goes out in one messaging intent, and a
	// longer one is split by UpdateTextTask.
	private int max_sending_per_group_using_device= 40;//从back接口来获得
	// Taken from the last entry of feeList. It is the channel text limit and drives the
	// remaining-characters counter.
	private int max_word_number_of_channel_sms= 200;//从back接口来获得
	private String tag = "";//智能群组的tag值
	private String feeNote = "";//计费备注
	private int number = 0;//智能群组的人数
	private String measureWord ="";//智能群组的量词
	private int number_of_all_target_members = 0;//全部成员数量
	
	
	// Character thresholds from "feeList". A text costs tier i when feeList[i-1] < length <=
	// feeList[i]; for example, with [0,70,134,200] a 100-character text costs 2 per recipient.
	private ArrayList<Integer> feeList;
	private int numberOfWordsAppending;
	
	// Valid phone numbers of the picked users, each followed by ';'. One 11-digit number gives
	// exactly 12 characters, which the label logic in initTopView relies on.
	private String str_phone= "";
	// Server link for every send post in this class; it stays empty until initDatas succeeds.
	public String sendUri = "";
	private String TAG = "SMSActivity";
	private String groupContent = "";
	
	private PopupWindow popNotice;
	private LProgrssDialog m_customProgrssDialog;
	
	// 0 means no mode chosen, 1 means the device's messaging app and 2 means the server channel.
	// It is changed only together with activity_class (2 and 3 respectively).
	private int send_type = 0;
	private int activity_class = 0;
	// Replaced in onCreate by the "style" extra. The code compares it with "user", "event",
	// "smart", "action" and "group".
	private String strStyle = "user";
	
	// True when the target is all members. tv_0 and the "isUserFragment" extra set it, and group
	// selection and the user picker result clear it.
	private boolean isUserFragment = false;
	// True after groups are chosen through onActivityResult or setGroup; the top label then shows
	// groupContent.
	private boolean isUserGroup = false;
	// Set by any successful send post, so the next tap on send asks for confirmation first.
	private boolean isHasSent = false;
	// True from the batch popup's OK until UpdateTextTask finishes. While it is set, new sends are
	// refused and leaving goes through dialogWhenSendingToExit.
	private boolean isSending = false;	
	// True only after the page data parsed completely, which gates the balance checks and the
	// balance text in the confirmation popup.
	private boolean isLoadSuccess = false;	
	private SmsObserver smsObserver;
	
	List<Map<String, String>> sms_group = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> sms_child = new ArrayList<List<Map<String, String>>>();
	
	ArrayList<ActionBean> sms_list_action;
	// Picked users read from the session key "sms_list_user" in onResume. initTopView removes
	// entries with invalid phones from this same list.
	ArrayList<UserBean> sms_list_user;
	// Placeholder values from the page data's "vars". setTextWithSign replaces each "@" plus key
	// in the draft with its value.
	HashMap<String, String> vars = new HashMap<String, String>();
	
	// Count of users whose batches have been started. It stays 0 when idle and is used by the exit
	// dialog to log only what was already handed to the messaging app.
	int index_sms_list_user = 0;
	/**
	 * -----------------分批次发送相关处理---------------------------
	 */
	private PopupWindow popLocalSend;
	private Button popLocalSend_cancel,popLocalSend_ok;
	private TextView popLocalSend_tv1;

	/**
	 * -------------------分批次发送相关处理 END--------------------------
	 */
	
	private RelativeLayout processRelativeLayout,rl_parent;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The popups are built before the data loads, so their texts start from the default limits
		// until later updates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
	
		Intent intent = getIntent();
		if (intent != null) {
			strStyle = intent.getStringExtra("style");
			isUserFragment = intent.getBooleanExtra("isUserFragment", false);
		}
		tv_sms_count = (TextView)this.findViewById(R.id.tv_sms_count);
		tv_sms_use_count = (TextView)this.findViewById(R.id.tv_sms_use_count);
		tv_phone = (TextView)this.findViewById(R.id.tv_phone);
		iv_send = (ImageView)this.findViewById(R.id.iv_send);
		layout_main = (LinearLayout)this.findViewById(R.id.layout_main);
		numLinearLayout = (LinearLayout)this.findViewById(R.id.numLinearLayout);
		tv_sms_content = (EditText)findViewById(R.id.tv_sms_content);
		rb_local_sms = (RadioButton)this.findViewById(R.id.rb_local_sms);
		rb_server_sms = (RadioButton)this.findViewById(R.id.rb_server_sms);
		processRelativeLayout =(RelativeLayout)this.findViewById(R.id.processRelativeLayout);
		rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
		// Builds the batch-send popup once; localSendSMSNew shows it for oversized lists.
		popEventChoiceInit();
		
		/**
		 * 注册短信数据监听
		 * **/
		ContentResolver resv =	getContentResolver();
		Uri uri = Uri.parse("content://sms");  
		// The handler is created on the main thread, so SmsObserver callbacks are delivered there.
		Handler handler = new Handler() ;
		smsObserver = new SmsObserver(handler, SMSActivity.this);
		resv.registerContentObserver(uri, true, smsObserver);
		
		/**添加事件统计
		 * 发送信息页面
		 * **/
		MobclickAgent.onEvent(this, "view_sending_message_page");
		
		sendLinearLayout =(LinearLayout)this.findViewById(R.id.sendLinearLayout);
		// Must exist before initDatas, whose response adds the fee tiers to it.
		feeList =  new ArrayList<Integer>();
		/**
		 * 初始化顶部悬浮窗
		 * **/
		popSmsInit();
	
		initDatas();// 获取发送短信页面的配置信息
	}

	private void initDatas(){
		// Sending stays disabled until the page data arrives; it is re-enabled only at the end of
		// a fully successful parse.
		iv_send.setEnabled(false);
		processRelativeLayout.setVisibility(View.VISIBLE);
		
		RequstClient mRequstClient = new RequstClient();
		
		/**
		 * 添加权限控制
		 * **/
		mRequstClient.setNormalAuth(this);
		String uri = getBaseUrl(mRequstClient)+ "page/sending-message";

		// A success fills the limits, balance, links, fee note and vars, then shows the form. Any
		// missing key or wrong type falls to the catch, which hides the form and leaves send
		// disabled.
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String extra) {
				try {
					JSONObject jsonData = new JSONObject(data);
					//data内部有一层是
					JSONObject jsonMembers = (JSONObject)jsonData.get("data");
					//全部成员：
					number_of_all_target_members = jsonMembers.getInt("numberOfAllTargetMembers");
					
					// onResume has already set the all-members label without a count, so the
					// response replaces it with the total and sets the price basis.
					if(isUserFragment){
						tv_phone.setText(getResources().getString(R.string.send_all_members)+" (共"+number_of_all_target_members+"人)");
						sendCount = number_of_all_target_members;
					}
					
					//通道短信余额
					sms_balance = jsonMembers.getInt("smsBalance");
					JSONObject jsonLinks = (JSONObject)jsonMembers.get("links");
					groups_uri = getBaseUrl(mRequstClient)+jsonLinks.getString("groups");
					//通道短信的链接
					sendUri = getBaseUrl(mRequstClient)+jsonLinks.getString("send");
					
					//获得设备每日最高发送数
					max_sending_per_day_using_device = jsonMembers.getInt("maxSendingPerDayByDevice");
					
					JSONArray feeListArray = jsonMembers.getJSONArray("feeList");
					int size = feeListArray.length();
					//计费档位,最后一档为通道短信的最大字数
					for(int feeIndex = 0;feeIndex<size;feeIndex++){
						feeList.add(feeListArray.getInt(feeIndex));
						if(feeIndex == size-1){
							max_word_number_of_channel_sms = feeListArray.getInt(feeIndex);
						}
					}
					//本机短信每批最多发送人数
					max_sending_per_group_using_device = jsonMembers.getInt("maxSendingPerGroupByDevice");
					//feeNote计费备注
					int maxSize = feeList.size(); 
					// Builds the tier text from consecutive pairs. With [0,70,134,200] it uses
					// sms_expense_intro with "70", then sms_expense_intro2 with ("71","134","2")
					// and ("135","200","3"). With fewer than two tiers the note stays empty and
					// gets no full stop.
					for(int index= 1;index<maxSize;index++){
						int num = feeList.get(index-1);
						int num1 = feeList.get(index);
						
						if(index==1)
						{
							feeNote=getResources().getString(R.string.sms_expense_intro,(num1+""));
						}else{
							feeNote=feeNote+getResources().getString(R.string.sms_expense_intro2, (num+1)+"",(num1+""),index+"");
						}
						
					}
					if(!"".equals(feeNote)){
						feeNote = feeNote+"。";
					}
					expense_intro = feeNote;
					//变量的数据
					JSONObject jsonGroupsArray = jsonMembers.getJSONObject("vars");
					// Later keys overwrite earlier ones of the same name in vars; the map is not
					// cleared before filling.
					for (Iterator it = jsonGroupsArray.keys(); it.hasNext(); ) {
						String key=(String) it.next();
						String value=jsonGroupsArray.getString(key);
						vars.put(key, value);
					}
				
					isLoadSuccess = true;
					layout_main.setVisibility(View.VISIBLE);
					processRelativeLayout.setVisibility(View.GONE);
					iv_send.setEnabled(true);
					
					// Runs again so the balance and limit texts use the loaded values and the
					// draft is reapplied with vars replaced.
					initBottomView();
				} catch (Exception e) {
					isLoadSuccess= false;
					processRelativeLayout.setVisibility(View.GONE);
					layout_main.setVisibility(View.GONE);
					Toast.makeText(SMSActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			};

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonData = new JSONObject(message);
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
				layout_main.setVisibility(View.GONE);
				isLoadSuccess= false;
			}
		};
		/***
		 * 请求页面数据
		 * 
		 */
		mRequstClient.get(uri, new LoadNewCacheResponsehandler(loadHandler));
	}


	@Override
	public void onResume() {
		super.onResume();
		Session mSession = ((ZGApplication) getApplication()).getSession();
		sms_list_user = (ArrayList<UserBean>) mSession.get("sms_list_user");
				
		initTopView();
		initBottomView();
		 /**
	     * 友盟统计分析
	     */
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  // The typed text is kept as the draft, which onResume puts back; leaving clears it instead.
	  if (!isFinishing()) {
		  saveSMS();
	  }
	  MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the observer from onCreate. For the "action" style it also leaves an empty
		// user list in the session and clears the draft.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
		if(strStyle.equals("action")){
			Session mSession = ((ZGApplication) getApplication()).getSession();
			mSession.put("sms_list_user", new ArrayList<UserBean>());
			AccountPreferences accountPreferences = AccountPreferences
					.getInstance();
			if (accountPreferences == null) {
				accountPreferences = new AccountPreferences(this);
			}
			accountPreferences.setCurrent_sms("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// While a batch send runs, the exit dialog is shown and the method returns without calling
		// super, so the screen stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//避免返回的时候 输入框依然有键盘
			tv_sms_content.clearFocus();
			if(isSending){
				dialogWhenSendingToExit();
				return false;
			}
			
			if(strStyle.equals("action")){
				//从ActivityManager中取出目前正在执行的 Activity 列表 
				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
				// Reads get(1) from the list of running tasks when it has a second entry.
				// When its top class name contains UserOperateActivityNew, that screen is brought
				// back with style "finish" and CLEAR_TOP.
				List<ActivityManager.RunningTaskInfo> runningActivitys = am.getRunningTasks(2); 
				//当前运行的第二个Activity即当前Activity的上一级 
				ComponentName cn = runningActivitys.size() > 1 ? runningActivitys.get(1).topActivity : null;
				String str = cn == null ? "" : cn.getClassName();
				if(str.indexOf("UserOperateActivityNew")>-1){
					Intent intent = new Intent();
					intent.setComponent(cn);
					intent.putExtra("style", "finish");
					//FLAG_ACTIVITY_CLEAR_TOP 如果返回栈中存在即将启动的Activity的一个实例,则在它之上的所有Activity都被强行finish掉.然后这个Activity的行为有standard模式决定(是创建一个新的实例还是将intent发送到top的实例)
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
			}
			
			// Leaving by back discards both the draft and the picked users, unlike the template
			// and add-member paths, which keep the draft.
			cleanSMS();
			cleanContracts();
			
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initTopView(){
		
		// The label source is chosen in a fixed order: all members, then groups, then the smart
		// group from the intent, then the picked user list.
		if(isUserFragment){
			tv_phone.setText(getResources().getString(R.string.send_all_members));
		}
		else if(isUserGroup){
			tv_phone.setText(groupContent);
		}
		else if(strStyle.equals("smart"))
		{
			// For the smart style, the count, number, tag and measureWord come from the intent,
			// and sendSmartGroup posts them.
			String title = getIntent().getStringExtra("title");
			sendCount = getIntent().getIntExtra("sendCount", 0);
			number = getIntent().getIntExtra("number",0);
			tag = getIntent().getStringExtra("tag");
			measureWord = getIntent().getStringExtra("measureWord");
			tv_phone.setText(title);
		}
		else if(sms_list_user!=null){
			str_phone = "";
			//过滤掉手机号不合法的用户
			int smsCount =0;
			// i advances only when an entry is kept, because remove shifts the next entry into
			// slot i; for example, with users [valid, invalid, valid], two are kept and sendCount
			// becomes 2.
			for(int i =0;i<sms_list_user.size();){
				if(RegexValidateUtil.checkCellphone(sms_list_user.get(i).getPhone_no().toString().trim())){
						str_phone=str_phone+sms_list_user.get(i).getPhone_no().toString()+";";
						i++;
						smsCount++;
				}
				else{
					sms_list_user.remove(i);
				}

			}
			sendCount = smsCount;
			// Below 12 characters there is no valid number and the label is blank. Exactly 12 is
			// one number, shown without its ';'. Anything longer shows the first number plus
			// "等N人".
			if(str_phone.length()<12){
				tv_phone.setText("");
			}
			else if(str_phone.length()==12){
				tv_phone.setText(str_phone.substring(0, 11));
			}
			else if(str_phone.length()>12){
				tv_phone.setText(str_phone.substring(0, 11) + " 等"+smsCount+"人");
			}
		}
				
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		ImageView iv_add_member = (ImageView)findViewById(R.id.iv_add_member);
		// A running batch send blocks new sends. After any successful send, sendNotice asks again
		// before sendSMS runs.
		iv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if(isSending){
				
					Toast.makeText(SMSActivity.this, "系统正在按批次群发短信,请结束后再执行新的发送!", Toast.LENGTH_SHORT).show();
				}
				else{
					if(isHasSent){
						//第二次发送，客户端提醒
						sendNotice();
					}
					else{
						sendSMS();
					}
				}
				
			}
		});

		// Closes the keyboard, then leaves the same way as the back key. Errors while hiding the
		// keyboard are ignored so closing continues.
		View.OnClickListener saveAndFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sms_content.clearFocus();
				try {
					InputMethodManager imm = (InputMethodManager) tv_sms_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				
				if(isSending){
					dialogWhenSendingToExit();
					return;
				}
				if(strStyle.equals("action")){
					//从ActivityManager中取出目前正在执行的 Activity 列表 
					ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
					List<ActivityManager.RunningTaskInfo> runningActivitys = am.getRunningTasks(2); 
					//当前运行的第二个Activity即当前Activity的上一级 
					ComponentName cn = runningActivitys.size() > 1 ? runningActivitys.get(1).topActivity : null;
					String str = cn == null ? "" : cn.getClassName();
					if(str.indexOf("UserOperateActivityNew")>-1){
						Intent intent = new Intent();
						intent.setComponent(cn);
						intent.putExtra("style", "finish");
						//FLAG_ACTIVITY_CLEAR_TOP 如果返回栈中存在即将启动的Activity的一个实例,则在它之上的所有Activity都被强行finish掉.然后这个Activity的行为有standard模式决定(是创建一个新的实例还是将intent发送到top的实例)
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
					}
				}
				
				cleanSMS();
				cleanContracts();
				
				SMSActivity.this.finish();
			}
		};

		// Saves the draft first. For "event", "user" and "smart" it returns to the previous screen
		// to pick recipients. For "action", all members or "group" it toggles the recipient menu
		// just below the status bar.
		View.OnClickListener add = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				saveSMS();
				if (strStyle.equals("event") || strStyle.equals("user") || strStyle.equals("smart")) {
					SMSActivity.this.finish();
				} else if (strStyle.equals("action") || isUserFragment || strStyle.equals("group")) {
					if (pop_sms.isShowing()) {
						pop_sms.dismiss();
					}else{
						Rect frame = new Rect(); 
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
						pop_sms.showAtLocation(sendLinearLayout, Gravity.TOP|Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		};
		iv_back.setOnClickListener(saveAndFinish);
		iv_add_member.setOnClickListener(add);
		tv_phone.setOnClickListener(add);
		
		final RadioGroup rg = (RadioGroup)this.findViewById(R.id.radioGroup);
		// Device mode is refused for all-members, group and smart targets and the channel button
		// is checked again, which re-runs this listener on the channel branch. Each accepted
		// choice is stored as "send_type" for the next visit.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)SMSActivity.this.findViewById(radioButtonId);
				
				MyPreferences preferences = MyPreferences.getInstance();
				if(preferences == null){
					preferences = new MyPreferences(SMSActivity.this );
				}
				
				// The branch is matched by the button's visible text, so renaming the device
				// button in the layout changes which branch runs.
				if(rb.getText().toString().equals("本机短信")){
					
				if(!isUserFragment && !isUserGroup && !strStyle.equals("smart")){
						//都处于非智能群组的状态
						send_type = 1;
						activity_class = 2;
						
						preferences.putValue("send_type", "1");
						tv_sms_count.setVisibility(View.GONE);
						tv_sms_use_count.setVisibility(View.GONE);
						numLinearLayout.setVisibility(View.GONE);
					}else{
						Toast.makeText(SMSActivity.this, "请使用通道短信为全员或群组发消息!", Toast.LENGTH_SHORT).show();
						rb_server_sms.setChecked(true);
						rb_local_sms.setChecked(false);
					}
					
				}else{
					send_type = 2;
					activity_class = 3;
					preferences.putValue("send_type", "2");
					tv_sms_count.setVisibility(View.VISIBLE);
					tv_sms_use_count.setVisibility(View.VISIBLE);
					numLinearLayout.setVisibility(View.VISIBLE);
					
				}
				
			}
		});
		
		MyPreferences preferences = MyPreferences.getInstance();
		if(preferences == null){
			preferences = new MyPreferences(this);
		}
		
		// With no stored choice, the channel mode is the default.
		String sendType = preferences.getValue("send_type");
		if(sendType==null || sendType.isEmpty()){
			
			send_type = 2;
			activity_class = 3;
			rb_server_sms.setChecked(true);
			
		}else{
			
			// The mode is set before the radio, so a listener that refuses the phone for this
			// target leaves channel in force.
			if(sendType.equals("1")){
				send_type = 1;
				activity_class = 2;
				rb_local_sms.setChecked(true);
			}else if(sendType.equals("2")){
				rb_server_sms.setChecked(true);
				send_type = 2;
				activity_class = 3;
			}
		}
		
		
		ImageView nextImageView = (ImageView)this.findViewById(R.id.nextImageView);
		
		nextImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds popNextView before showing it below the status bar, and shows it only
				// when it is not already showing.
				popNextView();
				if (popNextView != null && !popNextView.isShowing()) {
					Rect frame = new Rect(); 
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
					popNextView.showAtLocation(sendLinearLayout, Gravity.TOP|Gravity.RIGHT, 0, frame.top);
				}
				
			}
		});
	}
	
	public void setTextWithSign(String text){
		// Called with the stored draft from initBottomView; an empty vars map leaves the text
		// unchanged.
		String sms = text;
		
		Iterator<Map.Entry<String, String>> iter = vars.entrySet().iterator(); 
		while (iter.hasNext()) { 
		  Map.Entry entry = (Map.Entry) iter.next(); 
		  String key = "@"+entry.getKey().toString();
		  String value = entry.getValue().toString();
		  // Each "@"+key is replaced with the server value from vars, both taken as plain text, so
		  // characters such as '$' or '\' are copied. The cursor is then placed at the end of the
		  // text.
		  sms = sms.replace(key, value);
		} 

		tv_sms_content.setText(sms);
		Editable etable = tv_sms_content.getText(); 
		Selection.setSelection(etable,sms.length()); 
	}
	
	private void initBottomView() {
		// Shows the loaded balance and the full character allowance before the draft is reapplied.
		tv_sms_use_count.setText("通道短信余额:"+sms_balance);
		tv_sms_count.setText("还可输入"+max_word_number_of_channel_sms+"字");
		tv_sms_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Counts characters of the whole text on each change; for example, with a limit of
				// 200, 150 characters show "还可输入50字" in grey and 210 show "已超出10字" in red.
				int length = tv_sms_content.getText().toString().length();
				if (length <= max_word_number_of_channel_sms) {
					tv_sms_count.setTextColor(Color
							.parseColor("#999999"));
					tv_sms_count.setText("还可输入" + (max_word_number_of_channel_sms - length)
							+ "字");
				} else {
					tv_sms_count.setTextColor(Color
							.parseColor("#ff0000"));
					tv_sms_count.setText("已超出" + (length - max_word_number_of_channel_sms)
							+ "字");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		// Restores the saved draft. A null draft leaves the field as it is.
		String str = accountPreferences.getCurrent_sms();
		if (str != null) {
			setTextWithSign(str);
		}
				
		ImageView iv_t = (ImageView)findViewById(R.id.iv_t);
	
		iv_t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the draft first, so the current text survives the trip to
				// TemplateActivity.
				saveSMS();
				Intent it = new Intent(SMSActivity.this, TemplateActivity.class);
				startActivityForResult(it, 95555);
			}
		});
	}
	
	@Override
	protected void showTemplate(){
		// Same flow as the template button in initBottomView: save the draft, then open
		// TemplateActivity with request code 95555.
		saveSMS();
		Intent it = new Intent(SMSActivity.this, TemplateActivity.class);
		startActivityForResult(it, 95555);
	}

	protected void sendNotice() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SMSActivity.this);
		builder.setMessage("已经发送过一次短信了,是否继续发送短信？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendSMS();
					}
				});

		builder.setNegativeButton(R.string.f,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	protected void sendMaxNotice() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SMSActivity.this);
		builder.setMessage("今日本机发送总量已经超过" + max_sending_per_day_using_device
				+ "条，继续发送有被运营商封号的可能，是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//本地直接发送
						localSendSMSNew();
					}
				});

		builder.setNegativeButton(R.string.f,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	protected void localSendSMSNew() {
		
		// A list within one batch goes out as a single smsto: intent with the numbers joined by
		// ';' and the text in "sms_body". For example, with a batch size of 40, 40 users go out at
		// once and 41 open the batch popup.
		if(sms_list_user.size()<=max_sending_per_group_using_device){
			String sms = tv_sms_content.getText().toString();
			String  tempPhone = "";
			for(int i = 0;i<sms_list_user.size();i++){
				tempPhone = tempPhone + sms_list_user.get(i).getPhone_no().toString()+";";
			}
			
			Uri smsToUri = Uri.parse("smsto:"+tempPhone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", sms);
			startActivity(intent);
			
			/**
			 * 发送短信的量 of device
			 * **/
			MobclickAgent.onEvent(SMSActivity.this, "send_msg_by_device");
			
			// Logged with flag 2 as soon as the messaging app is opened; addSMSLog shows no popup
			// for this flag.
			addSMSLog(sms_list_user, 2, sms);
			
		}else{
			popLocalSend.showAtLocation(tv_sms_content, Gravity.CENTER, 0, 0); 
		}
		
	}



	protected void sendSMS() {
		
		String content = tv_sms_content.getText().toString();
		content = content.trim();
		String phoneNum = str_phone.trim();
		
		// Only picked-user targets need str_phone; 11 characters is the length of one number.
		if (!isUserFragment && !isUserGroup && !strStyle.equals("smart")
				&& phoneNum.length() < 11) {
			Toast.makeText(SMSActivity.this, "请先选择发送对象!",
					Toast.LENGTH_SHORT).show();
		} else if (content.equals("")) {
			Toast.makeText(SMSActivity.this, "请输入消息内容!",
					Toast.LENGTH_SHORT).show();
		} else if (send_type == 0) {
			
			Toast.makeText(SMSActivity.this, "请选择一种发送方式,本机或通道!",
					Toast.LENGTH_SHORT).show();
			
		} else if (send_type == 2) 
		{
			
			if (content.length() > max_word_number_of_channel_sms && send_type == 2) 
			{
				//如果用户选择的是通道短信无话说，按照设定好的字数限制卡就好了
				Toast.makeText(SMSActivity.this,
						"您输入的内容已经超过了营销短信的字数限制"
								+ max_word_number_of_channel_sms + "字!",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				int contentCount = 0;
				/**
				 * 可优化的地方,此循环只是为了找到发送次数而已
				 * **/
				int contentLng = content.length();
				int maxSize = feeList.size();
				// The last matching tier wins. A text at or below feeList[0] matches no tier, and
				// the cost becomes 0.
				for(int i= 1;i<maxSize;i++){
					int num = feeList.get(i-1);
					int num1 = feeList.get(i);
					if (contentLng>num && contentLng<=num1) {
						contentCount = i;
					}
				}
				
				useCount = sendCount * contentCount;
				
				// When the page data failed to load, the balance is unknown and the send goes to
				// confirmation without a balance check.
				if(isLoadSuccess){
					if (sms_balance <= 0) {
						Toast.makeText(SMSActivity.this, "您的短信余额已经为0，请先到商家平台上充值!", Toast.LENGTH_SHORT).show();
						return ;
					}else if(sms_balance < useCount){
						Toast.makeText(SMSActivity.this, "本次发送将消耗您"+useCount+"条短信，但您的短信余额为"+sms_balance+"，请到示例商家平台上充值!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// 弹出确认框
				showNoticePop(content);
				// showNoticePop has just built a new popup that is not yet showing, so this branch
				// shows it full screen.
				if( popNotice!=null && popNotice.isShowing()){
					popNotice.dismiss();
					
				}else{
					popNotice.showAtLocation(sendLinearLayout, Gravity.FILL,0, 0); 
				}	
			}
		} else if (send_type == 1) {
			
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int  simState = mTelephonyManager.getSimState();//获取卡的状态
						
			// Device sending needs a ready SIM; any other SIM state stops here.
			if (simState != TelephonyManager.SIM_STATE_READY) {

				Toast.makeText(SMSActivity.this, "请确认sim卡是否插入或者sim卡暂时不可用!", Toast.LENGTH_SHORT).show();
			} else{
				if( ( isUserFragment || isUserGroup) && rb_server_sms.isChecked() ){
					Toast.makeText(SMSActivity.this, "请使用通道短信为全员或群组发消息!", Toast.LENGTH_SHORT).show();
				}else
					sendSMSOK(content);
			}
		}

	}
	
	private void showNoticePop(final String text){
		// Builds a new full-screen confirmation popup on each call. Its OK button passes the
		// trimmed text to sendSMSOK.
		final String content = text;
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
		
		popNotice = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popNotice.setOutsideTouchable(true);
		popNotice.setFocusable(true);
		
		// A transparent background is set so that touches outside can dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0x00);  
		popNotice.setBackgroundDrawable(dw);
		TextView titleTextView = (TextView)viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView)viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button)viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
		titleTextView.setText("发送确认");
		btnOK.setText("发送");
		btnCancel.setText("取消");
		
		String msg = "";
		// The balance appears in the message only when it was loaded; useCount comes from the
		// sendSMS call just before.
		if(isLoadSuccess){
			msg = "您当前的短信余额为"+sms_balance+"条，本次发送将消耗"+useCount+"条，您是否确认发送？";
			
		}else
			msg = "本次发送将消耗"+useCount+"条，您是否确认发送？";
		desTextView.setText(msg);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popNotice.dismiss();
			}
		});
		//发送
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendSMSOK(content);
				popNotice.dismiss();
			}
		});
	
	}

	private void sendSMSOK(String text) {
	
		String content = text;

		// Group flags and style pick the server route first; only a picked user list reaches the
		// device and channel branches.
		if (isUserFragment) {//全员
			sendAll(content);
		} else if (isUserGroup) {//群组
			sendGroup(content);
		} else if (strStyle.equals("smart")) {
			sendSmartGroup(content);
		}else{
			if (send_type == 1) {//本机

				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				Date curDate = new Date(System.currentTimeMillis());
				String today = formatter.format(curDate);

				MyPreferences preferences = MyPreferences.getInstance();
				String date = preferences.getValue("date");

				// The daily counter is reset when the stored "yyyyMMdd" date is missing or differs
				// from today.
				if (date == null || date.isEmpty() || !date.equals(today)) {

					preferences.putValue("date", today);
					preferences.putValue("sendcount", "0");
				}

				String sendcount = preferences.getValue("sendcount");

				// A missing or unparsable counter counts as 0; for example, a stored 70 plus 40
				// recipients gives 110, which is over 100 and shows sendMaxNotice.
				int i = 0;
				if (sendcount != null) {
					try {
						if (!sendcount.isEmpty()) {
							i = Integer.parseInt(sendcount);
						}
					} catch (Exception e) {
						
					}
				}
				if (i + sms_list_user.size() > 100) {
					//请不要发送超过100条短信
					sendMaxNotice();
					
				} else {
					localSendSMSNew();
				}

			} else if (send_type == 2) {//通道短信
				
				 /**
			     * 发送短信的量 of server
			     * **/
				MobclickAgent.onEvent(SMSActivity.this, "send_msg_by_channel");
				// For picked users, the channel send is this flag-3 post to sendUri, whose success
				// opens the result popup.
				addSMSLog(sms_list_user, 3, content);
			}
		}
	}

	private void saveSMS() {
		// Stores the field's current text as the draft that initBottomView restores.
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String str = tv_sms_content.getText().toString();
		accountPreferences.setCurrent_sms(str);
	}
	
	private void cleanSMS() {
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		accountPreferences.setCurrent_sms("");
	}
	private void cleanContracts() {
		Session mSession = ((ZGApplication) getApplication()).getSession();
		// With null in the session, onResume finds no list and initTopView leaves the user-list
		// label alone.
		mSession.put("sms_list_user", null);
	}
	
	protected void addSMSLog(ArrayList<UserBean> userList, final int flag, final String msg){
		// Builds the request body through ZmHttpRequest. If building fails, it shows a toast and
		// returns before anything is posted.
		StringEntity entity = null;
		try {
			entity = ZmHttpRequest.addSMSLog((ZGApplication) getApplication(), userList, flag, msg);
		} catch (Exception e) {
			showToast("群发消息LOG错误:"+e.getMessage());
			return;
		}
		
		RequstClient mRequstClient = new RequstClient();
		
		/**
		 * 添加权限控制
		 * **/
		mRequstClient.setNormalAuth(this);

		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String extra) {
				// Every success sets isHasSent. Only flag 3 (channel) toggles the result popup;
				// flag 2 (device log) shows nothing.
				isHasSent = true;
				try {
					if (flag == 3) {
						showSendSucPop(data);
						if(popSendSuccess!=null && popSendSuccess.isShowing())
						{
							popSendSuccess.dismiss();
						}else
							popSendSuccess.showAtLocation(rl_parent, Gravity.FILL,0, 0); 
					}

				} catch (Exception e) {
				}
			};

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// Only channel failures show the server message and record the failure event;
				// device log failures are silent.
				if (flag == 3) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				/**
				 * 发送短信给组的失败事件
				 * ***/
				MobclickAgent.onEvent(SMSActivity.this, "send_to_group_failed");
				}
				
			}
		};
		/***
		 * 添加数据
		 * 
		 */
		mRequstClient.postjson(this, sendUri, entity, new LoadNewCacheResponsehandler(loadHandler));
	}
	
	// Sends the text to all members through sendUri. A success toggles the same result popup as a
	// channel send to picked users.
	protected void sendAll(String msg){
		String content = msg;
		StringEntity entity = null;
		try {
			// Builds the all-members body from the application and the content; a build error
			// stops before posting.
			entity = ZmHttpRequest.addCouponAllLog((ZGApplication) getApplication(), "content", content);
		} catch (Exception e) {
			showToast("群发优惠券错误:"+e.getMessage());
			return;
		}
		
		RequstClient mRequstClient = new RequstClient();
		
		/**
		 * 添加权限控制
		 * **/
		mRequstClient.setNormalAuth(this);

		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String extra) {
				isHasSent = true;
				try 
				{
					showSendSucPop(data);
					if(popSendSuccess!=null && popSendSuccess.isShowing())
					{
						popSendSuccess.dismiss();
					}else
						popSendSuccess.showAtLocation(rl_parent, Gravity.FILL,0, 0); 
				} catch (Exception e) {
				}
			};

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					
					JSONObject jsonData = new JSONObject(message);
					
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/**
				 * 发送短信给组的失败事件
				 * ***/
				MobclickAgent.onEvent(SMSActivity.this, "send_to_group_failed");
			}
		};
		/***
		 * 添加数据
		 * 
		 */
		mRequstClient.postjson(this, sendUri, entity, new LoadNewCacheResponsehandler(loadHandler));
	}

	// Posts the text for the chosen groupIds to sendUri, with the same success popup and failure
	// handling as sendAll.
	protected void sendGroup(String msg) {
		String content = msg;
		StringEntity entity = null;
		try {
			entity = ZmHttpRequest.addCouponGroupLog((ZGApplication) getApplication(), groupIds, "content", content);
		} catch (Exception e) {
			showToast("群发优惠券错误:"+e.getMessage());
			return;
		}
		
		RequstClient mRequstClient = new RequstClient();
		
		/**
		 * 添加权限控制
		 * **/
		mRequstClient.setNormalAuth(this);

		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String extra) {
				isHasSent = true;
				
				try {
					showSendSucPop(data);
					if(popSendSuccess!=null && popSendSuccess.isShowing())
					{
						popSendSuccess.dismiss();
					}else
						popSendSuccess.showAtLocation(rl_parent, Gravity.FILL,0, 0); 
				} catch (Exception e) {
				}
			};

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					
					JSONObject jsonData = new JSONObject(message);
					
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/**
				 * 发送短信给组的失败事件
				 * ***/
				MobclickAgent.onEvent(SMSActivity.this, "send_to_group_failed");
			}
		};
		/***
		 * 添加数据
		 * 
		 */
		mRequstClient.postjson(this, sendUri, entity, new LoadNewCacheResponsehandler(loadHandler));

	}

	// Posts the smart group's tag, number and measureWord from initTopView together with the text.
	protected void sendSmartGroup(String msg){
		String content = msg;
		StringEntity entity = null;
		try {
			entity = ZmHttpRequest.addCouponSmartGroupLog(tag, number, measureWord, "content", content);
		} catch (Exception e) {
			showToast(getString(R.string.common_parser_fail,e.getMessage()));
			return;
		}
		
		RequstClient mRequstClient = new RequstClient();
		
		/**
		 * 添加权限控制
		 * **/
		mRequstClient.setNormalAuth(this);
		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String data, String extra) {
				isHasSent = true;
				
				// A 403 code reaching onSuccess is treated as a failure: the response text is
				// shown and the failure event is recorded.
				if(code==403){
					Toast.makeText(SMSActivity.this, data, Toast.LENGTH_LONG).show();
					MobclickAgent.onEvent(SMSActivity.this, "send_to_group_failed");
				}else{
					showToast(getString(R.string.common_send_success));
				}
			};

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					
					JSONObject jsonData = new JSONObject(message);
					
					if(jsonData.has("error")){
						JSONObject errorObject = jsonData.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/**
				 * 发送短信给组的失败事件
				 * ***/
				MobclickAgent.onEvent(SMSActivity.this, "send_to_group_failed");
			}
		};
		/***
		 * 添加数据
		 * 
		 */
		mRequstClient.postjson(this, sendUri, entity, new LoadNewCacheResponsehandler(loadHandler));
	}
	
	
	
	/**
	 * 关闭弹出窗口
	 * */
	public void closePopWindow(){
		// Closes the recipient menu built in popSmsInit.
		pop_sms.dismiss();
	}
	

	/** 异步任务分批发送本机短信  */
	private void updateSend() {
		// Makes a new task on each call, since a single task object can run only once.
		updateTextTask = new UpdateTextTask(SMSActivity.this);
		updateTextTask.execute(new Void[] {});
	}

	/** The running batch send, cancelled when the user confirms leaving during it. */
	private UpdateTextTask updateTextTask;
	
	// Background batch sender. Each batch opens the messaging app for up to
	// max_sending_per_group_using_device numbers, reports progress to the batch popup, and logs
	// the whole list when it finishes.
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;
		UpdateTextTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			
			Toast.makeText(context, "开始群发短信", Toast.LENGTH_SHORT).show();
		
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
	
			int index = 0;
		
				
			// The text is read once, so edits made during sending do not change later batches.
			String sms = tv_sms_content.getText().toString();
		
			// For example, with a batch size of 40 and 95 users, batches of 40, 40 and 15 are sent
			// and index becomes 40, 80 and then 95. Cancellation is checked only before each
			// batch.
			for(;index<sms_list_user.size() && !isCancelled();){
				
				String  tempPhone = "";
				for(int i = 0;i<max_sending_per_group_using_device && index<sms_list_user.size();i++ ,index++)
				{
					tempPhone = tempPhone + sms_list_user.get(index).getPhone_no().toString() +";";
				}
				
				Uri smsToUri = Uri.parse("smsto:"+tempPhone);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", sms);
				startActivity(intent);
				// Records how many users were handed over, so the exit dialog can log just those.
				index_sms_list_user = index;
				publishProgress(index);
				try {
					// Waits 5.9 seconds after every batch, including the last. cancel(true)
					// interrupts this wait, and the exception is ignored.
					Thread.sleep(5900);
				} catch (Exception e) {
				}
			}
			
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Toast.makeText(context, "群发短信结束", Toast.LENGTH_SHORT).show();
			// Clears the sending flag, logs all users with flag 2 and resets the handed-over
			// count.
			isSending = false;
			//调用统计接口
			MobclickAgent.onEvent(SMSActivity.this, "send_msg_by_device");
			 addSMSLog(sms_list_user, 2, tv_sms_content.getText().toString());
			 
			 index_sms_list_user = 0;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// Integer division gives the batch number; for example, 80 / 40 shows batch 2. When
			// the count reaches the list size, the text changes to the finished message.
			popLocalSend_tv1.setText("当前正在发送第"+values[0]/max_sending_per_group_using_device+"批");
			if(values[0]==sms_list_user.size()){
				popLocalSend_tv1.setText("发送完毕！");
			}
			
			// If the popup was closed, its text goes back to the intro so it reads correctly when
			// it opens again.
			if(!popLocalSend.isShowing()){
				
				popLocalSend_tv1.setText("发送对象超过" + max_sending_per_group_using_device + "人，将每次最多"+max_sending_per_group_using_device+"人分批发送");
			}
			
		}

		

	} 
	
	final void showCustomProgrssDialog(String message) {
		// Created lazily. hideCustomProgressDialog drops the instance, so the next show creates a
		// new one.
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
			m_customProgrssDialog = null;
		}
	}
	
	
	protected void dialogWhenSendingToExit() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SMSActivity.this);
		builder.setMessage("信息尚未全部发送完成,确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stops the batches not yet started; a cancelled task skips onPostExecute
						// and its whole-list log. Once all have started, it still logs the list.
						if (updateTextTask != null && index_sms_list_user < sms_list_user.size()) {
							updateTextTask.cancel(true);
						}
						//发送当前正在操作到的人员分组log
						if(index_sms_list_user>0 && (index_sms_list_user<sms_list_user.size())){
							/**
							 * 发送短信给平台的量of device
							 * ***/
							MobclickAgent.onEvent(SMSActivity.this, "send_msg_by_device");
							ArrayList<UserBean> temp = new ArrayList<UserBean>();
							for(int i = 0;i<index_sms_list_user;i++){
								temp.add(sms_list_user.get(i));
							}
							
							 addSMSLog(temp, 2, tv_sms_content.getText().toString());
						}
						// Finishes without clearing the draft or the session list, unlike the
						// plain back path.
						SMSActivity.this.finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		
		
	}
	
	
	// tv_sms_count shows the remaining or excess characters, and tv_sms_use_count shows the
	// channel balance.
	private TextView tv_sms_count,tv_sms_use_count;
	
	// Builds the batch-send popup. OK starts the task, hides itself and turns cancel into close.
	// Dismissing restores both buttons and the intro text.
	private void popEventChoiceInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.sms_localsend_pop, null);
		popLocalSend = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popLocalSend.setOutsideTouchable(true);
		popLocalSend.setFocusable(true);
		
		popLocalSend_tv1 = (TextView)viewPop.findViewById(R.id.tv1);
		// This text uses the default batch size, because the popup is built before the page data
		// loads; the dismiss listener rebuilds it with the loaded value.
		popLocalSend_tv1.setText("发送对象超过" + max_sending_per_group_using_device + "人，将每次最多"+max_sending_per_group_using_device+"人分批发送");
		
		popLocalSend_ok = (Button)viewPop.findViewById(R.id.btn_user_pop_ok);
		popLocalSend_cancel = (Button)viewPop.findViewById(R.id.btn_user_pop_cancel);
		
		popLocalSend_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set before the task starts, so the send button and the back key are guarded from
				// the first batch on.
				isSending =true;
				updateSend();
				v.setVisibility(View.GONE);
				popLocalSend_cancel.setText("关 闭");
				
			}
		});

		popLocalSend_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Closing the popup does not stop the task, and batches keep going.
					popLocalSend.dismiss();
			}
		});
		
		popLocalSend_tv1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			
			}
		});
		
		popLocalSend.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				
				popLocalSend_cancel.setText("取 消");
				popLocalSend_ok.setVisibility(View.VISIBLE);
				popLocalSend_tv1.setText("发送对象超过" + max_sending_per_group_using_device + "人"+"，将每次最多"+max_sending_per_group_using_device+"人分批发送");
				
			}
		});
	}
	
	private PopupWindow pop_sms;
	/*
    * 弹出窗口   
    */ 
	private void popSmsInit(){
		
		// Builds the recipient menu once. Account levels "2" and "3" see only the user picker
		// entry, and other levels also get the all-members and groups entries.
		LayoutInflater inflaterPop=LayoutInflater.from(this);
		View viewPop  = inflaterPop.inflate(R.layout.pop_sms, null);
		
		pop_sms = new PopupWindow(viewPop, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		pop_sms.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));   
		pop_sms.setOutsideTouchable(true);   
		 pop_sms.setFocusable(true);
		
		TextView tv_0 = (TextView)viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView)viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView)viewPop.findViewById(R.id.tv_2);
		
		
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		
		if (accountPreferences.getLevel().equals("3")||
				accountPreferences.getLevel().equals("2")) {
			tv_0.setVisibility(View.GONE);
			tv_1.setVisibility(View.GONE);
		} else {
			tv_0.setVisibility(View.VISIBLE);
			tv_1.setVisibility(View.VISIBLE);
		}
		
		tv_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is added only when the page data loaded; otherwise the plain label is
				// used and sendCount stays at its loaded value of 0.
				if (isLoadSuccess) {
				tv_phone.setText(getResources().getString(R.string.send_all_members)+" (共"+number_of_all_target_members+"人)");
				}else{
					tv_phone.setText(getResources().getString(R.string.send_all_members));
				}
				isUserFragment = true;
				// All-members sending is only possible through the channel, so device mode is
				// switched off here.
				if(rb_local_sms.isChecked()){
					Toast.makeText(SMSActivity.this, "请使用通道短信为全员或群组发消息!", Toast.LENGTH_SHORT).show();
					rb_server_sms.setChecked(true);
					rb_local_sms.setChecked(false);
				}
				
				sendCount = number_of_all_target_members;
				pop_sms.dismiss();
			}
		});
		
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initGroupChoiceView();
				pop_sms.dismiss();
				// Waits 100 ms after the menu closes, then hides the keyboard and shows the group
				// choice popup if it is not showing.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								tv_sms_content.clearFocus();
								imm.hideSoftInputFromWindow(
										tv_sms_content
												.getWindowToken(), 0);
							}
						} catch (Exception e) {
						}

						if (popGroupChoice != null
								&& !popGroupChoice.isShowing()) {
							popGroupChoice
									.showAtLocation(
											sendLinearLayout,
											Gravity.CENTER,
											0, 0);
						}
					}
				}, 100);
			
			}
		});
		
		tv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the user picker with the current style. Its result, PAGE_SMS_OPERATE,
				// clears the group and all-members flags.
				Intent it = new Intent(SMSActivity.this, UserOperateActivityNew.class);
				it.putExtra("style", strStyle);
				startActivityForResult(it, AppConstant.PAGE_SMS_OPERATE);
				pop_sms.dismiss();
			}
		});
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_SMS:
				if(data!=null){
					groupIds = data.getStringArrayListExtra("groupIds");
					groupCheckIds = data.getIntegerArrayListExtra("groupCheckIds");
					groupNames = data.getStringArrayListExtra("groupNames");
					groupCounts = data.getStringArrayListExtra("groupCounts");

					isUserGroup = true;
					isUserFragment = false;
					
					String content = "";
					if(groupNames!=null && groupNames.size()>0){
						content = groupNames.size()+"个群组";
					}
					
					int count = 0;
					if(groupCounts!=null && groupCounts.size()>0){
						try {
							// Each count is stripped of "人", "(" and ")" and summed; for example,
							// ["(12人)","(30人)"] gives 42 and the label "2个群组 (共42人)". An
							// unparsable entry stops the sum at what was added so far.
							for(int i = 0;i< groupCounts.size();i++){
								String couString = groupCounts.get(i);
								if(couString.contains("人"))
									couString = couString.replace("人", "");
								if(couString.contains("("))
									couString = couString.replace("(", "");
								if(couString.contains(")"))
									couString = couString.replace(")", "");
								count +=Integer.parseInt(couString);
							}
						} catch (Exception e) {
								
						}
						
					}
					
					
					groupContent = content +" (共"+count+"人)";
					
					sendCount = count;
					
					// Groups can only use the channel. Checking its button fires the radio
					// listener, which sets and stores send_type 2.
					if(rb_local_sms.isChecked()){
						Toast.makeText(SMSActivity.this, "请使用通道短信为全员或群组发消息!", Toast.LENGTH_SHORT).show();
						rb_server_sms.setChecked(true);
					}
					tv_phone.setText(groupContent);
				}
				break;
			case AppConstant.PAGE_SMS_OPERATE:
				isUserFragment = false;
				isUserGroup = false;
				break;
			default:
				break;
			}
			
		}	
	}
	
	
	
	@Override
	protected void setGroup() {
		// Same group summary as request PAGE_SMS in onActivityResult, for groups chosen inside this
		// screen.
		isUserGroup = true;
		isUserFragment = false;
		
		String content = "";
		if(groupNames!=null && groupNames.size()>0){
			content = groupNames.size()+"个群组";
		}
		
		int count = 0;
		if(groupCounts!=null && groupCounts.size()>0){
			try {
				for(int i = 0;i< groupCounts.size();i++){
					String couString = groupCounts.get(i);
					if(couString.contains("人"))
						couString = couString.replace("人", "");
					if(couString.contains("("))
						couString = couString.replace("(", "");
					if(couString.contains(")"))
						couString = couString.replace(")", "");
					count +=Integer.parseInt(couString);
				}
			} catch (Exception e) {
					
			}
			
		}
		
		
		groupContent = content +" (共"+count+"人)";
		
		sendCount = count;
		
		// Checking the channel button fires the radio listener, which sets send_type to 2 and
		// stores it; the radio group unchecks the device button.
		if(rb_local_sms.isChecked()){
			Toast.makeText(SMSActivity.this, "请使用通道短信为全员或群组发消息!", Toast.LENGTH_SHORT).show();
			rb_server_sms.setChecked(true);
		}
		tv_phone.setText(groupContent);
	}
	
}

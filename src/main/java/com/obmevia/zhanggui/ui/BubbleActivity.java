package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.SmsObserver;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.BubbleAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.RegexValidateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件气泡页面
 */
@SuppressLint("SimpleDateFormat")
public class BubbleActivity extends ActivityBase{
    private LProgrssDialog m_customProgrssDialog;
	ListView lv;
	private TextView titleTextView;
	private int lastVisibleIndex =0;
	private String member_uri;
	ImageView iv_back,imageView1;
	private String phone="";
	String mUri = "";
	String mTag = "";
	String mFirstUri = "";
	String mId = "0";
	BubbleAdapter mAdapter = null;
	ArrayList<EventBean> mListItems = new ArrayList<EventBean>();
	private SmsObserver smsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.bubble);
		initView();
		
		Intent intent = getIntent();
		mUri = intent.getStringExtra("uri");
		if( intent.getStringExtra("tag") != null ){
			mTag = intent.getStringExtra("tag");
		}
		// The first URI is kept so that a mode-0 reload always restarts from the first page.
		mFirstUri = mUri;

		getDataAndRefreshList(0);

		MobclickAgent.onEvent(this, "view_event_detail_page");
		ContentResolver contentResolver = getContentResolver();
		Uri uri = Uri.parse("content://sms");
		Handler handler = new Handler();
		smsObserver = new SmsObserver(handler,this);
		contentResolver.registerContentObserver(uri, true, smsObserver);
		initClicks();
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

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	/**
	 * This runs on every response that includes a member. It sets the title, shows the bottom bar
	 * and sets the click listeners again.
	 */
	private void initTopView(String titlename){
		titleTextView.setText(titlename);
		LinearLayout bottomLinearLayout  = (LinearLayout) findViewById(R.id.bottomLinearLayout);
		RelativeLayout smsRelativeLayout = (RelativeLayout) findViewById(R.id.smsRelativeLayout);
		RelativeLayout phoneRelativeLayout = (RelativeLayout) findViewById(R.id.phoneRelativeLayout);
		RelativeLayout couponRelativeLayout = (RelativeLayout) findViewById(R.id.couponRelativeLayout);
		bottomLinearLayout.setVisibility(View.VISIBLE);
		smsRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If phone fails the cellphone check, the click does nothing.
				if(RegexValidateUtil.checkCellphone(phone))
					dialogShow(0);
			}
		});
		phoneRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(RegexValidateUtil.checkCellphone(phone))
					dialogShow(1);
			}
		});
		couponRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(RegexValidateUtil.checkCellphone(phone)){
					AccountPreferences preferences = AccountPreferences.getInstance();
					if(preferences == null){
						preferences = new AccountPreferences(BubbleActivity.this);
					}
					// Accounts at level "3" cannot open coupons.
					if(preferences.getLevel().equals("3")){
						showToast(getString(R.string.common_nolevel));
					}else{
						Intent it = new Intent(BubbleActivity.this,CouponActivity.class);
						it.putExtra("style", "event"); 
						Session mSession = ((ZGApplication) BubbleActivity.this.getApplication()).getSession();
						// The shared session list is cleared so that CouponActivity receives only
						// this member under "sms_list_user".
						ArrayList<UserBean> list = (ArrayList<UserBean>) mSession.get("sms_list_user");
						if (list == null) {
							list = new ArrayList<UserBean>();
						}else{
							list.clear();
						}
						UserBean users = new UserBean();
						users.setPhone_no(phone);
						users.setId(mId);
						list.add(users);
						mSession.put("sms_list_user", list);
						BubbleActivity.this.startActivity(it);
					}
				}
			}
		});
	}
	private void initClicks() {
		imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "0" is the starting id and means no member has been loaded yet.
				if(mId!=null&&!mId.equals("")&&!mId.equals("0")){
					Intent it = new Intent(BubbleActivity.this,UserDetailNewActivity.class);
					it.putExtra("mId", mId);
					it.putExtra("flag", 1); 
					startActivityForResult(it, 10029);
				}else{
					showToast(getString(R.string.common_no_data));
				}
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		iv_back  = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setImageResource(R.drawable.bubble_user);
		lv = (ListView) findViewById(R.id.lv_bubble);
		lv.setDivider(null);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到顶部停止时加载更早的事件
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == 0 ) {
		        	getDataAndRefreshList(1);
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This records the first visible row so the idle check can tell that the list is
				// scrolled to the top.
				lastVisibleIndex = firstVisibleItem;
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	protected void getDataAndRefreshList(int isupdate) {
		if(isupdate==0){
			mUri = mFirstUri;
		}
		if(isupdate==1 && "".equals(mUri)){
			Toast.makeText(this, "数据全部加载完成！", Toast.LENGTH_SHORT).show();
		}else{
        	showCustomProgrssDialog();
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(this);
			final String mUri_final = isupdate+"";
			// This local copy is taken before the request starts, so the handler's write to the
			// field above cannot change the URL of this call.
			String mUri = this.mUri;
			LoadDatahandler mloadDatahandler = new LoadDatahandler(){

	           
				@Override
				public void onSuccess(int code, String data,String head) {
					
					// The response header becomes the next page URI. Loads of older events (flag
					// 1) read it, and an empty header makes the next such request show "all
					// loaded" instead of calling the server.
					BubbleActivity.this.mUri = head;
					final int flag = Integer.parseInt(mUri_final);
					ArrayList<EventBean> listBean = new ArrayList<EventBean>();
					String avatar = "";
					String source = "";
					Session mSession = ((ZGApplication)getApplication()).getSession();
					final HashMap<String,String> contracts = mSession.getAccount().getContracts();

		    		try {
		    			JSONObject jsonData = new JSONObject(data);
		    			JSONObject jsonEvents = (JSONObject) jsonData.get("data");

		    			if(jsonEvents.has("member")){
		    				JSONObject jsonMember = (JSONObject) jsonEvents.get("member");
		    				member_uri = jsonMember.get("uri").toString();
	    					phone = jsonMember.get("phone_no").toString();
	    					final String username;
							// A local contacts entry for this phone number overrides the name sent
							// by the server.
							if(contracts!=null&&contracts.containsKey(phone)){
								username=contracts.get(phone);
							}else{
								username= jsonMember.get("name").toString();
							}

							initTopView(username);

		    				// The id is optional. Without it mId keeps its previous value, and "0"
		    				// is what the user button treats as no member.
		    				if(jsonMember.has("id")){
		    					mId = jsonMember.get("id").toString();
		    				}
		    				source = jsonMember.get("source").toString();
		    				avatar = jsonMember.get("avatar").toString();
		    			}

		    			JSONArray jsonEventList = jsonEvents.getJSONArray("events");
						int listlen = jsonEventList.length();

		    			// The events are walked from last to first, so listBean holds them in the
		    			// reverse of the server array's order.
		    			for(int i = listlen-1; i>=0; i--){
		    				JSONObject event = (JSONObject) jsonEventList.get(i);

							EventBean bean = new EventBean();
							bean.setId(event.get("id").toString());
							bean.setTimestamp(event.get("time").toString());
							bean.setDescription(event.get("description").toString());
							bean.setCatalog(((JSONObject) event.get("catalog")).get("name").toString());
							bean.setEventClass(((JSONObject) event.get("class")).get("name").toString());
							bean.setEventClassId(((JSONObject) event.get("class")).get("id").toString());
							bean.setSubtype(((JSONObject) event.get("subtype")).get("name").toString());
		    				bean.setSubtypeId(((JSONObject) event.get("subtype")).get("id").toString());
							bean.setType(((JSONObject) event.get("type")).get("name").toString());
		    				bean.setTypeId(((JSONObject) event.get("type")).get("id").toString());
							listBean.add(bean);
						}

						if(listBean.isEmpty()){
							showToast(getString(R.string.common_no_data));
						}

						if (mAdapter == null) {
							mListItems = listBean;
							mAdapter = new BubbleAdapter(BubbleActivity.this, mListItems,avatar,source,member_uri);
							lv.setAdapter(mAdapter);
							// This scrolls to the last row, which holds the server array's first
							// event.
							lv.setSelection(mAdapter.getCount() - 1);
						} else {
							if (flag == 1) {
								// The older page is placed before the existing items, and the
								// selection moves to the first old item. For example, 20 new items
								// and 35 existing ones give 55 rows with the selection at 20, so
								// the view stays on the row that was at the top.
								int index = listBean.size();
								for (int i = 0; i < mListItems.size(); i++) {
									listBean.add(mListItems.get(i));
								}
								mListItems = listBean;
								mAdapter.setListdata(mListItems);
								mAdapter.notifyDataSetChanged();
								lv.setSelection(index);
							} else {
								mAdapter = new BubbleAdapter(BubbleActivity.this, mListItems,avatar,source,member_uri);
								lv.setAdapter(mAdapter);
								lv.setSelection(mAdapter.getCount() - 1);
							}
						}

		    			hideCustomProgressDialog();
		    		} catch (Exception e) {
		    			Toast.makeText(BubbleActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		    			hideCustomProgressDialog();
		    		}

				}

				@Override
				public void onFailure(String content, String message) {
					super.onFailure(content,message);
					hideCustomProgressDialog();
				}

			};

			mRequstClient.get(mUri,new LoadCacheResponsehandler(mloadDatahandler));
		}
	}

	protected void dialogShow(final int type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(type==0)
			builder.setMessage("确认对"+phone+"发送短信？");
		else if (type==1) 
			builder.setMessage("确认对"+phone+"拨打电话？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(type==0){
				 	MobclickAgent.onEvent(BubbleActivity.this, "send_msg_to_single_member");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					long    currentTime = System.currentTimeMillis();
					Date curDate = new Date(currentTime);
					String today = formatter.format(curDate);
					MyPreferences preferences = MyPreferences.getInstance();
					String date =preferences.getValue("date");
					// The daily counter resets whenever the stored "yyyyMMdd" string differs from
					// today's, including when it is missing or empty.
					if((date==null)||(date.isEmpty())||(!date.equals(today))){
						preferences.putValue("date", today);
						preferences.putValue("sendcount", "0");
					}
					String sendcount= preferences.getValue("sendcount");
					int sendcount_int = 0;
					// A missing, empty or non-numeric count is treated as 0.
					if(sendcount!=null){
						try{
							if(!sendcount.isEmpty()){
								sendcount_int = Integer.parseInt(sendcount);
							}
						}catch(Exception e){
							
						}
					}
					// The warning appears only when the stored count is exactly 100. Any other
					// value sends directly.
					if(sendcount_int==100){
						sendMaxNotice();
					}else{
						localSendSMS();
					}
				}else if (type==1) {
				 	MobclickAgent.onEvent(BubbleActivity.this, "call_single_member");
					Uri uri = Uri.parse("tel:"+phone);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void sendMaxNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("今日本机发送总量已经超过100条，继续发送有被运营商封号的可能，是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				localSendSMS();
			}
		});
		builder.setNegativeButton(R.string.f, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();
	}

	protected void localSendSMS() {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The SMS app opens with an empty body, and the user sends the message from there.
		intent.putExtra("sms_body", "");
		startActivity(intent);
		
	}

	/**
	 * The dialog is created on first use and made non-cancelable, so it stays until a response or
	 * failure hides it.
	 */
	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog)
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * The reference is cleared so that the next show creates a new dialog. Calling this twice is
	 * harmless.
	 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a RESULT_OK reply with data is handled. The returned phone number replaces the
    	// current one, so later SMS and call actions use it.
    	if (data != null && resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case 10029:
    			if (data.hasExtra("userId")) {
    				Session mSession = ((ZGApplication)getApplication()).getSession();
					HashMap<String,String> contracts = mSession.getAccount().getContracts();
					String username=data.getStringExtra("userName");
					phone=data.getStringExtra("userPno");
					if(contracts!=null&&contracts.containsKey(phone)){
						username=contracts.get(phone);
					}
					titleTextView.setText(username);
				}

				break;
			default:
				break;
    		}
    	}
    }

}

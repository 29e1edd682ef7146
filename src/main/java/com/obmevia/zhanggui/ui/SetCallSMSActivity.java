/*
 * Shows and edits automatic SMS settings. On create it fetches a config from the endpoint stored
 * in account preferences, fills four template texts and three on/off switches, and keeps each
 * template list for later. Toggling a switch posts that one key with 1 or 0 to the same endpoint.
 * Tapping a row opens a template picker for that row, and the chosen text comes back through the
 * activity result. The flag isFinishInit and the field SMSIndex tie these steps together, and one
 * progress dialog field is shown and hidden around each request.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetCallSMSActivity extends ActivityBase{
	private ImageView mIVBack ;
	private CheckBox  sw1;
	private CheckBox  sw2;
	private CheckBox  sw3;
	private String uri="";
	private LProgrssDialog m_customProgrssDialog ;
	/**
	 * Stays false until the loaded config has been applied, so the setChecked calls made while
	 * loading do not trigger a POST. If parsing throws, it stays false and switch changes send
	 * nothing.
	 */
	private boolean isFinishInit=false;
	/**
	 * Template lists keyed by visit, exit, templates_answered and templates_loss. A key is absent
	 * when its config section was missing, so the picker then receives a null list.
	 */
	private HashMap<String, ArrayList <String> > listMain =new HashMap<String, ArrayList <String> >();
	/**
	 * Row (1 to 4) whose picker was opened last; onActivityResult uses it to choose which text
	 * gets the returned message.
	 */
	private int SMSIndex;
	
	/**
	 * Receives every key and value from the response vars object; the same pairs are also written
	 * to MyPreferences.
	 */
	HashMap<String, String >  actionInfo=new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_call_sms);	
		initTopView();
		getDataAndRefreshList();
		MobclickAgent.onEvent(this, "view_auto_sms_config_page");
	}
	
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither the request code nor the result code is checked. Any result carrying an sms
		// extra is written into the row saved in SMSIndex; for example, after tapping iv_3 the
		// text lands in tv_3. A value outside 1 to 4 leaves tv_1 null and nothing changes.
		if(data!=null){
			if(data.hasExtra("sms")){
				String sms=data.getStringExtra("sms");
				TextView tv_1=null;
				switch (SMSIndex) {
				case 1:{
					tv_1=(TextView)findViewById(R.id.tv_1);
					break;}
				case 2:{
					tv_1=(TextView)findViewById(R.id.tv_2);
					break;}
				case 3:{
					tv_1=(TextView)findViewById(R.id.tv_3);
					break;}
				case 4:{
					tv_1=(TextView)findViewById(R.id.tv_4);
					break;}
				default:
					break;
				}
				if(tv_1!=null){
					tv_1.setText(sms);
				}
			}
		}
	};
	
	/**
	 * Gives each of the four rows one listener shared by its text and its icon, so either one
	 * opens the picker for that row. It runs only after a successful load.
	 */
	private void initListView(){
		TextView tv_1=(TextView)findViewById(R.id.tv_1);
		ImageView iv_1=(ImageView)findViewById(R.id.iv_1);
		OnClickListener oc1=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivityById(1);
			}
		};
		tv_1.setOnClickListener(oc1);
		iv_1.setOnClickListener(oc1);
		
		TextView tv_2=(TextView)findViewById(R.id.tv_2);
		ImageView iv_2=(ImageView)findViewById(R.id.iv_2);
		OnClickListener oc2=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivityById(2);
			}
		};
		tv_2.setOnClickListener(oc2);
		iv_2.setOnClickListener(oc2);
		
		TextView tv_3=(TextView)findViewById(R.id.tv_3);
		ImageView iv_3=(ImageView)findViewById(R.id.iv_3);
		OnClickListener oc3=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivityById(3);
			}
		};
		tv_3.setOnClickListener(oc3);
		iv_3.setOnClickListener(oc3);
		
		TextView tv_4=(TextView)findViewById(R.id.tv_4);
		ImageView iv_4=(ImageView)findViewById(R.id.iv_4);
		OnClickListener oc4=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivityById(4);
			}
		};
		tv_4.setOnClickListener(oc4);
		iv_4.setOnClickListener(oc4);
	}
	
	/**
	 * Saves the row index before starting the picker, then passes a title and the matching list
	 * from listMain. Rows 3 and 4 both come from the call section. The request code 301 is not
	 * read back.
	 */
	protected void gotoActivityById(int index) {
		SMSIndex=index;
		Intent intent=new Intent(this,SetCallSMSTActivity.class);	
		switch (index) {
		case 1:
			intent.putExtra("title", "到店短信模板");
			intent.putExtra("smslist", listMain.get("visit"));
			break;
		case 2:
			intent.putExtra("title", "离店短信模板");
			intent.putExtra("smslist", listMain.get("exit"));
			break;
		case 3:
			intent.putExtra("title", "已接来电挂机短信模板");
			intent.putExtra("smslist", listMain.get("templates_answered"));
			break;
		case 4:
			intent.putExtra("title", "未接来电挂机短信模板");
			intent.putExtra("smslist", listMain.get("templates_loss"));
			break;
		default:
			break;
		}
	
		startActivityForResult(intent, 301);
	}
	
	/**
	 * Wires the back button and the three switches. Each switch posts its key (visit, exit, call)
	 * with 1 when checked and 0 when not, but only once isFinishInit is true.
	 */
	private void initTopView(){
		mIVBack = (ImageView)findViewById(R.id.iv_user_detail_back);
		mIVBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				SetCallSMSActivity.this.finish();
			}			
		});
		
		sw1=(CheckBox)findViewById(R.id.checkBox1);
		sw1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isFinishInit){
					if(isChecked){
						commitSMSInfo("visit", 1);
					}else{
						commitSMSInfo("visit", 0);
					}
				}
			}
		});
		sw2=(CheckBox)findViewById(R.id.checkBox2);
		sw2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isFinishInit){
					if(isChecked){
						commitSMSInfo("exit", 1);
					}else{
						commitSMSInfo("exit", 0);
					}
				}
			}
		});
		sw3=(CheckBox)findViewById(R.id.checkBox3);
		sw3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isFinishInit){
					if(isChecked){
						commitSMSInfo("call", 1);
					}else{
						commitSMSInfo("call", 0);
					}
				}
			}
		});
	}
	
	/**
	 * Loads the config with a GET. The progress dialog shown here is hidden on success, on a parse
	 * error and on failure.
	 */
	protected void getDataAndRefreshList() {
		showCustomProgrssDialog();

		RequstClient mRequstClient =new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		// Falls back to a new preferences object when no shared instance exists yet.
		if(accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		// The same config endpoint is read again in commitSMSInfo for the POST.
		uri= accountPreferences
		.getAuto_sms_conf();
		
		LoadDatahandler rhAsync=new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data,
					String xml) {
					try {
						JSONObject json;
						JSONObject data_json=null;
						JSONObject configs=null;
						JSONObject vars=null;
						// Expects data.configs and data.vars as JSON objects. A missing key or a
						// wrong type throws and lands in the catch, which shows the error message
						// in a toast.
						json = new JSONObject(data);	
						data_json=(JSONObject)json.get("data");
						configs=(JSONObject)data_json.get("configs");
						vars=(JSONObject)data_json.get("vars");
						
						Iterator ite=vars.keys();
						MyPreferences mMyPreferences = MyPreferences.getInstance();
						while(ite.hasNext()){
							String key=(String)ite.next();
							String value=vars.getString(key);
							mMyPreferences.putValue(key,value);
							actionInfo.put(key, value);
						}
						
						if(configs.has("visit")){
							JSONObject visit=(JSONObject)configs.get("visit");
							TextView tv_1=(TextView)findViewById(R.id.tv_1);
							tv_1.setText(visit.getString("content"));
							int status=visit.getInt("status");
							// Status 1 checks the switch and any other value unchecks it.
							// isFinishInit is still false here, so the listener posts nothing.
							if(status==1){
								sw1.setChecked(true);
							}else{
								sw1.setChecked(false);
							}
							JSONArray templates=visit.getJSONArray("templates");
							ArrayList<String> list = new ArrayList<String>();
							// Each template element is stored as its string form, in the order the
							// server sent it.
							for (int i = 0; i < templates.length(); i++) {
								list.add(templates.get(i).toString());
							}
							listMain.put("visit", list);
						}
						
						if(configs.has("exit")){
							JSONObject exit=(JSONObject)configs.get("exit");
							TextView tv_2=(TextView)findViewById(R.id.tv_2);
							tv_2.setText(exit.getString("content"));
							int status=exit.getInt("status");
							if(status==1){
								sw2.setChecked(true);
							}else{
								sw2.setChecked(false);
							}
							JSONArray templates=exit.getJSONArray("templates");
							ArrayList<String> list = new ArrayList<String>();
							for (int i = 0; i < templates.length(); i++) {
								list.add(templates.get(i).toString());
							}
							listMain.put("exit", list);
						}

						// The call section drives two rows (answered and missed-call texts) but
						// only one switch, sw3, and it yields two template lists.
						if(configs.has("call")){
							JSONObject call=(JSONObject)configs.get("call");
							TextView tv_3=(TextView)findViewById(R.id.tv_3);
							tv_3.setText(call.getString("content_answered"));
							TextView tv_4=(TextView)findViewById(R.id.tv_4);
							tv_4.setText(call.getString("content_loss"));
							int status=call.getInt("status");
							if(status==1){
								sw3.setChecked(true);
							}else{
								sw3.setChecked(false);
							}
							JSONArray templates_answered=call.getJSONArray("templates_answered");
							ArrayList<String> list = new ArrayList<String>();
							for (int i = 0; i < templates_answered.length(); i++) {
								list.add(templates_answered.get(i).toString());
							}
							listMain.put("templates_answered", list);
							JSONArray templates_loss=call.getJSONArray("templates_loss");
							list = new ArrayList<String>();
							for (int i = 0; i < templates_loss.length(); i++) {
								list.add(templates_loss.get(i).toString());
							}
							listMain.put("templates_loss", list);
						}
						// Set only after all sections are applied, so later user toggles are the
						// first changes to post.
						isFinishInit=true;
						initListView();
						
						hideCustomProgressDialog();
					} catch (Exception e) {
						hideCustomProgressDialog();
						Toast.makeText(SetCallSMSActivity.this,"信息解析错误:"+e.getMessage(),Toast.LENGTH_SHORT).show();
					}
			};

			@Override
			public void onFailure(String error, String message) {
				hideCustomProgressDialog();
				super.onFailure(error, message);
			}
		};
		// The handler is wrapped in LoadCacheResponsehandler before the GET is sent; results
		// arrive through rhAsync.
		mRequstClient.get(uri, new LoadCacheResponsehandler(rhAsync));
	}
	
	/**
	 * Posts one switch change, for example key visit with 0 when sw1 is unchecked. The body is
	 * built by ZmHttpRequest.setConfigSMSSwitch and sent to the same endpoint used for loading.
	 */
	protected void commitSMSInfo(String key,int value) {
		showCustomProgrssDialog();
		StringEntity entity;
		try {
			entity = ZmHttpRequest.setConfigSMSSwitch(key, value);
		} catch (Exception e) {
			showToast("模板格式错误:"+e.getMessage());
			return;
		}
		RequstClient mRequstClient =new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String uri= accountPreferences.getAuto_sms_conf();		
		
		LoadDatahandler rhAsync=new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			// If both onSuccess and onFinish run, the second hide does nothing because
			// hideCustomProgressDialog nulls the field.
			@Override
			public void onFinish() {
				hideCustomProgressDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String data,
					String xml) {
					hideCustomProgressDialog();
					showToast("保存成功!");
			};

			@Override
			public void onFailure(String error, String message) {
				hideCustomProgressDialog();
				super.onFailure(error, message);
				showToast("保存错误:"+message);
			}
		};
		mRequstClient.postjson(this, uri,entity, new LoadCacheResponsehandler(rhAsync));
	}
	
	/**
	 * Creates the dialog lazily, then shows it as not cancelable, so it stays up until code
	 * dismisses it.
	 */
	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog
					.createProgrssDialog(this);

		}

		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();

			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * Dismisses and drops the dialog, so the next show builds a new one and repeated calls do
	 * nothing.
	 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}

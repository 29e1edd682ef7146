/*
 * Shows a shop's contact details (sign, full name, short name, address, telephone) fetched from
 * the server, lets the user edit one field at a time in a full-screen popup, and posts each change
 * back. onCreate starts the load. Its success callback fills two parallel lists: listdata holds
 * the label/value rows the adapter shows, and valueList holds the JSON field names. It also stores
 * the values in preferences and records the save link. Tapping a row records its position, which
 * the OK button uses to pick the field name before validating and calling commitMemberInfo.
 * Leaving through gotoFinish returns the shown values as result extras when the load succeeded.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.ActionInfoAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because the popup layout is inflated with a null root, as it has no parent view.
 */
@SuppressLint("InflateParams")
public class ActionInfoActivity extends ActivityBase {
	/**
	 * Set true when a load response arrives and false on request failure or parse error;
	 * gotoFinish uses it to choose RESULT_OK or RESULT_CANCELED.
	 */
	private boolean isLoading=false;
	private EditText et_normal;
	private ListView lv_action_info;
	/**
	 * JSON field names in row order, so index i names the field shown in listdata row i and
	 * matches the position from the item click.
	 */
	private ArrayList<String> valueList;
	/**
	 * Field name and entered text of the pending edit, set by the OK button and read by
	 * commitMemberInfo.
	 */
	protected String key,value;
	private ImageView mIVBack;
	private PopupWindow popNormal;
	private ActionInfoAdapter adapter;
	/**
	 * Display labels from mc_coupon_set; the load reads indexes 0 to 4, so fewer than five entries
	 * sends parsing into its catch block.
	 */
	private String[] keyStrings;
	List<HashMap<String, String>> listdata=new ArrayList<HashMap<String,String>>();
	private String uri="";
	/**
	 * Stays empty until a load reads the "save" link; commitMemberInfo posts to it.
	 */
	private String saveUri="";

	/**
	 * Row index of the last tapped item, used by the OK button to look up valueList.
	 */
	private int postition=0;
	private TextView tv_title,tv_title1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_info);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		MobclickAgent.onEvent(this, "view_auto_sms_config_page");
		keyStrings=getResources().getStringArray(R.array.mc_coupon_set);
		
		uri=getIntent().getStringExtra("uri");
		
		valueList=new ArrayList<String>();
		getDataAndRefreshList();
		
		initTopView();
		popNormalInit();		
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag= false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoFinish();
			flag = true;
		}
		else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}	
	private void popNormalInit(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.normal_pop, null);
		// The popup fills the window; it is made focusable further down so its EditText can take
		// typing.
		popNormal = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		tv_title=(TextView) viewPop.findViewById(R.id.tv_title);
		tv_title1=(TextView) viewPop.findViewById(R.id.tv_title1);
		et_normal=(EditText) viewPop.findViewById(R.id.et_add_group);

		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				value=et_normal.getText().toString();
				key=valueList.get(postition);
				// Rejects empty text, a shortName outside 3 to 8 chars and a fullName outside 2 to
				// 16; for example "ab" as shortName has length 2 and is refused. The toast repeats
				// the hint built on row click, and the popup stays open.
				if(value==null||value.equals("")){
					Toast.makeText(ActionInfoActivity.this, tv_title1.getText().toString(), Toast.LENGTH_LONG).show();
				}else if(key.equals("shortName")&&(value.length()<3||value.length()>8)){
					Toast.makeText(ActionInfoActivity.this, tv_title1.getText().toString(), Toast.LENGTH_LONG).show();
				}else if(key.equals("fullName")&&(value.length()<2||value.length()>16)){
					Toast.makeText(ActionInfoActivity.this, tv_title1.getText().toString(), Toast.LENGTH_LONG).show();
				}else{
					// The request is sent asynchronously, so only errors from building it are
					// caught here; the popup closes in both cases.
					try {
						commitMemberInfo();
					} catch (Exception e) {
						Toast.makeText(ActionInfoActivity.this, "提交信息错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
					UIUtils.callSoftInput(et_normal);
					popNormal.dismiss();					
				}
			}
		});

		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.callSoftInput(et_normal);
				popNormal.dismiss();	
			}
		});

		popNormal.setOutsideTouchable(true);
		popNormal.setFocusable(true);
	}
	private void initTopView() {
		mIVBack = (ImageView) this.findViewById(R.id.iv_user_detail_back);
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoFinish();
			}
		});
	}
	private void gotoFinish(){
		Intent data = new Intent();
		if(isLoading){
			String shop_tel="";
			String shop_full_name="";
			String shop_address="";
			String shop_short_name="";
			// Rows are matched by their label text, so these literals must equal the mc_coupon_set
			// entries; a label not found leaves "". An empty field returns the "not set"
			// placeholder text, not "".
			for(int i=0;i<listdata.size();i++){
				HashMap<String, String> map=listdata.get(i);
				if(map.get("key").equals("联系电话")){
					shop_tel=map.get("value");
				}
				if(map.get("key").equals("店名全称")){
					shop_full_name=map.get("value");
				}
				if(map.get("key").equals("详细地址")){
					shop_address=map.get("value");
				}
				if(map.get("key").equals("店名简称")){
					shop_short_name=map.get("value");
				}
			}
			data.putExtra("shop_tel", shop_tel);
			data.putExtra("shop_full_name", shop_full_name);
			data.putExtra("shop_address", shop_address);
			data.putExtra("shop_short_name", shop_short_name);
			
			setResult(Activity.RESULT_OK, data);
		}else{
			setResult(Activity.RESULT_CANCELED, data);
		}
		
		this.finish();
	}
	protected void getDataAndRefreshList() {
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionInfoActivity.this);
		// Replaces the uri read from the intent with the base URL plus page/shop-contact.
		uri=getBaseUrl(mRequstClient)+"page/shop-contact";
		/**
		 * 调用客户端进行请求操作
		 */
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String response, String uri) {
				try {
					// Set before parsing; the catch block clears it again if the response is
					// malformed.
					isLoading=true;
					JSONObject jsonData = new JSONObject(response);
					// Expects data.contact with string fields sign, fullName, shortName, address
					// and tel, plus data.links.save; a missing one makes getString throw, which
					// ends in the catch toast.
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONObject contactObject=jsonMember.getJSONObject("contact");
					listdata.clear();	
					// During loading, each value is stored under its display label before any
					// placeholder replaces an empty value.
					MyPreferences spf=MyPreferences.getInstance();
					HashMap<String, String> map;
					String key;
					String value;
					//店铺标识
					map=new HashMap<String, String>();
						key=keyStrings[0];
						value=contactObject.getString("sign");
						spf.putValue(key, value);
						// A missing value is replaced by the "not set" text after it is stored, and
						// that placeholder is later pre-filled in the edit box.
						if(value==null||value.isEmpty()){
							value=getResStringOne(R.string.mc_coupon_set_no,key);
						}
						valueList.add("sign");
						map.put("key", key);
						map.put("value", value);
					listdata.add(map);
					//店铺全称
					map=new HashMap<String, String>();
						key=keyStrings[1];
						value=contactObject.getString("fullName");
						spf.putValue(key, value);
						if(value==null||value.isEmpty()){
							value=getResStringOne(R.string.mc_coupon_set_no,key);
						}
						valueList.add("fullName");
						map.put("key", key);
						map.put("value", value);
						listdata.add(map);
					//店铺简称
					map=new HashMap<String, String>();
						key=keyStrings[2];
						value=contactObject.getString("shortName");
						spf.putValue(key, value);
						if(value==null||value.isEmpty()){
							value=getResStringOne(R.string.mc_coupon_set_no,key);
						}
						valueList.add("shortName");
						map.put("key", key);
						map.put("value", value);
						listdata.add(map);
					//详细地址
					map=new HashMap<String, String>();
						key=keyStrings[3];
						value=contactObject.getString("address");
						spf.putValue(key, value);
						if(value==null||value.isEmpty()){
							value=getResStringOne(R.string.mc_coupon_set_no,key);
						}
						valueList.add("address");
						map.put("key", key);
						map.put("value", value);
						listdata.add(map);
					//联系电话
					map=new HashMap<String, String>();
						key=keyStrings[4];
						value=contactObject.getString("tel");
						spf.putValue(key, value);
						if(value==null||value.isEmpty()){
							value=getResStringOne(R.string.mc_coupon_set_no,key);
						}
						valueList.add("tel");
						map.put("key", key);
						map.put("value", value);
						
					JSONObject linkObject=jsonMember.getJSONObject("links");
					// The save link is relative and is joined to the same base URL as the load
					// request.
					saveUri=getBaseUrl(mRequstClient)+linkObject.getString("save");
					
						listdata.add(map);
					// The list is built only here, after parsing, so rows cannot be tapped before
					// valueList is filled.
					initList();
				} catch (Exception e) {
					isLoading=false;
					Toast.makeText(ActionInfoActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String error_msg, String uri) {
				super.onFailure(error_msg, uri);
				isLoading=false;
			}
		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(dataHandler));
	}
	/**
	 * Finds the list and makes a fresh adapter on every call, so it also serves as the refresh
	 * after a save; the click listener is set again each time.
	 */
	protected void initList(){
		lv_action_info=(ListView) findViewById(R.id.lv_action_info);
		adapter=new ActionInfoAdapter(this, listdata, R.layout.action_info_item, new String[]{"key","value"}, new int[]{R.id.tv_key,R.id.tv_value});
		lv_action_info.setAdapter(adapter);
		lv_action_info.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes both listdata and valueList, as both were filled in the same
				// order.
				postition=position;
				TextView tv_key=(TextView) view.findViewById(R.id.tv_key);
				TextView tv_value=(TextView) view.findViewById(R.id.tv_value);
				tv_title.setText(tv_key.getText().toString());
				// Tapping the row labelled 店名简称 gives "请输入店名简称,3~8个汉字."; the OK button shows this
				// text as its error toast.
				String strTemp="请输入"+tv_key.getText().toString();
				if(tv_key.getText().toString().equals("店名简称")){
					strTemp+=",3~8个汉字";
				}else if(tv_key.getText().toString().equals("店名全称")){
					strTemp+=",2~16个汉字";
				}
				strTemp+=".";

				tv_title1.setText(strTemp);
				Rect vieweRect = new Rect(); 
				// The top of the visible frame is below the status bar, so the popup is placed at
				// that offset rather than at 0.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(vieweRect);
				LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
				popNormal.showAtLocation(layout_main, Gravity.RIGHT | Gravity.TOP,0, vieweRect.top);
				// Pre-fills the current row text, which may be the "not set" placeholder, and puts
				// the cursor at its end.
				et_normal.setText(tv_value.getText().toString());
				et_normal.setSelection(tv_value.getText().toString().length());
				UIUtils.callSoftInput(et_normal);
			}
		});
  }
	protected void commitMemberInfo() throws UnsupportedEncodingException, JSONException {
		//创建参数
		ArrayList<String> key=new ArrayList<String>();
		ArrayList<String> value=new ArrayList<String>();
		key.add(this.key);
		value.add(this.value);
		// Copied into finals so the callback updates the field that was sent, even if key and
		// value change before the reply.
		final String sentKey=this.key;
		final String sentValue=this.value;
	
		StringEntity entity = ZmHttpRequest.setActionInfoRequest1(key, value);
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionInfoActivity.this);
		/**
		 * 调用客户端进行请求操作
		 */
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String response, String uri) {
				Toast.makeText(ActionInfoActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
				 MyPreferences spf= MyPreferences.getInstance();
				 // Preferences here are keyed by the JSON field name, unlike the load step. The
				 // key and value are the ones captured when the request was sent.
				 spf.putValue(sentKey, sentValue);
				// Every row whose field name equals the sent key gets the new value, so the list
				// reflects the save without reloading.
				for(int i=0;i<valueList.size();i++){
					String key=valueList.get(i);
					if(key.equals(sentKey)){
						HashMap<String, String> map=listdata.get(i);
						map.put("value", sentValue);
					}
				}
				// Rebuilds the adapter so the edited value shows.
				initList();
				
			}

			@Override
			public void onFailure(String error_msg, String message) {
				super.onFailure(error_msg, message);
				// The second parameter is the message text shown in the failure toast.
				Toast.makeText(ActionInfoActivity.this, "保存失败:"+message, Toast.LENGTH_SHORT).show();
			}
		};
		mRequstClient.postjson(this,saveUri, entity, new LoadCacheResponsehandler(
				dataHandler));
	}
	/**
	 * Confirms leaving without submitting; "是" calls finish directly, skipping gotoFinish, so no
	 * result extras are set.
	 */
	protected void dialogExitShow() {
		Builder myBuilder = new Builder(this);
		myBuilder.setMessage("信息已修改,是否不提交直接返回？");
		myBuilder.setTitle("提示");
		myBuilder.setPositiveButton(" 是 ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		myBuilder.setNegativeButton(" 否 ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog myDialog = myBuilder.create();
		myDialog.show();
	}
}

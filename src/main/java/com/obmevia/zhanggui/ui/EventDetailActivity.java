/*
 * Shows a list of events fetched from the URI passed in the Intent and opens BubbleActivity for a
 * tapped row. A single member-authenticated request is made from onCreate, with a progress dialog
 * shown until it succeeds or fails. Each event's display name is taken from the account's contact
 * map when that map holds the event's mobile number, and from the event title otherwise. Analytics
 * sessions are paused and resumed with the activity.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.EventBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.EventAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetailActivity extends ActivityBase {
	protected EventAdapter mAdapter = null;
	private ListView mPullRefreshListView1;
	private String mUri;
	private LProgrssDialog m_customProgrssDialog;
	ImageView iv_back;

	@Override
	public  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		initTopView();
		Intent intent = getIntent();
		// This is null when the Intent carries no "uri" extra, and it is used unchanged as the
		// request address.
		mUri = intent.getStringExtra("uri");
		 
		getDataAndRefreshList();
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	private void initTopView(){
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener()  
		{   
			@Override  
			public void onClick(View v)  
			{  
				finish();    //关闭activity  
			}  
		});
		mPullRefreshListView1=(ListView)findViewById(R.id.listView1);
		mPullRefreshListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The target URI and the tag are read back from the row's views rather than from
				// the adapter data.
				TextView uri=(TextView)view.findViewById(R.id.tv_event_uri); 
	        	ImageView iv_user_icon=(ImageView)view.findViewById(R.id.iv_user_icon); 
	        	String mUri=uri.getText().toString();
				Intent it = new Intent(EventDetailActivity.this,BubbleActivity.class);
				it.putExtra("uri", mUri);
				// Throws if the row's icon view has no tag set.
				it.putExtra("tag", iv_user_icon.getTag().toString());
				startActivity(it);
			}
        });
		
	}
	private void getDataAndRefreshList(){
		// The dialog appears only while no adapter exists yet.
		if(mAdapter==null){
			showCustomProgrssDialog();
		}
		RequstClient mRequstClient = new RequstClient();
		// Member auth is applied before the get call so it applies to this request.
		mRequstClient.setMemberAuth(500, EventDetailActivity.this);
		LoadDatahandler o = new LoadDatahandler()
		{
			//数据请求成功
			@Override
			public void onSuccess(int failureNumber, String data,String nextPageURI)
			{
				ArrayList<EventBean> listBean = new ArrayList<EventBean>();
				  ZGApplication app = (ZGApplication) getApplication();
				  // Fetched outside the try block, so a missing session or account throws here
				  // without being caught by the parse error handler.
				  HashMap<String, String> contracts= app.getSession().getAccount().getContracts();
				try{
					  
				  JSONObject json = new JSONObject(data);
				  JSONObject jsonObject=(JSONObject)json.get("data");
				  JSONArray mArray = jsonObject.getJSONArray("events");
				  for(int i=0;i<mArray.length();i++){
					  EventBean bean = new EventBean();
					  JSONObject jsonObject2=(JSONObject)mArray.get(i);					
					  bean.setId(jsonObject2.get("avatar").toString());
					  bean.setAvatar(jsonObject2.get("avatar").toString());
					   bean.setSource(jsonObject2.getInt("source"));
					  bean.setTimestamp(jsonObject2.get("timestamp").toString());
					  bean.setDescription(jsonObject2.get("desc").toString());
					  bean.setEvents_uri(jsonObject2.get("target_uri").toString());
					  // For example, when the map holds the event's "mobile" as a key, the mapped
					  // name is used; otherwise, or when the map is null, "title" is used.
					  if(contracts!=null&&contracts.containsKey(jsonObject2.get("mobile").toString())){
						  bean.setName(contracts.get(jsonObject2.get("mobile").toString()));
					  }else{
						  bean.setName(jsonObject2.get("title").toString());
					  }
					  // Only "has_coupon" is optional; every other field read with get throws when
					  // absent, and that drops the whole list.
					  if(jsonObject2.has("has_coupon")){
					   bean.setHas_coupon(jsonObject2.get("has_coupon").toString());					
					  }					  
					  bean.setPhone_number(jsonObject2.get("mobile").toString());
					  bean.setUser_type(jsonObject2.get("target_segue").toString());
					  bean.setIn_shop(jsonObject2.get("in_shop").toString());	
					  bean.setNew_member(jsonObject2.get("new_member").toString());					 
					  listBean.add(bean);
				  }
				  // An empty list still installs an adapter, so the ListView is cleared and a
				  // toast is shown.
				  if(listBean.isEmpty()){
						showToast(getString(R.string.common_no_data));
					}
				  // Each success builds a new adapter and replaces any previous one.
				  SoftReference<ArrayList<EventBean>>mEventBeans = new SoftReference<ArrayList<EventBean>>(listBean);
				  mAdapter = new EventAdapter(EventDetailActivity.this,mEventBeans);
				  mPullRefreshListView1.setAdapter(mAdapter);
				  hideCustomProgressDialog();
				}catch(Exception e){
					Toast.makeText(EventDetailActivity.this, "\u7528\u6237\u4fe1\u606f\u89e3\u6790\u9519\u8bef:"+e.getMessage(), Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();	
				}
			}
			@Override
			public void onFailure(String strDesc,String errorNumber)
			{
				// On failure no adapter is set, so the list stays as it was.
				hideCustomProgressDialog();	
				super.onFailure(strDesc,errorNumber);
			}
		}; 
		mRequstClient.get(mUri,new LoadCacheResponsehandler(o));
	}
	final  void showCustomProgrssDialog()   
    {   
        // The dialog is created lazily and is non-cancelable, so only hideCustomProgressDialog
        // closes it.
        if(null==m_customProgrssDialog)   
        {   
        	m_customProgrssDialog=LProgrssDialog.createProgrssDialog(EventDetailActivity.this);   
        }   
        if(null!=m_customProgrssDialog)   
        {   
        	m_customProgrssDialog.show();  
        	m_customProgrssDialog.setCancelable(false);
        }   
    }   

    final  void hideCustomProgressDialog()   
    {   
        if (null != m_customProgrssDialog)   
        {   
        	m_customProgrssDialog.dismiss();   
        	// Cleared so the next show builds a fresh dialog.
        	m_customProgrssDialog=null;   
        }   
    }   
}

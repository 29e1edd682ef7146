/*
 * Shows payment reminder messages in a pull-to-refresh, load-more XListView. onCreate binds the
 * views, reads orderIdValue and creates the adapter, then initDatas starts GetDataTask, whose
 * onPostExecute calls getDataAndRefresh on the UI thread to send a GET through RequstClient.
 * updateFlag chooses between the first page and the stored next-page link, and the response either
 * replaces or extends messageList. The isLoading flag is shared by the start-up, refresh and
 * load-more paths so that only one request runs at a time. Tapping an item opens the member detail
 * screen for its mid.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.MessagePayBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MessagePayAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息->交易提醒页
 * 
 */
public class MessagePayActivity extends ActivityBase {

	private ImageView iv_back;
	private ImageView imageView1;
	
	private XListView messageListView;
	
	private RelativeLayout processRelativeLayout;
	private TextView titleTextView;
	
	private MessagePayAdapter payAdapter;
	
	/**
	 * Shared with the adapter through setListdata: a first-page load replaces it and a next-page
	 * load appends to it. The click handler indexes into it.
	 */
	private ArrayList<MessagePayBean> messageList;
	/**
	 * Set true when a request starts and cleared on both the success and failure paths; while it
	 * is true, refresh and load-more requests are ignored.
	 */
	private boolean isLoading = false;
	private boolean isClick = false;
	/**
	 * 0 requests the first page with member auth, and 1 requests strNextPageURI with normal auth;
	 * any other value leaves the uri empty.
	 */
	private int updateFlag = 0;
	
	private final int STATE_NOMORE = 3;
	/**
	 * An empty value means there is no further page; every successful response overwrites it.
	 */
	private String strNextPageURI = "";	//下一页数据接口链接
	
	private String TAG = "MessagePayActivity";
	
	/**
	 * Passed to the adapter only on first-page loads.
	 */
	private String orderIdValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.messagepay_activity_view);
		super.onCreate(savedInstanceState);
		
		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		imageView1 = (ImageView)this.findViewById(R.id.imageView1);
		
		messageListView = (XListView)this.findViewById(R.id.messageListView);
		processRelativeLayout = (RelativeLayout)this.findViewById(R.id.processRelativeLayout);
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		
		messageList = new ArrayList<MessagePayBean>();
		
		orderIdValue = this.getIntent().getStringExtra("orderIdValue");
		Log.d(TAG,"orderIdValue ... ="+orderIdValue);
		
		// initViews must create the adapter before initDatas, because the response handler updates
		// it.
		initViews();
		initClicks();
		printKeyValue();
		initDatas();
		ZGApplication myApp = (ZGApplication)getApplication();
		myApp.addMessageActivity(this);
		
		MobclickAgent.onEvent(MessagePayActivity.this,"view_messagecenter_payment"); 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		titleTextView.setText(getResources().getString(R.string.statistics_msg_pay));
		imageView1.setVisibility(View.GONE);
		
		// The adapter starts with the empty list and is filled when the first response arrives.
		payAdapter = new MessagePayAdapter(this, messageList);
		messageListView.setAdapter(payAdapter);
		messageListView.setXListViewListener(xlistener);
	}
	
	private void initClicks() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有headView，位置需减一
				int tempPosition = 0;
				// Position 0 is the header, so position 3 maps to index 2; position 0 itself also
				// maps to index 0.
				if (position > 0) {
					tempPosition = position - 1;
				}
				
				int mid = messageList.get(tempPosition).getMid();
				// A mid of 0 shows a toast instead of opening the detail screen.
				if (0 == mid) {
					showToast(getString(R.string.common_no_data));
				}else {
					Intent it = new Intent(MessagePayActivity.this,
							UserDetailNewActivity.class);
					it.putExtra("mId", mid + "");
					startActivityForResult(it, 10021);
					isClick = true;
				}
				
			}
		});
	}

	private void initDatas() {
		if(!isLoading){
			processRelativeLayout.setVisibility(View.VISIBLE);
			// doInBackground does nothing, so this only defers the request until onPostExecute
			// runs on the UI thread.
			new GetDataTask().execute();
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPostExecute(Void result)
		{
			getDataAndRefresh();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}

	}
	
	// 请求数据刷新
	protected void getDataAndRefresh()
	{
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		String uri = "";
		// The first page is built from getBaseUrl; later pages reuse the full link saved from the
		// previous response.
		if (updateFlag == 0){
			uri = getBaseUrl(mRequstClient) + "page/message-center/payee";
			mRequstClient.setMemberAuth(50, MessagePayActivity.this);
		} else if (updateFlag == 1) {
			uri = strNextPageURI;
			mRequstClient.setNormalAuth(MessagePayActivity.this);
		}
		
		LoadDatahandler handler = new LoadDatahandler() 
		{
			@Override
			public void onSuccess(int arg0,String arg1, String uriPath) {
				// A non-empty uriPath is prefixed with getBaseUrl for the next load-more; a null
				// or empty uriPath stores "", which ends paging.
				strNextPageURI = (uriPath == null || uriPath.isEmpty()) ? "" : getBaseUrl(mRequstClient) + uriPath;
				ArrayList<MessagePayBean> list = new ArrayList<MessagePayBean>();
				try {
					// The response is expected to look like {"data":{"payments":[...]}}; a missing
					// required key throws, and the catch below drops the whole page.
					JSONObject object = new JSONObject(arg1);
					
					JSONObject datajson = (JSONObject) object.get("data");					
					JSONArray  memberArray = datajson.getJSONArray("payments");	
					
					for (int i=0;i<memberArray.length();i++)
					{
						JSONObject messageObject = memberArray.getJSONObject(i);
						
						MessagePayBean payBean = new MessagePayBean();
						payBean.setAvatar(messageObject.getString("avatar"));
						payBean.setDesc(messageObject.getString("desc"));
						payBean.setMemberDetailURL(messageObject.getString("memberDetailURL"));
						payBean.setMid(messageObject.getInt("mid"));
						payBean.setTitle(messageObject.getString("title"));
						payBean.setType(messageObject.getString("type"));
						payBean.setTime(messageObject.getLong("time"));
						// orderId is optional; every other field is required.
						if (messageObject.has("orderId")) {
							payBean.setOrderId(messageObject.getString("orderId"));
						}
						
						list.add(payBean);
					}
					
					Log.d(TAG,"list.size() ... ="+list.size());
					
					if(1 == updateFlag)
					{
						for(int i=0;i<list.size();i++)
						{
							messageList.add(list.get(i));
						}
						payAdapter.setListdata(messageList);
						payAdapter.notifyDataSetChanged();
					}
					else 
					{
						// The new list replaces the reference, and setListdata hands it to the
						// adapter so the adapter and the click handler use the same list.
						messageList = list;
						payAdapter.setListdata(messageList);
						payAdapter.setOrderIdValue(orderIdValue);
						payAdapter.notifyDataSetChanged();
					}
					isLoading = false;
					messageListView.stopRefresh();
					messageListView.stopLoadMore();
					processRelativeLayout.setVisibility(View.GONE);
					// Load-more is enabled first and turned off again when the total list holds
					// fewer than 10 items, e.g. a first page of 7.
					messageListView.setPullLoadEnable(true);
					if(messageList == null || messageList.size() == 0)
					{
						messageListView.setVisibility(View.INVISIBLE);
					}else if(messageList.size()<10){
						messageListView.setPullLoadEnable(false);
					}

				} catch (Exception e) {
					isLoading = false;
					messageListView.stopRefresh();
					messageListView.stopLoadMore();
					Toast.makeText(MessagePayActivity.this,
							"用户信息解析错误:"+ e.getMessage(), Toast.LENGTH_SHORT).show();
					processRelativeLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String arg0,String arg1) {
				try {
					// The error body is expected as {"error":{"message":...}}; a body that is not
					// JSON is only printed, with no toast, and the state is still reset below.
					JSONObject object = new JSONObject(arg1);
					if (object.has("error")) {
						JSONObject errorObject = object.getJSONObject("error");
						String errorMessage = errorObject.getString("message");
						showToast("获取列表失败:"+errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isLoading = false;
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(arg0, arg1);
			}
			
		};
		// The response reaches the handler above through the LoadNewCacheResponsehandler wrapper.
		mRequstClient.get(uri, new LoadNewCacheResponsehandler(handler));
	}
	
	//下拉刷新与上拉加载更多
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh(XListView xListView)
		{
			switch(xListView.getId())
			{
				case R.id.messageListView:
					if (isLoading){
						break;
					}
					// A refresh always goes back to the first page, so the success handler
					// replaces the list.
					updateFlag = 0;
					new GetDataTask().execute();
					break;
			}
		}

		@Override
		public void onLoadMore(XListView xListView)
		{
			switch(xListView.getId())
			{
				case R.id.messageListView:
				{
					if (isLoading){
						break;
					}
					// With no saved link, load-more ends at once and the footer is set to
					// STATE_NOMORE instead of sending a request.
					if(strNextPageURI == null || strNextPageURI.isEmpty()){
						showToast(getString(R.string.common_load_nomore));
						messageListView.stopLoadMore();
						messageListView.setFooterState(STATE_NOMORE);
					}else{
						updateFlag = 1;
						new GetDataTask().execute();
					}
					break;
				}		
			}	
		}
	};
	
	// 查看当前传过来的值
	private void printKeyValue() {
		// Reads each extra by its key as a String, without storing or logging the value.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> set = bun.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				bun.getString(it.next());
			}
		}
	}

}

/*
 * Shows a customer message board in a pull-to-refresh list and opens a user's detail screen when
 * the user's avatar is tapped. Each load posts a GetDataTask, whose onPostExecute calls
 * getDataAndRefreshList on the main thread. The shared updateFlag chooses either a full refresh of
 * the first page or an append of the page at strNextPageURI. The shared isLoading flag stops a
 * second request from starting while one is in flight. The success and failure callbacks parse the
 * JSON, feed the adapter and switch between the progress, failure and empty layouts.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.CustomerMessageBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.CustomerMessageAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户留言Activity
 */
public class CustomerMessageActivity extends ActivityBase
{
	private XListView messageListView; //留言列表
	
	private CustomerMessageAdapter messageAdapter; //留言列表adapter
	
	private ArrayList<CustomerMessageBean> messageList; //留言列表数据
	
	private ImageView iv_back;
	private TextView titleTextView;
	private ImageView imageView1; 
	
	private RelativeLayout processRelativeLayout; //处理中布局
	private RelativeLayout failRelativeLayout; //处理失败布局
	private RelativeLayout nonRelativeLayout; 	//无数据布局
	
	/**
	 * Set true when a request starts and reset in every callback path, so onRefresh and onLoadMore
	 * ignore gestures while a request is pending.
	 */
	private boolean isLoading = false; //表示正在加载中  false表示非加载中,true表示加载中
	
	private final int STATE_NOMORE=3; //没有更多
	
	/**
	 * 0 means a refresh from the first page, 1 means append the next page; it is read again inside
	 * the async callbacks, so it must not change while a request is in flight.
	 */
	private int updateFlag = 0; //更新标志
	
	/**
	 * Overwritten by each successful response; an empty or null value makes onLoadMore report that
	 * there is nothing more to load instead of requesting.
	 */
	private String strNextPageURI = ""; //下一页的URL
	
	private String uri = "";
	
	/**
	 * Passed to the adapter through setOrderIdValue on every successful load.
	 */
	private String msgId = ""; //消息id
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_message_activity_view);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		
		processRelativeLayout = (RelativeLayout)findViewById(R.id.processRelativeLayout);
		failRelativeLayout = (RelativeLayout)findViewById(R.id.failRelativeLayout);
		nonRelativeLayout = (RelativeLayout)findViewById(R.id.nonRelativeLayout);
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		
		messageListView = (XListView)findViewById(R.id.messageListView);
		
		// This is null when the starting Intent carries no "msgId" extra.
		msgId = getIntent().getStringExtra("msgId"); //获取传递过来的消息id
		
		initViews();
		initClicks();
		initDatas();
		
		ZGApplication application = (ZGApplication) getApplication();
		// Registers this instance with the application object right after the first load is
		// posted.
		application.addMessageActivity(CustomerMessageActivity.this);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		imageView1.setVisibility(View.GONE);
		titleTextView.setText(getResources().getString(R.string.message_title));
		messageListView.setXListViewListener(xlistener);
	}
	
	/**
	 * 设置点击事件
	 */
	private void initClicks()
	{
		iv_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		failRelativeLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				failRelativeLayout.setVisibility(View.GONE);
				// The failure layout is only shown after a refresh fails (updateFlag 0), so this
				// retry repeats a first-page load.
				initDatas();
			}
		});
	}
	
	/**
	 * 初始化数据操作
	 */
	protected void initDatas()
	{
		processRelativeLayout.setVisibility(View.VISIBLE);
		// Because doInBackground does nothing, this only defers getDataAndRefreshList to a later
		// main-thread turn.
		new GetDataTask().execute();
	}

	/**
	 * 获取数据并且刷新列表
	 */
	protected void getDataAndRefreshList()
	{
		// Cleared again in onSuccess, in its catch block and in onFailure.
		isLoading = true;
		
		RequstClient mRequstClient = new RequstClient();
		
		//判断是否是上电下拉刷新更新或者是上拉加载更多更新(updateFlag = 更新标志:0.上电下拉刷新,1.上拉加载更多)
		if(updateFlag == 0)
		{
			uri = "";		
			uri = getBaseUrl(mRequstClient) + "page/message-board";
			// The first page uses the member-authenticated request, while later pages use normal
			// auth.
			mRequstClient.setMemberAuth(50, CustomerMessageActivity.this);
		}
		else if(updateFlag == 1)
		{
			uri = "";		
			// Relative next-page path saved from the previous response, appended to the base URL.
			uri = getBaseUrl(mRequstClient) + strNextPageURI;
			mRequstClient.setNormalAuth(CustomerMessageActivity.this);
		}
		
		LoadDatahandler o = new LoadDatahandler()
		{
			//数据请求成功
			@Override
			public void onSuccess(int failureNumber, String data,String nextPageURI) 
			{
				// Saved before parsing, so a parse failure still leaves the new next-page path in
				// place.
				strNextPageURI = nextPageURI;
				ArrayList<CustomerMessageBean> listBean = new ArrayList<CustomerMessageBean>();
				
				try
				{
					JSONObject jsonData = new JSONObject(data);
					JSONObject jsonMembers = (JSONObject) jsonData.get("data");
					JSONArray jsonMessagesList = jsonMembers.getJSONArray("messages");
					
					for(int i = 0; i < jsonMessagesList.length(); i++)
					{
						CustomerMessageBean messageBean = new CustomerMessageBean();
						JSONObject jsonMessageData = jsonMessagesList.getJSONObject(i);

						if(jsonMessageData.has("_id"))
						{
							messageBean.setId(jsonMessageData.getString("_id"));
						}
						
						// "sid", "time", "msg" and "customer" are read without has() checks, so a
						// message missing any of them throws and the whole page is dropped in the
						// catch block.
						messageBean.setSid(jsonMessageData.getInt("sid"));
						messageBean.setTime(jsonMessageData.getLong("time"));
						messageBean.setMsg(jsonMessageData.getString("msg"));
						
						JSONObject jsonCustomer = jsonMessageData.getJSONObject("customer");
						
						if(jsonCustomer.has("mid"))
						{
							messageBean.setMid(jsonCustomer.getInt("mid"));
						}
						
						if(jsonCustomer.has("pno"))
						{
							messageBean.setPno(jsonCustomer.getString("pno"));
						}
						
						if(jsonCustomer.has("wx_oid"))
						{
							messageBean.setWx_oid(jsonCustomer.getString("wx_oid"));
						}
						
						if(jsonCustomer.has("nickname"))
						{
							messageBean.setNickname(jsonCustomer.getString("nickname"));
						}
						
						if(jsonCustomer.has("avatar"))
						{
							messageBean.setAvatar(jsonCustomer.getString("avatar"));
						}
						
						if(jsonCustomer.has("mac"))
						{
							messageBean.setMac(jsonCustomer.getString("mac"));
						}
						
						listBean.add(messageBean);
					}
					
					//调用adapter显示结果
					//第一次加载时创建adapter
					if(messageAdapter == null)
					{
						// On the first load, messageList and the list given to the adapter are the
						// same object, and later loads mutate that object.
						messageList = listBean;
						messageAdapter = new CustomerMessageAdapter(CustomerMessageActivity.this,listBean);
						messageAdapter.setOrderIdValue(msgId); //设置消息id
						messageListView.setAdapter(messageAdapter);
					}
					else
					{
						//如果是下拉刷新则清空原数据
						if(updateFlag == 0)
						{
							// A refresh replaces the old rows; a load-more keeps them and appends,
							// e.g. 10 existing plus 10 new gives 20 rows.
							messageList.clear();
						}
						
						for(int i = 0; i < listBean.size();i++)
						{
							messageList.add(listBean.get(i));
						}
						
						messageAdapter.setOrderIdValue(msgId); //设置消息id
						messageAdapter.setListdata(messageList);
						messageAdapter.notifyDataSetChanged();
					}
					
					//如果是刷新更新
					if(updateFlag == 0)
					{
						//定位在第一项
						messageListView.setSelection(0);
					}
					
					isLoading = false;
					
					messageListView.stopRefresh();
					messageListView.stopLoadMore();
					
					processRelativeLayout.setVisibility(View.GONE);
					
					nonRelativeLayout.setVisibility(View.GONE); //无数据布局
					
					//上拉加载更多是否可用
			    	messageListView.setPullLoadEnable(true);
			    	
			    	//判断结果数据是否为0
			    	if(messageList == null || messageList.size() == 0)
			    	{
			    		// The list is hidden and the empty layout is shown when no rows remain,
			    		// e.g. when a refresh returns zero messages.
			    		messageListView.setVisibility(View.INVISIBLE); //消息列表
			    		nonRelativeLayout.setVisibility(View.VISIBLE); //无数据布局
			    	}
			    	else if(messageList.size() < 10)
			    	{
			    		// Fewer than 10 rows in total is taken as a single short page, so the
			    		// load-more footer is turned off; e.g. 7 rows disables it, while 12 rows
			    		// leaves it enabled from the line above.
			    		messageListView.setPullLoadEnable(false);
			    		messageListView.setVisibility(View.VISIBLE); //消息列表
			    	}
			    	
			    	initAdapterClick(); //初始化adapter点击
				}
				catch (Exception e)
				{
					// On a parse error the existing rows and adapter are left as they were, and
					// the early return skips hiding the failure layout.
					isLoading = false;
					
					messageListView.stopRefresh();
					messageListView.stopLoadMore();
					
					showToast(getResources().getString(R.string.common_parser_error, e.getMessage()));
					processRelativeLayout.setVisibility(View.GONE);
					return;
				}
				
				failRelativeLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String strDesc,String errorNumber) 
			{
				isLoading = false;
				
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				
				processRelativeLayout.setVisibility(View.GONE);
				
				// A failed load-more only stops the footer and keeps the rows already shown; only
				// a failed refresh brings up the tap-to-retry layout.
				if(updateFlag == 0)
				{
					//将失败布局显示出来
					failRelativeLayout.setVisibility(View.VISIBLE);
				}
				
				super.onFailure(strDesc,errorNumber);
			}
		}; 
		
		mRequstClient.get(this.uri,new LoadCacheResponsehandler(o));
	}
	
	/**
	 * 初始化adapter内的点击事件
	 */
	private void initAdapterClick()
	{
		//点击用户图像进入用户详情界面
		messageAdapter.setOnClickListener(new CustomerMessageAdapter.OnClickListener() 
		{
			@Override
			public void onUserClick(BaseAdapter listAdapter,View v,int position) 
			{
				// The position indexes messageList directly, so it has to match the adapter's row
				// order.
				CustomerMessageBean messageBean = messageList.get(position);
				
				int mid = messageBean.getMid(); //获取用户id
				
				//判断是否为有用户id的情况
				if(mid != 0)
				{
					// A mid of 0 opens nothing; otherwise the id is sent as a string extra "mId".
					String mId = mid + "";
					
					Intent it = new Intent(CustomerMessageActivity.this, UserDetailNewActivity.class);
					it.putExtra("mId", mId);
					startActivity(it);
				}
			}
		});
	}
	
	//下拉更新监听
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() 
	{
		//下拉更新操作
		@Override
    	public void onRefresh(XListView t) 
    	{
    		switch (t.getId()) 
			{
				case R.id.messageListView:
					// The listener is shared by id, so only the messageListView is handled, and
					// only when no request is pending.
					if(isLoading)
					{
						break;
					}
					
					updateFlag = 0; //设置为下拉刷新
					new GetDataTask().execute();
					break;
				default:
					break;
			}
        }

    	//上拉加载更多
		@Override
		public void onLoadMore(XListView t) 
		{
			switch (t.getId()) 
			{
				case R.id.messageListView:
					if(isLoading)
					{
						break;
					}
					
					// Without a next-page path, no request is made; the footer is stopped and put
					// into STATE_NOMORE.
					if(strNextPageURI == null || strNextPageURI.isEmpty())
					{
						showToast(getString(R.string.common_load_nomore));
						messageListView.stopLoadMore();
						
						messageListView.setFooterState(STATE_NOMORE);
						break;
					}
					
					// The flag is set before the task is posted, because getDataAndRefreshList and
					// its callbacks read it later.
					updateFlag = 1; //设置为上拉加载更多
					new GetDataTask().execute();
					break;
				default:
					break;
			}
        }
    };
	
	/**
	 * 在主线程中触发数据加载
	 */
	protected class GetDataTask extends AsyncTask<Void, Void, Void> 
    {
    	@Override
    	protected Void doInBackground(Void... params) 
    	{
    		// No background work is done; the task only hands control back to the UI thread in
    		// onPostExecute.
    		return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
    }
}

/*
 * Shows a paged, pull-to-refresh list of SMS log records and lets subclasses set the filter, time
 * range and tab before loading starts. onCreate binds the shared views, then calls the initViews,
 * initClicks and initDatas hooks in that order. Each load goes through GetDataTask, which calls
 * getDataAndRefreshListNew on the UI thread. That method builds the request URL from updateFlag,
 * filter, from, to and strNextPageURI, then parses the JSON logs into SMSLogBean items. On success
 * it either replaces or appends the list and switches between the loading, empty and content
 * layouts. isLoading blocks a second refresh or load-more while a request is running.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.bean.SMSLogBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.MarketSMSAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketSMSBaseActivity extends ActivityBase{
	protected XListView contentListView;// listview控件,短信记录列表

	protected LinearLayout contentLinearLayout;// 有数据显示布局
	protected RelativeLayout processRelativeLayout;// 正在加载布局
	protected RelativeLayout nonRelativeLayout;// 没有数据布局
	protected TextView nonTextView;// 提醒文字
	protected ImageView nonImageView;// 图片
	
	protected PopupWindow popMoreView;// 更多列表
	protected ImageView iv_back;// 返回键
	protected TextView titleTextView;// 标题
	protected TextView titleTextView0;// 标题
	protected ImageView imageView1;//搜索图标
	/**
	 * Set true when a request starts and cleared on every success, parse-error and failure path;
	 * the listener ignores refresh and load-more while it is true.
	 */
	protected boolean isLoading = false;
	protected MarketSMSAdapter mAdapter;// 适配器
	protected ArrayList<SMSLogBean> mListItems;// listview数据源
	protected PopupWindow popDateSearch;// 时间搜索
	protected TextView smsNumTextView;//短信数量
	protected final int STATE_NOMORE = 3;//没有更多数据
	/**
	 * 0 means rebuild the first page from filter/from/to; 1 means fetch strNextPageURI and append
	 * its items.
	 */
	protected int updateFlag = 0;//依照此flag判断上拉刷新还是下拉加载
	protected int currentPage = 0;//当前是第几页
	protected int currentTab = 0;//当前选中的标签
	/**
	 * Only the value 2 is checked: it adds the R.string.sms_no_date text to the empty-list
	 * message.
	 */
	protected int page = 0;//搜索页为2
	protected String allUri = "";// 全部记录uri
	/**
	 * Replaced by the next-page URI returned with every successful response; when null or empty,
	 * load-more stops and shows the no-more footer.
	 */
	protected String strNextPageURI = "";//下一页uri   
	
	protected String filter = "";//搜索条件
	/**
	 * 0 leaves the from and to query parameters empty instead of sending 0.
	 */
	protected long from = 0;//开始时间
	protected long to = 0;//结束时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups need the subclass to have called setContentView before calling
		// super.onCreate.
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		nonImageView = (ImageView) findViewById(R.id.nonImageView);
		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		nonRelativeLayout = (RelativeLayout) findViewById(R.id.nonRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView0 = (TextView) findViewById(R.id.titleTextView0);
		smsNumTextView = (TextView)findViewById(R.id.smsNumTextView);
        
		nonTextView = (TextView) findViewById(R.id.nonTextView);
		contentListView = (XListView) findViewById(R.id.contentListView);
		mListItems = new ArrayList<SMSLogBean>();
		initViews();
		initClicks();
		initDatas();
	}
	protected void initViews(){
		
	}
	protected void initClicks(){
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// List positions are one ahead of mListItems, so position 3 reads item 2;
				// positions 0 and 1 both read item 0.
				int adapter_position = 0;
				if(position>0){
					adapter_position = position-1;
				}
				SMSLogBean smsLogBean = mListItems.get(adapter_position);
				// Only "mass" records open the detail screen, with msgType 1 for "text" and 2 for
				// anything else; other scenes ignore the click.
				if(smsLogBean.getScene().equals("mass")){
					Intent toMarketSMSDetailActivity = new Intent();
					toMarketSMSDetailActivity.setClass(MarketSMSBaseActivity.this, MarketSMSDetailActivity.class);
					if(smsLogBean.getMsg_type().equals("text")){
						toMarketSMSDetailActivity.putExtra("msgType", 1);
					}else{
						toMarketSMSDetailActivity.putExtra("msgType", 2);
					}
					RequstClient mRequstClient = new RequstClient();
					String url = getBaseUrlNon(mRequstClient)+smsLogBean.getDetail_uri();
				    toMarketSMSDetailActivity.putExtra("detailUri", url);
				    // Request code 10022 is what subclasses match in onActivityResult to reload
				    // after the detail screen reports a change.
				    startActivityForResult(toMarketSMSDetailActivity,10022);
				}
			}
		});
	}
	protected void initDatas(){
		updateFlag = 0;
		processRelativeLayout.setVisibility(View.VISIBLE);
		// Always a first-page load, since updateFlag was just reset to 0.
		new GetDataTask().execute();
	}
	/**
	 * doInBackground does no work, so the request in onPostExecute is started from the UI thread.
	 */
	protected class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshListNew();
			super.onPostExecute(result);
		}
	}
	protected XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh(XListView view) {
			switch (view.getId()) {
			case R.id.contentListView:

				if (isLoading)
					return;
				updateFlag = 0;
				new GetDataTask().execute();
				break;
			}
		}

		@Override
		public void onLoadMore(XListView view) {
			switch (view.getId()) {
			case R.id.contentListView:
				if (isLoading)
					return;
				// Stops paging without a request when the last response gave no next-page URI.
				if (strNextPageURI == null || strNextPageURI.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					contentListView.stopLoadMore();
					contentListView.setFooterState(STATE_NOMORE);
					return;
				}
				updateFlag = 1;
				new GetDataTask().execute();
				break;
			}
		}

	};
	/**
	 * updateFlag=0 请求第一页数据, updateFlag=1 根据strNextPageURI加载下一页数据
	 */
	protected void getDataAndRefreshListNew() {
		// The request URL is fixed here from the current fields, but the callbacks read updateFlag
		// again when the response arrives.
		nonRelativeLayout.setVisibility(View.GONE);
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		String uri = "";
		String fromStr = "";
		String toStr = "";
		// For example, from=0 and to=500 give "&from=&to=500".
		if(from != 0){
			fromStr = from+"";
		}
		if(to != 0){
			toStr = to+"";
		}
		if (updateFlag == 0) {
			allUri = getBaseUrl(mRequstClient) + "page/channel-sms-logs?filter="+filter+"&from="+fromStr+"&to="+toStr;
			uri = allUri;
			// The first page uses member auth with an argument of 30; next pages use normal auth.
			mRequstClient.setMemberAuth(30, MarketSMSBaseActivity.this);
		} else if (updateFlag == 1) {
			uri = getBaseUrlNon(mRequstClient) + strNextPageURI;
			mRequstClient.setNormalAuth(MarketSMSBaseActivity.this);
		}

		LoadDatahandler mLoadDatahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String rawJsonResponse,
					String nxtUri) {
				// 设置新的请求中URI
				strNextPageURI = nxtUri;
				ArrayList<SMSLogBean> listBean = new ArrayList<SMSLogBean>();
				try {
					JSONObject jsonData = new JSONObject(rawJsonResponse);
					JSONObject jsondata = (JSONObject) jsonData.get("data");
					// 遍历logs创建集合
					JSONArray messageList = jsondata.getJSONArray("logs");
					
					for (int j = 0; j < messageList.length(); j++) {
						SMSLogBean smsBean = new SMSLogBean();
						JSONObject jsonid = (JSONObject) messageList.get(j);

						// _id, shop_id, added_at, scene, msg_cost and balance are read without
						// has() checks, so a record missing any of them throws and the whole page
						// goes to the catch block.
						smsBean.setId(jsonid.getString("_id"));
						smsBean.setShop_id(jsonid.getInt("shop_id"));
						if(jsonid.has("account")){
							smsBean.setAccount(jsonid.getString("account"));
						}
						smsBean.setAdded_at(jsonid.getLong("added_at"));
						smsBean.setScene(jsonid.getString("scene"));
						if(jsonid.has("platform")){
							smsBean.setPlatform(jsonid.getString("platform"));
						}
						smsBean.setMsg_cost(jsonid.getInt("msg_cost"));
						if(jsonid.has("amount")){
							smsBean.setAmount(jsonid.getInt("amount"));
						}
						smsBean.setBalance(jsonid.getInt("balance"));
						if(jsonid.has("channel")){
							smsBean.setChannel(jsonid.getString("channel"));
						}
						if(jsonid.has("msg_type")){
							smsBean.setMsg_type(jsonid.getString("msg_type"));
						}
						if(jsonid.has("content")){
							smsBean.setContent(jsonid.getString("content"));
						}
						if(jsonid.has("succeeded_cnt")){
							smsBean.setSucceeded_cnt(jsonid.getInt("succeeded_cnt"));
						}
						if(jsonid.has("failed_cnt")){
							smsBean.setFailed_cnt(jsonid.getInt("failed_cnt"));
						}
						if(jsonid.has("coupon")){
							MakeCouponBean couponBean = new MakeCouponBean();
							JSONObject jsonCoupon = jsonid.getJSONObject("coupon");
							couponBean.setId(jsonCoupon.getString("id"));
							couponBean.setName(jsonCoupon.getString("name"));
							smsBean.setCoupon(couponBean);
						}
						if(jsonid.has("phone_number")){
							smsBean.setPhone_number(jsonid.getString("phone_number"));
						}
						if(jsonid.has("links")){
							JSONObject linksJsonBean = jsonid.getJSONObject("links");
							smsBean.setDetail_uri(linksJsonBean.getString("detail_uri"));
						}
						listBean.add(smsBean);
					}

					//判断刷新在什么情况下
					if(listBean.isEmpty() && updateFlag == 0){
						contentListView.stopRefresh();
						contentListView.stopLoadMore();
						isLoading = false;
						nonRelativeLayout.setVisibility(View.VISIBLE);
						processRelativeLayout.setVisibility(View.GONE);
						contentListView.setVisibility(View.GONE);
						int imageID = 0;
						String nonString = "";
						String fromTo = "";
						// On the search page the date text is passed as the format argument of the
						// tab message; otherwise the argument is "".
						if(page == 2){
							String searchDate = getResources().getString(R.string.sms_no_date);
							fromTo = searchDate;
						}
						Resources resources = getResources();
						switch (currentTab) {
						case 0:
							nonString = resources.getString(R.string.sms_no_message0,fromTo);
							imageID = R.drawable.sms_all_non;
							break;
						case 1:
							nonString = resources.getString(R.string.sms_no_message1,fromTo);
							imageID = R.drawable.sms_all_non;
							break;
						case 2:
							nonString = resources.getString(R.string.sms_no_message2,fromTo);
							imageID = R.drawable.sms_coupon_non;
							break;
						case 3:
							nonString = resources.getString(R.string.sms_no_message3,fromTo);
							imageID = R.drawable.sms_all_non;
							break;
						case 4:
							nonString = resources.getString(R.string.sms_no_message4,fromTo);
							imageID = R.drawable.sms_recharge_non;
							break;
						// An unknown tab leaves the message empty and passes image resource 0.
						default:
							break;
						}
						nonTextView.setText(nonString);
						nonImageView.setImageResource(imageID);
					}else{
						//赋值
						if(mAdapter == null){
							mListItems = listBean;
							mAdapter = new MarketSMSAdapter(MarketSMSBaseActivity.this, mListItems);
							contentListView.setAdapter(mAdapter);
						}else{
							if (updateFlag == 1) {
								for (int j = 0; j < listBean.size(); j++) {
									mListItems.add(listBean.get(j));
								}
								mAdapter.setListdata(mListItems);
								mAdapter.notifyDataSetInvalidated();
								mAdapter.notifyDataSetChanged();
								contentListView.stopRefresh();
								contentListView.stopLoadMore();
							} else {
								mListItems = listBean;
								mAdapter = new MarketSMSAdapter(MarketSMSBaseActivity.this, mListItems);
								contentListView.setAdapter(mAdapter);
							}
						}
						contentListView.stopRefresh();
						contentListView.stopLoadMore();
						isLoading = false;
						processRelativeLayout.setVisibility(View.GONE);
						nonRelativeLayout.setVisibility(View.GONE);
						contentListView.setVisibility(View.VISIBLE);
						contentListView.setPullLoadEnable(true);
						// Load-more stays enabled only when the list holds at least 5 items in
						// total, counting all loaded pages, so 4 items disable it.
						if (mListItems.size() < 5) {
							contentListView.setPullLoadEnable(false);
						}
					}
					
				} catch (Exception e) {
					contentListView.stopRefresh();
					contentListView.stopLoadMore();
					Toast.makeText(MarketSMSBaseActivity.this,
							"用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					nonRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String error, String rawJsonData) {
				// The message is shown only when the body is JSON with an error object; any other
				// body is just printed as a stack trace, and the spinners are still stopped below.
				String errorMessage = "";
				try {
					JSONObject jsonObject = new JSONObject(rawJsonData);
					if (jsonObject.has("error")) {
						JSONObject errorObject = jsonObject.getJSONObject("error");
						errorMessage = errorObject.getString("message");
						showToast(errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contentListView.stopRefresh();
				contentListView.stopLoadMore();
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				nonRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, rawJsonData);
			}
		};
		mRequstClient.get(uri, new LoadNewCacheResponsehandlerNoRet(
				mLoadDatahandler));
	}
}

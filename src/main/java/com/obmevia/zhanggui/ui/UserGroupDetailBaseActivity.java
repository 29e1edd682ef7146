/*
 * Pages a group's member list from the server into an XListView, with pull-down refresh and
 * pull-up load-more. Subclasses set the layout, title and uri, then call initDatas. GetDataTask
 * only hops to the UI thread, where getDataAndRefreshList sends the request. Refresh (updateFlag
 * 0) re-requests uri, and load-more (updateFlag 1) requests the base address plus the next-page
 * path saved from the previous response. isLoading keeps a second gesture from starting a request
 * while one is running, and the success handler merges rows into userList and switches between the
 * list, empty and progress views.
 */
package com.obmevia.zhanggui.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.bean.BeanUtil;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.UserAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.CommonPlusxView;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupDetailBaseActivity extends ActivityBase {

	protected ImageView iv_back;
	protected ImageView imageView1;
	protected RelativeLayout processRelativeLayout;
	protected RelativeLayout nonRelativeLayout;
	protected TextView titleTextView;
	protected TextView numTextView;
	protected XListView userListView;
	protected CommonPlusxView commonBottomPlus;
	
	protected ArrayList<UserBean> userList;
	protected UserAdapter userAdapter;
	/**
	 * Read from the response when present and passed to UserAdapter on create and on every later
	 * update.
	 */
	protected int phone_no_flag;
	
	/**
	 * Set true when a request starts and cleared in every callback path; both list listeners drop
	 * gestures while it is true.
	 */
	protected boolean isLoading = false;
	protected final int STATE_NOMORE = 3;
	protected int updateFlag = 0;// 请求的类型:0代表下拉刷新;1代表上拉加载
	protected int sendCount = 0;// 群组人数
	protected String title="";
	protected String uri = "";
	/**
	 * Overwritten with the response head on each success; null or empty means no further page, and
	 * onLoadMore then stops without a request.
	 */
	protected String strNextPageURI = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These lookups need the layout already set, so a subclass must call setContentView before
		// super.onCreate.
		commonBottomPlus = (CommonPlusxView) findViewById(R.id.commonBottomPlus);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		nonRelativeLayout = (RelativeLayout) findViewById(R.id.nonRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		numTextView = (TextView) findViewById(R.id.numTextView);
		userListView = (XListView) findViewById(R.id.userListView);
		
		// Starts empty and is replaced by the first parsed list when the adapter is created, so
		// code reading it before any response sees zero rows.
		userList = new ArrayList<UserBean>();
		initViews();
		initClicks();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		userListView.setXListViewListener(xlistener);
	}
	
	/**
	 * 初始化点击事件
	 */
	private void initClicks(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	protected void initDatas(){
		new GetDataTask().execute();
	}

	/**
	 * 为列表设置数据
	 */
	protected void getDataAndRefreshList(){
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		// Refresh reuses uri as set by the subclass. Load-more builds the request address from the
		// base address plus the next-page path.
		String requestUri = uri;
		if (updateFlag == 0) {
			// Refresh and load-more set up authentication on the client differently before the
			// request is sent.
			mRequstClient.setMemberAuth(50, this);
		}
		// 上拉加载
		else if (updateFlag == 1) {
			requestUri = getBaseUrlNon(mRequstClient) + strNextPageURI;
			mRequstClient.setNormalAuth(this);
		}
		
		LoadDatahandler uihandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(int statusCode, String content, String head) {
				// The head is saved before parsing, so the next-page path moves forward even if
				// the body then fails to parse.
				strNextPageURI = head;
				ArrayList<UserBean> listBean = new ArrayList<UserBean>();
				try {
					JSONObject json_member = new JSONObject(content);
					JSONObject json = (JSONObject) json_member.get("data");
					// A missing data or total_count key throws and is handled by the catch below.
					initMemberView(json.getInt("total_count"));
					// If the flag is absent, the value from an earlier response is kept.
					if(json.has("phone_no_flag")){
						phone_no_flag = json.getInt("phone_no_flag");
					}
					JSONArray jsonList = json.getJSONArray("members");
					listBean = BeanUtil.fillUserBean(UserGroupDetailBaseActivity.this,jsonList,1);
					// First success: the parsed list becomes userList and is shared with the new
					// adapter. Later, refresh clears userList and refills it, while load-more
					// appends to it.
					if(userAdapter == null){
						userList = listBean;
						userAdapter = new UserAdapter(UserGroupDetailBaseActivity.this, listBean,phone_no_flag);
						userListView.setAdapter(userAdapter);
					} else {
						if (updateFlag == 0) {
							userList.clear();
						}
						for(int i = 0; i< listBean.size(); i++){
							userList.add(listBean.get(i));
						}
						userAdapter.setFlag(phone_no_flag);
						userAdapter.setListdata(userList);
						userAdapter.notifyDataSetChanged();
					}
					if (updateFlag == 0) {
						userListView.setSelection(0);
					}
					isLoading = false;
					userListView.stopRefresh();
					userListView.stopLoadMore();
					processRelativeLayout.setVisibility(View.GONE);
					nonRelativeLayout.setVisibility(View.GONE);
					commonBottomPlus.setVisibility(View.VISIBLE);
					// Pull-up is turned back on, then turned off below when the whole list holds
					// fewer than 10 rows. For example, a refresh returning 7 members disables it.
					// A load-more that adds 3 rows to 20 leaves it on, because the total is
					// counted, not the page size.
					userListView.setPullLoadEnable(true);
					if(userList==null || userList.size() == 0){
						userListView.setVisibility(View.INVISIBLE);
						nonRelativeLayout.setVisibility(View.VISIBLE);
						commonBottomPlus.setVisibility(View.GONE);
					}else{
						userListView.setVisibility(View.VISIBLE);
						if(userList.size() < 10){
							userListView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					// On a parse error only the spinners and progress view are reset, and the
					// list, empty view and bottom bar keep their earlier state.
					isLoading = false;
					userListView.stopRefresh();
					userListView.stopLoadMore();
					showToast(getString(R.string.common_parser_error,e.getMessage()));
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String exception, String message) {
				isLoading = false;
				userListView.stopRefresh();
				userListView.stopLoadMore();
				processRelativeLayout.setVisibility(View.GONE);
				// After the local UI reset, LoadDatahandler's own failure handling still runs.
				super.onFailure(exception, message);
			}
		};
		
		mRequstClient.get(requestUri,new LoadCacheResponsehandler(uihandler));
	}
	
	/**
	 * 更新发送人数UI
	 */
	private void initMemberView(int members_count){
		// The count is passed as a string into the user_number format resource, and sendCount
		// keeps the numeric value for subclasses.
		numTextView.setText(getResources().getString(R.string.user_number,members_count+""));
		sendCount = members_count;
	}
	
	/**
	 * doInBackground does no work, so the only effect is that getDataAndRefreshList runs later on
	 * the UI thread in onPostExecute.
	 */
	protected class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
	}
	
	
	private XListView.IXListViewListener xlistener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh(XListView xlv) {
			switch (xlv.getId()) {
			case R.id.userListView:
				// A refresh during a running request is ignored, and updateFlag stays as it was.
				if (isLoading) {
					return;
				}
				updateFlag = 0;
				new GetDataTask().execute();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onLoadMore(XListView xlv) {
			switch (xlv.getId()) {
			case R.id.userListView:
				if (isLoading) {
					return;
				}
				// With no next-page path, the footer shows the no-more state and no request is
				// made.
				if (strNextPageURI == null || strNextPageURI.isEmpty()) {
					showToast(getString(R.string.common_load_nomore));
					userListView.stopLoadMore();
					userListView.setFooterState(STATE_NOMORE);
					return;
				}
				updateFlag = 1;
				new GetDataTask().execute();
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Shows the delivery result of one marketing SMS or coupon send log and lets the user retry its
 * failed recipients. onCreate reads msgType and detailUri from the launching intent, sets the
 * title, wires the click handlers, then initDatas fetches the log: getDataAndRefresh parses the
 * JSON into smsBean, and initUI renders it. The click handlers all read smsBean. A retry posts a
 * resend command and then reloads. isFresh is set by a successful retry here or by a child detail
 * screen, and goFinish hands it back as the activity result.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.MakeCouponBean;
import com.obmevia.zhanggui.bean.SMSDetailLogBean;
import com.obmevia.zhanggui.bean.SMSFailedBean;
import com.obmevia.zhanggui.bean.SMSFailedItemBean;
import com.obmevia.zhanggui.bean.SMSSendLogBean;
import com.obmevia.zhanggui.bean.SMSSucceededBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.RoundProgressBar;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketSMSDetailActivity extends ActivityBase {
    
    private ImageView imageView1;
    private ImageView iv_back;
    private RelativeLayout processRelativeLayout;
    private RelativeLayout  successRelativeLayout;
    private RelativeLayout  failRelativeLayout;
    private RelativeLayout  detailRelativeLayout;
    private LinearLayout couponLinearLayout;
    private RelativeLayout  couponRelativeLayout;
    private RoundProgressBar roundProgressBar;
    private TextView titleTextView;
    private TextView contentText;
    private TextView sendDateText;
    private TextView sendTimeText;
    private TextView sendAllNumText;
    private TextView sendUseText;
    private TextView sendAllUseText;
    private TextView reSendTextView0;
    private TextView reSendTextView;
    private TextView detailTextView;
    
    private TextView successNumText;
    private TextView failNumText;
    private TextView couponTitleTextView;
    
    /**
     * Set while a detail GET is in flight so initDatas does not start a second one; both response
     * paths clear it.
     */
    private boolean isLoading=false;
    /**
     * Becomes true once a resend succeeded here or in a child instance, and then never goes back
     * to false; goFinish reports it to the caller.
     */
    private boolean isFresh=false;
    private int msgType=0;//1短信,2优惠券
    /**
     * URL fetched by getDataAndRefresh; it is null when the intent carries no "detailUri" extra.
     */
    private String detailUri="";//详情地址
    /**
     * Stays null until the first response arrives, so the click handlers that check it do nothing
     * before then.
     */
    private SMSDetailLogBean smsBean;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.market_sms_detatil_activity_view);
        super.onCreate(savedInstanceState);
        
        imageView1 = (ImageView)this.findViewById(R.id.imageView1);
        iv_back = (ImageView)this.findViewById(R.id.iv_back);
        couponLinearLayout = (LinearLayout)this.findViewById(R.id.couponLinearLayout);
        processRelativeLayout = (RelativeLayout)this.findViewById(R.id.processRelativeLayout);
        successRelativeLayout = (RelativeLayout)this.findViewById(R.id.successRelativeLayout);
        failRelativeLayout = (RelativeLayout)this.findViewById(R.id.failRelativeLayout);
        detailRelativeLayout = (RelativeLayout)this.findViewById(R.id.detailRelativeLayout);
        couponRelativeLayout = (RelativeLayout)this.findViewById(R.id.couponRelativeLayout);
        roundProgressBar = (RoundProgressBar)this.findViewById(R.id.roundProgressBar);
        titleTextView = (TextView)this.findViewById(R.id.titleTextView);
        contentText = (TextView)this.findViewById(R.id.contentText);
        sendDateText = (TextView)this.findViewById(R.id.sendDateText);
        sendTimeText = (TextView)this.findViewById(R.id.sendTimeText);
        sendAllNumText = (TextView)this.findViewById(R.id.sendAllNumText);
        sendUseText = (TextView)this.findViewById(R.id.sendUseText);
        sendAllUseText = (TextView)this.findViewById(R.id.sendAllUseText);
        reSendTextView0 = (TextView)this.findViewById(R.id.reSendTextView0);
        reSendTextView = (TextView)this.findViewById(R.id.reSendTextView);
        successNumText = (TextView)this.findViewById(R.id.successNumText);
        failNumText = (TextView)this.findViewById(R.id.failNumText);
        detailTextView = (TextView)this.findViewById(R.id.detailTextView);
        
        couponTitleTextView = (TextView)this.findViewById(R.id.couponTitleTextView);
        
        // Defaults to 0 when the extra is absent, and then initViews, showCountToast and gotoSend
        // all fall through to their default branches.
        msgType = getIntent().getIntExtra("msgType", 0);
        detailUri = getIntent().getStringExtra("detailUri");
        
        initViews();
        initClicks();
        initDatas();
        
        MobclickAgent.onEvent(this, "view_channelSMS_log_detail_page");
    }
    
    private void initViews(){
    	imageView1.setVisibility(View.GONE);
    	// Only types 1 and 2 change the title; any other value keeps the layout's own title and
    	// button visibility.
    	switch (msgType) {
		case 1:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_sms));
			reSendTextView.setVisibility(View.VISIBLE);// 短信有推荐
			break;
		case 2:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_coupon));
			reSendTextView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
    }
    
    private void initClicks(){
    	iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFinish();
			}
		});
    	successRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳向接收详情页
				if(smsBean!=null){
					int succeeded_cnt = smsBean.getSucceeded_cnt();
					// A count of zero or less shows a "nothing here" toast instead of opening an
					// empty recipient list.
					if(succeeded_cnt<=0){
						showCountToast(true);
					}else{
						gotoSend(true,0);
					}
				}
			}
		});
    	failRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳向失败详情页
				if(smsBean!=null){
					int failed_cnt = smsBean.getFailed_cnt();
					if(failed_cnt<=0){
						showCountToast(false);
					}else{
						// Page 1 is passed for the failed list and page 0 for the succeeded list.
						gotoSend(false,1);
						MobclickAgent.onEvent(MarketSMSDetailActivity.this, "view_failed_numbers_detail_page");
					}
				}
			}
		});
    	reSendTextView0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry goes through SendDataTask, so reSendMsg runs in onPostExecute on the
				// UI thread. initUI disables this button when there are no failures.
				new SendDataTask().execute();
				MobclickAgent.onEvent(MarketSMSDetailActivity.this, "resend_SMS_to_failed_numbers");
			}
		});
    	reSendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(smsBean==null){
					return;
				}
				// getInstance can return null, so a new AccountPreferences bound to this activity
				// is created before the log's content is stored as the current SMS for
				// SMSActivity.
				AccountPreferences accountPreferences = AccountPreferences.getInstance();
		        if (accountPreferences == null) {
		            accountPreferences = new AccountPreferences(MarketSMSDetailActivity.this);
		        }
		        accountPreferences.setCurrent_sms(smsBean.getContent());
				Intent intent = new Intent();
				intent.setClass(MarketSMSDetailActivity.this, SMSActivity.class);
				intent.putExtra("style", "action");
				startActivity(intent);
			}
		});
    	detailRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens another instance of this same activity for the resend log, keyed by
				// resend_id and keeping the same msgType. Request code 10024 is matched in
				// onActivityResult so the child's isFresh can reach this screen. The row is only
				// visible when resend_at is nonzero.
				Intent intent = new Intent();
				intent.setClass(MarketSMSDetailActivity.this, MarketSMSDetailActivity.class);
				intent.putExtra("msgType", msgType);
				RequstClient mRequstClient = new RequstClient();
				String detailUri = getBaseUrlNon(mRequstClient)+"/page/channel-sms-log-detail?id="+smsBean.getResend_id();
				intent.putExtra("detailUri", detailUri);
				startActivityForResult(intent, 10024);
			}
    	});
    	couponRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coupon detail opens only when the log carries a coupon with a non-empty id, and
				// it is opened with isCheck false.
				MakeCouponBean makeCouponBean = smsBean.getCoupon();
				if(makeCouponBean!=null){
					String couponId = makeCouponBean.getId();
					if(couponId!=null&&!couponId.isEmpty()){
						Intent it = new Intent(MarketSMSDetailActivity.this,CouponDetailActivity.class);
		                it.putExtra("couponId", couponId);
		                it.putExtra("isCheck", false);
		                startActivity(it);
					}
				}
			}
		});
    }
    
    //监控/拦截/屏蔽系统消息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with repeat count 0 goes through goFinish so the result is set before
		// finishing. Auto-repeat events from a held key skip it, and any exception is swallowed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			try{
				//对长按做过滤
				if(event.getRepeatCount() == 0) {
					goFinish();
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goFinish(){
		Intent intent = new Intent();
		// RESULT_OK carrying isFresh is returned only after a resend; otherwise RESULT_CANCELED is
		// returned with an empty intent.
		if(isFresh){
			intent.putExtra("isFresh", isFresh);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
	
	private void showCountToast(boolean success){
		// The message is chosen by msgType and outcome; for any other msgType no toast is shown.
		switch (msgType) {
		case 1:
			if(success){
				showToast(getResources().getString(R.string.sms_no_succeeded_sms));
			}else{
				showToast(getResources().getString(R.string.sms_no_failed_sms));
			}
			break;
		case 2:
			if(success){
				showToast(getResources().getString(R.string.sms_no_succeeded_coupon));
			}else{
				showToast(getResources().getString(R.string.sms_no_failed_coupon));
			}
			break;
		default:
			break;
		}
	}
    
    private void gotoSend(boolean success,int page){
    	Intent intent = new Intent();
    	intent.setClass(this, MarketSMSSendActivity.class);
    	int sendType = 0;
    	// Maps the pair to a send type: SMS success 1, SMS failure 3, coupon success 2, coupon
    	// failure 4, anything else 0. For example, msgType 2 with success false sends 4.
    	switch (msgType) {
		case 1:
			if(success){
				sendType = 1;
			}else{
				sendType = 3;
			}
			break;
		case 2:
			if(success){
				sendType = 2;
			}else{
				sendType = 4;
			}
			break;
		default:
			break;
		}
    	intent.putExtra("sendType", sendType);
    	intent.putExtra("page", page);
    	// Only the list matching the outcome is attached, under "succeeded" or "failed".
    	if(success){
    		intent.putExtra("succeeded", smsBean.getSucceeded());
    	}else{
    		intent.putExtra("failed", smsBean.getFailed());
    	}
    	startActivity(intent);
    }
    
    private void initDatas(){
    	// Shows the progress overlay and starts the load unless a load is already running.
    	if(!isLoading){
    		processRelativeLayout.setVisibility(View.VISIBLE);
    		new GetDataTask().execute();
    	}
    }
    
    /**
     * doInBackground does nothing; the task only defers getDataAndRefresh to onPostExecute, which
     * runs on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}
    }
    
    /**
     * Same empty background step as GetDataTask, used to run reSendMsg from onPostExecute.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			reSendMsg();
			super.onPostExecute(result);
		}
    }
    
    protected void getDataAndRefresh(){
		// Set before the request; the success, parse-error and failure paths each clear it and
		// hide the overlay.
		isLoading = true;
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String baseUri = this.detailUri;
		LoadDatahandler o = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String content,String needCache) {
				try{
					// Any missing required key throws and lands in the catch below, which shows a
					// toast with the exception message. Only "coupon" is checked with has() first.
					JSONObject jsonData = new JSONObject(content);
					JSONObject dataObject = (JSONObject) jsonData.get("data");
					smsBean = new SMSDetailLogBean();
					smsBean.setAccount(dataObject.getString("account"));
					smsBean.setId(dataObject.getString("_id"));
					smsBean.setFailed_cnt(dataObject.getInt("failed_cnt"));
					smsBean.setMsg_type(dataObject.getString("msg_type"));
					if(dataObject.has("coupon")){
						MakeCouponBean makeCouponBean = new MakeCouponBean();
						JSONObject couponObj = dataObject.getJSONObject("coupon");
						makeCouponBean.setId(couponObj.getString("id"));
						makeCouponBean.setName(couponObj.getString("name"));
						smsBean.setCoupon(makeCouponBean);
					}
					smsBean.setSucceeded_cnt(dataObject.getInt("succeeded_cnt"));
					smsBean.setScene(dataObject.getString("scene"));
					smsBean.setAdded_at(dataObject.getLong("added_at"));
					smsBean.setContent(dataObject.getString("content"));
					smsBean.setMsg_cost(dataObject.getInt("msg_cost"));
					smsBean.setResend_id(dataObject.getString("resend_id"));
					smsBean.setShop_id(dataObject.getInt("shop_id"));
					smsBean.setBalance(dataObject.getInt("balance"));
					smsBean.setResend_at(dataObject.getLong("resend_at"));
					smsBean.setChannel(dataObject.getString("channel"));
					
					// result.failed is a list of groups, each with one reason and its target phone
					// numbers. For example, one group with two targets becomes one
					// SMSFailedItemBean holding two SMSSendLogBean entries.
					JSONObject resObj = dataObject.getJSONObject("result");
					JSONArray failedArray = resObj.getJSONArray("failed");
					ArrayList<SMSFailedItemBean> failedItemList = new ArrayList<SMSFailedItemBean>();
					SMSFailedBean smsFailedBean = new SMSFailedBean();
					// The displayed counts come from failed_cnt and succeeded_cnt, not from the
					// sizes of these lists.
					for (int j = 0; j < failedArray.length(); j++) {
						SMSFailedItemBean smsFailedItemBean = new SMSFailedItemBean();
						JSONObject failedObj = failedArray.getJSONObject(j);
						String reason = failedObj.getString("reason");
						smsFailedItemBean.setReason(reason);
						
						JSONArray failedItemArray = failedObj.getJSONArray("targets");
						ArrayList<SMSSendLogBean> failedList = new ArrayList<SMSSendLogBean>();
						for (int k = 0; k < failedItemArray.length(); k++) {
							JSONObject failedItemObj = failedItemArray.getJSONObject(k);
							SMSSendLogBean failedBean = new SMSSendLogBean();
							failedBean.setPhone_number(failedItemObj.getString("phone_number"));
							failedList.add(failedBean);
						}
						smsFailedItemBean.setFailedItemList(failedList);
						failedItemList.add(smsFailedItemBean);
					}
					smsFailedBean.setFialedList(failedItemList);
					smsBean.setFailed(smsFailedBean);
					
					// result.succeeded is a flat list of phone-number objects, with no grouping by
					// reason.
					JSONArray succeededArray = resObj.getJSONArray("succeeded");
					ArrayList<SMSSendLogBean> succeededList = new ArrayList<SMSSendLogBean>();
					for (int n = 0; n < succeededArray.length(); n++) {
						JSONObject succeededObj = succeededArray.getJSONObject(n);
						SMSSendLogBean succeededBean = new SMSSendLogBean();
						succeededBean.setPhone_number(succeededObj.getString("phone_number"));
						succeededList.add(succeededBean);
					}
					SMSSucceededBean smsSucceededBean = new SMSSucceededBean();
					smsSucceededBean.setSucceededList(succeededList);
					smsBean.setSucceeded(smsSucceededBean);
					
					// Rendering happens before isLoading is cleared and before the overlay is
					// hidden.
					initUI(smsBean);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
				}catch (Exception e){
					Toast.makeText(MarketSMSDetailActivity.this, "信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override    
	         public void onFailure(String errorcode,String content) {
				try {
					// An error body's error.message is shown as a toast. A body that is not JSON
					// only prints the stack trace, and the loading state is still reset below.
					JSONObject jsonData = new JSONObject(content);
		            if(jsonData.has("error")) {
		                final JSONObject errorObject = jsonData.getJSONObject("error");
		                final String msg = errorObject.getString("message");
		                showToast(msg);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
		        super.onFailure(errorcode, content);
			}
		};
		// The GET response is routed through LoadNewCacheResponsehandlerNoRet, which wraps the
		// handler above.
		mRequstClient.get(baseUri, new LoadNewCacheResponsehandlerNoRet(o));
	}
	
	private void initUI(SMSDetailLogBean bean){
		SMSDetailLogBean smsBean = bean;
		contentText.setText(smsBean.getContent());//短信/优惠券内容
		
		int succeeded_cnt = smsBean.getSucceeded_cnt();
		int failed_cnt = smsBean.getFailed_cnt();
		// The progress value is the success rate as a whole percent, truncated, and 0 when nothing
		// was sent. For example, 7 succeeded and 3 failed gives 700/10 = 70.
		int total_cnt = succeeded_cnt+failed_cnt;
		int progress = total_cnt==0 ? 0 : succeeded_cnt*100/total_cnt;
		roundProgressBar.setProgress(progress);
		
		long added_at = smsBean.getAdded_at();
		// The date is formatted, then passed through parseTime before display; the time is
		// formatted separately.
		String date = StringUtils.getDateFromLong(added_at, "yyyy-MM-dd");
		date = StringUtils.parseTime(date);
		String time = StringUtils.getDateFromLong(added_at, "HH:mm:ss");
		
		sendDateText.setText(getResources().getString(R.string.sms_detail_send_date, date));
		sendTimeText.setText(getResources().getString(R.string.sms_detail_send_time, time));
		sendAllNumText.setText(getResources().getString(R.string.sms_detail_send_allnum, total_cnt+""));
		
		int msg_cost = smsBean.getMsg_cost();
		// The per-message cost is the total cost divided by successes, using integer division, so
		// a cost of 25 over 10 successes shows 2. The line is hidden when there are no successes
		// to avoid dividing by zero.
		if(succeeded_cnt!=0){
			int msg_cost_every = msg_cost/succeeded_cnt;
			sendUseText.setVisibility(View.VISIBLE);
			sendUseText.setText(getResources().getString(R.string.sms_detail_send_use, msg_cost_every+""));
		}else{
			sendUseText.setVisibility(View.GONE);
		}
		sendAllUseText.setText(getResources().getString(R.string.sms_detail_send_alluse, msg_cost+""));
		successNumText.setText(""+succeeded_cnt);
		failNumText.setText(""+failed_cnt);
		
		//如果failed_cnt==0(无失败记录)，“重试”按钮置灰不可点击；其它情况可点击或显示重试详情
		if(failed_cnt==0){
			detailRelativeLayout.setVisibility(View.GONE);
			reSendTextView0.setVisibility(View.VISIBLE);
			reSendTextView0.setBackgroundColor(ColorUtils.getPopBaGray());
			reSendTextView0.setTextColor(ColorUtils.getCommonGray());
			reSendTextView0.setEnabled(false);
		}else{
			// A resend_at of 0 means the failures were never retried, so the retry button is
			// enabled. A nonzero value hides the button and shows the resend detail row with the
			// resend date.
			long resend_at = smsBean.getResend_at();
			if(resend_at==0){
				detailRelativeLayout.setVisibility(View.GONE);
				reSendTextView0.setVisibility(View.VISIBLE);
				reSendTextView0.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_send_press_btn));
				reSendTextView0.setTextColor(ColorUtils.getSmsGray());
				reSendTextView0.setEnabled(true);
			}else{
				detailRelativeLayout.setVisibility(View.VISIBLE);
				reSendTextView0.setVisibility(View.GONE);
				String resend = StringUtils.getDateFromLong(resend_at, "yyyy-MM-dd");
				resend = StringUtils.parseTime(resend);
				detailTextView.setText(getResources().getString(R.string.sms_detail_detil, resend));
			}
		}
    	// The coupon section is shown only for coupon logs, titled with the coupon name.
    	switch (msgType) {
		case 1:
			couponLinearLayout.setVisibility(View.GONE);
			break;
		case 2:
			couponLinearLayout.setVisibility(View.VISIBLE);
			MakeCouponBean makeCouponBean = smsBean.getCoupon();
			couponTitleTextView.setText(makeCouponBean.getName());
			break;
		default:
			break;
		}
	}
    
    protected void reSendMsg(){
    	// Does nothing before the log has loaded, because the command needs smsBean's _id.
    	if(smsBean!=null){
    		processRelativeLayout.setVisibility(View.VISIBLE);
    		// The overlay background is made transparent so the current details stay visible while
    		// the request runs.
    		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
    		RequstClient mRequstClient = new RequstClient();
    		mRequstClient.setNormalAuth(this);
    		String baseUri = getBaseUrl(mRequstClient);
    		// Targets this log's own _id, unlike the detail row, which opens resend_id.
    		String uri = baseUri+"cmd/resend-channel-sms?log-id="+smsBean.getId();
    		LoadDatahandler o = new LoadDatahandler() {

    			@Override
    			public void onSuccess(int statusCode, String content,String needCache) {
    				// Marks the result as fresh and reloads the log, so the counts and the resend
    				// row update. The overlay stays up until that reload finishes.
    				isFresh = true;
    				getDataAndRefresh();
    			}
    			
    			@Override    
    	         public void onFailure(String errorcode,String content){
    		        // On failure the overlay is hidden and error.message from the body is shown
    		        // when present.
    		        super.onFailure(errorcode, content);
    		        processRelativeLayout.setVisibility(View.GONE);
    		        try {
    					JSONObject jsonData = new JSONObject(content);
    		            if(jsonData.has("error")) {
    		                final JSONObject errorObject = jsonData.getJSONObject("error");
    		                final String msg = errorObject.getString("message");
    		                showToast(msg);
    		            }
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		};
    		mRequstClient.post(uri, new LoadNewCacheResponsehandlerNoRet(o));
    	}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from request 10024 is considered. A child's isFresh of true is copied
        // over, while false never clears an earlier true. For example, a resend made in a child
        // screen makes this screen return RESULT_OK too.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case 10024:
            	if(data==null){
    				break;
    			}else{
    				boolean isFresh = data.getBooleanExtra("isFresh", false);
    				if(isFresh){
    					this.isFresh = isFresh;
    				}
    			}
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
}

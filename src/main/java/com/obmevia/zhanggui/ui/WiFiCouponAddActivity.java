/*
 * Lists candidate coupons fetched from the intent's "candidatesUrl", lets the user tick some, and
 * posts the ticked ids to the "add" link returned with that list. onCreate wires the views and
 * click handlers, then starts an empty AsyncTask whose onPostExecute loads the list and stores the
 * "add" and "newCoupon" links. Checkbox taps toggle entries in couponCheckList. Coupons created
 * through the make popup come back in onActivityResult and are added to both couponList and
 * couponNewList. couponNewList is returned to the caller as "newCouponBean" whether the screen
 * closes by saving or by going back.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.WiFiCouponAddAdapter;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiCouponAddActivity extends WiFiCouponBaseActivity{
	private ImageView iv_back,imageView1,makeCouponImageView;
	private ListView couponListView;
	private WiFiCouponAddAdapter couponAdapter;
	private RelativeLayout processRelativeLayout;
	private TextView titleTextView,numTitleText;
	/**
	 * candidatesUrl is used as a full URL, while addPortalUrl and newCoupon are paths appended to
	 * getBaseUrl; both stay empty until a list load succeeds.
	 */
	private String candidatesUrl="",addPortalUrl="";
	private String newCoupon = "";
	/**
	 * couponList is the same list the adapter displays; couponCheckList holds the selected beans,
	 * matched by contains/remove; couponNewList collects coupons created on this screen.
	 */
	private ArrayList<CouponBean> couponList,couponCheckList,couponNewList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wifi_add_activity_view);
		super.onCreate(savedInstanceState);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		makeCouponImageView = (ImageView) findViewById(R.id.makeCouponImageView);
		couponListView = (ListView) findViewById(R.id.couponListView);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		numTitleText = (TextView) findViewById(R.id.numTitleText);
		
		// The lists must exist before initViews hands couponList to the adapter and before any
		// click or result handler can touch them.
		couponList=new ArrayList<CouponBean>();
		couponCheckList=new ArrayList<CouponBean>();
		couponNewList=new ArrayList<CouponBean>();
		
		candidatesUrl=this.getIntent().getStringExtra("candidatesUrl");
		initViews();
		initClicks();
		initDatas();
		MobclickAgent.onEvent(this, "view_select_portal_coupons");
	}
	
	private void initViews(){
		titleTextView.setText(this.getResources().getString(R.string.wifi_add_title));
		imageView1.setImageResource(R.drawable.save_cupon);
		couponAdapter=new WiFiCouponAddAdapter(this,couponList);
		couponListView.setAdapter(couponAdapter);
	}
	
	private void initClicks(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFinish();
			}
		});
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The empty background step of SaveLocationTask only defers saveLocationAndRefresh
				// to onPostExecute on the UI thread.
				new SaveLocationTask().execute();
			}
		});
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.setClass(WiFiCouponAddActivity.this, EditCouponActivity.class);
				// position indexes couponList directly, so list rows and couponList order must
				// match.
				intent.putExtra("couponId", couponList.get(position).getCouponId());
				intent.putExtra("editKind", 4);
				startActivity(intent);
			}
		});
		makeCouponImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the make popup clears the selection and disables the save image, so a
				// later save starts from no ticked coupons.
				couponCheckList.clear();
				imageView1.setEnabled(false);
				couponAdapter.setCheckItems(couponCheckList);
				couponAdapter.notifyDataSetChanged();
				gotoMakeActivity();
			}
		});
		couponAdapter.setOnClickListener(new WiFiCouponAddAdapter.OnClickListener() {
			@Override
			public void onCheckedClick(BaseAdapter adapter, View v, int positon) {
				// A second tap on the same coupon removes it again; for example, tick A, tick B,
				// untick A leaves size 1 and the save image stays enabled.
				CouponBean bean = couponList.get(positon);
				if(couponCheckList.contains(bean))
					couponCheckList.remove(bean);
				else
					couponCheckList.add(bean);
				if(couponCheckList.size()>0)
					imageView1.setEnabled(true);
				else
					imageView1.setEnabled(false);
				couponAdapter.setCheckItems(couponCheckList);
				couponAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Only the first key-down of a back press calls gotoFinish; repeats from holding
				// the key are ignored, and the event is still passed to super.
				if (event.getRepeatCount() == 0) {
					gotoFinish();
				}
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void gotoFinish(){
		Intent intent=new Intent();
		// If coupons were created here, the caller gets RESULT_OK with them wrapped as
		// "newCouponBean" even without a save; otherwise RESULT_CANCELED with an empty intent.
		if(couponNewList.size()>0){
			Bundle bundle=new Bundle();
			CouponBean newCouponBean=new CouponBean();
			newCouponBean.setCouponList(couponNewList);
			bundle.putSerializable("newCouponBean",newCouponBean);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}else
			this.setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	private void gotoMakeActivity(){
		showCouponPop();
		// The popup toggles: triggering it while it is showing dismisses it instead.
		if (couponPopup.isShowing()) {
			couponPopup.dismiss();
		} else {
			couponPopup.showAtLocation(iv_back, Gravity.FILL, 0, 0);
		}
	}
	
	//new 单个优惠券
	@Override
	protected void gotoCouponActivity() {
		RequstClient mRequstClient = new RequstClient();
			// newCoupon is filled only by a successful list load. The request code
			// PAGE_WIFI_ADD_COUPON is what onActivityResult matches on.
			String uri = getBaseUrl(mRequstClient) + newCoupon;
			Intent intent = new Intent();
			intent.setClass(WiFiCouponAddActivity.this, MakeCouponActivity.class);
			intent.putExtra("page", AppConstant.WIFI_COUPON_MAKE);
			intent.putExtra("coupon_creation_page_uri", uri);
			startActivityForResult(intent, AppConstant.PAGE_WIFI_ADD_COUPON);
	}
	
	//new 多人优惠券
	@Override
	protected void gotoGroupCouponActivity() {
		// Same as gotoCouponActivity but opens MakeGroupCouponActivity; both use
		// PAGE_WIFI_ADD_COUPON, so either result lands in the same onActivityResult case.
		RequstClient mRequstClient = new RequstClient();
			String uri = getBaseUrl(mRequstClient) + newCoupon;
			Intent intent = new Intent();
			intent.setClass(WiFiCouponAddActivity.this,
					MakeGroupCouponActivity.class);
			intent.putExtra("page", AppConstant.WIFI_COUPON_MAKE);
			intent.putExtra("coupon_creation_page_uri", uri);
			startActivityForResult(intent, AppConstant.PAGE_WIFI_ADD_COUPON);

	}
	
	/**
	 * doInBackground does nothing; the task only delays the load until onPostExecute, which runs
	 * on the UI thread after onCreate has returned.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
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
	
	private void initDatas(){
		new GetDataTask().execute();
	}
	
	protected void getDataAndRefreshList() {
		// The progress overlay stays visible until the success, error or failure branch hides it.
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String url=candidatesUrl;
		LoadDatahandler mloadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String message, String responseString) {
				try {
					// couponList is emptied before parsing, so an error response or a parse
					// failure leaves it empty.
					couponList.clear();
					JSONObject resultObj = new JSONObject(message);
					// A top-level "error" object marks a failed request; its "message" is shown as
					// a toast.
					boolean noLogin = resultObj.has("error");
					if (noLogin) {
						JSONObject errormessageObj = (JSONObject) resultObj.get("error");
						String errmsg = errormessageObj.getString("message");
						Toast.makeText(WiFiCouponAddActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						processRelativeLayout.setVisibility(View.GONE);
					} else {
						// Expected shape is
						// {"data":{"links":{"add":…,"newCoupon":…},"coupons":[…]}}; a missing key
						// or wrong type throws JSONException or ClassCastException and ends in the
						// catch below.
						JSONObject dataObject = (JSONObject) resultObj.get("data");
						JSONObject linksObject=(JSONObject)dataObject.get("links");
						JSONArray couponArray = (JSONArray) dataObject.get("coupons");
						addPortalUrl=linksObject.getString("add");
						newCoupon = linksObject.getString("newCoupon");
						int length=couponArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject couponObj=(JSONObject)couponArray.get(i);
							CouponBean itemBean = new CouponBean();
							itemBean.setCouponId(couponObj.getString("couponId"));
							itemBean.setCoverColor(couponObj.getString("coverColor"));
							itemBean.setDetailURL(couponObj.getString("detailURL"));
							itemBean.setName(couponObj.getString("name"));
							itemBean.setValidityClass(couponObj.getString("validityClass"));
							itemBean.setFixedEndDate(couponObj.getLong("fixedEndDate"));
							itemBean.setFixedStartDate(couponObj.getLong("fixedStartDate"));
							itemBean.setMaxIssueVolume(couponObj.getInt("maxIssueVolume"));
							itemBean.setNumberOfSent(couponObj.getInt("numberOfSent"));
							itemBean.setNumberOfUsed(couponObj.getInt("numberOfUsed"));
							itemBean.setRelativeValidDays(couponObj.getInt("relativeValidDays"));
							itemBean.setEditKind(0);
							couponList.add(itemBean);
						}
						couponAdapter.setListdata(couponList);
						couponAdapter.notifyDataSetChanged();
						
						// Every successful load leaves the save image disabled; the next checkbox
						// tap re-enables it if anything is ticked.
						imageView1.setEnabled(false);
						setNum();
						processRelativeLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.d("ActivityBase", "e ... =" + e);
					processRelativeLayout.setVisibility(View.GONE);
					Toast.makeText(WiFiCouponAddActivity.this, "信息解析错误:" + e.getMessage(),Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
				Log.d("ActivityBase", "error ... " + error);
				processRelativeLayout.setVisibility(View.GONE);
				Toast.makeText(WiFiCouponAddActivity.this, error, Toast.LENGTH_SHORT).show();
			}

		};
		mRequstClient.get(url, new LoadCacheResponsehandler(mloadDatahandler));
	}
	
	private void saveLocationAndRefresh(){
		// Saving does nothing until a successful load has set addPortalUrl.
		if(addPortalUrl!=null && !addPortalUrl.isEmpty()){
			if(couponCheckList.size()==0)
				Toast.makeText(this, "至少选择一张优惠券!", Toast.LENGTH_SHORT).show();
			else{
				processRelativeLayout.setVisibility(View.VISIBLE);
				processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
				RequstClient mRequstClient = new RequstClient();
				mRequstClient.setNormalAuth(this);
				String url=this.getBaseUrl(mRequstClient)+addPortalUrl;
				RequestParams params = new RequestParams();
				String id="";
				// Ids are comma-joined in the order they were ticked; ticking "12" then "7" sends
				// id="12,7".
				for(int i=0;i<couponCheckList.size();i++){
					if(i==0)
						id=couponCheckList.get(i).getCouponId();
					else
						id=id+","+couponCheckList.get(i).getCouponId();
				}
				params.put("id", id);
				LoadDatahandler mLoadDatahandler=new LoadDatahandler(){
					@Override
					public void onSuccess(int code,
							String message, String responseString) {
						try {
							processRelativeLayout.setVisibility(View.GONE);
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							CouponBean itemBean=new CouponBean();
							// On success the caller receives the ticked coupons as "couponBean",
							// plus "newCouponBean" when coupons were created here.
							itemBean.setCouponList(couponCheckList);
							bundle.putSerializable("couponBean", itemBean);
							if(couponNewList.size()>0){
								CouponBean newCouponBean=new CouponBean();
								newCouponBean.setCouponList(couponNewList);
								bundle.putSerializable("newCouponBean", newCouponBean);
							}
							intent.putExtras(bundle);
							WiFiCouponAddActivity.this.setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
							showToast(e.toString());
							processRelativeLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String error,String content) {
						super.onFailure(error, content);
						try {
							// The failure body is parsed as JSON and its error message toasted;
							// non-JSON content only prints a stack trace, and the overlay is
							// hidden in both cases.
							JSONObject resultObj = new JSONObject(content);
							boolean noLogin = resultObj.has("error");
							if (noLogin) {
								JSONObject errormessageObj = resultObj.getJSONObject("error");
								String errmsg = errormessageObj.getString("message");
								showToast(errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						processRelativeLayout.setVisibility(View.GONE);
					}
				};
				mRequstClient.post(url, params, new LoadNewCacheResponsehandler(mLoadDatahandler));
			}
		}
	}
	
	private class SaveLocationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			saveLocationAndRefresh();
			super.onPostExecute(result);
		}
	}
	
	private void setNum(){
		// The count covers every entry in couponList, including coupons inserted from
		// onActivityResult.
		String num=couponList.size()+"";
		numTitleText.setText(this.getString(R.string.wifi_add_num, num));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// Only RESULT_OK is handled; a cancelled make screen leaves the lists unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_WIFI_ADD_COUPON:
				// 单张优惠券或多张优惠券创建成功后加载返回的新优惠券，插入列表的最上方
				if(intent == null)
					break;
				CouponBean couponBean=(CouponBean)intent.getSerializableExtra("couponBean");
				if(couponBean == null)
					break;
				// The created coupon goes to index 0 of both lists, so the newest shows first; it
				// is not added to couponCheckList, so a save sends it only if it is ticked.
				couponList.add(0, couponBean);
				couponNewList.add(0, couponBean);
				couponAdapter.setListdata(couponList);
				couponAdapter.notifyDataSetChanged();
				setNum();
				break;
			default:
				break;
			}
		}
	}
}

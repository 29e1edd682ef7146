/*
 * Shows the coupons published to the portal channel in a list, lets the user select some and
 * delete them, or delete all unusable ones at once, and opens screens to add or edit coupons.
 * onCreate wires views and listeners, then GetDataTask hands off to getDataAndRefreshList. That
 * method fetches the list and stores the candidates and remove URLs that the add button and
 * deletePortalAndRefresh later depend on. Three lists hold the shared state: couponList backs the
 * adapter, couponCheckList holds the current selection, and otherList collects frozen, sold-out or
 * expired coupons for delete-all. Coupons returned by the add screen are merged in
 * onActivityResult, and gotoFinish passes any newCouponBean back to the caller.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.WiFiCouponAdapter;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its base activity for getBaseUrl, showToast and initPopWindow, which are called below
 * but not defined here.
 */
public class WiFiCouponActivity extends WiFiCouponBaseActivity {

	private ImageView iv_back, imageView1,noContentImageView;
	private TextView titleTextView, addTextView, removeTextView,numTitleText;
	private RelativeLayout processRelativeLayout, addRelativeLayout,
			removeRelativeLayout;
	/**
	 * Each field is rebuilt by showDeletePop or showDeleteAllPop on every click, so it holds the
	 * most recently built window.
	 */
	private PopupWindow popDeleteSave, popDeleteAll;
	// ---------------------------------------------
	private WiFiCouponAdapter couponAdapter;// 列表适配
	/**
	 * couponList is the adapter's data. couponCheckList is the user's selection and the source of
	 * ids for deletion. otherList holds the frozen, sold-out or expired coupons that delete-all
	 * targets.
	 */
	private ArrayList<CouponBean> couponList, couponCheckList, otherList;
	/**
	 * Set only from the add screen's result; gotoFinish returns it to the caller with RESULT_OK
	 * when it is non-null.
	 */
	private CouponBean newCouponBean;
	private ListView couponListView;

	/**
	 * True only between confirming delete-all and the end of the remove request. It tells the
	 * response handlers to clear otherList on success or drop the merged selection on failure.
	 */
	private boolean configDel=false;

	/**
	 * candidatesUrl and removeUrl stay empty until a list load succeeds and fills them from the
	 * response links; publishedCoupons is the list URL, taken from the intent or built on first
	 * load.
	 */
	private String candidatesUrl ="", removeUrl ="", publishedCoupons = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wifi_activity_view);
		super.onCreate(savedInstanceState);
		// ----------------------------------
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		noContentImageView= (ImageView) findViewById(R.id.noContentImageView);
		couponListView = (ListView) findViewById(R.id.couponListView);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		addRelativeLayout = (RelativeLayout) findViewById(R.id.addRelativeLayout);
		removeRelativeLayout = (RelativeLayout) findViewById(R.id.removeRelativeLayout);

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		addTextView = (TextView) findViewById(R.id.addTextView);
		removeTextView = (TextView) findViewById(R.id.removeTextView);
		numTitleText = (TextView) findViewById(R.id.numTitleText);

		// 初始化数据
		couponList = new ArrayList<CouponBean>();
		couponCheckList = new ArrayList<CouponBean>();
		otherList = new ArrayList<CouponBean>();
		
		// Null when the caller passes no such extra; getDataAndRefreshList then builds a default
		// URL.
		publishedCoupons = getIntent().getStringExtra("publishedCoupons");
		
		// initViews must run before initClicks, because initClicks registers a listener on the
		// adapter that initViews creates.
		initViews();
		initClicks();
		initDatas();
		
		// Records an analytics event for opening this screen.
		MobclickAgent.onEvent(this, "view_portal_coupons");
	}

	private void initViews() {
		titleTextView.setText(getResources().getString(R.string.wifi_title));
		imageView1.setVisibility(View.GONE);
		imageView1.setImageResource(R.drawable.wifi_delete_all);
		
		// Remove starts disabled because nothing is selected; setNum enables it once the selection
		// is non-empty.
		removeTextView.setEnabled(false);
		removeRelativeLayout.setEnabled(false);
		
		couponAdapter = new WiFiCouponAdapter(WiFiCouponActivity.this, couponList);
		couponListView.setAdapter(couponAdapter);
	}

	private void initClicks() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFinish();
			}
		});

		addRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------添加卡券------------------
				couponCheckList.clear();
				// With the selection just cleared, the adapter gets the empty check list and
				// setNum(0, ...) disables remove before the add screen opens.
				couponAdapter.setCheckListdata(couponCheckList);
				couponAdapter.notifyDataSetChanged();
				setNum(0, getResources().getString(R.string.wifi_num_check,"0"));
				// ------------------------------------
				Intent intent = new Intent();
				intent.setClass(WiFiCouponActivity.this, WiFiCouponAddActivity.class);
				// Empty if no list load has succeeded yet, since the value comes from the response
				// links.
				intent.putExtra("candidatesUrl", candidatesUrl);
				// Request code PAGE_WIFI_COUPON is the only one onActivityResult acts on.
				startActivityForResult(intent, AppConstant.PAGE_WIFI_COUPON);
			}
		});

		couponAdapter.setOnClickListener(new WiFiCouponAdapter.OnClickListener() {

			@Override
			public void onDetailClick(BaseAdapter mBaseAdapter, View v,
					int position) {
				Intent intent = new Intent();
				intent.setClass(WiFiCouponActivity.this, EditCouponActivity.class);
				// Passes the tapped coupon's id with edit kind 4; the screen is started without a
				// result, so nothing here reacts when it closes.
				intent.putExtra("couponId", couponList.get(position).getCouponId());
				intent.putExtra("editKind",4);
				startActivity(intent);
			}

			@Override
			public void onCheckedClick(BaseAdapter mBaseAdapter, View v,
					int position) {
			}
		});

		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows that contain itemRelativeLayout toggle selection; other item views are
				// ignored.
				RelativeLayout itemLayout = (RelativeLayout) view
						.findViewById(R.id.itemRelativeLayout);
				if (itemLayout != null) {
					CouponBean couponBean = couponList.get(position);
					// Selection toggles: a coupon already in couponCheckList is removed and its
					// row turns white, otherwise it is added and turns grey. Membership uses
					// contains, so CouponBean equality decides. For example, tapping the same row
					// twice leaves the count at 0.
					if (couponCheckList.contains(couponBean)) {
						couponCheckList.remove(couponBean);
						// ------------恢复背景--------------------
						itemLayout.setBackgroundColor(ColorUtils.getWhite());
					} else {
						couponCheckList.add(couponBean);
						// ------------改变背景色--------------------
						itemLayout.setBackgroundColor(ColorUtils.getSelectGrey());
					}
					// The count drives setNum, so a first tap gives 1 and enables remove, and
					// deselecting the last coupon gives 0 and disables it.
					int num = couponCheckList.size();
					couponAdapter.setCheckListdata(couponCheckList);
					setNum(num, getResources().getString(R.string.wifi_num_check,num + ""));
				}
			}
		});

		// 删除卡券
		removeRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDeletePop replaces popDeleteSave with a freshly built window listing the
				// selected names, which then fills the screen anchored on the title view.
				showDeletePop();
				if (popDeleteSave != null && popDeleteSave.isShowing())
					popDeleteSave.dismiss();
				else
					popDeleteSave.showAtLocation(titleTextView, Gravity.FILL, 0, 0);
			}
		});

		// 删除全部
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------删除全部------------------
				couponCheckList.clear();
				// The manual selection is dropped first, because the delete-all confirm appends
				// otherList to couponCheckList and only those coupons should be sent.
				couponAdapter.setCheckListdata(couponCheckList);
				couponAdapter.notifyDataSetChanged();
				setNum(0, getResources().getString(R.string.wifi_num_check,"0"));
				showDeleteAllPop();
				if (popDeleteAll != null && popDeleteAll.isShowing())
					popDeleteAll.dismiss();
				else
					popDeleteAll.showAtLocation(titleTextView, Gravity.FILL, 0, 0);
			}
		});

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Only the first key-down of a back press finishes with a result; repeats from a
                // held key are skipped.
                if (event.getRepeatCount() == 0) {
                    gotoFinish();
                }
            }catch (Exception e) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回上一页
     */
	private void gotoFinish(){
        // The result is RESULT_OK with the coupon under newCouponBean when the add screen reported
        // one, otherwise RESULT_CANCELED with an empty intent.
        Intent intent = new Intent();
        if (newCouponBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("newCouponBean", newCouponBean);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED, intent);
        }
        WiFiCouponActivity.this.finish();
	}

	private void showDeletePop() {
		// 获取LayoutInflater实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		// 这里指定要inflater的XML文件
		View viewPop = inflaterPop.inflate(R.layout.wifi_delete_pop, null);
		// 初始化一个PopupWindow
		popDeleteSave = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The shared window setup from the base class is applied before the content views are
		// looked up and wired.
		initPopWindow(popDeleteSave);
		TextView titleView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		
		ListView deleteListView = (ListView) viewPop.findViewById(R.id.list);  
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Map<String,String> map = null;

		// Builds one row per selected coupon, mapping its name to the tv_name view of the item
		// layout. An empty selection gives an empty list, but setNum keeps remove disabled then.
		for(int i=0;i<couponCheckList.size();i++){
			CouponBean couponBean = couponCheckList.get(i);
			map = new HashMap<String,String>();
			map.put("title", couponBean.getName());
			list.add(map);
		}
     
		String[] strs=new String[]{"title"};
		int[] items=new int[]{R.id.tv_name};
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.wifi_delete_pop_item, 
		strs,items);
		deleteListView.setAdapter(adapter); 
		
		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popDeleteSave.dismiss();
			}
		});

		// 确定
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除选中的优惠券
				new DeletePortalTask().execute();
				
				// The popup closes at once; DeletePortalTask sends the request after its empty
				// background step, and the spinner shows progress meanwhile.
				popDeleteSave.dismiss();
			}
		});
	}

	private void showDeleteAllPop() {
		// 获取LayoutInflater实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		// 这里指定要inflater的XML文件
		View viewPop = inflaterPop.inflate(R.layout.wifi_delete_pop, null);
		// 初始化一个PopupWindow
		popDeleteAll = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		initPopWindow(popDeleteAll);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		ListView deleteListView = (ListView) viewPop.findViewById(R.id.list);
		// The confirm-all dialog reuses the delete layout but hides the list and sets the
		// delete-all title and description instead.
		deleteListView.setVisibility(View.GONE);
		titleTextView.setText(getResources().getString(R.string.wifi_delete_all_title));
		desTextView.setText(getResources().getString(R.string.wifi_delete_all_des));

		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popDeleteAll.dismiss();
			}
		});

		// 确定
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Flags the request as delete-all and appends every coupon in otherList to the
		        // selection, which the imageView1 click has just cleared, so only unusable coupons
		        // are sent.
		        configDel = true;
				for(int i=0;i<otherList.size();i++){
					couponCheckList.add(otherList.get(i));
				}
				// 删除全部优惠卷
				new DeletePortalTask().execute();
				
				popDeleteAll.dismiss();
			}
		});
	}

	// -------------提示信息------------------------------------------------------
	private void setNum(int num, String text) {
		// Shows the given text and enables the remove controls only for a positive count. Callers
		// pass either a selection count or, after deletion, 0 together with the remaining total.
		numTitleText.setText(text);
		if (num > 0) {
			removeTextView.setEnabled(true);
			removeRelativeLayout.setEnabled(true);
		} else {
			removeTextView.setEnabled(false);
			removeRelativeLayout.setEnabled(false);
		}
	}

	// 初始化数据
	private void initDatas() {
		// The task does nothing in the background and calls getDataAndRefreshList from
		// onPostExecute, so the request starts on the UI thread.
		new GetDataTask().execute();
	}

	protected void getDataAndRefreshList() {
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		// The default URL is built once from the base URL and kept in publishedCoupons, so later
		// reloads reuse it; a URL passed by the caller is used unchanged.
		if (publishedCoupons == null || publishedCoupons.isEmpty()) {
			publishedCoupons = getBaseUrl(mRequstClient)
					+ "page/published-coupons?channel=portal";
		} 
		String  mAddress = publishedCoupons;
		mRequstClient.get(mAddress, new LoadNewCacheResponsehandler(new LoadDatahandler() {
					@Override
					public void onSuccess(int statusCode, String response,String cacheKey) {
						try {
							// Cleared before parsing, so a reload replaces the entries instead of
							// appending to them.
							couponList.clear();
							// 取得该列表数据
							JSONObject mJsonObject = new JSONObject(response);
							// A body carrying an error object shows its message and stops there;
							// the coupons and links are not read, so the URLs keep their earlier
							// values.
							if (mJsonObject.has("error")) {
								JSONObject mObject = (JSONObject) mJsonObject.get("error");
								String errmsg = mObject.getString("message");
								Toast.makeText(WiFiCouponActivity.this, errmsg, Toast.LENGTH_SHORT).show();
								processRelativeLayout.setVisibility(View.GONE);
							}else{
								JSONObject mJSONObject = (JSONObject) mJsonObject.get("data");
								JSONObject mJSONObject2 = (JSONObject) mJSONObject.get("links");
								JSONArray mArray = (JSONArray) mJSONObject.get("coupons");
								// Every field below is read with a throwing getter, so one missing
								// or mistyped field aborts the whole parse into the catch below.
								int length = mArray.length();
								JSONObject mJSONObject22 = null;
								for (int i = 0; i < length; i++) {
									mJSONObject22 = (JSONObject) mArray.get(i);
									CouponBean couponBean = new CouponBean();
									couponBean.setCouponId(mJSONObject22.getString("couponId"));
									couponBean.setCoverColor(mJSONObject22.getString("coverColor"));
									couponBean.setDetailURL(mJSONObject22.getString("detailURL"));
									couponBean.setName(mJSONObject22.getString("name"));
									String validityClass = mJSONObject22.getString("validityClass");
									couponBean.setValidityClass(validityClass);
									long fixedEndDate = mJSONObject22.getLong("fixedEndDate");
									couponBean.setFixedEndDate(fixedEndDate);
									couponBean.setFixedStartDate(mJSONObject22.getLong("fixedStartDate"));
									int maxIssueVolume = mJSONObject22.getInt("maxIssueVolume");
									couponBean.setMaxIssueVolume(maxIssueVolume);
									int numberOfSent =mJSONObject22.getInt("numberOfSent");
									couponBean.setNumberOfSent(numberOfSent);  
									couponBean.setNumberOfUsed(mJSONObject22.getInt("numberOfUsed"));
									couponBean.setRelativeValidDays(mJSONObject22.getInt("relativeValidDays"));
									int frozen = mJSONObject22.getInt("frozen");
									couponBean.setFrozen(frozen);
									couponBean.setEditKind(0);
									couponList.add(couponBean);
									
									// 已冻结的优惠券
									if(frozen==1){
										// Frozen coupons are added without a contains check, while
										// the two later tests check first, so a coupon matching
										// several rules is added only once in this pass.
										otherList.add(couponBean);
									}
									
									// A positive maxIssueVolume is a cap; 0 or less skips this
									// test. For example, a cap of 100 with 100 sent adds the
									// coupon, but a cap of 0 with 500 sent does not.
									if((maxIssueVolume>0)&&(numberOfSent>=maxIssueVolume)){// 有发行量上限且已发完
										if(!otherList.contains(couponBean))
										otherList.add(couponBean);
									}
									
									// The current time is formatted to a date string and parsed
									// back into a number. A coupon whose validity class is "fixed"
									// and whose fixedEndDate is below that number counts as
									// expired; other validity classes are not tested for expiry.
									String currentString=StringUtils.convertSecondsToYYMMDDStringDian(System.currentTimeMillis());
					                long currentDate=StringUtils.convertYYMMDDtoSeconds(currentString);
								       
					                if(validityClass.equals("fixed")&&(fixedEndDate<currentDate)){// 已过期
					                	if(!otherList.contains(couponBean))
					    				otherList.add(couponBean);
									}
								}
								
								//------------------------保持删除全部显示状态-----------------------
								if(otherList.size()>0){
									// The delete-all icon is shown only when at least one unusable
									// coupon is known.
									imageView1.setVisibility(View.VISIBLE);
								}else{
									imageView1.setVisibility(View.GONE);
								}
								
								if(couponList.size()>0){
									numTitleText.setVisibility(View.VISIBLE);
									noContentImageView.setVisibility(View.GONE);
									// length equals couponList.size() here because the list was
									// cleared before the loop.
									numTitleText.setText(getResources().getString(R.string.wifi_num,length+""));

									// 刷新适配器数据
									couponAdapter.setListdata(couponList);
									couponAdapter.notifyDataSetChanged();
								}else{
									numTitleText.setVisibility(View.GONE);
									noContentImageView.setVisibility(View.VISIBLE);
								}
								// 保存候选和删除地址
								candidatesUrl = getBaseUrl(mRequstClient)
										+ mJSONObject2.getString("candidates");
								// Both links are relative paths joined to the base URL. Until they
								// are set, a delete press does nothing and the add screen receives
								// an empty candidates URL.
								removeUrl = getBaseUrl(mRequstClient)
										+ mJSONObject2.getString("remove");
								//------------------------关闭提示框----------------------------
								processRelativeLayout.setVisibility(View.GONE);
							}
							
						} catch (Exception e) {
							// Any exception, including a ClassCastException from the casts above,
							// is logged and shown with its message, and the spinner is hidden.
							Log.d("ActivityBase", "e ... =" + e);
							processRelativeLayout.setVisibility(View.GONE);
							Toast.makeText(WiFiCouponActivity.this,
									"信息解析错误:" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
						try {
							// The failure body is parsed for an error message; if it is not JSON,
							// the exception is printed and only the spinner is hidden.
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("error")) {
								JSONObject jObject = jsonObject.getJSONObject("error");
								String message = jObject.getString("message");
								showToast(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						processRelativeLayout.setVisibility(View.GONE);
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code PAGE_WIFI_COUPON changes state here.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case AppConstant.PAGE_WIFI_COUPON:
				// A null intent returns early, and so does a null couponBean, so a newCouponBean
				// extra in the same intent is not read in either case.
				if (data == null) {
					return;
				}
				if (data.hasExtra("couponBean")) {
					CouponBean couponBean = (CouponBean) data
							.getSerializableExtra("couponBean");
					if (couponBean == null) {
						return;
					}
					ArrayList<CouponBean> tempCouponList = couponBean
							.getCouponList();
					// Each returned coupon is inserted at index 0, so the batch lands at the top
					// in reverse order. For example, existing [X] plus returned [A, B] gives [B,
					// A, X].
					for (int i = 0; i < tempCouponList.size(); i++) {
						couponList.add(0, tempCouponList.get(i));// 倒序添加
					}
					if(couponList.size()>0){
						numTitleText.setVisibility(View.VISIBLE);
						numTitleText.setText(getResources().getString(R.string.wifi_num,couponList.size()+""));
						noContentImageView.setVisibility(View.GONE);
					}else{
						numTitleText.setVisibility(View.GONE);
						noContentImageView.setVisibility(View.VISIBLE);
					}
					couponAdapter.setListdata(couponList);
					couponAdapter.notifyDataSetChanged();
					
					// otherList is rebuilt from scratch over the merged list with the same frozen,
					// sold-out and expired rules as the load, so added coupons are classified too.
					otherList.clear();
					for(int i=0;i<couponList.size();i++){
						CouponBean couponBean2 = couponList.get(i);
						int frozen = couponBean2.getFrozen();
						int numberOfSent = couponBean2.getNumberOfSent();
						int maxIssueVolume = couponBean2.getMaxIssueVolume();
						String validityClass = couponBean2.getValidityClass();
						long fixedEndDate = couponBean2.getFixedEndDate();

						// 已冻结的优惠券
						if(frozen==1){
							otherList.add(couponBean2);
						}
						
						if((maxIssueVolume>0)&&(numberOfSent>=maxIssueVolume)){// 有发行量上限且已发完
							if(!otherList.contains(couponBean2))
							otherList.add(couponBean2);
						}
						
						String currentString=StringUtils.convertSecondsToYYMMDDStringDian(System.currentTimeMillis());
		                long currentDate=StringUtils.convertYYMMDDtoSeconds(currentString);
					       
		                if(validityClass.equals("fixed")&&(fixedEndDate<currentDate)){// 已过期
		                	if(!otherList.contains(couponBean2))
		    				otherList.add(couponBean2);
						}
						//-------------------保持删除全部显示状态-----------------------------
						if(otherList.size()>0){
							// This runs on each pass, so the icon's final state reflects the whole
							// list after the last coupon.
							imageView1.setVisibility(View.VISIBLE);
						}else{
							imageView1.setVisibility(View.GONE);
						}
					}
				}
                // newCouponBean is read whenever the extra is present, with or without couponBean,
                // and gotoFinish later hands it back.
                if (data.hasExtra("newCouponBean")) {
                    newCouponBean=(CouponBean) data
                            .getSerializableExtra("newCouponBean");
                }
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			switch (requestCode) {
			case AppConstant.PAGE_WIFI_COUPON:
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	
	// --------------------异步线程加载列表数据----------------------
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Does no background work; the task only moves the call into onPostExecute, which runs
			// on the UI thread where the views and the request client are used.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
	}
	// ---------------------------------------------------------------
	
	private void deletePortalAndRefresh() {
		processRelativeLayout.setVisibility(View.VISIBLE);
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		// Without a remove URL from a successful load, the call hides the spinner and returns
		// without any message.
		if (this.removeUrl == null || this.removeUrl.isEmpty()) {
			processRelativeLayout.setVisibility(View.GONE);
			return;
		}
		// An empty selection only shows a toast; this happens when delete-all is confirmed while
		// otherList is empty.
		if (couponCheckList.size() == 0) {
			processRelativeLayout.setVisibility(View.GONE);
			Toast.makeText(WiFiCouponActivity.this,"至少选择一张优惠券!",Toast.LENGTH_SHORT).show();
		} else {
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(this);
			RequestParams params = new RequestParams();
			String id = "";
			// Ids are joined with commas in selection order and sent as a single id parameter. For
			// example, the ids a, b and c give a,b,c.
			for (int i = 0; i < couponCheckList.size(); i++) {
				if (i == 0) {
					id = couponCheckList.get(i).getCouponId();
				} else {
					id = id + "," + couponCheckList.get(i).getCouponId();
				}
			}
			params.put("id", id);
			String  mAddress = this.removeUrl;
			mRequstClient.post(mAddress,params, new LoadNewCacheResponsehandler(new LoadDatahandler() {
						@Override
						public void onSuccess(int statusCode, String response,String cacheKey) {
							try {
								//------------关闭提示框----------------------------
								processRelativeLayout.setVisibility(View.GONE);
							
								// Each deleted coupon leaves both couponList and otherList, and
								// then the selection is emptied.
								for (int i = 0; i < couponCheckList.size(); i++) {
									CouponBean couponBean = couponCheckList.get(i);
									if (couponList.contains(couponBean)) {
										couponList.remove(couponBean);
									}
									otherList.remove(couponBean);
								}
								couponCheckList.clear();
								if (otherList.isEmpty()) {
									imageView1.setVisibility(View.GONE);
								}
								int num = couponList.size();
								if (num > 0) {
									numTitleText.setVisibility(View.VISIBLE);
									noContentImageView.setVisibility(View.GONE);
									// Passing 0 disables remove while the text shows the remaining
									// total.
									setNum(0, getResources().getString(R.string.wifi_num,num + ""));
									// 刷新适配器数据
									couponAdapter.setListdata(couponList);
									couponAdapter.notifyDataSetChanged();
								} else {// 没有优惠券时禁用删除按钮
									numTitleText.setVisibility(View.GONE);
									noContentImageView.setVisibility(View.VISIBLE);
									removeTextView.setEnabled(false);
									removeRelativeLayout.setEnabled(false);
								}
								//--------------------------清空未启用集合和隐藏删除全部图标------------------------
								if(configDel){
									// After a delete-all succeeds, otherList is emptied
									// completely, the flag is reset and the icon is hidden.
									otherList.clear();
									configDel = false;
									imageView1.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								showToast(e.toString());
								processRelativeLayout.setVisibility(View.GONE);
								//--------------------------保持删除全部图标的显示------------------------
								if(configDel){
									// If handling a delete-all response throws, the selection that
									// held otherList is dropped and the icon stays visible, so the
									// next attempt starts from an empty selection.
									couponCheckList.clear();
									configDel = false;
									imageView1.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onFailure(String error, String content) {
							super.onFailure(error, content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.has("error")) {
									JSONObject jObject = jsonObject.getJSONObject("error");
									String message = jObject.getString("message");
									showToast(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							//--------------------------保持删除全部图标的显示------------------------
							if(configDel){
								// The same reset happens when the request itself fails; a normal
								// delete keeps its selection for another try.
								couponCheckList.clear();
								configDel = false;
								imageView1.setVisibility(View.VISIBLE);
							}
							processRelativeLayout.setVisibility(View.GONE);
						}
					}));
		}
	}

	// --------------------异步线程------------------------------------
	private class DeletePortalTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Like GetDataTask, this only defers deletePortalAndRefresh to onPostExecute on the UI
			// thread.
			deletePortalAndRefresh();
			super.onPostExecute(result);
		}
	}
}

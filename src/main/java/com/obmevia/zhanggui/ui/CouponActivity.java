/*
 * Lets a merchant pick one coupon and one audience, then sends that coupon by SMS through a server
 * endpoint. onCreate starts a GET of the page data, which holds the follow-up links, the member
 * total, the SMS balance and the coupon list, and fills the adapter from it. A tapped coupon
 * becomes selected only after its detail screen returns with isNeedUse. The audience is all
 * members, chosen groups, a smart group from the intent, or valid phones of users kept in the
 * session, and each source sets sendCount. sendSMS checks balance, audience, coupon and issue cap
 * in that order, then posts one of four payloads to sendUri.
 */
package com.obmevia.zhanggui.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.CouponAdapter;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends SendBaseActivity {
	private TextView couponNumTextView;
	private TextView couponNumUseTextView;
	public ImageView currentIV;
	private ArrayList<CouponBean> couponList;
	private CouponAdapter adapter;
	private ListView listView1;
	private TextView tv_phone;
	private ImageView iv_send;
	/**
	 * Compared against "action", "manage", "smart", "event", "user", "group" and "homepage"; back
	 * handling, the add-audience button and the choice of payload all branch on it.
	 */
	private String strStyle = ""; // 区别是 短信群发还是 用户里面的群发券(受众)
	/**
	 * Valid session phone numbers joined with ';'. Rebuilt by initTopView, and sendSMS reads its
	 * length to tell whether any user was picked.
	 */
	private String str_phone = "";
	/**
	 * Re-read from the session on every onResume; onDestroy clears the session copy when the style
	 * is "action".
	 */
	private ArrayList<UserBean> sms_list_user;
	/**
	 * Recipients of the next send: member total, summed group counts, the smart-group extra or the
	 * number of valid phones, whichever source was set last.
	 */
	private int sendCount = 0;
	/**
	 * Issue cap and already-sent count of the confirmed coupon, stored by setTitle; a cap of 0
	 * skips the cap check in sendSMS.
	 */
	private int maxCount = 0;
	private int alreadSendCount = 0;
	private PopupWindow popNotice;
	/**
	 * Set after the first successful send; from then on the send button asks for confirmation
	 * before sending again.
	 */
	protected boolean isHasSent;
	/**
	 * Set together with isHasSent, but read only by gotoFinish to choose the result code.
	 */
	protected boolean isAlreadySent = false;
	private PopupWindow pop_coupon;
	private LinearLayout sendLinearLayout;
	private LinearLayout ll_parent;
	public String sendUri = "";
	/**
	 * Filled from smsBalance in the page data; sendSMS refuses to send when it is 0 or less, or
	 * below sendCount.
	 */
	private int sms_balance = 0;
	/**
	 * Empty until a coupon's detail screen returns isNeedUse; initListView resets it, so a reload
	 * drops the selection.
	 */
	public String currentCouponId = "";
	/**
	 * Coupon of the last tapped row, held while its detail screen is open so the result can commit
	 * it.
	 */
	private CouponBean checkcCouponBean;
	List<Map<String, String>> list_m = new ArrayList<Map<String, String>>();
	private LProgrssDialog m_customProgrssDialog;
	String detail_uri;
	ImageView detail_iv1;
	String detail_name = "";
	private String coupon_creation_page_uri = "";
	private int number_of_all_target_members = 0; //所有用戶的數量
	private String groupContent = "";
	/**
	 * Static, so it is shared by every instance of this screen; onCreate overwrites it from the
	 * intent extra, and picking groups or users clears it.
	 */
	public static boolean isUserFragment = false;
	public RelativeLayout noCouponRelativeLayout;
	/**
	 * Set by either group-selection path; initTopView and sendSMS check it only after
	 * isUserFragment.
	 */
	private boolean isUserGroup = false;
	/**
	 * Smart-group parameters read from the intent in initTopView and passed unchanged to the
	 * smart-group payload.
	 */
	private String tag = "";
	private int number = 0;
	private String measureWord = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		MobclickAgent.onEvent(this, "view_sending_coupon_page");
		iv_send = (ImageView) findViewById(R.id.iv_send);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		sendLinearLayout = (LinearLayout) findViewById(R.id.sendLinearLayout);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		couponNumTextView = (TextView) findViewById(R.id.couponNumTextView);
		couponNumUseTextView = (TextView) findViewById(R.id.couponNumUseTextView);
		noCouponRelativeLayout = (RelativeLayout) findViewById(R.id.noCouponRelativeLayout);
		Intent intent = getIntent();
		// The inherited group selection starts empty; the group results later replace it.
		groupCheckIds = new ArrayList<Integer>();
		couponList = new ArrayList<CouponBean>();
		// The adapter gets the same list object that initListView and the new-coupon result change
		// in place, so notifyDataSetChanged is enough to refresh it.
		adapter = new CouponAdapter(this, couponList);//自定义
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		checkcCouponBean = new CouponBean();
		// Style and the all-members flag must be set before initListView's response arrives,
		// because that response reads isUserFragment.
		if (intent != null) {
			strStyle = intent.getStringExtra("style");
			isUserFragment = intent.getBooleanExtra("isUserFragment", false);
		}
		// The request is asynchronous. The audience text and the button listeners are set by
		// initTopView, which onResume runs after this method.
		initListView();
		popCounponInit();// 初始化优惠券的提示
		initClicks();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reading the session on each resume picks up users stored there while another screen was
		// on top.
		Session mSession = ((ZGApplication) getApplication()).getSession();
		sms_list_user = (ArrayList<UserBean>) mSession.get("sms_list_user");
		// Runs on every resume, so the audience label is recomputed and all button listeners are
		// registered again each time.
		initTopView();
	}

	private void initClicks() {

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView uri = (TextView) view.findViewById(R.id.tv_uri);
				final ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);

				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				RelativeLayout relativeLayout = (RelativeLayout) view
						.findViewById(R.id.itemRelativeLayout);

				detail_uri = uri.getText().toString();
				// The row's image view is kept so the result handler can mark this row once the
				// coupon is confirmed.
				detail_iv1 = iv1;
				// The selection, with its cap and sent counts, is committed only when request
				// 10086 returns isNeedUse.
				checkcCouponBean = couponList.get(position);
				detail_name = tv_name.getText().toString();
				Intent it = new Intent(CouponActivity.this,
						CouponDetailActivity.class);
				it.putExtra("couponId", checkcCouponBean.getCouponId());
				startActivityForResult(it, 10086);

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The session user list is replaced with an empty one, so later reads of "sms_list_user"
		// get no users from this visit.
		if (strStyle.equals("action")) {
			Session mSession = ((ZGApplication) getApplication()).getSession();
			mSession.put("sms_list_user", new ArrayList<UserBean>());
		}
	}

	public void setObject(String object) {
		TextView tv_object = (TextView) findViewById(R.id.tv_object);
		tv_object.setText(object);
	}

	/**
	 * Besides the title, stores the coupon's cap (m) and sent count (h), which sendSMS uses to
	 * limit the number of recipients.
	 */
	public void setTitle(String title, int m, int h) {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		maxCount = m;
		alreadSendCount = h;
	}

	private void initListView() {
		// Shows a non-cancelable progress dialog; every success, error and failure path below
		// hides it again.
		showCustomProgrssDialog("");
		list_m.clear();
		currentCouponId = "";
		setObject("");
		final RequstClient client = new RequstClient();
		client.setNormalAuth(this);
		// Page data comes from the base URL plus "page/sending-coupon"; the links inside it are
		// relative and get the same base.
		String uri = getBaseUrl(client) + "page/sending-coupon";
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int status, String responseString,
					String extra) {
				try {
					JSONObject obj = new JSONObject(responseString);
					// Only status 200 is parsed as data. Any other status is read for "ret", and
					// only ret 1 disables sending and shows the server's errmsg.
					if (status == 200) {
						
						JSONObject obj_j = (JSONObject) obj.get("data");
						
						JSONObject objUrl = (JSONObject) obj_j.get("links");
						// The send, group and new-coupon URLs exist only after this response, so
						// sending before it completes posts to an empty URI.
						coupon_creation_page_uri = getBaseUrl(client) + objUrl.getString("newCoupon");
						groups_uri = getBaseUrl(client) + objUrl.getString("groups");
						sendUri = getBaseUrl(client) + objUrl.getString("send");
						number_of_all_target_members = obj_j.getInt("numberOfAllTargetMembers");
						// 發送對象為所有用戶時顯示總人數
						if(isUserFragment){
							tv_phone.setText(getResources().getString(R.string.send_all_members)+" (共"+number_of_all_target_members+"人)");
							sendCount = number_of_all_target_members;
						}
						
						sms_balance = obj_j.getInt("smsBalance");
						JSONArray array = (JSONArray) obj_j.get("coupons");
						int len = array.length();
						// The list is cleared and refilled in place; any key missing from a coupon
						// throws, which jumps to the catch below and disables sending.
						couponList.clear();
						for (int i = 0; i < len; i++) {
							JSONObject obj_ii = (JSONObject) array.get(i);
							CouponBean jd = new CouponBean();
							jd.setCouponId(obj_ii.getString("couponId"));
							jd.setCoverColor(obj_ii.getString("coverColor"));
							jd.setDetailURL(obj_ii.getString("detailURL"));
							jd.setName(obj_ii.getString("name"));
							jd.setValidityClass(obj_ii
									.getString("validityClass"));
							jd.setFixedEndDate(obj_ii
									.getLong("fixedEndDate"));
							jd.setFixedStartDate(obj_ii
									.getLong("fixedStartDate"));
							jd.setMaxIssueVolume(obj_ii
									.getInt("maxIssueVolume"));
							jd.setNumberOfSent(obj_ii.getInt("numberOfSent"));
							jd.setNumberOfUsed(obj_ii.getInt("numberOfUsed"));
							jd.setRelativeValidDays(obj_ii
									.getInt("relativeValidDays"));
							jd.setFrozen(obj_ii.getInt("frozen"));
							jd.setEditKind(0);
							couponList.add(jd);
						}
						
						couponNumUseTextView.setText("通道短信余额:"+sms_balance);
						// setNum refreshes the adapter and enables or disables the send button
						// according to the size of the list.
						setNum();
						hideCustomProgressDialog();
					} else {
						int rect = obj.getInt("ret");
						if (rect == 1) {
							iv_send.setEnabled(false);
							hideCustomProgressDialog();
							Toast.makeText(CouponActivity.this,
									obj.getString("errmsg") + "",
									Toast.LENGTH_SHORT).show();
						}
						hideCustomProgressDialog();
					}
				} catch (Exception e) {
					iv_send.setEnabled(false);
					hideCustomProgressDialog();
					Toast.makeText(CouponActivity.this, "信息解析错误:" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonObj = new JSONObject(message);
					if (jsonObj.has("error")) {
						JSONObject jb = jsonObj.getJSONObject("error");
						String erroMsg = jb.getString("message");
						showToast(erroMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				iv_send.setEnabled(false);
				hideCustomProgressDialog();
			}
		};
		// The plain handler is wrapped in LoadNewCacheResponsehandler before the GET is issued.
		client.get(uri, new LoadNewCacheResponsehandler(handler));
	}

	/**
	 * Returns the first color name found as a substring, tested in the order red, blue, orange,
	 * green, purple; for example "darkgreen" gives green, "redblue" gives red, and an unmatched
	 * string gives blue_c.
	 */
	private int setImage(String default_image_color) {
		int imageid = R.drawable.blue_c;
		if (default_image_color.indexOf("red") > -1) {
			imageid = R.drawable.red;
		} else if (default_image_color.indexOf("blue") > -1) {
			imageid = R.drawable.blue_c;
		} else if (default_image_color.indexOf("orange") > -1) {
			imageid = R.drawable.orange;
		} else if (default_image_color.indexOf("green") > -1) {
			imageid = R.drawable.green;
		} else if (default_image_color.indexOf("purple") > -1) {
			imageid = R.drawable.purple;
		}
		return imageid;
	}

	private void setAdapter() {
		adapter.setListdata(couponList);
		adapter.notifyDataSetChanged();
	}

	private void setNum() {
		// An empty list disables sending and shows the panel for creating a coupon; in both
		// cases the adapter is refreshed.
		if (couponList.size() == 0) {
			setAdapter();
			iv_send.setEnabled(false);
			couponNumTextView.setText("您当前还没有优惠券可以发送");
			noCouponRelativeLayout.setVisibility(View.VISIBLE);
			noCouponRelativeLayout.setBackgroundColor(ColorUtils.getDetailBack());
		} else {
			iv_send.setEnabled(true);
			couponNumTextView.setText("当前共" + couponList.size() + "张优惠券可用");
			noCouponRelativeLayout.setVisibility(View.GONE);
			setAdapter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled picker leaves the current
		// audience and coupon as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AppConstant.PAGE_COUPON:
				if (data != null) {
					// Group selection replaces the inherited lists and switches the audience to
					// groups, clearing the all-members flag.
					groupIds = data.getStringArrayListExtra("groupIds");
					groupCheckIds = data.getIntegerArrayListExtra("groupCheckIds");
					groupNames = data.getStringArrayListExtra("groupNames");
					groupCounts = data.getStringArrayListExtra("groupCounts");
					isUserGroup = true;
					isUserFragment = false;
					String content = "";
					if(groupNames!=null && groupNames.size()>0){
						content = groupNames.size()+"个群组";
					}
					int count = 0;
					
					// Counts like "12人" have the suffix removed before parsing; ["12人", "5人"] sums
					// to 17. A count that does not parse stops the loop and keeps the partial sum.
					if(groupCounts!=null && groupCounts.size()>0){
						for (int i = 0; i < groupCounts.size(); i++) {
								try {
									String couString = groupCounts.get(i);
									if(couString.contains("人")){
										couString = couString.replace("人", "");
									}
									count += Integer.parseInt(couString);
								} catch (Exception e) {
									break;
								}
						}
					}
					groupContent = content+" (共"+count+"人)";
					sendCount = count;
					tv_phone.setText(groupContent);
				}
				break;
			case AppConstant.PAGE_MAKE_COUPON:
				if (data != null) {
					CouponBean couponBean = (CouponBean) data
							.getSerializableExtra("couponBean");
					if (couponBean == null) {
						break;
					}
					// A newly made coupon goes to the top of the list, and setNum refreshes the
					// view and enables sending.
					couponList.add(0, couponBean);
					setNum();
				}
				break;
			case AppConstant.PAGE_COUPON_OPERATE:
				// 选择用户
				isUserFragment = false;
				isUserGroup = false;
				break;
			case 10086:
				// This path expects the detail screen to return data with extras.
				Bundle b = data.getExtras(); // data为B中回传的Intent
				Boolean isNeedUse = b.getBoolean("isNeedUse", false);
				if (isNeedUse) {
					currentCouponId = checkcCouponBean.getCouponId();
					// Commits the pending selection: the row gets the selected image and setTitle
					// stores the coupon's cap and sent count for the cap check.
					detail_iv1.setImageResource(R.drawable.radio1);
					setTitle(detail_name,checkcCouponBean.getMaxIssueVolume(),checkcCouponBean.getNumberOfSent());
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 通过之前发短信点，传过来的数据。来显示要发送给哪些人短信
	 */
	private void initTopView() {
		// Audience sources are tried in order: all members, groups, smart group from the intent,
		// then session users. The first that applies sets the label and, except for all members,
		// sendCount.
		if(isUserFragment){
			tv_phone.setText(getResources().getString(R.string.send_all_members));
		} else if(isUserGroup){
			tv_phone.setText(groupContent);
		}else if(strStyle.equals("smart")){
			String title = getIntent().getStringExtra("title");
			// The smart-group extras are read again on every resume; missing counts default to 0.
			sendCount = getIntent().getIntExtra("sendCount",0);
			number = getIntent().getIntExtra("number",0);
			tag = getIntent().getStringExtra("tag");
			measureWord = getIntent().getStringExtra("measureWord");
			tv_phone.setText(title);
		} else {
			if (sms_list_user != null) {
				String str = "";
				str_phone = "";
				int smsCount = 0;
				// Only users whose trimmed phone passes the cellphone check count toward the
				// audience.
				for (int i = 0; i < sms_list_user.size(); i++) {
					if (RegexValidateUtil.checkCellphone(sms_list_user.get(i)
							.getPhone_no().toString().trim())) {
						str += sms_list_user.get(i).getPhone_no().toString()
								+ ", ";
						str_phone += sms_list_user.get(i).getPhone_no()
								.toString()
								+ ";";
						smsCount++;
					}
				}
				sendCount = smsCount;
				// A single 11-character number plus its ';' is 12 characters and shows alone; two
				// such numbers make 24 and show as the first number plus the count. Shorter
				// strings leave the label empty.
				if (str_phone.length()<12) {
					tv_phone.setText("");
				}else if(str_phone.length()==12){
					tv_phone.setText(str_phone.substring(0, 11));
				} else if (str_phone.length() > 12) {
					tv_phone.setText(str_phone.substring(0, 11) + " 等"
							+ smsCount + "人");
				}
			}
		}

		ImageView iv_add_member = (ImageView) findViewById(R.id.iv_add_member);

		iv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap sends at once; after any successful send, a dialog must confirm
				// before sendSMS runs.
				if (isHasSent) {
					// 提示是否真的要发送
					sendNotice();
				} else {
					sendSMS();
				}
			}
		});

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

		View.OnClickListener saveAndFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Style "action" also tries to reopen the user screen below with style "finish"
				// and CLEAR_TOP; style "manage" returns a result through gotoFinish.
				if (strStyle.equals("action")) {
					try {
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						// Reads the top activity of the second entry returned by getRunningTasks,
						// when there is one. Any exception here is swallowed and the screen still
						// finishes.
						List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
						ComponentName cn = tasks.size() > 1 ? tasks.get(1).topActivity : null;
						String str = cn == null ? "" : cn.getClassName();
						if (str.indexOf("UserOperateActivityNew") > -1) {
							Intent intent = new Intent();
							intent.setComponent(cn);
							intent.putExtra("style", "finish");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {
					}
					finish();

				} else if (strStyle.equals("manage")) {
					gotoFinish();
				} else {
					finish();
				}
			}
		};

		View.OnClickListener add = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Styles "event", "user" and "smart" just close this screen. The other listed
				// styles and the all-members mode toggle the audience popup at the top right,
				// below the status bar (frame.top); any other style does nothing.
				if (strStyle.equals("event") || strStyle.equals("user")
						|| strStyle.equals("smart")) {
					finish();
				} else if (strStyle.equals("action") || isUserFragment || strStyle.equals("group") || strStyle.equals("manage") || strStyle.equals("homepage")) {
					if (pop_coupon.isShowing()) {
						pop_coupon.dismiss();
					} else {
						Rect frame = new Rect();
						CouponActivity.this.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						pop_coupon.showAtLocation(sendLinearLayout,
								Gravity.TOP | Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		};
		// 名字和加号的点击事件一样
		iv_back.setOnClickListener(saveAndFinish);
		iv_add_member.setOnClickListener(add);
		tv_phone.setOnClickListener(add);
		
		ImageView makeCouponImageView = (ImageView)findViewById(R.id.makeCouponImageView);
		RelativeLayout cteCouponRelativeLayout = (RelativeLayout)findViewById(R.id.cteCouponRelativeLayout);
		makeCouponImageView
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The coupon popup is built by the inherited showCouponPop before each toggle.
					showCouponPop();
					if (couponPopup.isShowing()) {
						couponPopup.dismiss();
					} else {
						couponPopup.showAtLocation(sendLinearLayout,Gravity.FILL, 0, 0);
					}
				}
			});
		
		ImageView noCouponImageView = (ImageView)findViewById(R.id.noCouponImageView);
		noCouponImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same action as the make-coupon button; this image sits on the panel shown when
				// there is no coupon.
				showCouponPop();
				if (couponPopup.isShowing()) {
					couponPopup.dismiss();
				} else {
					couponPopup.showAtLocation(sendLinearLayout,Gravity.FILL, 0, 0);
				}
			}
		});
	}

	@Override
	protected void gotoCouponActivity() {
		Intent intent = new Intent();
		intent.setClass(CouponActivity.this, MakeCouponActivity.class); 
		intent.putExtra("page", 1);
		intent.putExtra("coupon_creation_page_uri", coupon_creation_page_uri);
		startActivityForResult(intent, AppConstant.PAGE_MAKE_COUPON);
	}
	@Override
	protected void gotoGroupCouponActivity(){
		Intent intent = new Intent();
		// 制作券
		intent.setClass(CouponActivity.this, MakeGroupCouponActivity.class); 
		intent.putExtra("page", 1);
		intent.putExtra("coupon_creation_page_uri", coupon_creation_page_uri);
		startActivityForResult(intent, AppConstant.PAGE_MAKE_COUPON);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event in style "manage" sets a result through gotoFinish; the key
		// still goes to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				int repeatCount = event.getRepeatCount();
				if (repeatCount == 0) {
					if(strStyle.equals("manage")){
						gotoFinish();
					}
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * RESULT_OK only when a send succeeded and some coupon in the last loaded list has sent at
	 * least its cap; cap 100 with 100 sent counts. Otherwise RESULT_CANCELED.
	 */
	private void gotoFinish() {
		Intent intent = new Intent();
		if (isAlreadySent) {
			if (couponList.size() > 0) {
				boolean isFresh = false;
				for (int i = 0; i < couponList.size(); i++) {
					CouponBean couponBean = couponList.get(i);
					if (couponBean.getNumberOfSent() >= couponBean
							.getMaxIssueVolume()) {
						isFresh = true;
						break;
					}
				}
				if (isFresh) {
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED, intent);
				}
			} else {
				setResult(RESULT_CANCELED, intent);
			}
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
	
	protected void sendSMS() {
		// Checks run in order and the first failure stops the send: balance, audience, coupon,
		// issue cap, then balance against recipients.
		if(sms_balance<=0){	
			Toast.makeText(CouponActivity.this, "您的短信余额已经为0，请先到商家平台上充值!", Toast.LENGTH_SHORT).show();
		} else if(str_phone.length()<11 && !isUserFragment && !isUserGroup && !strStyle.equals("smart")){
			Toast.makeText(CouponActivity.this, "请先选择发送对象!", Toast.LENGTH_SHORT).show();
		} else if(currentCouponId.equals("")){
			Toast.makeText(CouponActivity.this, "请选择一张优惠券!", Toast.LENGTH_SHORT).show();
		} else if (maxCount>0 && ((sendCount+alreadSendCount)>maxCount)) {
			String div = "该优惠券最多还可发送"+(maxCount-alreadSendCount)+"张，请减少发送人数!";
			showNoticePop(div);
			// showNoticePop builds a new popup on every call, so this branch shows it.
			if (popNotice != null && popNotice.isShowing()) {
				popNotice.dismiss();
			} else {
				popNotice.showAtLocation(sendLinearLayout, Gravity.FILL, 0, 0);
			}
		}else if(sms_balance<sendCount){
			String div = "本次发送将消耗您"+sendCount+"条短信,但您的短信余额为"+sms_balance+"请到众盟商家平台上充值!";
			showNoticePop(div);
			if (popNotice != null && popNotice.isShowing()) {
				popNotice.dismiss();
			} else {
				popNotice.showAtLocation(sendLinearLayout, Gravity.FILL, 0, 0);
			}
		} else {
			MobclickAgent.onEvent(this, "send_msg_by_channel");
			// The payload follows the same priority as the audience label: all members, groups,
			// smart group, session users.
			if(isUserFragment){
				sendAll();
			} else if(isUserGroup){
				sendGroup();
			} else if(strStyle.equals("smart")){
				sendSmartGroup();
			} else {
				addSMSLog(sms_list_user);
			}
		}
	}
	
	protected void addSMSLog(ArrayList<UserBean> sms_list) {
		StringEntity entity = null;
		try {
			// The payload is built from the session user list and the selected coupon; if building
			// it throws, a toast is shown and no request is sent.
			entity = ZmHttpRequest.addCouponLog((ZGApplication) getApplication(),(ArrayList<UserBean>)sms_list, currentCouponId);
		} catch (Exception e) {
			showToast("群发优惠券错误:" + e.getMessage());
			return;
		}
		final RequstClient client = new RequstClient();
		client.setNormalAuth(this);
		String uri = sendUri;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String responseString,
					String extra) {
				// Both sent flags are set whenever the request succeeds, whatever the code; errors
				// while showing the result popup are ignored.
				isHasSent = true;
				isAlreadySent = true;
				try {
					//成功则显示
					showSendSucPop(responseString);
					if (popSendSuccess != null && popSendSuccess.isShowing()) {
						popSendSuccess.dismiss();
					} else {
						popSendSuccess.showAtLocation(ll_parent, Gravity.FILL, 0, 0);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonObj = new JSONObject(message);
					if (jsonObj.has("error")) {
						JSONObject jb = jsonObj.getJSONObject("error");
						String erroMsg = jb.getString("message");
						showToast(erroMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Failure shows the server's error.message when the body holds one and records an
				// analytics event.
				MobclickAgent.onEvent(CouponActivity.this,"send_to_group_failed");
			}
		};
		client.postjson(this, uri, entity, new LoadNewCacheResponsehandler(
				handler));

	}
	
	protected void sendAll() {
		StringEntity entity = null;
		try {
			// All-members payload: only the kind "coupon" and the coupon id, with no recipients
			// listed.
			entity = ZmHttpRequest.addCouponAllLog((ZGApplication) getApplication(),"coupon", currentCouponId);
		} catch (Exception e) {
			showToast("群发优惠卷错误:" + e.getMessage());
			return;
		}
		final RequstClient client = new RequstClient();
		client.setNormalAuth(this);
		String uri = sendUri;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String responseString,
					String extra) {
				isHasSent = true;
				isAlreadySent = true;
				try {
					//成功则显示
					showSendSucPop(responseString);
					if (popSendSuccess != null && popSendSuccess.isShowing()) {
						popSendSuccess.dismiss();
					} else {
						popSendSuccess.showAtLocation(ll_parent, Gravity.FILL, 0, 0);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonObj = new JSONObject(message);
					if (jsonObj.has("error")) {
						JSONObject jb = jsonObj.getJSONObject("error");
						String erroMsg = jb.getString("message");
						showToast(erroMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobclickAgent.onEvent(CouponActivity.this,"send_to_group_failed");
			}
		};
		client.postjson(this, uri, entity, new LoadNewCacheResponsehandler(
				handler));
	}
	
	private void sendGroup() {
		StringEntity entity = null;
		try {
			// Group payload: the inherited groupIds with the coupon id; success and failure are
			// handled as in the other sends.
			entity = ZmHttpRequest.addCouponGroupLog((ZGApplication) getApplication(),groupIds,"coupon", currentCouponId);
		} catch (Exception e) {
			showToast("群发优惠卷错误:" + e.getMessage());
			return;
		}
		final RequstClient client = new RequstClient();
		client.setNormalAuth(this);
		String uri = sendUri;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String responseString,
					String extra) {
				isHasSent = true;
				isAlreadySent = true;
				try {
					//成功则显示
					showSendSucPop(responseString);
					if (popSendSuccess != null && popSendSuccess.isShowing()) {
						popSendSuccess.dismiss();
					} else {
						popSendSuccess.showAtLocation(ll_parent, Gravity.FILL, 0, 0);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonObj = new JSONObject(message);
					if (jsonObj.has("error")) {
						JSONObject jb = jsonObj.getJSONObject("error");
						String erroMsg = jb.getString("message");
						showToast(erroMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobclickAgent.onEvent(CouponActivity.this,"send_to_group_failed");
			}
		};
		client.postjson(this, uri, entity, new LoadNewCacheResponsehandler(
				handler));
	}
	
	private void sendSmartGroup() {
		StringEntity entity = null;
		try {
			// Smart-group payload built from the intent's tag, number and measure word.
			entity = ZmHttpRequest.addCouponSmartGroupLog(tag,number,measureWord,"coupon", currentCouponId);
		} catch (Exception e) {
			showToast("群发优惠卷错误:" + e.getMessage());
			return;
		}
		final RequstClient client = new RequstClient();
		client.setNormalAuth(this);
		String uri = sendUri;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int code, String responseString,
					String extra) {
				isHasSent = true;
				isAlreadySent = true;
				try {
					//成功则显示
					showSendSucPop(responseString);
					if (popSendSuccess != null && popSendSuccess.isShowing()) {
						popSendSuccess.dismiss();
					} else {
						popSendSuccess.showAtLocation(ll_parent, Gravity.FILL, 0, 0);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				try {
					JSONObject jsonObj = new JSONObject(message);
					if (jsonObj.has("error")) {
						JSONObject jb = jsonObj.getJSONObject("error");
						String erroMsg = jb.getString("message");
						showToast(erroMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobclickAgent.onEvent(CouponActivity.this,"send_to_group_failed");
			}
		};
		client.postjson(this, uri, entity, new LoadNewCacheResponsehandler(
				handler));
	}
	
	/**
	 * Confirming runs sendSMS again, so every check repeats before the second send.
	 */
	protected void sendNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("已经发送过一次短信了,是否继续发送短信？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendSMS();
					}
				});
		builder.setNegativeButton(R.string.f,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	final void showCustomProgrssDialog(String str) {
		// The dialog is created lazily and cannot be cancelled by the user;
		// hideCustomProgressDialog drops it, so the next call makes a new one.
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			// Nulling the reference makes a second hide a no-op.
			m_customProgrssDialog = null;
		}
	}

	private void popCounponInit() {
		LayoutInflater inflaterPop = LayoutInflater.from(this); // 利用LayoutInflater获得View
		View viewPop = inflaterPop.inflate(R.layout.pop_sms, null);
		pop_coupon = new PopupWindow(viewPop, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true); // 创建PopupWindow实例
		// The null-bitmap background and outside-touchable flag together let a tap outside close
		// the popup.
		pop_coupon.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); // 空的背景
		pop_coupon.setOutsideTouchable(true); // 允许点击外部消失
		pop_coupon.setFocusable(true); // 设置获得焦点

		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		
		AccountPreferences mAccountPreferences = AccountPreferences.getInstance();
		if(mAccountPreferences == null){
			mAccountPreferences = new AccountPreferences(CouponActivity.this);
		}
		// Account levels "3" and "2" hide the all-members and group options, leaving only the
		// pick-users option.
		if(mAccountPreferences.getLevel().equals("3") || mAccountPreferences.getLevel().equals("2")){
			tv_0.setVisibility(View.GONE);
			tv_1.setVisibility(View.GONE);
		}else{
			tv_0.setVisibility(View.VISIBLE);
			tv_1.setVisibility(View.VISIBLE);
		}
		// 全部会员
		tv_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_phone.setText(getResources().getString(R.string.send_all_members)+" (共"+number_of_all_target_members+"人)");
				// isUserGroup is not cleared here, but isUserFragment is checked first in
				// initTopView and sendSMS, so all members wins.
				isUserFragment = true;
				sendCount = number_of_all_target_members;
				pop_coupon.dismiss();
			}
		});
		// 选择群分组
		tv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The group chooser is built by inherited code; its selection is applied through
				// setGroup below.
				initGroupChoiceView();
				if(popGroupChoice!=null && !popGroupChoice.isShowing()){
					popGroupChoice.showAtLocation(sendLinearLayout, Gravity.CENTER, 0, 0);
				}
				pop_coupon.dismiss();
			}
		});
		// 选择用户
		tv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CouponActivity.this,
						UserOperateActivityNew.class);
				it.putExtra("style", "coupon");
				// The user screen's result arrives as PAGE_COUPON_OPERATE, which clears both
				// audience flags.
				startActivityForResult(it, AppConstant.PAGE_COUPON_OPERATE);
				pop_coupon.dismiss();
			}
		});
	}

	@Override
	protected void setGroup() {
		isUserGroup = true;
		isUserFragment = false;
		String content = "";
		if(groupNames!=null && groupNames.size()>0){
			content = groupNames.size()+"个群组";
		}
		int count = 0;
		
		if(groupCounts!=null && groupCounts.size()>0){
			for (int i = 0; i < groupCounts.size(); i++) {
					try {
						String couString = groupCounts.get(i);
						if(couString.contains("人")){
							couString = couString.replace("人", "");
						}
						// Unlike the result from request PAGE_COUPON, these counts may also carry
						// parentheses, so "(12人)" parses as 12.
						if(couString.contains("(")){
							couString = couString.replace("(", "");
						}
						if(couString.contains(")")){
							couString = couString.replace(")", "");
						}
						count += Integer.parseInt(couString);
					} catch (Exception e) {
						break;
					}
			}
		}
		groupContent = content+" (共"+count+"人)";
		sendCount = count;
		tv_phone.setText(groupContent);
	}
	
	/**
	 * 发送失败的提示
	 */
	private void showNoticePop(String div) {
		// Builds a new full-screen notice with a fixed title; only the OK button is visible, and
		// both buttons just dismiss it.
		LayoutInflater inflaterPop = LayoutInflater.from(CouponActivity.this); // 利用LayoutInflater获得View
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
		popNotice = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true); // 创建PopupWindow实例

		popNotice.setOutsideTouchable(true); // 允许点击外部消失
		popNotice.setFocusable(true); // 设置获得焦点
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popNotice.setBackgroundDrawable(dw);// 空的背景

		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);// 取消
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);// 确定
		titleTextView.setText("发送失败");
		btnOK.setText("确定");
		desTextView.setText(div);
		btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popNotice.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popNotice.dismiss();
			}
		});

	}

	@Override
	protected void initList() {
		// Records the success event and reloads the page data, which refreshes balance and sent
		// counts and clears the coupon selection.
		MobclickAgent.onEvent(this, "sending_coupon_succeeded");
		initListView();
	}
}

/*
 * Shows one member's record, loaded from the URI passed in the intent, and lets the user edit the
 * name, area, birth date and email before saving the changes back to the same URI. onCreate stores
 * the extras, registers an SMS content observer and calls getDataAndRefreshList. That method
 * parses the response into an eight-element string array and passes it to initList, which fills
 * the views and wires listeners, and then to initAyztar, which sets the avatar. Any edit shows
 * tv_commit and clears isConfirmed. From then on, the back key and the back icon ask whether to
 * save. Saving goes through the email check in commitMemberInfo(Boolean) and then the PATCH in
 * commitMemberInfo(StringEntity, Boolean), whose result carries userId and userName.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.Session;
import com.obmevia.zhanggui.application.SmsObserver;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.adapter.GroupChooseAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.RegexValidateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserDetailActivity extends ActivityBase {
	/**
	 * Member resource URI from the "uri" extra, used for both the GET and the PATCH; it becomes
	 * null if the extra is absent.
	 */
	private String mUri = "";
	/**
	 * Member id taken from the last loaded response; it goes into the result intent and into the
	 * UserBean handed to the coupon screen.
	 */
	private String mId = "0";
	/**
	 * Set from each loaded response; when it is empty, tapping the groups text shows a no-data
	 * toast.
	 */
	private String groups_uri = "";
	/**
	 * Events URI from the response; a non-empty value opens BubbleActivity, and an empty one shows
	 * a no-data toast.
	 */
	private String events_uri = "";
	/**
	 * Phone number from the response. It decides whether the contact actions appear, fills the
	 * confirm dialogs and the tel:/smsto: URIs, and is the key looked up in the account contracts
	 * map.
	 */
	private String phone = "";
	/**
	 * Value of the "flag" extra, default 0; when it is 1, tapping the event text leaves this
	 * screen instead of opening the events list.
	 */
	private int flag = 0;
	/**
	 * False while there are unsaved edits; the text watcher and a failed save clear it, while
	 * initList and the start of a save set it.
	 */
	private boolean isConfirmed = true;
	/**
	 * Created lazily and set to null on hide, so every show after a hide builds a new dialog.
	 */
	private LProgrssDialog m_customProgrssDialog;
	/**
	 * Initial values for the date picker, with mMonth zero-based as DatePickerDialog expects; only
	 * a picked date changes them, not the loaded dob text.
	 */
	protected int mYear = 1980;
	protected int mMonth = 0;
	protected int mDay = 1;
	/**
	 * Groups the member is not yet in, each a map with keys id, name, count and uri, rebuilt by
	 * initGroupListview.
	 */
	private ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();
	private GroupChooseAdapter adapterGroup;
	private PopupWindow popGroupChoice;
	/**
	 * Ids of the member's groups; each successful load appends to it and nothing here clears it,
	 * and only contains() reads it.
	 */
	private ArrayList<String> currentGroupIds = new ArrayList<String>();
	/**
	 * Result data sent back to the caller; the back paths create an empty one if it is still null,
	 * so the result is RESULT_OK with a non-null intent.
	 */
	private Intent intentReturn = null;
	private String name;
	private ImageView user_icon, mIVBack;
	private EditText tv_member_name;
	private TextView tv_commit, tv_member_dob;
	private SmsObserver smsObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content must be set before initTopView, because it looks views up with findViewById.
		this.setContentView(R.layout.user_detail);
		initTopView();
		Intent intent = getIntent();
		// Must be assigned before getDataAndRefreshList below, which reads it.
		mUri = intent.getStringExtra("uri");
		flag = intent.getIntExtra("flag", 0);
		MobclickAgent.onEvent(this, "view_member_detail_page");
		// 加入ContentObserver用来监听数据库变化
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://sms");
		Handler handler = new Handler();
		smsObserver = new SmsObserver(handler, this);
		resolver.registerContentObserver(uri, true, smsObserver);
		// The request is asynchronous, so the views are filled later by initList, which also uses
		// the tv_member_name field assigned just below.
		getDataAndRefreshList();
		tv_member_name = (EditText) findViewById(R.id.tv_member_name);
		tv_member_name.clearFocus();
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
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	protected void closeKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Either asks whether to save or finishes with RESULT_OK; in both cases the event is still
		// passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only prompts when the commit button is showing and the edits are unconfirmed; this
			// mirrors the back icon's condition.
			if (tv_commit.getVisibility() == View.VISIBLE && isConfirmed == false) {
				dialogExitShow();
			} else {
				if (intentReturn == null) {
					intentReturn = new Intent();
				}
				setResult(RESULT_OK, intentReturn);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wires the back icon, the commit text and the add-groups icon; it runs before any member data
	 * has arrived.
	 */
	private void initTopView() {
		mIVBack = (ImageView) findViewById(R.id.iv_user_detail_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		final ImageView iv_add_groups = (ImageView) findViewById(R.id.iv_add_groups);
		mIVBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (tv_commit.getVisibility() == View.VISIBLE && isConfirmed == false) {
					dialogExitShow();
				} else {
					if (intentReturn == null) {
						intentReturn = new Intent();
					}
					setResult(RESULT_OK, intentReturn);
					UserDetailActivity.this.finish();
				}
			}
		});
		tv_commit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Hidden at once so the user cannot tap it twice; false keeps the screen open
				// after saving, and a failed save shows it again.
				tv_commit.setVisibility(View.INVISIBLE);
				commitMemberInfo(false);
			}
		});
		iv_add_groups.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup and its list are rebuilt on each tap, so the group list is fetched
				// fresh every time.
				initGroupChoiceView();
				if (!popGroupChoice.isShowing()) {
					popGroupChoice.showAtLocation((View) UserDetailActivity.this.findViewById(R.id.layout_main), Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initGroupChoiceView() {
		LayoutInflater inflaterPop = LayoutInflater.from(UserDetailActivity.this);
		View viewPop = inflaterPop.inflate(R.layout.group_pop, null);
		// Full-screen and initially not focusable; the focusable, outside-touchable and
		// background-drawable settings below let outside touches and the back key dismiss it.
		popGroupChoice = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popGroupChoice.setOutsideTouchable(true);
		popGroupChoice.setFocusable(true);
		popGroupChoice.setBackgroundDrawable(new BitmapDrawable());
		ListView lv_group = (ListView) viewPop.findViewById(R.id.lv_group);
		ImageView iv_back = (ImageView) viewPop.findViewById(R.id.iv_back);
		TextView tv_ok = (TextView) viewPop.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popGroupChoice.dismiss();
			}
		});
		// Fills the list asynchronously from the groups endpoint.
		initGroupListview(lv_group);
	}

	/**
	 * Posts a new group to the account's groups URI and reports the outcome only through a toast;
	 * nothing is reloaded.
	 */
	protected void addNewGroup(String groupName) {
		StringEntity requestEntity = null;
		try {
			requestEntity = ZmHttpRequest.setGroupRequest(groupName);
		} catch (Exception e1) {
			showToast("登录请求错误:" + e1.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		// The singleton may not exist yet, so one is built from this context; the same fallback
		// appears in every network method here.
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String mUri = accountPreferences.getGroups();
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				Toast.makeText(UserDetailActivity.this, "新建分组成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				super.onFailure(statusCode, errorMsg);
				Toast.makeText(UserDetailActivity.this, "新建分组失败:" + errorMsg, Toast.LENGTH_SHORT).show();
			}
		};
		mRequstClient.postjson(this, mUri, requestEntity, new LoadCacheResponsehandler(dataHandler));
	}

	/**
	 * PATCHes the account's groups URI with group ids and member names; on success it reloads the
	 * member so the groups text updates.
	 */
	protected void patchInsertIntoGroups(ArrayList<String> groupIdList, ArrayList<CharSequence> memberNameList) {
		final ArrayList<String> groups = groupIdList;
		final ArrayList<CharSequence> members = memberNameList;
		StringEntity requestEntity = null;
		try {
			requestEntity = ZmHttpRequest.setInsertGroupsRequest(groups, members);
		} catch (Exception e1) {
			showToast("请求错误:" + e1.getMessage());
			return;
		}
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String mUri = accountPreferences.getGroups();
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				Toast.makeText(UserDetailActivity.this, "添加群组成员成功!", Toast.LENGTH_LONG).show();
				getDataAndRefreshList();
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				super.onFailure(statusCode, errorMsg);
				Toast.makeText(UserDetailActivity.this, "添加群组成员失败:" + errorMsg, Toast.LENGTH_LONG).show();
			}
		};
		mRequstClient.patchjson(this, mUri, requestEntity, new LoadCacheResponsehandler(dataHandler));
	}

	/**
	 * Loads every group of the account and keeps only those whose id is not in currentGroupIds.
	 * For example, with currentGroupIds ["3"] and server groups 3 and 7, only group 7 is kept, and
	 * a count of 12 is stored as "12人".
	 */
	private void initGroupListview(final ListView view) {
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String mUri = accountPreferences.getGroups();
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				try {
					// Cleared first, so opening the popup again does not repeat entries.
					mListGroup.clear();
					JSONObject json = new JSONObject(data);
					JSONObject data_json = (JSONObject) json.get("data");
					JSONArray jsonGroupsArray = data_json.getJSONArray("groups");
					for (int i = 0; i < jsonGroupsArray.length(); i++) {
						JSONObject jsonG = (JSONObject) jsonGroupsArray.get(i);
						// The id is compared as a string, matching how getDataAndRefreshList
						// stores ids.
						if (!currentGroupIds.contains(jsonG.get("id").toString())) {
							Map<String, String> mGroup = new HashMap<String, String>();
							mGroup.put("id", jsonG.get("id").toString());
							mGroup.put("name", jsonG.get("name").toString());
							mGroup.put("count", jsonG.get("count").toString() + "人");
							mGroup.put("uri", jsonG.get("uri").toString());
							mListGroup.add(mGroup);
						}
					}
					String[] from = new String[] { "name", "count", "uri", "id" };
					int[] to = new int[] { R.id.tv_user_group_name, R.id.tv_user_group_no, R.id.tv_user_group_uri, R.id.tv_user_group_id };
				} catch (Exception e) {
					Toast.makeText(UserDetailActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				super.onFailure(statusCode, errorMsg);
			}
		};
		mRequstClient.get(mUri, new LoadCacheResponsehandler(dataHandler));
	}

	/**
	 * Formats the picked date as year-month-day, with month and day padded to two digits.
	 * monthOfYear is zero-based: March 5 1990 arrives as (1990, 2, 5) and shows "1990-03-05",
	 * while October arrives as 9 and shows "10".
	 */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String month;
			String day;
			mYear = year;
			if (monthOfYear < 9) {
				mMonth = monthOfYear;
				month = "0" + (mMonth + 1);
			} else {
				mMonth = monthOfYear;
				month = String.valueOf(mMonth + 1);
			}
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				day = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				day = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			// Setting this text fires the shared text watcher, so picking a date counts as an
			// unsaved edit.
			tv_member_dob.setText(new StringBuilder().append(String.valueOf(mYear)).append("-").append(month).append("-").append(day).toString());
		}
	};

	/**
	 * An empty email is allowed; a non-empty one must pass checkEmail, or the progress dialog is
	 * hidden and the save stops.
	 */
	protected void commitMemberInfo(Boolean isNeedExit) {
		showCustomProgrssDialog();
		EditText tv_member_mail = (EditText) findViewById(R.id.tv_member_mail);
		String email = tv_member_mail.getText().toString();
		if (!RegexValidateUtil.checkEmail(email) && !email.equals("")) {
			hideCustomProgressDialog();
			Toast.makeText(UserDetailActivity.this, "请输入有效的邮箱!", Toast.LENGTH_SHORT).show();
		} else {
			EditText tv_member_name = (EditText) findViewById(R.id.tv_member_name);
			TextView tv_member_phone = (TextView) findViewById(R.id.tv_member_phone);
			EditText tv_member_area2 = (EditText) findViewById(R.id.tv_member_area);
			TextView tv_member_dob2 = (TextView) findViewById(R.id.tv_member_dob);
			// Kept so that a successful save can return it as "userName".
			name = tv_member_name.getText().toString();
			StringEntity requestEntity = null;
			try {
				requestEntity = ZmHttpRequest.setMemberRequest(tv_member_name.getText().toString(), tv_member_phone.getText().toString(), tv_member_area2.getText()
						.toString(), tv_member_dob2.getText().toString(), email);
			} catch (Exception e1) {
				hideCustomProgressDialog();
				showToast("编辑会员信息请求错误:" + e1.getMessage());
				return;
			}
			// Set before sending; if the request fails, onFailure in the other overload clears it
			// again.
			isConfirmed = true;
			commitMemberInfo(requestEntity, isNeedExit);
		}
	}

	/**
	 * Expects the array order built in getDataAndRefreshList: 0 name, 1 wechat nickname, 2 phone,
	 * 3 groups text, 4 area, 5 dob, 6 email, 7 latest event.
	 */
	private void initList(String[] list) {
		TextView tv_member_wechat = (TextView) findViewById(R.id.tv_member_wechat);
		final TextView tv_member_phone = (TextView) findViewById(R.id.tv_member_phone);
		final TextView tv_member_groups = (TextView) findViewById(R.id.tv_member_groups);
		final EditText tv_member_area = (EditText) findViewById(R.id.tv_member_area);
		tv_member_dob = (TextView) findViewById(R.id.tv_member_dob);
		final EditText tv_member_mail = (EditText) findViewById(R.id.tv_member_mail);
		final TextView tv_member_event = (TextView) findViewById(R.id.tv_member_event);
		final ImageView iv_member_event = (ImageView) findViewById(R.id.iv_member_event);
		tv_member_dob.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog mDialog;
				mDialog = new DatePickerDialog(UserDetailActivity.this, mDateSetListener, mYear, mMonth, mDay);
				mDialog.show();
			}
		});
		// The picker also opens on focus, after hiding the keyboard, so reaching the field by
		// focus does not leave the soft keyboard up.
		tv_member_dob.setOnFocusChangeListener(new OnFocusChangeListener() {
			// 获取焦点监听事件
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideIM(v);
					Dialog mDialog = new DatePickerDialog(UserDetailActivity.this, mDateSetListener, mYear, mMonth, mDay);
					mDialog.show();
				}
			}
		});
		// One watcher is shared by the four editable fields; any change shows the commit button
		// and marks the edits as unconfirmed.
		TextWatcher setCommitVisible = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				tv_commit.setVisibility(View.VISIBLE);
				isConfirmed = false;
			}
		};
		// The watchers are attached before the setText calls below, so filling the fields fires
		// them; the end of this method undoes that.
		tv_member_name.addTextChangedListener(setCommitVisible);
		tv_member_area.addTextChangedListener(setCommitVisible);
		tv_member_dob.addTextChangedListener(setCommitVisible);
		tv_member_mail.addTextChangedListener(setCommitVisible);
		tv_member_wechat.setText(list[1]);
		tv_member_phone.setText(list[2]);
		tv_member_groups.setText(list[3]);
		tv_member_area.setText(list[4]);
		tv_member_dob.setText(list[5]);
		tv_member_mail.setText(list[6]);
		tv_member_event.setText(list[7]);
		tv_member_name.setText(list[0]);
		// Call, SMS and coupon actions are wired only for a number that passes checkCellphone;
		// both icon pairs call dialogShow, with 0 for SMS and 1 for a call.
		if (RegexValidateUtil.checkCellphone(phone)) {
			LinearLayout layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
			ImageView iv_member_coupons = (ImageView) findViewById(R.id.iv_member_coupons);
			ImageView iv_member_phone_sms = (ImageView) findViewById(R.id.iv_member_phone_sms);
			ImageView iv_member_phone_call = (ImageView) findViewById(R.id.iv_member_phone_call);
			ImageView iv_member_phone_sms1 = (ImageView) findViewById(R.id.iv_member_phone_sms1);
			ImageView iv_member_phone_call1 = (ImageView) findViewById(R.id.iv_member_phone_call1);
			layout_bottom.setVisibility(View.VISIBLE);
			iv_member_phone_sms1.setVisibility(View.VISIBLE);
			iv_member_phone_call1.setVisibility(View.VISIBLE);
			iv_member_phone_sms.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogShow(0);
				}
			});
			iv_member_phone_sms1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogShow(0);
				}
			});
			iv_member_phone_call.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogShow(1);
				}
			});
			iv_member_phone_call1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogShow(1);
				}
			});
			iv_member_coupons.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AccountPreferences accountPreferences = AccountPreferences.getInstance();
					if (accountPreferences == null) {
						accountPreferences = new AccountPreferences(UserDetailActivity.this);
					}
					// Accounts at level "3" are refused. Otherwise the session list under
					// "sms_list_user" is reused or created, cleared, and set to hold only this
					// member before the coupon screen opens.
					if (accountPreferences.getLevel().equals("3")) {
						showToast("您正在使用的账号没有使用该功能的权限！");
					} else {
						Intent it = new Intent(UserDetailActivity.this, CouponActivity.class);
						it.putExtra("style", "user");
						Session mSession = ((ZGApplication) getApplication()).getSession();
						@SuppressWarnings("unchecked")
						ArrayList<UserBean> user_sms = (ArrayList<UserBean>) mSession.get("sms_list_user");
						if (user_sms == null) {
							user_sms = new ArrayList<UserBean>();
						} else {
							user_sms.clear();
						}
						UserBean user = new UserBean();
						user.setPhone_no(phone);
						user.setId(mId);
						user_sms.add(user);
						mSession.put("sms_list_user", user_sms);
						startActivity(it);
					}
				}
			});
		}
		// The listener is attached only when the groups text is not the placeholder; a tap then
		// shows a toast only when groups_uri is empty.
		if (list[3].indexOf("尚未加入任何群组") < 0) {
			tv_member_groups.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (groups_uri == null || groups_uri.equals("")) {
						showToast(getString(R.string.common_no_data));
					}
				}
			});
		}
		// A non-blank latest event makes the text tappable; otherwise the event icon is hidden.
		if (!list[7].trim().equals("")) {
			tv_member_event.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (flag == 1) {
						if (isConfirmed == false) {
							dialogExitShow();
						} else {
							finish();
						}
					} else {
						if (events_uri != null && !events_uri.equals("")) {
							Intent it = new Intent(UserDetailActivity.this, BubbleActivity.class);
							it.putExtra("uri", events_uri);
							// initAyztar runs after initList, so the tag exists by the time of a
							// tap; it holds either a drawable id or a URL, and toString covers
							// both.
							it.putExtra("tag", user_icon.getTag().toString());
							startActivity(it);
						} else {
							showToast(getString(R.string.common_no_data));
						}
					}
				}
			});
		} else {
			iv_member_event.setVisibility(View.INVISIBLE);
		}
		// Undoes the watcher effects caused by filling the fields, so a freshly loaded screen
		// counts as having no unsaved edits.
		tv_commit.setVisibility(View.INVISIBLE);
		closeKeyboard();
		tv_member_name.clearFocus();
		isConfirmed = true;
	}

	/**
	 * Without an avatar URL, the numeric source value picks a built-in drawable: 1, 2, 5 and 6
	 * each have their own, and any other number uses the phone one. A non-numeric source throws
	 * NumberFormatException, which the caller's catch turns into a toast.
	 */
	private void initAyztar(String avatar_url, String avatar_id) {
		user_icon = (ImageView) findViewById(R.id.iv_avatar);
		if (avatar_url == null || avatar_url.isEmpty()) {
			int status = Integer.parseInt(avatar_id);
			switch (status) {
			case 1:
				user_icon.setImageResource(R.drawable.user_phone);
				user_icon.setTag(R.drawable.user_phone);
				break;
			case 2:
				user_icon.setImageResource(R.drawable.user_wechat);
				user_icon.setTag(R.drawable.user_wechat);
				break;
			case 5:
				user_icon.setImageResource(R.drawable.user_import);
				user_icon.setTag(R.drawable.user_import);
				break;
			case 6:
				user_icon.setImageResource(R.drawable.user_call);
				user_icon.setTag(R.drawable.user_call);
				break;
			default:
				user_icon.setImageResource(R.drawable.user_phone);
				user_icon.setTag(R.drawable.user_phone);
				break;
			}
		} else {
			ImageLoader.getInstance().displayImage(avatar_url, user_icon);
			// The tag stores either the URL or the drawable resource id, and the event-screen
			// launch reads it.
			user_icon.setTag(avatar_url);
		}
	}

	/**
	 * Shows the progress dialog, GETs mUri and, on success, fills the whole screen. The success
	 * and failure paths both hide the progress dialog.
	 */
	protected void getDataAndRefreshList() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mUri = this.mUri;
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				Session session = ((ZGApplication) getApplication()).getSession();
				// Map from phone number to a locally stored name; a match takes priority over the
				// server's name.
				HashMap<String, String> contracts = session.getAccount().getContracts();
				try {
					JSONObject json = new JSONObject(data);
					JSONObject data_json = (JSONObject) json.get("data");
					JSONObject member_json = (JSONObject) data_json.get("member");
					JSONArray jsonGroupsArray = member_json.getJSONArray("groups");
					String groups = "";
					for (int i = 0; i < jsonGroupsArray.length(); i++) {
						JSONObject jsonG = (JSONObject) jsonGroupsArray.get(i);
						// Names are joined with two trailing spaces, so groups A and B give "A  B
						// ".
						groups = groups + jsonG.getString("name").toString() + "  ";
						currentGroupIds.add(jsonG.getString("id").toString());
					}
					// With no groups, the placeholder text is shown instead, and initList checks
					// for that same text.
					if (groups == "") {
						groups += "尚未加入任何群组";
					}
					// JSONObject.get throws when a key is absent, so each of these fields must be
					// present, or the whole load falls into the catch below.
					groups_uri = member_json.get("groups_uri").toString();
					events_uri = member_json.get("events_uri").toString();
					mId = member_json.get("id").toString();
					String avatar_url = member_json.get("avatar").toString();
					String avatar_id = member_json.get("source").toString();
					String wechat_nickname = member_json.get("wechat_nickname").toString();
					String area = member_json.get("area").toString();
					String latest_event = member_json.get("latest_event").toString();
					String email = member_json.get("email").toString();
					phone = member_json.get("phone_no").toString();
					String phone_no = member_json.get("phone_no").toString();
					String dob = member_json.get("dob").toString();
					String name_from_servicer = member_json.get("name").toString();
					String name_from_local = "";
					if (contracts != null && contracts.containsKey(phone)) {
						name_from_local = contracts.get(phone);
					} else {
						name_from_local = member_json.get("name").toString();
					}
					// The order must match the indices read in initList.
					String[] list = new String[] { name_from_local, wechat_nickname, phone_no, groups, area, dob, email, latest_event };
					// initList runs before initAyztar; the avatar tag is therefore set only after
					// the listeners that read it have been attached.
					initList(list);
					initAyztar(avatar_url, avatar_id);
					hideCustomProgressDialog();
				} catch (Exception e) {
					hideCustomProgressDialog();
					Toast.makeText(UserDetailActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				super.onFailure(statusCode, errorMsg);
				showToast(errorMsg);
				hideCustomProgressDialog();
			}
		};
		mRequstClient.get(mUri, new LoadCacheResponsehandler(dataHandler));
	}

	/**
	 * PATCHes the edits to the same URI the member was loaded from. Success builds the result
	 * intent and finishes only when isNeedExit is true, which happens when saving from the exit
	 * dialog. Failure shows the commit button again and clears isConfirmed, so leaving the screen
	 * prompts again.
	 */
	protected void commitMemberInfo(StringEntity requestEntity, final Boolean isNeedExit) {
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String mUri = this.mUri;
		LoadDatahandler dataHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				hideCustomProgressDialog();
				Toast.makeText(UserDetailActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
				tv_commit.setVisibility(View.INVISIBLE);
				intentReturn = new Intent();
				intentReturn.putExtra("userId", mId);
				intentReturn.putExtra("userName", name);
				if (isNeedExit) {
					setResult(RESULT_OK, intentReturn);
					finish();
				}
			}

			@Override
			public void onFailure(String statusCode, String errorMsg) {
				hideCustomProgressDialog();
				super.onFailure(statusCode, errorMsg);
				tv_commit.setVisibility(View.VISIBLE);
				isConfirmed = false;
				Toast.makeText(UserDetailActivity.this, "保存失败:" + errorMsg, Toast.LENGTH_SHORT).show();
			}
		};
		mRequstClient.patchjson(this, mUri, requestEntity, new LoadCacheResponsehandler(dataHandler));
	}

	/**
	 * Type 0 confirms an SMS and type 1 confirms a call; the phone number appears in the message.
	 */
	protected void dialogShow(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (type == 0) {
			builder.setMessage("确认对" + phone + "发送短信？");
		} else if (type == 1) {
			builder.setMessage("确认对" + phone + "拨打电话？");
		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type == 0) {
					MobclickAgent.onEvent(UserDetailActivity.this, "send_msg_to_single_member");
					// Daily counter stored in preferences, reset whenever the stored date differs
					// from today. For example, if the stored date is yesterday's, "sendcount"
					// becomes "0" and the composer opens directly.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					long currentTime = System.currentTimeMillis();
					Date curDate = new Date(currentTime);
					String date = formatter.format(curDate);
					MyPreferences sharpreference = MyPreferences.getInstance();
					String olddate = sharpreference.getValue("date");
					if (olddate == null || olddate.isEmpty() || !olddate.equals(date)) {
						sharpreference.putValue("date", date);
						sharpreference.putValue("sendcount", "0");
					}
					String sendCount = sharpreference.getValue("sendcount");
					int all_send_count = 0;
					// A missing or unparsable count leaves all_send_count at 0.
					if (sendCount != null) {
						try {
							if (!sendCount.isEmpty()) {
								all_send_count = Integer.parseInt(sendCount);
							}
						} catch (Exception e) {
						}
					}
					// Only a count of exactly 100 shows the warning dialog; any other value opens
					// the composer.
					if (all_send_count == 100) {
						sendMaxNotice();
					} else {
						localSendSMS();
					}
				} else if (type == 1) {
					MobclickAgent.onEvent(UserDetailActivity.this, "call_single_member");
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Confirming continues to the composer, and declining only closes the dialog.
	 */
	protected void sendMaxNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("今日本机发送总量已经超过100条，继续发送有被运营商封号的可能，是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				localSendSMS();
			}
		});
		builder.setNegativeButton(R.string.f, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void localSendSMS() {
		// Opens the messaging app addressed to the member with an empty body; the user sends the
		// message there.
		Uri uri = Uri.parse("smsto:" + phone);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
		if (mIntent != null) {
			mIntent.putExtra("sms_body", "");
			startActivity(mIntent);
		}
	}

	/**
	 * Saving calls commitMemberInfo(true), which finishes only after a successful PATCH.
	 * Cancelling discards the edits and returns a fresh empty intent, replacing any result from an
	 * earlier save.
	 */
	protected void dialogExitShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您已经修改了会员的信息，是否保存？");
		builder.setTitle("提示");
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				commitMemberInfo(true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				intentReturn = new Intent();
				setResult(RESULT_OK, intentReturn);
				UserDetailActivity.this.finish();
			}
		});
		builder.create().show();
	}

	private void hideIM(View view) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = view.getWindowToken();
			// A view that is not attached has no window token, so there is nothing to hide; any
			// exception here is ignored.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Not cancelable, so the back key cannot dismiss it while a request is in flight.
	 */
	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * Does nothing when no dialog exists; nulling the field makes the next show create a new
	 * dialog.
	 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}

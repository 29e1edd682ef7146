/*
 * Base screen for SMS-sending activities that builds and wires four popups: a group picker, a
 * two-item send menu, a channel tariff notice and a send-success notice. The group picker issues a
 * GET to groups_uri as soon as it is built, parses the returned groups into mListGroup and hands
 * them, with the remembered selection, to a GroupCouponChooseAdapter. Confirming the picker copies
 * the adapter's selection into parallel lists and calls the setGroup hook. Subclasses must set
 * groups_uri, currentGroupIds, sendLinearLayout and tv_sms_content before the popups use them, and
 * they override showTemplate, setGroup and initList.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.GroupCouponChooseAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendBaseActivity extends ActivityBase {

	
	/**
	 * Parent view passed to showAtLocation when the tariff notice popup is displayed.
	 */
	protected LinearLayout sendLinearLayout;
	// pop
	protected PopupWindow popTipView;
	
	// 发送成功的弹窗
	protected PopupWindow popSendSuccess;
	// 短信模板的弹窗
	protected PopupWindow popNextView;
	// 群组列表的数据
	protected ArrayList<Map<String, String>> mListGroup = new ArrayList<Map<String, String>>();
	
	/**
	 * Groups whose id appears here are skipped while parsing, so they are never offered in the
	 * picker.
	 */
	protected ArrayList<String> currentGroupIds = new ArrayList<String>();
	
	// 记录选择哪些group的strID
	protected ArrayList<Integer> groupCheckIds = new ArrayList<Integer>();
	/**
	 * groupIds, groupNames and groupCounts are parallel to groupCheckIds: index i in each list
	 * describes the same selected group.
	 */
	protected ArrayList<String> groupIds = new ArrayList<String>();
	protected ArrayList<String> groupNames = new ArrayList<String>();
	protected ArrayList<String> groupCounts = new ArrayList<String>();
	
	protected PopupWindow popGroupChoice;
	/**
	 * Read when initGroupChoiceView runs, so it must be assigned before that call.
	 */
	protected String groups_uri = "";
	/**
	 * Loading overlay inside the group picker; it is shown while the request runs and hidden on
	 * success, on a parse error and on failure.
	 */
	protected RelativeLayout processRelativeLayout;
	// 发送短信的编辑框
	protected EditText tv_sms_content;
	// 资费
	protected String expense_intro = "";
	
	/**
	 * Stays null until the first successful load, and the picker's OK button does nothing while it
	 * is null.
	 */
	protected GroupCouponChooseAdapter adapterGroup;
	
	// 保存上次选择结果用
	protected SparseArray<String> mLastId = new SparseArray<String>();
	/**
	 * mLadtName and mLastCount use the same keys as mLastId.
	 */
	protected SparseArray<String> mLadtName = new SparseArray<String>();
	protected SparseArray<String> mLastCount = new SparseArray<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * 初始化选择组界面
	 */
	protected void initGroupChoiceView() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.choose_group_activity_view, null);
		// A background drawable is set below so that touches outside the popup can dismiss it.
		popGroupChoice = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popGroupChoice.setOutsideTouchable(true);
		popGroupChoice.setFocusable(true);
		popGroupChoice.setBackgroundDrawable(new BitmapDrawable());
		ListView lv_group = (ListView) viewPop.findViewById(R.id.lv_group);
		processRelativeLayout = (RelativeLayout) viewPop.findViewById(R.id.processRelativeLayout);
		Button btn_cancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) viewPop.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterGroup == null) {
					return;
				}
				groupCheckIds.clear();
				groupIds.clear();
				groupNames.clear();
				groupCounts.clear();
				// The adapter's current selection becomes the remembered one and is passed again
				// when the next adapter is built.
				mLastId = adapterGroup.getmId();
				mLadtName = adapterGroup.getmName();
				mLastCount = adapterGroup.getmCount();
				
				// With an empty selection a toast is shown and the popup stays open, while the
				// four lists remain cleared.
				if (mLastId.size() == 0) {
					Toast.makeText(SendBaseActivity.this, "请至少选择一个分组!", Toast.LENGTH_SHORT).show();
				} else {
					// add(i, ...) appends, because the lists were just cleared. Example: if
					// selection keys 3 and 7 are held, groupCheckIds becomes [3, 7] and
					// groupIds[1] holds the id stored under key 7.
					for (int i = 0; i < mLastId.size(); i++) {
						int key = mLastId.keyAt(i);
						groupCheckIds.add(i, key);
						groupIds.add(i, mLastId.get(key));
						groupNames.add(i, mLadtName.get(key));
						groupCounts.add(i, mLastCount.get(key));
					}
					// setGroup runs before the dismiss, while the lists already hold the new
					// selection.
					setGroup();
					popGroupChoice.dismiss();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popGroupChoice.dismiss();
			}
		});
		// The request starts as soon as the view is built, so each call to initGroupChoiceView
		// loads the groups again.
		initGroupListview(lv_group);
	}
	
	/**
	 * 初始化分组列表
	 */
	private void initGroupListview(final ListView view) {
		processRelativeLayout.setBackgroundColor(ColorUtils.getPopBaGray());
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(this);
		String url = groups_uri;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String uri) {
				try {
					// Cleared first so that repeated loads do not append duplicates.
					mListGroup.clear();
					
					JSONObject jsonData = new JSONObject(data);
					
					// Expects {"data":{"groups":[...]}}. A missing key or a wrong type throws and
					// is handled by the catch below.
					JSONObject jsonMember = (JSONObject) jsonData.get("data");
					JSONArray jsonGroupsArray = jsonMember.getJSONArray("groups");
					for (int i = 0; i < jsonGroupsArray.length(); i++) {
						JSONObject json = (JSONObject) jsonGroupsArray.get(i);
						String id = "";
						// Both "ID" and "id" are accepted, and "id" wins when both are present
						// because it is read second. With neither key, the id is the empty string.
						if (json.has("ID")) {
							id = json.get("ID").toString();
						}
						if (json.has("id")) {
							id = json.get("id").toString();
						}
						if (currentGroupIds.contains(id)) {
							continue;
						}
						Map<String, String> item = new HashMap<String, String>();
						item.put("id", id);
						// "numberOfMembers" overrides "count", and the default is 0. Example:
						// numberOfMembers 12 gives "(12人)", and a group named Sales is shown as
						// "Sales  (12人)".
						int count = 0;
						if (json.has("count")) {
							count = json.getInt("count");
						}
						if (json.has("numberOfMembers")) {
							count = json.getInt("numberOfMembers");
						}
						
						String countString = "(" + count + "人" + ")";
						item.put("count", countString);
						// getString throws when "name" is missing, which abandons parsing of the
						// remaining groups.
						String name = json.getString("name") + "  " + countString;
						item.put("name", name);
						
						// "detailURL" overrides "uri", and the value is empty when neither key is
						// present.
						String itemUri = "";
						if (json.has("uri")) {
							itemUri = json.getString("uri");
						}
						if (json.has("detailURL")) {
							itemUri = json.getString("detailURL");
						}
						item.put("uri", itemUri);
						mListGroup.add(item);
					}
					
					// 形成群组列表
					String[] from = new String[] {"name", "count", "uri", "id" };
					int[] to = new int[] { R.id.tv_user_group_name, R.id.tv_user_group_no, R.id.tv_user_group_uri, R.id.tv_user_group_id };
					
					// The remembered sparse arrays are handed to the adapter together with the
					// freshly parsed list.
					adapterGroup = new GroupCouponChooseAdapter(SendBaseActivity.this, mListGroup, R.layout.choose_group_item, from, to, mLastId, mLadtName, mLastCount);
					view.setAdapter(adapterGroup);
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any parse failure shows the exception message in a toast and hides the
					// overlay.
					Toast.makeText(SendBaseActivity.this, "用户信息解析错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
					processRelativeLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				// The base handling runs first, then the overlay is hidden so the picker does not
				// stay blocked.
				super.onFailure(error, message);
				processRelativeLayout.setVisibility(View.GONE);
			}
		};
		// The handler is wrapped in LoadCacheResponsehandler before being given to the GET
		// request.
		mRequstClient.get(url, new LoadCacheResponsehandler(handler));
	}
	
	/**
	 * 发送短信选择按钮
	 */
	protected void popNextView() {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.pop_view, null);
		// The popup is sized to its content. A bitmap drawable with a null bitmap serves as the
		// background so that outside touches can dismiss it.
		popNextView = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popNextView.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popNextView.setOutsideTouchable(true);
		popNextView.setFocusable(true);
		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the template screen through the subclass hook, then closes the menu.
				showTemplate();
				popNextView.dismiss();
			}
		});
		
		tv_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popTipView is built on every click. The runnable runs 100 ms later, after
				// the menu below has already been dismissed.
				showNoticePop(expense_intro);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Any exception while hiding the keyboard is swallowed, so the notice is
						// still shown.
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								tv_sms_content.clearFocus();
								imm.hideSoftInputFromWindow(tv_sms_content.getWindowToken(), 0);
							}
						} catch (Exception e) {
							
						}
						// popTipView was just replaced by a window that is not yet showing, so the
						// else branch is the one normally taken.
						if (popTipView != null && popTipView.isShowing()) {
							popTipView.dismiss();
						} else {
							popTipView.showAtLocation(sendLinearLayout, Gravity.FILL, 0, 0);
						}
					}
				}, 100);
				popNextView.dismiss();
			}
		});
	}
		
	/**
	 * 填充短信通道资费说明。
	 */
	private void showNoticePop(String content) {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.macoupon_save_pop_view, null);
		popTipView = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popTipView.setOutsideTouchable(true);
		popTipView.setFocusable(true);
		// Fully transparent background so that touches outside the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popTipView.setBackgroundDrawable(dw);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		titleTextView.setText("通道短信资费说明");
		btnOK.setText("确定");
		btnCancel.setText("取消");
		// The cancel button is hidden, which leaves OK and outside touches as the ways to close
		// the notice.
		btnCancel.setVisibility(View.GONE);
		desTextView.setText(content);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popTipView.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popTipView.dismiss();
			}
		});
	}
	
	/**
	 * 弹出短信模板界面，由子界面重写
	 */
	protected void showTemplate() {
	}
	
	 /**
	 * 设置分组信息,不用再填充的，子界面重写
	 */
	protected void setGroup() {
	}
	
	/**
	 * 发送成功提示信息
	 */
	protected void showSendSucPop(String data) {
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.common_pop_view, null);
		popSendSuccess = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// initPopWindow from ActivityBase configures this popup before its views are filled in.
		initPopWindow(popSendSuccess);
		TextView titleTextView = (TextView) viewPop.findViewById(R.id.titleTextView);
		TextView desTextView = (TextView) viewPop.findViewById(R.id.desTextView);
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnCancel.setVisibility(View.GONE);
		// Expects data.title and data.msg. If parsing fails, the exception is ignored and the
		// layout's default texts stay in place.
		try {
			JSONObject jsonData = new JSONObject(data);
			JSONObject jsonSuccess = (JSONObject) jsonData.get("data");
			String title = jsonSuccess.getString("title");
			String msg = jsonSuccess.getString("msg");
			titleTextView.setText(title);
			desTextView.setText(msg);
		} catch (Exception e) {
		}
		
		// Tapping anywhere on the popup content behaves like OK: the initList hook runs, then the
		// popup closes.
		viewPop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initList();
				popSendSuccess.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initList();
				popSendSuccess.dismiss();
			}
		});
	}
	
	/**
	 * Empty hook called after a send-success popup is acknowledged; subclasses override it to
	 * reload their list.
	 */
	protected void initList() {}
}

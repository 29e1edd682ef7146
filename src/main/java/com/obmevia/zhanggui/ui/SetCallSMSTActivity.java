/*
 * Shows the SMS templates passed in through the intent, lets the user pick one, and posts the
 * chosen text to the server as the auto-SMS setting for the screen's title. Each row's text has
 * its @-placeholders already replaced by stored shop settings through addSignToSMS. The selected
 * row is tracked by currentPosition and highlighted grey by both the adapter's getView and the
 * click listener, which share currentTextView. If the chosen text still contains an '@',
 * committing opens a dialog that leads to the settings screen, and on return onActivityResult runs
 * the replacement again on every row; on success the activity finishes with the text in the "sms"
 * result extra.
 */
package com.obmevia.zhanggui.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.net.ZmHttpRequest;
import com.obmevia.zhanggui.ui.base.ActivityBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/** 设置所有短信模板的控制器 **/
public class SetCallSMSTActivity extends ActivityBase {
	private ImageView mIVBack;
	private TextView tv_commit;
	private ListView listView1;
	private SimpleAdapter adapter;
	/**
	 * Heading taken from the intent; commitSMSInfo also uses it to choose the server keys, and a
	 * title matching none of its four cases leaves both keys empty.
	 */
	private String title = "";
	HashMap<String, String> actionInfo = new HashMap<String, String>();
	/**
	 * One map per template with "title" and "content" keys, backing the adapter; "content" holds
	 * the text after placeholder replacement, and that is what gets submitted.
	 */
	ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	ArrayList<String> smslist = new ArrayList<String>();
	/**
	 * The tv1 view of the selected row while that row is bound on screen, otherwise null; getView,
	 * the click listener and onActivityResult all read or reset it.
	 */
	TextView currentTextView = null;
	/**
	 * Index into listdata of the selected row; -1 means nothing is selected, which commitSMSInfo
	 * rejects.
	 */
	int currentPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_member_sms);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		MobclickAgent.onEvent(this, "view_auto_sms_template_page");
		// 模板列表
		listView1 = (ListView) findViewById(R.id.listView1);
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		initTopView();
		smslist = intent.getStringArrayListExtra("smslist");
		if (smslist == null) {
			smslist = new ArrayList<String>();
		}

		for (int i = 0; i < smslist.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// Rows are numbered from 1 and the first is marked as the default, e.g. index 2 is
			// labelled "#3".
			if (i == 0) {
				hashMap.put("title", "#1 (默认模板)");
			} else {
				hashMap.put("title", "#" + (i + 1));
			}
			// 把@替换成设置好的参数
			hashMap.put("content", addSignToSMS(smslist.get(i)));
			listdata.add(hashMap);
		}
		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 将系统设置好的参数放入短信模板中 */
	private String addSignToSMS(String smsText) {
		String sms = smsText;
		MyPreferences preferences = MyPreferences.getInstance();
		String value = preferences.getValue("签名");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@签名", value);
		}
		value = preferences.getValue("店名全称");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@店名全称", value);
		}
		value = preferences.getValue("店名简称");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@店名简称", value);
		}
		value = preferences.getValue("详细地址");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@详细地址", value);
		}
		value = preferences.getValue("联系电话");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@联系电话", value);
		}
		value = preferences.getValue("本店主页");
		if (value != null && !value.isEmpty()) {
			sms = sms.replace("@本店主页", value);
		}
		return sms;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs the replacement on every row whatever the request or result code, so values entered
		// on the settings screen fill the placeholders that are still left; placeholders filled
		// earlier are already gone from the text.
		for (int i = 0; i < listdata.size(); i++) {
			String content = listdata.get(i).get("content");
			content = addSignToSMS(content);
			listdata.get(i).put("content", content);
		}
		adapter.notifyDataSetChanged();

		// The selected view is updated directly as well. currentTextView is null when the screen
		// was recreated or the selected row is off screen.
		if (currentTextView != null) {
			String sms = currentTextView.getText().toString();
			sms = addSignToSMS(sms);
			currentTextView.setText(sms);
		}
	}

	private void initTopView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		mIVBack = (ImageView) findViewById(R.id.iv_user_detail_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitSMSInfo();
			}
		});
	}

	private void initListView() {
		// Binds "content" to tv1 and "title" to tv_title in each sms_config_item row; getView is
		// overridden so that recycled rows take their colour from currentPosition instead of
		// keeping the colour of the row they last showed.
		adapter = new SimpleAdapter(this, listdata,
				R.layout.sms_config_item, new String[] { "content", "title" },
				new int[] { R.id.tv1, R.id.tv_title }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView textView1 = (TextView) row.findViewById(R.id.tv1);
				// A view bound to the selected position becomes currentTextView; if the view that
				// held the selection is reused for another position, currentTextView is cleared so
				// later clicks and onActivityResult don't recolour or rewrite the wrong row.
				if (position == currentPosition) {
					textView1.setBackgroundColor(Color.parseColor("#bbbbbb"));
					currentTextView = textView1;
				} else {
					textView1.setBackgroundColor(Color.parseColor("#ffffff"));
					if (textView1 == currentTextView) {
						currentTextView = null;
					}
				}
				return row;
			}
		};
		listView1.setAdapter(adapter);
		// 模板列表
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection is held as the row's position; getView re-applies it to recycled rows.
				// Grey marks the selected row, and the previously selected row is reset to white.
				currentPosition = position;
				// The row's root view is cast to LinearLayout, so the sms_config_item layout must
				// have one as its root.
				LinearLayout ll = (LinearLayout) view;
				TextView textView1 = (TextView) ll.findViewById(R.id.tv1);
				if (currentTextView == null) {
					textView1.setBackgroundColor(Color.parseColor("#bbbbbb"));
					currentTextView = textView1;
				} else {
					// Clicking the row that is already selected just keeps it grey.
					if (currentTextView.equals(textView1)) {
						textView1.setBackgroundColor(Color.parseColor("#bbbbbb"));
					} else {
						textView1.setBackgroundColor(Color.parseColor("#bbbbbb"));
						currentTextView.setBackgroundColor(Color.parseColor("#ffffff"));
						currentTextView = textView1;
					}
				}
			}
		});
	}

	/** 提交修改后的数据 */
	protected void commitSMSInfo() {
		if (currentPosition < 0) {
			showToast("请选择一个模板!");
			return;
		}
		// The submitted text is the replaced content shown in the row, not the raw template from
		// smslist.
		final String sms = listdata.get(currentPosition).get("content");
		String entityArg0 = "";
		String entityArg1 = "";
		// Maps the title to server keys: arrival gives visit/template, departure gives
		// exit/template, an answered call gives call/template_answered, and a missed call gives
		// call/template_loss.
		if (title.equals("到店短信模板")) {
			entityArg0 = "visit";
			entityArg1 = "template";
		} else if (title.equals("离店短信模板")) {
			entityArg0 = "exit";
			entityArg1 = "template";
		} else if (title.equals("已接来电挂机短信模板")) {
			entityArg0 = "call";
			entityArg1 = "template_answered";
		} else if (title.equals("未接来电挂机短信模板")) {
			entityArg0 = "call";
			entityArg1 = "template_loss";
		}
		// Any '@' left over, whether a placeholder with no stored value or a literal '@', means
		// nothing is sent and the notice dialog is shown instead.
		if (sms.indexOf("@") > -1) {
			NoticeDialog().show();
		} else {
			StringEntity entity = null;
			// Building the request body can throw; the error message is shown and no request is
			// made.
			try {
				entity = ZmHttpRequest.setConfigSMSContent(entityArg0, entityArg1,
						sms);
			} catch (Exception e1) {
				showToast("模板格式错误:" + e1.getMessage());
				return;
			}
			RequstClient mRequstClient = new RequstClient();
			mRequstClient.setNormalAuth(this);
			// The post goes to the address stored as auto_sms_conf; if no shared instance exists
			// yet, AccountPreferences is created from this activity.
			AccountPreferences accountPreferences = AccountPreferences
					.getInstance();
			if (accountPreferences == null) {
				accountPreferences = new AccountPreferences(SetCallSMSTActivity.this);
			}
			String auto_sms_conf = accountPreferences.getAuto_sms_conf();
			LoadDatahandler handler = new LoadDatahandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String response, String debug) {
					// Returns RESULT_OK with the saved text under "sms" and closes the screen.
					showToast("保存成功!");
					Intent it = new Intent();
					it.putExtra("sms", sms);
					setResult(RESULT_OK, it);
					finish();
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					showToast("保存错误:" + message);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			};
			mRequstClient.postjson(this, auto_sms_conf, entity,
					new LoadCacheResponsehandler(handler));
		}
	}

	/**
	 * The positive button opens ActionInfoNewActivity with request code 210, and when it returns
	 * onActivityResult refreshes the rows; the negative button only closes the dialog.
	 */
	private Dialog NoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("选择模板前要先设置好模板中@打头的文字替换变量");
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(SetCallSMSTActivity.this,
						ActionInfoNewActivity.class);
				startActivityForResult(it, 210);
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}

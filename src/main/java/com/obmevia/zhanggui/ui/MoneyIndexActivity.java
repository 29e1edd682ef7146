/*
 * Loads the signed-in user's profile from the money server and shows its name, mobile and alipay
 * values in read-only fields, and lets the user fill in each empty one through a popup. onResume
 * starts GetDataTask, whose onPostExecute runs getDataAndRefreshList on the UI thread; its success
 * handler fills the fields and, for each empty value, shows that value's bind link and builds its
 * popup. A bind link opens its popup, OK asks for confirmation, and the positive button starts
 * CommitTask, CommitTask1 or CommitTask2, which calls the same-named method that posts an update
 * and reloads the profile when errorCode is "0". Every request shows the shared progress dialog
 * first, and the response handlers hide it.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps three parallel sets of bind link, popup title views, input field and popup: no suffix for
 * alipay, suffix 1 (or 21) for name, and suffix 2 (or 3x) for mobile.
 */
public class MoneyIndexActivity extends ActivityBase
{

	/**
	 * Each bind link is made VISIBLE by the profile load only when its profile value is empty, and
	 * hidden when the value is set.
	 */
	private TextView tv_bind;
	private TextView tv_bind1;
	private TextView tv_bind2;

	/**
	 * Display-only profile fields, filled from the "name", "mobile" and "alipay" keys of the
	 * profile response.
	 */
	private EditText tv_member_name;
	private EditText tv_member_phone;
	private EditText tv_member_pay;
	/**
	 * Opens the person detail screen for the mobile number currently shown.
	 */
	private TextView tv_commit;

	/**
	 * Assigned in popNormalInit, which runs only when a loaded profile has an empty alipay; the
	 * tv_bind click handler relies on these being set.
	 */
	private TextView tv_title;
	private TextView tv_title1;
	private EditText et_normal;
	private PopupWindow popNormal;
	private TextView tv_title2;
	private TextView tv_title21;
	private EditText et_normal1;
	private PopupWindow popNormal1;
	private TextView tv_title3;
	private TextView tv_title31;
	private EditText et_normal2;
	private PopupWindow popNormal2;
	/**
	 * Created lazily by showCustomProgrssDialog and set back to null by hideCustomProgressDialog,
	 * so the next show builds a new dialog.
	 */
	private LProgrssDialog m_customProgrssDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_index);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		tv_bind = (TextView) findViewById(R.id.tv_bind);
		tv_bind1 = (TextView) findViewById(R.id.tv_bind1);
		tv_bind2 = (TextView) findViewById(R.id.tv_bind2);

		tv_member_name = (EditText) findViewById(R.id.tv_member_name);

		// Focus is turned off on all three fields so they cannot be typed into; new values are
		// entered only through the popups.
		tv_member_name.setFocusable(false);
		tv_member_name.setFocusableInTouchMode(false);
		tv_member_phone = (EditText) findViewById(R.id.tv_member_phone);
		tv_member_phone.setFocusable(false);
		tv_member_phone.setFocusableInTouchMode(false);

		tv_member_pay = (EditText) findViewById(R.id.tv_member_pay);
		tv_member_pay.setFocusable(false);
		tv_member_pay.setFocusableInTouchMode(false);

		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(MoneyIndexActivity.this,
						MoneyPersonDetailActivity.class);
				// Sends whatever text is in the mobile field; before the profile has loaded this
				// is the layout's initial text.
				it.putExtra("phone", tv_member_phone.getText().toString());
				startActivity(it);
			}
		});

		tv_bind.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// All three popups inflate the same normal_pop layout, so the title is set on each
				// open and the secondary title is hidden.
				tv_title.setText("绑定支付宝账号");
				tv_title1.setVisibility(View.GONE);
				// 获取SatusBar相对于全屏的位置
				Rect frame = new Rect();
				// frame.top is the top of the visible window area, and using it as the y offset
				// places the full-screen popup below the status bar.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
				popNormal.showAtLocation(layoutMain, Gravity.TOP | Gravity.RIGHT, 0,
						frame.top);
				// Clears the earlier entry so reopening the popup always starts with an empty
				// field.
				et_normal.setText("");
				UIUtils.callSoftInput(et_normal);
			}
		});

		tv_bind1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tv_title2.setText("绑定姓名");
				tv_title21.setVisibility(View.GONE);
				// 获取SatusBar相对于全屏的位置
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
				popNormal1.showAtLocation(layoutMain, Gravity.TOP | Gravity.RIGHT, 0,
						frame.top);
				et_normal1.setText("");
				UIUtils.callSoftInput(et_normal1);
			}
		});

		tv_bind2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tv_title3.setText("绑定电话号");
				tv_title31.setVisibility(View.GONE);
				// 获取SatusBar相对于全屏的位置
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
				popNormal2.showAtLocation(layoutMain, Gravity.TOP | Gravity.RIGHT, 0,
						frame.top);
				et_normal2.setText("");
				UIUtils.callSoftInput(et_normal2);
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so coming back from the detail screen reloads the profile.
		new GetDataTask().execute();

	}

	/**
	 * doInBackground does no work; the request is started in onPostExecute, which runs on the UI
	 * thread and can therefore touch views.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Simulates a background job.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			getDataAndRefreshList();
			super.onPostExecute(result);
		}

	}

	/**
	 * The inner class has no method named CommitTask, so the unqualified call in onPostExecute
	 * resolves to the enclosing activity's CommitTask() method.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Simulates a background job.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			CommitTask();
			super.onPostExecute(result);
		}

	}
	
	private class CommitTask1 extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Simulates a background job.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			CommitTask1();
			super.onPostExecute(result);
		}

	}
	
	private class CommitTask2 extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Simulates a background job.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			CommitTask2();
			super.onPostExecute(result);
		}

	}

	/**
	 * Inflates normal_pop with no parent view, which is why the lint warning is suppressed, and
	 * wires its input field and OK and Cancel buttons. Each call makes a new popup and replaces
	 * popNormal, tv_title, tv_title1 and et_normal, so every profile reload with an empty alipay
	 * rebuilds it.
	 */
	@SuppressLint("InflateParams")
	private void popNormalInit()
	{
		// 获取LayoutInflater实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.normal_pop, null);
		// 新建弹出窗口
		popNormal = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
		tv_title = (TextView) viewPop.findViewById(R.id.tv_title);
		tv_title1 = (TextView) viewPop.findViewById(R.id.tv_title1);
		et_normal = (EditText) viewPop.findViewById(R.id.et_add_group);

		// Opens the soft keyboard whenever the field gains focus, in addition to the explicit call
		// made when the popup is shown.
		et_normal.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				EditText et = (EditText) v;
				if (hasFocus)
				{
					UIUtils.callSoftInput(et);
				}
			}
		});

		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strtv = et_normal.getText().toString();
				// getText().toString() does not return null, so the test here is the empty check;
				// empty input keeps the popup open and shows a toast.
				if (strtv != null && !strtv.equals(""))
				{
					popNormal.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MoneyIndexActivity.this);
					// replaceAll("\\s*", "") strips all whitespace, so "ab c 12" is shown as
					// "abc12", which is the same transform CommitTask applies before sending.
					builder.setMessage("支付宝帐号:"
							+ et_normal.getText().toString()
									.replaceAll("\\s*", "")
							+ " 请确认您输入的支付宝帐号正确性，一旦保存将不能修改 ");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0,
										int arg1)
								{
									// CommitTask reads et_normal when it runs; the popup is
									// already dismissed but the field still holds the typed text.
									new CommitTask().execute();
								}

							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// 如果选择取消，对话框自动关闭
								}
							});
					builder.create();
					builder.show();
				} else
				{
					Toast.makeText(MoneyIndexActivity.this, "请输入支付宝账号!", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popNormal.dismiss();
			}
		});

		// Touching outside the popup dismisses it, and focusable lets the field inside take input.
		popNormal.setOutsideTouchable(true);
		popNormal.setFocusable(true);

	}

	/**
	 * Same structure as popNormalInit, bound to the name popup, et_normal1 and CommitTask1.
	 */
	@SuppressLint("InflateParams")
	private void popNormalInit1()
	{
		// 获取LayoutInflater实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.normal_pop, null);
		// 新建弹出窗口
		popNormal1 = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
		tv_title2 = (TextView) viewPop.findViewById(R.id.tv_title);
		tv_title21 = (TextView) viewPop.findViewById(R.id.tv_title1);
		et_normal1 = (EditText) viewPop.findViewById(R.id.et_add_group);

		et_normal1.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				EditText et = (EditText) v;
				if (hasFocus)
				{
					UIUtils.callSoftInput(et);
				}
			}
		});

		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strtv = et_normal1.getText().toString();
				if (strtv != null && !strtv.equals(""))
				{
					popNormal1.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MoneyIndexActivity.this);
					builder.setMessage("姓名:"
							+ et_normal1.getText().toString()
									.replaceAll("\\s*", "")
							+ " 请确认您输入姓名的正确性，一旦保存将不能修改 ");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0,
										int arg1)
								{
									new CommitTask1().execute();
								}

							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// 如果选择取消，对话框自动关闭
								}
							});
					builder.create();
					builder.show();
				} else
				{
					Toast.makeText(MoneyIndexActivity.this, "请输入姓名!", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popNormal1.dismiss();
			}
		});

		popNormal1.setOutsideTouchable(true);
		popNormal1.setFocusable(true);

	}

	/**
	 * Same structure as popNormalInit, bound to the mobile popup, et_normal2 and CommitTask2.
	 */
	@SuppressLint("InflateParams")
	private void popNormalInit2()
	{
		// 获取LayoutInflater实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.normal_pop, null);
		// 新建弹出窗口
		popNormal2 = new PopupWindow(viewPop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
		tv_title3 = (TextView) viewPop.findViewById(R.id.tv_title);
		tv_title31 = (TextView) viewPop.findViewById(R.id.tv_title1);
		et_normal2 = (EditText) viewPop.findViewById(R.id.et_add_group);

		et_normal2.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				EditText et = (EditText) v;
				if (hasFocus)
				{
					UIUtils.callSoftInput(et);
				}
			}
		});

		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strtv = et_normal2.getText().toString();
				if (strtv != null && !strtv.equals(""))
				{
					popNormal2.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MoneyIndexActivity.this);
					builder.setMessage("手机号:"
							+ et_normal2.getText().toString()
									.replaceAll("\\s*", "")
							+ " 请确认您输入手机号的正确性，一旦保存将不能修改 ");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0,
										int arg1)
								{
									new CommitTask2().execute();
								}

							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// 如果选择取消，对话框自动关闭
								}
							});
					builder.create();
					builder.show();
				} else
				{
					Toast.makeText(MoneyIndexActivity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popNormal2.dismiss();
			}
		});

		popNormal2.setOutsideTouchable(true);
		popNormal2.setFocusable(true);

	}

	/** 获取用户资料并刷新界面 */
	protected void getDataAndRefreshList()
	{

		// Shown before the request; each path in the success and failure handlers below hides it
		// again.
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();

		// getInstance may return null here, in which case a new instance is built from this
		// activity to read the account id.
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (null == accountPreferences)
		{
			accountPreferences = new AccountPreferences(this);
		}
		// The query carries the account id and a fixed _version of 2; for an id of 42 the suffix
		// is "/user/profile?userId=42&_version=2".
		String uri = mRequstClient.getMoneyUrl(0) + "/user/profile?userId="
				+ accountPreferences.getAid()+"&_version="+2;

		LoadDatahandler dataHandler = new LoadDatahandler()
		{
			@Override
			public void onSuccess(int statusCode, String data, String extra)
			{
				try
				{
					JSONObject jsonData = new JSONObject(data);

					if (jsonData.has("data"))
					{
						JSONObject jdata = jsonData.getJSONObject("data");
						// getString throws JSONException if a key is missing, which is caught
						// below and reported as a parse error.
						tv_member_name.setText(jdata.getString("name"));
						tv_member_phone.setText(jdata.getString("mobile"));
						tv_member_pay.setText(jdata.getString("alipay"));

						// An empty value shows the bind link and rebuilds its popup; a non-empty
						// value removes the link from layout with GONE.
						if(jdata.getString("alipay").isEmpty())
						{
							tv_bind.setVisibility(View.VISIBLE);
							popNormalInit();
						}
						else
						{
							tv_bind.setVisibility(View.GONE);
						}
						
						if(jdata.getString("name").isEmpty())
						{
							tv_bind1.setVisibility(View.VISIBLE);
							popNormalInit1();
						}
						else
						{
							tv_bind1.setVisibility(View.GONE);
						}
						
						if(jdata.getString("mobile").isEmpty())
						{
							tv_bind2.setVisibility(View.VISIBLE);
							popNormalInit2();
						}
						else
						{
							tv_bind2.setVisibility(View.GONE);
						}
						
					} else if (jsonData.has("errorMsg"))
					{
						// A response without "data" shows the server's errorMsg if there is one,
						// otherwise a generic error toast.
						Toast.makeText(MoneyIndexActivity.this,
								jsonData.getString("errorMsg"),
								Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(MoneyIndexActivity.this, "未知错误!",
								Toast.LENGTH_SHORT).show();
					}
					hideCustomProgressDialog();
				} catch (Exception e)
				{
					// Catches any exception from parsing or from updating views, shows its message
					// and still hides the progress dialog.
					Toast.makeText(
							MoneyIndexActivity.this,
							new StringBuilder().append("用户信息解析错误:")
									.append(e.getMessage()).toString(),
							Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();
				}

			}

			@Override
			public void onFailure(String error, String message)
			{
				// Hides the dialog before passing the failure on to the base handler's onFailure.
				hideCustomProgressDialog();
				super.onFailure(error, message);
			}

		};
		// The wrapping LoadMoneyResponsehandler is given dataHandler, whose onSuccess and
		// onFailure receive the response.
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}

	@SuppressWarnings("deprecation")
	protected void CommitTask()
	{

		// Sends the alipay value typed into et_normal as an update to the profile.
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (null == accountPreferences)
		{
			accountPreferences = new AccountPreferences(this);
		}
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();

		String uri = mRequstClient.getMoneyUrl(0)
				+ "/user/profile/update?userId="
				+ accountPreferences.getAid()+"&_version="+2;
		uri += "&alipay="
				+ Uri.encode(et_normal.getText().toString().replaceAll("\\s*", ""));

		LoadDatahandler dataHandler = new LoadDatahandler()
		{
			@Override
			public void onSuccess(int statusCode, String data, String extra)
			{
				try
				{
					JSONObject jsonData = new JSONObject(data);

					// A missing errorCode key throws JSONException and ends in the catch below;
					// any code other than "0" is treated as an error.
					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0"))
					{
						if (jsonData.has("errorMsg"))
						{
							Toast.makeText(
									MoneyIndexActivity.this,
									jsonData.getString("errorMsg"),
									Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(MoneyIndexActivity.this, "未知错误!",
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(MoneyIndexActivity.this, "保存成功!",
								Toast.LENGTH_SHORT).show();
						// Hides the bind link right away, before the reload sets its final
						// visibility.
						tv_bind.setVisibility(View.INVISIBLE);
						
						// The early return skips the hide below, so the dialog stays up;
						// getDataAndRefreshList calls show on the same still-referenced dialog,
						// and its handler hides it.
						getDataAndRefreshList();
						return;
					}
				} catch (JSONException e)
				{
					// After this the hide below runs again, but the field is already null, so the
					// second call does nothing.
					hideCustomProgressDialog();
					Toast.makeText(MoneyIndexActivity.this, "未知错误!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				// Reached after a non-zero errorCode or after the catch.
				hideCustomProgressDialog();

			}

			@Override
			public void onFailure(String error, String message)
			{
				// A failed request leaves the popup closed and the bind link unchanged; the user
				// must tap it again to retry.
				Toast.makeText(
						MoneyIndexActivity.this,
						"保存失败!",
						Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();

				super.onFailure(error, message);
			}

		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}
	
	@SuppressWarnings("deprecation")
	protected void CommitTask1()
	{

		// Same flow as CommitTask, but it sends the whitespace-stripped, Uri-encoded name from
		// et_normal1 and hides tv_bind1 on success.
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (null == accountPreferences)
		{
			accountPreferences = new AccountPreferences(this);
		}
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();

		String uri = mRequstClient.getMoneyUrl(0)
				+ "/user/profile/update?userId="
				+ accountPreferences.getAid()+"&_version="+2;
		uri += "&name="
				+ Uri.encode(et_normal1.getText().toString().replaceAll("\\s*", ""));

		LoadDatahandler dataHandler = new LoadDatahandler()
		{
			@Override
			public void onSuccess(int statusCode, String data, String extra)
			{
				try
				{
					JSONObject jsonData = new JSONObject(data);

					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0"))
					{
						if (jsonData.has("errorMsg"))
						{
							Toast.makeText(
									MoneyIndexActivity.this,
									jsonData.getString("errorMsg"),
									Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(MoneyIndexActivity.this, "未知错误!",
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(MoneyIndexActivity.this, "保存成功!",
								Toast.LENGTH_SHORT).show();
						tv_bind1.setVisibility(View.INVISIBLE);
						
						getDataAndRefreshList();
						return;
					}
				} catch (JSONException e)
				{
					hideCustomProgressDialog();
					Toast.makeText(MoneyIndexActivity.this, "未知错误!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				hideCustomProgressDialog();

			}

			@Override
			public void onFailure(String error, String message)
			{
				Toast.makeText(
						MoneyIndexActivity.this,
						"保存失败!",
						Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();

				super.onFailure(error, message);
			}

		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}
	
	@SuppressWarnings("deprecation")
	protected void CommitTask2()
	{

		// Same flow as CommitTask, but it sends the whitespace-stripped mobile number from
		// et_normal2 and hides tv_bind2 on success.
		AccountPreferences accountPreferences = AccountPreferences
				.getInstance();
		if (null == accountPreferences)
		{
			accountPreferences = new AccountPreferences(this);
		}
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();

		String uri = mRequstClient.getMoneyUrl(0)
				+ "/user/profile/update?userId="
				+ accountPreferences.getAid()+"&_version="+2;
		// Unlike the alipay and name updates, this value is appended after whitespace stripping
		// only, with no Uri.encode call.
		uri += "&mobile="
				+ et_normal2.getText().toString().replaceAll("\\s*", "");

		LoadDatahandler dataHandler = new LoadDatahandler()
		{
			@Override
			public void onSuccess(int statusCode, String data, String extra)
			{
				try
				{
					JSONObject jsonData = new JSONObject(data);

					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0"))
					{
						if (jsonData.has("errorMsg"))
						{
							Toast.makeText(
									MoneyIndexActivity.this,
									jsonData.getString("errorMsg"),
									Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(MoneyIndexActivity.this, "未知错误!",
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(MoneyIndexActivity.this, "保存成功!",
								Toast.LENGTH_SHORT).show();
						tv_bind2.setVisibility(View.INVISIBLE);
						
						getDataAndRefreshList();
						return;
					}
				} catch (JSONException e)
				{
					hideCustomProgressDialog();
					Toast.makeText(MoneyIndexActivity.this, "未知错误!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				hideCustomProgressDialog();

			}

			@Override
			public void onFailure(String error, String message)
			{
				Toast.makeText(
						MoneyIndexActivity.this,
						"保存失败!",
						Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();

				super.onFailure(error, message);
			}

		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}

	/** 显示Progress */
	final void showCustomProgrssDialog()
	{
		// Builds the dialog only when there is none, so a show with the dialog already up reuses
		// it.
		if (null == m_customProgrssDialog)
		{
			m_customProgrssDialog = LProgrssDialog
					.createProgrssDialog(MoneyIndexActivity.this);
		}

		// Guards against the factory having returned null.
		if (null != m_customProgrssDialog)
		{
			m_customProgrssDialog.show();
			// Not cancelable, so the back key cannot dismiss the dialog while a request is in
			// flight.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/** 隐藏Progress */
	final void hideCustomProgressDialog()
	{
		// Clearing the field after dismiss makes repeated hide calls harmless and makes the next
		// show create a new dialog.
		if (null != m_customProgrssDialog)
		{
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}

/*
 * Settings screen that lets the user toggle several push and reminder options, turn on the
 * shop-ranking display, check the installed version against a stored latest version, open an
 * advertisement page and log out. onCreate wires the views and the settings checkboxes once, while
 * onResume refreshes the version and account rows on every return to the screen. Checkbox changes
 * are saved through CommonPreferenceDAO or MyPreferences; the ranking toggle also posts its new
 * state to the server through RequstClient. Logout clears the stored account and push settings,
 * disables the push agent, removes the shop alias on a background thread and finishes with a
 * result telling the caller to finish.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.MacUtil;
import com.obmevia.zhanggui.util.StringUtils;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置activity
 */
public class PushSettingActivity extends ActivityBase {

	/**
	 * Hidden in initViews so the shared title bar shows only the back button and the title.
	 */
	private ImageView imageView1;
	/**
	 * Progress overlay that is shown while the ranking setting is being posted and hidden when
	 * that request ends.
	 */
	private RelativeLayout processRelativeLayout;
	private TextView titleTextView;

	private ImageView iv_back;
	private RelativeLayout adRelativeLayout;

	/**
	 * Settings store used by every checkbox listener and by logout, created in onCreate before
	 * initViews reads from it.
	 */
	private CommonPreferenceDAO commonPreferenceDAO;
	private ImageView iv_app;

	/**
	 * Mirrors the ranking checkbox; setRankShow reads this field rather than taking a parameter,
	 * so it must be updated before that call.
	 */
	private boolean enabled=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting_activity_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		adRelativeLayout = (RelativeLayout) findViewById(R.id.adRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		commonPreferenceDAO = new CommonPreferenceDAO(this);

		// initViews runs only here, while initView runs from onResume, which Android also calls
		// right after onCreate on first launch.
		initViews();
		initClicks();
		MobclickAgent.onEvent(this, "view_my_settings");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * Each checkbox gets its stored value before its listener is attached, so restoring the state
	 * does not fire the listener or repeat the side effects.
	 */
	private void initViews() {
		imageView1.setVisibility(View.GONE);
		titleTextView.setText("设置");

		// 赞我推送
		CheckBox cb_zanwo = (CheckBox) findViewById(R.id.cb_zanwo);
		boolean isZanWoPush = commonPreferenceDAO.getIsZanWoPush();
		cb_zanwo.setChecked(isZanWoPush);
		// Besides saving the choice, this toggle switches the push agent itself on or off, so it
		// affects every push sent through PushAgent.
		cb_zanwo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 开启
					PushAgent mPushAgent = PushAgent
							.getInstance(PushSettingActivity.this);
					mPushAgent.enable();
				} else {
					// 屏蔽推送
					PushAgent mPushAgent = PushAgent
							.getInstance(PushSettingActivity.this);
					mPushAgent.disable();
				}
				commonPreferenceDAO.putIsZanWoPush(isChecked);
			}
		});
		
		// 消息推送设置
		CheckBox cb_message = (CheckBox) findViewById(R.id.cb_message);
		boolean isMessagePush = commonPreferenceDAO.getIsMessagePush();
		cb_message.setChecked(isMessagePush);
		// Only the preference changes here; no reminder or push call is made for this option.
		cb_message.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				commonPreferenceDAO.putIsMessagePush(isChecked);
			}
		});

		// 简报推送设置
		boolean isJanBaoPush = commonPreferenceDAO.getIsJanBaoPush();
		CheckBox cb_jianbao = (CheckBox) findViewById(R.id.cb_jianbao);
		cb_jianbao.setChecked(isJanBaoPush);
		// Along with the saved flag, StringUtils.setReminder receives the new state, so the saved
		// value and the reminder stay in step.
		cb_jianbao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					StringUtils.setReminder(true, PushSettingActivity.this);
				} else {
					StringUtils.setReminder(false, PushSettingActivity.this);
				}
				commonPreferenceDAO.putIsJanBaoPush(isChecked);
			}
		});

		// 排行推送设置
		boolean isPaiHangPush = commonPreferenceDAO.getIsPaiHangPush();
		CheckBox cb_paihang = (CheckBox) findViewById(R.id.cb_paihang);
		cb_paihang.setChecked(isPaiHangPush);
		cb_paihang.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					StringUtils.setPushRank(true,PushSettingActivity.this);
				} else {
					StringUtils.setPushRank(false,PushSettingActivity.this);
				}
				commonPreferenceDAO.putIsPaiHangPush(isChecked);
			}
		});
		
		
		// The singleton may not exist yet, so a new instance is created from this Activity as a
		// fallback; the same pattern is used wherever preferences are read.
		MyPreferences myPreferences=MyPreferences.getInstance();
		if (myPreferences==null) {
			myPreferences=new MyPreferences(this);
		}
		AccountPreferences accountPreferences=AccountPreferences.getInstance();
		if (accountPreferences==null) {
			accountPreferences=new AccountPreferences(this);
		}
		// The flag is stored per shop: the key is the sid followed by ISRANKSHOW, so each account
		// keeps its own ranking choice.
		final String key=accountPreferences.getSid()+"ISRANKSHOW";
		enabled=myPreferences.getBooleanValue(key);
		final CheckBox cb_rank=(CheckBox) findViewById(R.id.cb_rank);
		cb_rank.setChecked(enabled);
		cb_rank.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyPreferences myPreferences=MyPreferences.getInstance();
				if (myPreferences==null) {
					myPreferences=new MyPreferences(PushSettingActivity.this);
				}
				
				// enabled is set before setRankShow because the request body is built from this
				// field; the local preference is saved at once, whatever the server later answers.
				enabled=isChecked;
				setRankShow();
				myPreferences.putBooleanValue(key, isChecked);
				// Records that the ranking choice changed, as a flag separate from the value
				// itself; logout sets it back to false.
				commonPreferenceDAO.putIsRankShowChange(true);
				
			}
		});
		

	}

	private void initClicks() {
		// 返回
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 广告
		adRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The task does no background work; its onPostExecute runs on the UI thread and
				// starts the ad-address request from there.
				new GetDataTask().execute();
			}
		});

	}

	/**
	 * Runs on every resume, so a newer stored version or a changed account name shows without
	 * recreating the Activity.
	 */
	private void initView() {

		TextView tv_app_num = (TextView) findViewById(R.id.tv_app_num);
		RelativeLayout relative_app = (RelativeLayout) findViewById(R.id.relative_app);
		iv_app = (ImageView) findViewById(R.id.iv_app);
		
		MyPreferences preferences=MyPreferences.getInstance();
		if (preferences==null) {
			preferences=new MyPreferences(this);
		}
		String lastest_version=preferences.getValue("lastest_version");
		// The stored latest version is compared as an integer against the installed versionCode;
		// the badge is only ever made visible here, never hidden.
		int latestCode=Integer.parseInt(lastest_version);
		if (latestCode>getLocalVersion()) {
			iv_app.setVisibility(View.VISIBLE);			
		}
		
		String versionName=getLocalVersion()+"";
		// The first three digits of versionCode become a dotted string, e.g. versionCode 213 gives
		// 2.1.3, which the chain below shows as 3.2; codes not listed show the dotted form
		// unchanged.
		versionName=versionName.substring(0, 1)+"."+versionName.substring(1, 2)+"."+versionName.substring(2, 3);
		if (versionName.equals("2.1.0")) {
			versionName="3.0";
		}else if (versionName.equals("2.1.2")) {
			versionName="3.1";
		}else if (versionName.equals("2.1.3")) {
			versionName="3.2";
		}else if (versionName.equals("2.1.4")) {
			versionName="3.2.1";
		}else if (versionName.equals("2.1.5")) {
			versionName="3.2.2";
		}else if (versionName.equals("2.1.6")) {
			versionName="3.2.3";
		}
		tv_app_num.setText(versionName);

		
		OnClickListener appClickListener=new OnClickListener() {
			
			@Override
			public void onClick (View v ){
				// The badge's visibility acts as the update-available flag, so tapping the row
				// opens the update dialog only when a newer version was found.
				if (iv_app.getVisibility()==View.VISIBLE) {
					MyPreferences preferences=MyPreferences.getInstance();
					dialogUpdate(preferences.getValue("download_url"));
				}	
			}
		};

		relative_app.setOnClickListener(appClickListener);

		RelativeLayout relative_account = (RelativeLayout) findViewById(R.id.relative_account);
		TextView tv_account_name = (TextView) findViewById(R.id.tv_account_name);

		AccountPreferences accountPreferences=AccountPreferences.getInstance();
		if (accountPreferences==null) {
			accountPreferences=new AccountPreferences(this);
		}
		tv_account_name.setText(accountPreferences.getA_name());

		relative_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogExit(); 
			}
		});
	}

	
	/**
	 * Reads versionCode of this app's own package from the PackageManager.
	 */
	protected int getLocalVersion() {
		PackageInfo info = null;  
		PackageManager manager = this.getPackageManager();
		try {
		info = manager.getPackageInfo(this.getPackageName(),0);
		} catch (NameNotFoundException e) {
		e.printStackTrace(); 
		}
		return info.versionCode;
	}
	

	/**
	 * Confirming opens the given download URL with an ACTION_VIEW intent, leaving it to whichever
	 * app handles that URL; declining just closes the dialog.
	 */
	protected void dialogUpdate(final String url) {

		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("发现新版本,是否现在更新？");
		builder.setTitle("版本更新");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
    			Intent intent=new Intent();
    			intent.setAction("android.intent.action.VIEW");    
    			Uri content_url = Uri.parse(url);   
    			intent.setData(content_url);  
    			startActivity(intent);
            }
        });

		
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Logout happens only after confirmation; cancelling leaves every stored value untouched.
	 */
	protected void dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要退出登录吗？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                try {
                	NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    // Cancels the two notifications with these ids; any exception from the
                    // notification service is swallowed so logout carries on.
                    manager.cancel(111);
                    manager.cancel(112);
				} catch (Exception e) {
				}
                MyPreferences preferences=MyPreferences.getInstance();
                if (preferences==null) {
                	preferences=new MyPreferences(PushSettingActivity.this);
				}
                // Clears all of MyPreferences, which also removes the per-shop ranking flags and
                // the stored latest version.
                preferences.clearValue();
                
                AccountPreferences accountPreferences=AccountPreferences.getInstance();
                if (accountPreferences==null) {
                	accountPreferences=new AccountPreferences(PushSettingActivity.this);
				}
                // The alias is the shop id, read before the account data is cleared.
                final String sid = accountPreferences.getSid();
                try {
                	accountPreferences.clearValue();
				} catch (Exception e) {
				}
                
                // Resets the stored push flags and turns off the reminder and rank schedules so
                // they do not keep running after logout.
                commonPreferenceDAO.putIsJanBaoPush(false);
                commonPreferenceDAO.putIsPaiHangPush(false);
                commonPreferenceDAO.putIsZanWoPush(false);
                commonPreferenceDAO.putIsRankShowChange(false);
                StringUtils.setReminder(false, PushSettingActivity.this);
				StringUtils.setPushRank(false, PushSettingActivity.this);
                
    			// 关闭推送
    			PushAgent mPushAgent = PushAgent
    					.getInstance(PushSettingActivity.this);
    			mPushAgent.disable();
    			
    			
    			// removeAlias runs on a new thread rather than on the UI thread; it uses the sid
    			// captured above, since the account data is already cleared.
    			new Thread() {
    				public void run() {
    					PushAgent mPushAgent = PushAgent
    							.getInstance(PushSettingActivity.this);
    					try {
    						AccountPreferences ap=AccountPreferences.getInstance();
    						if (ap==null) {
    							ap=new AccountPreferences(PushSettingActivity.this);
							}
    						
    						// The alias is removed from the shop id under the alias type
    						// "Obmevia"; the result is only logged and any exception is printed.
    						boolean success = mPushAgent.removeAlias(sid, "Obmevia");
    						
    						
    						Log.d("ActivityBase", "success  =" + success);
    					
    					} catch (k.e e) {
    						e.printStackTrace();
    					} catch (JSONException e) {
    						e.printStackTrace();
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					System.out.println("Thread is running.");
    				}
    			}.start();
                
                // Called right after the thread starts, without waiting for the alias removal to
                // finish.
                startLoginActivityAndFinish();


            }
        });
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	
	/**
	 * Returns RESULT_OK with the extra finish set to true to the Activity that started this one,
	 * then closes this screen.
	 */
	protected void startLoginActivityAndFinish() {
		Intent intentReturn = new Intent();
		intentReturn.putExtra("finish", true);
		this.setResult(Activity.RESULT_OK, intentReturn);
		this.finish();
	}
	
	
	
	/**
	 * Posts a JSON body such as {"enabled":true} to cmd/config-shop-ranking, with the overlay
	 * shown until the request ends.
	 */
	protected void setRankShow() {
		processRelativeLayout.setVisibility(View.VISIBLE);
		StringEntity entity;
		try {
			JSONObject object=new JSONObject();
			
			object.put("enabled", enabled);
			String obj=object.toString();
			
			entity = new StringEntity(obj, HTTP.UTF_8);
			entity.setContentType("application/json");
		} catch (Exception e) {
			processRelativeLayout.setVisibility(View.GONE);
			return;
		}

		
		RequstClient mRequstClient = new RequstClient();
        mRequstClient.setNormalAuth(PushSettingActivity.this);
        String url=getBaseUrl(mRequstClient)+"cmd/config-shop-ranking";
		LoadDatahandler handler = new LoadDatahandler(){
			@Override
          	public void onSuccess(int statusCode, String data,String url) {
				processRelativeLayout.setVisibility(View.GONE);
          	}	
			@Override
			public void onFailure(String error, String message) {
				  super.onFailure(error,message);
				  processRelativeLayout.setVisibility(View.GONE);
				  try {
					JSONObject jsonData=new JSONObject(message);

				        if(jsonData.has("error")){
				                JSONObject errorObject = jsonData.getJSONObject("error");
				                String msg=errorObject.getString("message");
				                showToast(msg);
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}

			}
		};

		mRequstClient.postjson(PushSettingActivity.this, url, entity, new LoadNewCacheResponsehandler(handler));

	}

	/**
	 * Fetches the ad address for this device and opens it in AdWebViewActivity passed as the extra
	 * mUri.
	 */
	protected void getDataAndRefresh() {
		/**
		 * 请求参数 mac
		 * 返回值 ad_url:广告链接地址
		 */
		RequstClient mRequstClient = new RequstClient();
		Context m_context = getApplicationContext();
		CommonPreferenceDAO m_commonPreferenceDAO = new CommonPreferenceDAO(
				m_context);
		String mac = m_commonPreferenceDAO.getMac();
		// The MAC address is cached: it is read from MacUtil only when no stored value exists,
		// then saved for later requests.
		if ("".equals(mac) || mac == null) {
			mac = MacUtil.getMacAdress(PushSettingActivity.this);
			m_commonPreferenceDAO.setMac(mac);
		}
		
		
		// uri carries the mac query parameter and is the one requested; url is the same path
		// without the query and is passed to setAdNormalAuth.
		String uri = mRequstClient.getUrlNew(0)+ "/sbe4m/biz-plus/get-ad-address?mac=" + mac;
		String url = mRequstClient.getUrlNew(0)+ "/sbe4m/biz-plus/get-ad-address";
	
		mRequstClient.setAdNormalAuth(PushSettingActivity.this,url);
		
		LoadDatahandler handler = new LoadDatahandler(){
			@Override
          	public void onSuccess(int statusCode, String data,String url) {
				// Expects a data object holding ad_url; any parse failure is swallowed, so nothing
				// opens and no message is shown.
				try {
					JSONObject jsonData=new JSONObject(data);
					JSONObject commentObject = (JSONObject) jsonData.get("data");
					String ad_url = commentObject.getString("ad_url");
					
					Intent intent =new Intent();
					intent.setClass(PushSettingActivity.this, AdWebViewActivity.class);
					intent.putExtra("mUri", ad_url);
					startActivity(intent);
				
				} catch (Exception e) {
				}
          	}	
			
			@Override
			public void onFailure(String error, String message) {
				 
				  // Shows error.message from a JSON error body as a toast before the base
				  // handler's onFailure runs.
				  try {
					JSONObject jsonData=new JSONObject(message);
				        if(jsonData.has("error")){
				                JSONObject errorObject = jsonData.getJSONObject("error");
				                String msg=errorObject.getString("message");
				                showToast(msg);
				        }
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
				super.onFailure(error, message);

			}
		};
		mRequstClient.get(uri, new LoadNewCacheResponsehandler(handler));
	}

	// 获取广告地址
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
}

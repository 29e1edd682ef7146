/*
 * Shows the account page. On each resume it starts or stops a background service to match a stored
 * checkbox flag, fills the shop and account labels from AccountPreferences, and wires rows that
 * open other activities. Accounts at level 1, 2 or 3 also get extra rows, including one that shows
 * a points total; OffersManager pushes that total through a listener that updates the label on the
 * UI thread. The version row compares a stored latest version with the package versionCode and
 * offers a download dialog when the stored one is newer. Logging out clears both preference stores
 * and restarts at LoginActivity, and a push settings screen that returns a true finish extra also
 * goes to LoginActivity.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsUpdateListener;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

/**
 * 统计推广界面
 */
public class StatisticsFragment extends SherlockFragment {

	/**
	 * Root view inflated in onCreateView. onResume and initView look up every child through it, so
	 * they depend on onCreateView having run first.
	 */
	private View parentView;

	private TextView tv_sname_1;
	private TextView tv_aname_1;
	private TextView tv_2;
	private TextView tv_33;
	private TextView tv_3;


	private LinearLayout tv_sname_linear;
	private LinearLayout linear_1; // 会员存量
	private LinearLayout linear_2; // 流量统计
	private LinearLayout linear_3;

	/**
	 * Created lazily by showCustomProgrssDialog and set back to null by hideCustomProgressDialog.
	 */
	private LProgrssDialog m_customProgrssDialog;

	/**
	 * Built in onCreateView from the host activity. It holds the checkbox flag that decides
	 * whether MainActivity's service runs.
	 */
	private CommonPreferenceDAO commonPreferenceDAO;
	
	private TextView tv_setting;
	private LinearLayout linear_setting;
	
	private TextView tv_member_area;
	private TextView tv_member_area1;
	private int tv_member_area_width = 0;
	private LinearLayout iv_linear;
	private int iv_linear_height = 0;
	private int move_y_last = 0;
	private int text_len = 0;
	private int top_width=0;
	private int totalMoveX = 0;
	private int totalMoveY = 0;
	private int currentY = 0;

	private int downY = 0;
	private int lastY = 0;
	private Handler mHandler = new Handler();
	private String TAG = "StatisticsFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.statistics, container, false);
		commonPreferenceDAO = new CommonPreferenceDAO(getActivity());
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		CheckBox cb_wifi = (CheckBox)parentView.findViewById(R.id.cb_wifi);
		boolean isChecked = commonPreferenceDAO.getIsCeheked();
		MainActivity mainActivity = (MainActivity)getActivity();
		
		if(isChecked){
			mainActivity.initService();
		}else{
			mainActivity.stopService();
		}
		
		// The box is set after the service call above and before the new listener is attached, so
		// restoring the stored value does not go through this listener.
		cb_wifi.setChecked(isChecked);
		cb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				MainActivity mainActivity = (MainActivity)getActivity();
				if(isChecked){
					mainActivity.initService();
				}else{
					mainActivity.stopService();
				}
				// The flag is written after the service call, so the next onResume starts from the
				// choice the user last made.
				commonPreferenceDAO.putIsCeheked(isChecked);
			}
		});

		final LinearLayout layout_zc = (LinearLayout)parentView.findViewById(R.id.layout_zc);
		final LinearLayout linear_zc = (LinearLayout)parentView.findViewById(R.id.linear_zc);
		final LinearLayout linear_9 = (LinearLayout)parentView.findViewById(R.id.linear_9);
		final LinearLayout linear_19 = (LinearLayout)parentView.findViewById(R.id.linear_19);
		 // Kept as a field because the points callback below writes into it after onResume has
		 // returned.
		 tv_19 = (TextView)parentView.findViewById(R.id.tv_19);
		final LinearLayout linear_8 = (LinearLayout)parentView.findViewById(R.id.linear_8);		
		final LinearLayout linear_10 = (LinearLayout)parentView.findViewById(R.id.linear_10);
		linear_10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent it = new Intent(getActivity(),
						MoneyNoticeActivity.class);

				startActivity(it);
			}
		});
		
		// getInstance may return null, so a new instance is built from the activity. Every handler
		// that reads account data repeats this fallback.
		AccountPreferences	accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(getActivity());
		}
		// Only levels "1", "2" and "3" make the extra block visible and get its click handlers.
		// Any other level leaves the block at its layout default with no listeners attached.
		if (accountPreferences.getLevel().equals("3")||accountPreferences.getLevel().equals("2")||accountPreferences.getLevel().equals("1")) {
			layout_zc.setVisibility(View.VISIBLE);

			linear_zc.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							MoneyIndexActivity.class);

					startActivity(it);
				}
			});
			
			linear_9.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							MoneyMissionsActivity.class);

					startActivity(it);
				}
			});
			// 查询积分
			OffersManager.getPoints(getActivity());

			linear_19.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					OffersManager.showOffers(getActivity());
				}
			});

			// 注意： 此处为非主线程调用，需要在UI线程中刷新界面
			OffersManager.setPointsUpdateListener(getActivity(),
					new PointsUpdateListener() {

						public void onPointsUpdateFailed(String arg0) {
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {

								public void run() {
								}
							});

						}

						// Fetches the activity again at callback time because the fragment may
						// have been detached meanwhile; a null or finishing activity drops the
						// update. Example: 120 points produce a label with 120 followed by the
						// currency name.
						public void onPointsUpdateSuccess(final int totalPoints) {
							Log.d("", "onPointsUpdate:" + totalPoints);
							final Activity activity = getActivity();
							if (activity == null || activity.isFinishing()) {
								return;
							}
							activity.runOnUiThread(new Runnable() {

								public void run() {
									String jifenString = "百度积分墙  :  "+totalPoints+ ""
											+ OffersManager.getCurrencyName(activity);
									tv_19.setText(jifenString);
								}
							});
						}
					});
			linear_8.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							MoneyPointsActivity.class);

					startActivity(it);
				}
			});
			
		} 

		// Runs after the level block, so the labels and the remaining handlers are refreshed on
		// every resume.
		initView();
		//友盟统计
		MobclickAgent.onEvent(getActivity(), "view_my_page");
	}
	
	/**
	 * Fills the shop name and account labels in two pairs of text views. It then attaches handlers
	 * for the statistics rows, logout, the version check and push settings.
	 */
	private void initView(){
		TextView tv_sname = (TextView) parentView.findViewById(R.id.tv_sname);
		TextView tv_aname = (TextView) parentView.findViewById(R.id.tv_aname);
		tv_sname_1 = (TextView) parentView.findViewById(R.id.tv_sname_1);
		tv_aname_1 = (TextView) parentView.findViewById(R.id.tv_aname_1);
		tv_sname_linear = (LinearLayout) parentView.findViewById(R.id.tv_sname_linear);

		AccountPreferences	accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {

			accountPreferences = new AccountPreferences(getActivity());
		}

		tv_sname.setText(accountPreferences.getS_name());

		tv_aname.setText("账号： "+accountPreferences.getA_name());
		tv_sname_1.setText(accountPreferences.getS_name());

		tv_aname_1.setText("账号： "+accountPreferences.getA_name());


		this.tv_2 = (TextView) this.parentView.findViewById(R.id.tv_2);
		this.tv_33 = (TextView) this.parentView.findViewById(R.id.tv_33);
		this.linear_1 = (LinearLayout) this.parentView.findViewById(R.id.linear_1);

		// Reads the URI at click time rather than here, so it reflects AccountPreferences at the
		// moment of the tap. The row's own label text becomes the detail title.
		View.OnClickListener oc2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivity(),
						StatisticsDetailActivity.class);
				AccountPreferences	accountPreferences = AccountPreferences.getInstance();
				if (accountPreferences == null) {

					accountPreferences = new AccountPreferences(getActivity());
				}
				String uri = accountPreferences.getStatistic_member();
				it.putExtra("uri", uri);
				it.putExtra("title", tv_2.getText().toString());
				startActivity(it);
			}
		};
		this.linear_1.setOnClickListener(oc2);


		this.tv_3= (TextView) this.parentView.findViewById(R.id.tv_3);


		this.linear_2= (LinearLayout) this.parentView.findViewById(R.id.linear_2);

		View.OnClickListener oc3 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						StatisticsDetailActivity.class);
				AccountPreferences	accountPreferences = AccountPreferences.getInstance();
				if (accountPreferences == null) {

					accountPreferences = new AccountPreferences(getActivity());
				}
				String uri = accountPreferences.getStatistic_flow();
				it.putExtra("uri", uri);
				it.putExtra("title", tv_3.getText().toString());
				startActivity(it);
			}
		};
		this.linear_2.setOnClickListener(oc3);

		this.linear_3= (LinearLayout) this.parentView.findViewById(R.id.linear_3);

		// Of the rows set up here, only the coupon row sends isYouhui as true, and it takes its
		// title from tv_33 rather than tv_3.
		View.OnClickListener oc4 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						StatisticsDetailActivity.class);
				AccountPreferences	accountPreferences = AccountPreferences.getInstance();
				if (accountPreferences == null) {

					accountPreferences = new AccountPreferences(getActivity());
				}
				String uri = accountPreferences.getStatistic_coupon();
				it.putExtra("uri", uri);
				it.putExtra("title", tv_33.getText().toString());
				it.putExtra("isYouhui", true);
				startActivity(it);
			}
		};
		this.linear_3.setOnClickListener(oc4);

		final TextView tv_4= (TextView) this.parentView.findViewById(R.id.tv_4);
		tv_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogExit();
			}
		});
		final TextView tv_5= (TextView) this.parentView.findViewById(R.id.tv_5);
		final LinearLayout linear_6= (LinearLayout) this.parentView.findViewById(R.id.linear_6);
		iv_7 = (ImageView) this.parentView.findViewById(R.id.iv_7);
				
		MyPreferences preferences = MyPreferences.getInstance();
		String lastest_version = preferences.getValue("lastest_version");
		// The stored latest version must be a plain integer to compare with versionCode. The
		// update marker iv_7 is only made visible here, never hidden, when the stored value is
		// larger.
		int latestVersion = Integer.parseInt(lastest_version);
		
		if (latestVersion > getLocalVersion()) {
			iv_7.setVisibility(View.VISIBLE);
		}
		
		 
		String versionName = getLocalVersion()+"";
		// Only the first three digits of the versionCode are kept and joined by dots, so 216
		// becomes "2.1.6". The chain below swaps certain of these for display names, so 216 is
		// shown as "3.3".
		versionName = versionName.substring(0, 1)+"."+versionName.substring(1, 2)+"."+versionName.substring(2,3);
		if (versionName.equals("2.1.0")) {
			versionName = "3.0";
		}else if(versionName.equals("2.1.2")){
			versionName = "3.1";
		}else if(versionName.equals("2.1.3")){
			versionName = "3.2";
		}else if(versionName.equals("2.1.4")){
			versionName = "3.2.1";
		}else if(versionName.equals("2.1.5")){
			versionName = "3.2.2";
		}else if(versionName.equals("2.1.6")){
			versionName = "3.3";
		}
		tv_5.setText("当前版本 : "+versionName);
		
		View.OnClickListener oc5 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The marker's visibility doubles as the has-update flag, so tapping the row or
				// the marker does nothing unless initView found a newer version.
				if (iv_7.getVisibility() == View.VISIBLE) {
					MyPreferences preferences = MyPreferences.getInstance();
					dialogUpdate(preferences.getValue("download_url"));
				} 
			}
		};
		
		linear_6.setOnClickListener(oc5);
		iv_7.setOnClickListener(oc5);
		
		this.tv_member_area= (TextView) this.parentView.findViewById(R.id.tv_member_area);
		this.tv_member_area1= (TextView) this.parentView.findViewById(R.id.tv_member_area1);
		this.iv_linear= (LinearLayout) this.parentView.findViewById(R.id.iv_linear);



		//推送设置
		tv_setting = (TextView)this.parentView.findViewById(R.id.tv_setting);
		linear_setting = (LinearLayout)this.parentView.findViewById(R.id.linear_setting);
		
		tv_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PushSettingActivity.class);
				// This starts with request code 10001, but onActivityResult below does not check
				// the code; only the finish extra in the result matters.
				startActivityForResult(intent, 10001);
			}
			
		});
	}

	
	
	private TextView tv_19;
	private ImageView iv_7;
	
	/**
	 * On confirm it dismisses the dialog, then clears MyPreferences and AccountPreferences before
	 * moving to LoginActivity, so the login screen starts with none of the stored session values.
	 * Cancel only closes the dialog.
	 */
	protected void  dialogExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您确定要退出登录吗？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();


						MyPreferences preferences = MyPreferences.getInstance();
						preferences.clearValue();
						
						AccountPreferences	accountPreferences = AccountPreferences.getInstance();
						if (accountPreferences == null) {

							accountPreferences = new AccountPreferences(getActivity());
						}
						accountPreferences.clearValue();

						startLoginActivityAndFinish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	
	/**
	 * Finishes the host activity after starting login, so Back does not return to this page.
	 */
	protected void startLoginActivityAndFinish() {

		Intent it = new Intent(getActivity(), LoginActivity.class);


		startActivity(it);
		getActivity().finish();

	}

	
	/**
	 * The positive button hands downloadUrl to an ACTION_VIEW intent, and the system picks an app
	 * to open that address.
	 */
	protected void dialogUpdate(final String downloadUrl) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("发现新版本,是否现在更新？");
		builder.setTitle("版本更新");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						
						Intent intent = new Intent();       
				        intent.setAction("android.intent.action.VIEW");
				        Uri content_url = Uri.parse(downloadUrl);   
				        intent.setData(content_url);  
				        startActivity(intent);
					}
				});
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
    /**
     * Returns the versionCode of this app's own package. Both the update check and the displayed
     * version string are derived from it.
     */
    protected int getLocalVersion() {

        PackageInfo info = null;
        PackageManager manager = getActivity().getPackageManager();
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            
            e.printStackTrace();
        }

        return info.versionCode;
    }
	
	
	
	 /**
	  * Creates the dialog only when none is held, and makes it non-cancelable so Back cannot
	  * dismiss it.
	  */
	 final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
       	 m_customProgrssDialog = LProgrssDialog.createProgrssDialog(getActivity());
		}
		if (null != m_customProgrssDialog) {

			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}

	}

	/**
	 * Drops the reference after dismissing, so the next show builds a new dialog.
	 */
	final void hideCustomProgressDialog() {

		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		
		// Every request code is handled the same way. A true finish extra sends the user to login
		// and closes the activity; a missing intent or a false extra leaves the page as it is.
		if (data.hasExtra("finish") && data.getBooleanExtra("finish", false)) {
			startLoginActivityAndFinish();
		}
	}
}

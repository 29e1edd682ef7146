/*
 * Shows one paid task's details fetched from a server and walks the user through claiming it,
 * doing it, downloading and installing an app, and proving completion with uploaded photos. The
 * outcome goes back to the caller as an isFinish result. The main and secondary buttons act as
 * small state machines keyed on their own label text: each click handler reads the label to pick
 * an action, and handlers and server callbacks rewrite it as the order advances. Downloads are
 * handed to the application's messenger; progress and completion come back as broadcasts, and a
 * package-installed broadcast launches the app and sends the finish or status-change request.
 * Every server call builds a query URL from RequstClient and treats errorCode "0" in the JSON
 * reply as success.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.AddPhotoGridAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.ui.view.LoadingDialog;
import com.obmevia.zhanggui.util.DeviceUuidFactory;
import com.obmevia.zhanggui.util.ImageDispose;
import com.obmevia.zhanggui.util.ImageUtils;
import com.obmevia.zhanggui.util.PhotoInfo;
import com.obmevia.zhanggui.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order id, task type and url fields are shared by button handlers, network callbacks and both
 * receivers, so a later server reply can change what an earlier-wired button does.
 */
public class MoneyMissionDetailActivity extends ActivityBase {
	/**
	 * Request code for AddPhotoListActivity; onActivityResult matches it to start the multi-photo
	 * upload chain.
	 */
	public static final int PICTURE = 0x000000b;
	/**
	 * Request code whose result is read as a single picked image Uri, previewed, then sent through
	 * cpasFinish.
	 */
	public static final int GALLERRY = 0x00000101;
	private ProgressBar my_progress;
	private AlertDialog alertDialog;
	/**
	 * Secondary button. For type "4" it starts the download and later reads 已下载; for type "3" it
	 * opens the task page.
	 */
	private Button tv_1;
	private LayoutInflater mInflater;
	private LinearLayout mGallery;
	private LinearLayout  mGalleryUploadLayout;
	/**
	 * Task id from the intent's tid extra, used by the detail and claim requests.
	 */
	private String tid;
	/**
	 * Empty until the intent's oid extra or a successful claim sets it. Cancel, finish, status and
	 * detail requests all append it, and a non-empty value with status "0" reveals the cancel
	 * link.
	 */
	public String orderId = "";
	/**
	 * Taken from the intent's type extra and replaced by the server's taskType once details load.
	 */
	private String taskType;
	/**
	 * Both are order status values from the intent, assigned only when an oid extra was present.
	 */
	private String checkStatus;
	private String status;
	private TextView tv_cancel;
	private Button tv_get_mission;
	/**
	 * Task url from the detail reply. It is the download address given to startDownload and the
	 * page opened in MoneyWebActivity, and its last path segment names the apk file on external
	 * storage.
	 */
	private String url;
	/**
	 * Apk most recently reported finished by MsgReceiver; installApk installs it.
	 */
	private File file;
	protected TextView tv_6;
	/**
	 * Turns false when the detail request fails or returns no data. After that, the cancel link
	 * and every main-button label except those containing 返回 only show a retry toast.
	 */
	public boolean isImageFinish = true;
	private ProgressBar my_get_progress;
	/**
	 * Set when either button starts a download and cleared by handler message 1. While it is true,
	 * the back key and the back icon go through dialogExit instead of closing at once.
	 */
	public boolean isDownloading = false;
	/**
	 * Non-null once onStart has registered both receivers, so later onStart calls skip registering
	 * again.
	 */
	private MsgReceiver msgReceiver;
	ZGApplication app =ZGApplication.getInstance();
	private PopupWindow popNormal; 
	private PopupWindow popImageConfirm; 
	/**
	 * Screen size captured in onCreate; the width sizes showPictureDialog.
	 */
	private int windowWidth=0;
	private int windowHeight=0;
	/**
	 * Photo paths returned by AddPhotoListActivity, uploaded one at a time in list order.
	 */
	private ArrayList<String> picPathList; 
	/**
	 * Server picUrl of each photo uploaded in the current batch, in upload order; UploadLogCpas
	 * turns it into the log parameter.
	 */
	private ArrayList<String> picLogList;
	/**
	 * picCount is the batch size and picCurrent counts uploads started (1-based, shown in the
	 * loading title). picIndex is the next path to read. With three photos, picCurrent runs 1, 2,
	 * 3, and the batch ends when a success arrives while picCurrent equals 3.
	 */
	private int picCount=0;
	private int picCurrent=0;
	private int picIndex=0;
	  /**
	   * Shows per-photo progress during a batch upload and cannot be cancelled while it is up.
	   */
	  private LoadingDialog loadingDialog=null;
	/**
	 * Receives three codes: 1 when a download has finished, 2 when the matching package was
	 * installed, and 3 with the progress percentage in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Download done: tv_1 is marked as downloaded, and if tv_1 is hidden the main button
			// is reset from 正在下载 to 立即下载 before the installer opens.
			case 1:
				tv_1.setText("已下载");
				if (tv_1.getVisibility()!=View.VISIBLE) {
					tv_get_mission.setText("立即下载");
				}
				isDownloading = false;
				installApk();
				break;
			// Matching app installed: it is launched first. Then for type "2" the order is
			// finished at once and the label reads 完成任务; for type "4" the order status moves to 1,
			// which on success relabels the button 上传图片.
			case 2:
				openApk(MoneyMissionDetailActivity.this, url);
				if (taskType.equals("2")) {//cpa
					tv_get_mission.setText("完成任务");
					orderFinish();
				}else if (taskType.equals("4")) {//cpas
					statusChange();//修改任务
				}
				break;
			// Progress goes to whichever bar is visible. At 100 the bar is hidden instead of
			// filled, and a bar that is already GONE ignores later updates.
			case 3:
				int p = msg.arg1;//下载进度
				if (my_progress!=null&&my_progress.getVisibility() == View.VISIBLE) {
					if (p == 100) {
						my_progress.setVisibility(View.GONE);
					}else{
						my_progress.setProgress(p);
					}
				}
				if (my_get_progress!=null&&my_get_progress.getVisibility() == View.VISIBLE) {
					if (p == 100) {
						my_get_progress.setVisibility(View.GONE);
					}else{
						my_get_progress.setProgress(p);
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	//定义一个广播的接收器
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Package name inside the expected apk. It stays null when url is unset or has no
        	// slash, or when the archive cannot be parsed.
        	PackageInfo info = (url == null || url.lastIndexOf("/") < 0) ? null
        			: getPackageManager().getPackageArchiveInfo(getFile(url).getAbsolutePath(), 0);
        	// Installs of other packages are ignored: for data package:com.a.b,
        	// getSchemeSpecificPart gives com.a.b, which must equal the apk's package. When info
        	// or the intent data is null this check is skipped and message 2 is still sent.
        	if (info != null && intent.getData() != null
        			&& !info.packageName.equals(intent.getData().getSchemeSpecificPart())) {
        		return;
        	}
        	Message message = handler.obtainMessage();
    		message.what = 2;
    		handler.sendMessage(message);
        }
    };
	/**
	 * initView runs before popNormalInit; this works because popNormal is read only when the main
	 * button is clicked. initView also queues GetDataTask, whose reply is handled after onCreate
	 * returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_mission_detail);
		mInflater = LayoutInflater.from(this);
		initView();
		popNormalInit();
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  windowWidth = wm.getDefaultDisplay().getWidth();
		  windowHeight = wm.getDefaultDisplay().getHeight();
		  Log.d("StringUtils", "windowWidth .... ="+windowWidth);
		  loadingDialog = new LoadingDialog(this);
		  picPathList = new ArrayList<String>();
		  picLogList = new ArrayList<String>();
	}
	@Override
	protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground. The null check
        // keeps both receivers registered once, matching the single unregister in onDestroy.
        if (msgReceiver != null) {
        	return;
        }
        //注册广播接收器，用于接收完成安装应用程序广播
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_PACKAGE_ADDED intents carry a package: data Uri, so the filter needs that scheme
        // to match at all.
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(broadcastReceiver, intentFilter);
        msgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
		// MsgReceiver listens on this action; it reads the extras progress, isProgress and file.
		filter.addAction("com.example.communication.RECEIVER");
		registerReceiver(msgReceiver, filter);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onStart are released here.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(msgReceiver);
	}
	/**
	 * isProgress true means the download finished and becomes handler message 1. False means a
	 * progress update, taken from the progress extra (default 0), which becomes message 3.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			boolean isProgress = intent.getBooleanExtra("isProgress", false);
			if (isProgress) {//下载完成
				Message message = handler.obtainMessage();
				message.what = 1;
				File received = (File)intent.getSerializableExtra("file");
				// A finished file whose canonical path differs from the apk named by url is
				// ignored, so unrelated downloads do not open the installer.
				if (received != null && !isDownloadedApk(received)) {
					return;
				}
				// Repeated completion broadcasts for the file already stored are dropped, so the
				// installer opens once per new file. A null file extra skips the path check, is
				// stored, and installApk then shows its error toast.
				if (file == null||!file.equals(received)) {
					file = received;
					handler.sendMessage(message);
				}
			}else{//正在下载中
				Message message = handler.obtainMessage();
				message.what = 3;
				message.arg1 = progress;
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * Hands the url to the application's messenger as message code 9, with the url under the
	 * bundle key dowUrl. Nothing returns here; progress and completion arrive only through
	 * MsgReceiver, and a RemoteException is just printed.
	 */
	public void startDownload(String downloadUrl) {
		
		Message msg = Message.obtain(null, 9,0, 0);
		Bundle bun = new Bundle();
		bun.putString("dowUrl", downloadUrl);
		msg.setData(bun);
		try {
			app.getmMessenger().send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reveals layout_pics and appends one image item per task picture url. The url is stored as
	 * the view tag so a tap opens MoneyImageActivity on that image.
	 */
	private void initViewP(final String[] imgIds) {	
		 LinearLayout layout_pics= (LinearLayout)findViewById(R.id.layout_pics);
		 layout_pics.setVisibility(View.VISIBLE);
		 mGallery = (LinearLayout) findViewById(R.id.hsv_image);
		  for (int i = 0; i < imgIds.length; i++) {
		            View view = (View) mInflater.inflate(R.layout.image_item, mGallery,false);
		            ImageView img = (ImageView) view.findViewById(R.id.iv1);
		            img.setTag(imgIds[i]);
		            ImageLoader.getInstance().displayImage(imgIds[i], img);
		            img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView img = (ImageView) v;
							Intent it=new Intent(MoneyMissionDetailActivity.this,MoneyImageActivity.class);
							it.putExtra("url", img.getTag().toString());
							startActivity(it);
						}
					});
		            mGallery.addView(view);
		  }
	}
	/**
	 * Same as initViewP, but fills the already-uploaded pictures area in layout_upload_pics.
	 */
	private void initViewU(final String[] imgIds) {	
		 LinearLayout layout_pics= (LinearLayout)findViewById(R.id.layout_upload_pics);
		 layout_pics.setVisibility(View.VISIBLE);
		 mGalleryUploadLayout = (LinearLayout) findViewById(R.id.upload_image);
		  for (int i = 0; i < imgIds.length; i++) {
		            View view = (View) mInflater.inflate(R.layout.image_item, mGalleryUploadLayout,false);
		            ImageView img = (ImageView) view.findViewById(R.id.iv1);
		            img.setTag(imgIds[i]);
		            ImageLoader.getInstance().displayImage(imgIds[i], img);
		            img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView img = (ImageView) v;
							Intent it=new Intent(MoneyMissionDetailActivity.this,MoneyImageActivity.class);
							it.putExtra("url", img.getTag().toString());
							startActivity(it);
						}
					});
		            mGalleryUploadLayout.addView(view);
		  }
	}
	/**
	 * 监听后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Only the first press (repeat count 0) is handled and consumed. Held-key repeats
				// and other keys fall through to the superclass.
				if (event.getRepeatCount() == 0) {
					if (isDownloading) {
						dialogExit();
					} else {
						finish();
					}
					return true;
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Before asking, saves under MoneyFUrl the request path that would complete this order:
	 * /order/finish for type "2", a status change to 1 for type "4", or an empty string otherwise.
	 * It is saved before the dialog shows, so it is kept even if the user taps 返回 and stays.
	 */
	protected void dialogExit() {
		 AccountPreferences accountPreferences = AccountPreferences.getInstance();
         if (accountPreferences == null) {
              accountPreferences = new AccountPreferences(this);
         }
         String uri = "";
         if (taskType.equals("2")) {//cpa
         		uri = "/order/finish?userId=" 
 						+ accountPreferences.getAid() + "&orderId=" + orderId;
			}else if (taskType.equals("4")) {//cpas
				uri = "/order/status/change?orderId=" + orderId + "&userId="
				+ accountPreferences.getAid() + "&status=" + 1;
			}
	
		MyPreferences.getInstance().putValue("MoneyFUrl",
				uri);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请在下载完成前保持掌柜APP在这个页面，如果“后退”则将不能正常完成任务！如果您需要手机进行其他操作，可以按home键返回桌面，当掌柜下载完成APP后会提示您进行安装！如果仍确认要放弃本次任务，请选“确认”，不想放弃任务请点“返回”，之后按home键回到桌面后可进行手机的其他操作");
		// 确认 only closes the activity; nothing here stops the download itself.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Wires the views and sets the first button labels from the intent before any server data
	 * arrives; getDataAndRefreshList may relabel them later.
	 */
	private void initView() {
		tv_1 = (Button)findViewById(R.id.tv_1);
		my_progress = (ProgressBar)findViewById(R.id.my_progress);//下载进度
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_get_mission = (Button)findViewById(R.id.tv_get_mission);
		my_get_progress = (ProgressBar)findViewById(R.id.my_get_progress);//下载进度
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDownloading) {
					dialogExit();
				} else {
					finish();
				}
			}
		});
		
		ImageView iv_task =(ImageView)findViewById(R.id.iv_task);
		Intent it = getIntent();
		tid = it.getStringExtra("tid");
		taskType = it.getStringExtra("type");
		if (taskType==null) {
			taskType = "";
		}
		// Only the icon depends on the type here. Any type other than "1", "2" or "3", including
		// the empty string, gets the cpas icon.
		if (taskType.equals("1")) {//cpc
			iv_task.setImageResource(R.drawable.cpc);
		}else if (taskType.equals("2")) {//cpa
			iv_task.setImageResource(R.drawable.cpa);
		}else if (taskType.equals("3")) {//cps
			iv_task.setImageResource(R.drawable.cps);
		}else{
			iv_task.setImageResource(R.drawable.cpas);//cpas
		}
		// An oid extra means the user already holds an order; the status and checkStatus extras
		// are then read as well.
		if (it.hasExtra("oid")) {
			orderId = it.getStringExtra("oid");
			checkStatus = it.getStringExtra("checkStatus");
			status = it.getStringExtra("status");
			// Example: status "0" with checkStatus "2" shows 立即下载 for types "2" and "4" and 做任务
			// for other types. Any other status, or checkStatus "1", shows 返回任务列表.
			if (status.equals("0")&&(checkStatus.equals("2")||checkStatus.equals("4")||checkStatus.equals("0"))) {
				if (taskType.equals("2")||taskType.equals("4")) {
					tv_get_mission.setText("立即下载");
				}else{
					tv_get_mission.setText("做任务");
				}
			}else{
				tv_get_mission.setText("返回任务列表");
			}
			// For types "3" and "4" in progress, the label becomes 上传图片 and tv_1 appears. Example:
			// type "4", status "1", checkStatus "0" ends with the main button on 上传图片 and tv_1 on
			// 立即下载.
			if ((taskType.equals("4")||taskType.equals("3"))&& (status.equals("0")||(status.equals("1")&&checkStatus.equals("0")))) {//cpas标记为执行中
				tv_get_mission.setText("上传图片");
				tv_1.setVisibility(View.VISIBLE);//完成任务
				if (taskType.equals("4")) {//cpas
					tv_1.setText("立即下载");
					// tv_1's own label decides the action. 已下载 and a running download only show a
					// toast; otherwise the download starts and tv_1's progress bar appears at 0.
					tv_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (tv_1.getText().toString().equals("已下载")) {
								Toast.makeText(MoneyMissionDetailActivity.this, "已完成下载！", Toast.LENGTH_SHORT).show();
							}else{
								if (isDownloading) {
									Toast.makeText(MoneyMissionDetailActivity.this, "已经开始下载，请耐心等待下载完成并安装，下载完成前不要做任何操作，否则将影响任务正常完成！", Toast.LENGTH_SHORT).show();
								}else{
									isDownloading = true;
									startDownload(url);//下载APP
									Toast.makeText(MoneyMissionDetailActivity.this, "已经开始下载，请耐心等待下载完成并安装，下载完成前不要做任何操作，否则将影响任务正常完成！", Toast.LENGTH_SHORT).show();
									tv_1.setText("正在下载");
									my_progress.setVisibility(View.VISIBLE);
									my_progress.setProgress(0);
								}
							}
						}
					});
				}else{
					
					// For other types, tv_1 opens the task page with request code 0 so an isFinish
					// result reaches onActivityResult. It refuses while url is still unset.
					tv_1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (url != null && !url.isEmpty()) {
								Intent it=new Intent(MoneyMissionDetailActivity.this,MoneyWebActivity.class);
								it.putExtra("oid", orderId);
								it.putExtra("url", url);
								it.putExtra("taskType", taskType);
								startActivityForResult(it, 0);
							} else {
								Toast.makeText(MoneyMissionDetailActivity.this,
										"任务url正在加载，请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
				
			}
			// Runs after the block above, so for type "4" with status "0" it undoes it: tv_1 hides
			// again and the main button returns to 立即下载 as the download entry.
			if (taskType.equals("4")&&status.equals("0")) {//cpas并且已经标记为已选任务
				tv_1 = (Button)findViewById(R.id.tv_1);
				tv_1.setVisibility(View.GONE);//完成任务
				tv_get_mission.setText("立即下载");
			}
		}
		if (it.hasExtra("remark")) {
			String remark = it.getStringExtra("remark");
			// An empty or null remark leaves the remark row hidden.
			if (remark!=null && !remark.isEmpty()) {
				LinearLayout layut_remark = (LinearLayout)findViewById(R.id.layut_remark);
				layut_remark.setVisibility(View.VISIBLE);
				TextView tv_remark = (TextView)findViewById(R.id.tv_remark);
				tv_remark.setText(remark);
			}
		}
		
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		// status is assigned only when an oid extra came in, and the non-empty orderId test runs
		// first, so status is read only in that case.
		if (orderId!=null && !orderId.isEmpty() && status.equals("0")) {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!isImageFinish) {
						Toast.makeText(MoneyMissionDetailActivity.this,
								"网络出现问题，任务不能正常加载，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}else{
						dialog();
					}
				}
			});
		}
		// Starts the detail request. Its onPostExecute is posted back to the UI thread, so it runs
		// after initView returns.
		new GetDataTask().execute();
		tv_get_mission.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branch order matters: 做任务, then 返回, then 下载. 下载 matches both 立即下载 and 正在下载, so a
				// click during a download lands in the isDownloading toast.
				if (!isImageFinish && tv_get_mission.getText().toString().indexOf("返回")==-1 ) {
					Toast.makeText(MoneyMissionDetailActivity.this,
							"网络出现问题，任务不能正常加载，请稍后重试", Toast.LENGTH_SHORT).show();
				}else{
					if (tv_get_mission.getText().toString().indexOf("做任务")>-1) {//点击任务链接
							Intent it=new Intent(MoneyMissionDetailActivity.this,MoneyWebActivity.class);
							it.putExtra("oid", orderId);
							it.putExtra("url", url);
							it.putExtra("taskType", taskType);
							startActivityForResult(it, 0);
							// For type "3" the label moves to 上传图片 as soon as the page opens,
							// without waiting for a result.
							if (taskType.equals("3")) {//cps
								tv_get_mission.setText("上传图片");
							}
					}else if (tv_get_mission.getText().toString().indexOf("返回")>-1) {
						finish();
					}else if (tv_get_mission.getText().toString().indexOf("下载")>-1) 
					{
						if (isDownloading) {
							Toast.makeText(MoneyMissionDetailActivity.this, "已经开始下载，请耐心等待下载完成并安装，下载完成前不要做任何操作，否则将影响任务正常完成！", Toast.LENGTH_SHORT).show();
						}else{
							isDownloading = true;
							startDownload(url);//下载APP
							Toast.makeText(MoneyMissionDetailActivity.this, "已经开始下载，请耐心等待下载完成并安装，下载完成前不要做任何操作，否则将影响任务正常完成！", Toast.LENGTH_SHORT).show();
							tv_get_mission.setText("正在下载");
							my_get_progress.setVisibility(View.VISIBLE);
							my_get_progress.setProgress(0);
						}
					}
					else if (tv_get_mission.getText().toString().indexOf("完成任务")>-1 || tv_get_mission.getText().toString().indexOf("上传图片")>-1) {
						 Rect frame = new Rect();
						 getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
						 LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);  
					     // frame.top is where the visible area starts below the status bar.
					     // RIGHT|TOP gravity with that y offset places the full-screen popup just
					     // under it.
					     popNormal.showAtLocation(layout_main, Gravity.RIGHT|Gravity.TOP, 0, frame.top);  
					}else if (tv_get_mission.getText().toString().indexOf("领")>-1) {
						// Labels containing 领 claim the task through Creat and creatMission. None
						// of the labels this class sets contains 领.
						new Creat().execute();
					}
				}
			}
			
		});
	}

	/**
	 * Built once in onCreate and reused by every show from the main button.
	 */
	private void popNormalInit() {
			LayoutInflater inflaterPop = LayoutInflater.from(this);
			View viewPop = inflaterPop.inflate(R.layout.mission_finishl_pop, null);
			popNormal = new PopupWindow(viewPop , LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popNormal.dismiss();
					// The label is read when OK is pressed, so the action matches the state at
					// that moment.
					if (tv_get_mission.getText().toString().indexOf("完成任务")>-1) {
						orderFinish();
					}else if (tv_get_mission.getText().toString().indexOf("上传图片")>-1) {
						 Intent intent=new Intent();
		                 intent.setClass(MoneyMissionDetailActivity.this,AddPhotoListActivity.class);
		                 startActivityForResult(intent,PICTURE);
					}
				}
			});
			Button btnCancel = (Button)viewPop.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popNormal.dismiss();
				}
			});
			popNormal.setOutsideTouchable(true);
			popNormal.setFocusable(true);
	}
	
	/**
	 * Does no background work. onPostExecute runs getDataAndRefreshList on the UI thread, and that
	 * method issues the network request itself.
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
	
	/**
	 * Only 确定 proceeds, through CancelTask and cancelTesk, which sends status 3 for the order.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("取消任务会使任务恢复成为【未领取】状态，您确定要取消该任务？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new CancelTask().execute();
			}
		});
		builder.setNegativeButton("返回",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private class CancelTask extends AsyncTask<Void, Void, Void> {
	
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			cancelTesk();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		 // A child that reports isFinish true is passed on to this activity's caller with the same
		 // extra, and this activity closes. The checks below still run because finish does not
		 // return.
		 if (data != null) {
             if (data.hasExtra("isFinish")&&data.getBooleanExtra("isFinish", false)) {
            	    Intent keepIntent = new Intent();
                    keepIntent.putExtra("isFinish", true);
                    setResult(RESULT_OK, keepIntent);
          
        		   finish();
             }
         }
			 // Single-image result: the picked Uri is previewed in a full-screen popup. OK decodes
			 // it and sends it through cpasFinish; decode exceptions become a toast.
			 if (resultCode == RESULT_OK && requestCode == GALLERRY) 
				    {  
						final Uri uri = data.getData();
						Log.d("StringUtils", "uri .... ="+uri);
						LayoutInflater inflaterPop = LayoutInflater.from(this);
				        View viewPop = inflaterPop.inflate(R.layout.upload_image_confirm_pop, null);
				        popImageConfirm = new PopupWindow(viewPop , LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
				        ImageView iv_1 = (ImageView)viewPop.findViewById(R.id.iv_1);
						 ImageLoader.getInstance().displayImage(uri.toString(), iv_1);
				        Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
						 btnOK.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popImageConfirm.dismiss();
								    try {
								    	 	cpasFinish(decodeUri(uri));  
								        } catch (Exception e) {  
								        	Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
									} 
								} 
							});
						 Button btnCancel = (Button)viewPop.findViewById(R.id.btn_cancel);
							btnCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popImageConfirm.dismiss();
								}
							});
							popImageConfirm.setOutsideTouchable(true);
							popImageConfirm.setFocusable(true);
					
							 Rect frame = new Rect();
							 getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
							 LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);  
							 popImageConfirm.showAtLocation(layout_main, Gravity.RIGHT|Gravity.TOP, 0, frame.top);  
				    }
			 
			 if (resultCode == RESULT_OK && requestCode == PICTURE) 
			    {  
				     // The returned path list replaces the previous one; if the list is missing,
				     // no popup appears.
				     picPathList.clear(); 
					picPathList = data.getStringArrayListExtra("picPathList");
					if (picPathList !=null) {
						Log.d("StringUtils", "picPathList .... ="+picPathList);
						LayoutInflater inflaterPop = LayoutInflater.from(this);
				        View viewPop = inflaterPop.inflate(R.layout.upload_image_confirm_pop_more, null);
				        popImageConfirm = new PopupWindow(viewPop , LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
				        GridView pictureGridView = (GridView) viewPop.findViewById(R.id.pictureGridView);
				        ArrayList<PhotoInfo> pictureList = new ArrayList<PhotoInfo>();
				        // Counters are reset for the new batch; picLogList is cleared when OK
				        // starts the first upload.
				        picCount = picPathList.size();
				        picCurrent = 0;
				        picIndex=0;
						for (int i = 0; i < picCount; i++) {
							PhotoInfo photoInfo = new PhotoInfo();
							photoInfo.setPath(picPathList.get(i));
							pictureList.add(photoInfo);
						}
						pictureGridView.setAdapter(new AddPhotoGridAdapter(MoneyMissionDetailActivity.this, pictureList));
						 Button btnOK = (Button)viewPop.findViewById(R.id.btn_ok);
						 btnOK.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popImageConfirm.dismiss();
								    try {
								    	// Starts the chain with the first path. picCurrent becomes
								    	// 1 before the request so the title reads 1/N. picIndex
								    	// moves to 1 after the request is queued, which is the
								    	// value the success handler reads for the next photo.
								    	File file = new File(picPathList.get(picIndex));
								    	Uri uri = Uri.fromFile(file);
								    	Log.d("StringUtils", "picCurrent ..fff.. ="+picCurrent);
								    	Log.d("StringUtils", "uri .... ="+uri);
								    	picCurrent++;
								    	picLogList.clear();
								    	cpasCommitBitmap(decodeUri(uri));
										picIndex++;
								        } catch (Exception e) {  
								        	Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
									} 
								}
							});
						 Button btnCancel = (Button)viewPop.findViewById(R.id.btn_cancel);
							btnCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popImageConfirm.dismiss();
								}
							});
							popImageConfirm.setOutsideTouchable(true);
							popImageConfirm.setFocusable(true);
							 Rect frame = new Rect();
							 getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
							 LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);  
							 popImageConfirm.showAtLocation(layout_main, Gravity.RIGHT|Gravity.TOP, 0, frame.top);  
					}
			    }
			super.onActivityResult(requestCode, resultCode, data);
	}
	  /**
	   * Uploads one photo's bytes to /order/pic/uploadNew. On success it records the returned
	   * picUrl and starts the next photo; after the last one it calls UploadLogCpas. The loading
	   * dialog stays up across the whole chain and is dismissed at the end or on any error.
	   */
	  protected void cpasCommitBitmap(final Bitmap decodeStream) {
		        // With picCurrent 2 and picCount 3 the title reads 正在处理照片2/3. The '/' char is
		        // appended as a character because the left side is already a String.
		        loadingDialog.setTitile("正在处理照片"+picCurrent+'/'+picCount);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
		        RequstClient mRequstClient = new RequstClient();
		        ByteArrayEntity e = null;
				try {
					// A null bitmap means the image could not be decoded; the batch stops here
					// with a toast.
					if (decodeStream == null)
					{
						Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误,请重试!", Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
		                return;
					}
		         	e = new ByteArrayEntity(ImageDispose.Bitmap2Bytes1(decodeStream));    
				} catch (Exception ex) {
					Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误:"+ex.toString(), Toast.LENGTH_SHORT).show();
		 	 	}

				String uri = mRequstClient.getMoneyUrl(0)
						+ "/order/pic/uploadNew" + "?" + "_version=" + 2;

				AccountPreferences accountPreferences = AccountPreferences.getInstance();
		        if (accountPreferences == null) {
		            accountPreferences = new AccountPreferences(this);
		        }
		        
		        // The file name is the account id followed by the current milliseconds; for
		        // example, id u7 at 1234 ms gives u71234.jpeg.
		        uri +="&fileName="+ accountPreferences.getAid()+ System.currentTimeMillis()+".jpeg";
		        
		         LoadMoneyResponsehandler responsehandler  = new LoadMoneyResponsehandler(new LoadDatahandler() {

				@Override
				public void onSuccess(int statusCode, String data,String allheader) {
					try {
						JSONObject jsonData = new JSONObject(data);
						String errorCode = jsonData.getString("errorCode");
						// The custom progress dialog closes on every reply; the loading dialog
						// stays open only while another photo follows.
						hideCustomProgressDialog();
						if (!errorCode.equals("0")) {
							loadingDialog.dismiss();
							if (jsonData.has("errorMsg")) {
								Toast.makeText(MoneyMissionDetailActivity.this, "未能成功完成任务:"+jsonData.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MoneyMissionDetailActivity.this, "未能成功完成任务:未知错误!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Log.d("StringUtils", "picCurrent .... =" + picCurrent);
			     			Log.d("StringUtils", "picCount .... =" + picCount);
			     			Log.d("StringUtils", "jsonData .... =" + jsonData);
							JSONObject dataLog = jsonData.getJSONObject("data");
							picLogList.add(dataLog.getString("picUrl"));
							 // picCurrent equals picCount only after the last photo's request.
							 // With 3 photos, the third success leads to the log upload.
							 if(picCurrent==picCount){
					    		        	Log.d("StringUtils", "picCurrent ..ffff.. ="+picCurrent);
											loadingDialog.dismiss();
									    	Toast.makeText(MoneyMissionDetailActivity.this, "图片上传成功!", Toast.LENGTH_SHORT).show();
											Log.d("StringUtils", "picLogList .... ="+picLogList);
											UploadLogCpas();
							          }else{
							        	  // 继续上传下一张图片
							        	  File file = new File(picPathList.get(picIndex));
									    	Uri uri = Uri.fromFile(file);
									    	Log.d("StringUtils", "picCurrent ..fff.. ="+picCurrent);
									    	Log.d("StringUtils", "uri .... ="+uri);
									    	picCurrent++;
									    	 cpasCommitBitmap(decodeUri(uri));
											 picIndex++;
							          }
							
						}
					} catch (Exception e) {
						// Any parse or decode error ends the chain. Photos already uploaded stay
						// in picLogList, but no log is sent.
						Log.d("StringUtils", "e .... ="+e);
						Toast.makeText(MoneyMissionDetailActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
						hideCustomProgressDialog();
						loadingDialog.dismiss();
					}
				}
				@Override
				public void onFailure(String error_msg, String allHeader) {
					hideCustomProgressDialog();
					loadingDialog.dismiss();
					super.onFailure(error_msg, allHeader);
				}
			});
              mRequstClient.postjson(this,uri,e,responsehandler);
	 }
	  
	  /**
	   * Sends the collected picUrls as a JSON array string in the log parameter to
	   * /order/log/uploadNew, together with the user, order and type. Success returns isFinish to
	   * the caller and closes.
	   */
	  protected void UploadLogCpas() {
		        showCustomProgrssDialog();
		        RequstClient mRequstClient = new RequstClient();
		        String uri = mRequstClient.getMoneyUrl(0) + "/order/log/uploadNew" + "?" + "_version=" + 2;
		        String log="[";
		        for (int i = 0; i < picLogList.size(); i++) {
					 // Entries stop once the current length plus the url length plus 10 exceeds
					 // 8192. Later urls are left out; they are not sent in another request.
					 if (log.length()+picLogList.get(i).length()+10>8192) {
						break;
					}else{
						log += "{\"url\": \""+picLogList.get(i)+"\"},";
					}
				}
		        // A lone [ means nothing was added, so [] is sent; otherwise the trailing comma is
		        // cut. Example: urls a and b give [{"url": "a"},{"url": "b"}].
		        if (log.length()==1) {
		        	log +="]";
				}else{
					log = log.substring(0,log.length()-1);
					log +="]";
				}
		      Log.d("StringUtils", "taskType .... ="+ taskType);
		     Log.d("StringUtils", "log .... ="+log);
	 		  RequestParams rp = new RequestParams();
	 		  AccountPreferences accountPreferences = AccountPreferences.getInstance();
	 	        if (accountPreferences == null) {
	 	            accountPreferences = new AccountPreferences(this);
	 	        }
	 	       rp.add("userId", accountPreferences.getAid());
	 	      rp.add("orderId", orderId);
	 	     rp.add("taskType", taskType);
	 	     rp.add("log", log);
	              LoadDatahandler dataHandler = new LoadDatahandler() {

				@Override
				public void onSuccess(int statusCode, String data,String allheader) {
					 try {
						JSONObject jsonData = new JSONObject(data);
						String errorCode = jsonData.getString("errorCode");
						// Both error branches show the same toast; the server's errorMsg is not
						// displayed.
						if (!errorCode.equals("0")) {
							if (jsonData.has("errorMsg")) {
								Toast.makeText(MoneyMissionDetailActivity.this, "上传日志失败!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MoneyMissionDetailActivity.this, "上传日志失败!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MoneyMissionDetailActivity.this, "成功上传日志!", Toast.LENGTH_SHORT).show();
							Toast.makeText(MoneyMissionDetailActivity.this, "任务进入审核阶段!", Toast.LENGTH_SHORT).show();
							// Same isFinish extra that onActivityResult forwards when a child
							// returns it.
							Intent intent = new Intent();
							intent.putExtra("isFinish", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(MoneyMissionDetailActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
						hideCustomProgressDialog();
						return;
					}
					hideCustomProgressDialog();
				}
				@Override
				public void onFailure(String error_msg, String allHeader) {
					hideCustomProgressDialog();
					super.onFailure(error_msg, allHeader);
				}
			};
              mRequstClient.post(uri, rp, new LoadMoneyResponsehandler(dataHandler));
	 }
	  
	  /**
	   * Single-photo completion: sends the image bytes to /order/finish/new with the user, the
	   * order and a generated file name, and on errorCode 0 returns isFinish to the caller.
	   */
	  protected void cpasFinish(final Bitmap decodeStream) {
	        showCustomProgrssDialog();
	        RequstClient mRequstClient = new RequstClient();
	        ByteArrayEntity e = null;
			try {
				if (decodeStream == null)
				{
					Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误,请重试!", Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();
	                return;
				}
	         	e = new ByteArrayEntity(ImageDispose.Bitmap2Bytes1(decodeStream));    
			} catch (Exception ex) {
				Toast.makeText(MoneyMissionDetailActivity.this, "图片解析错误:"+ex.toString(), Toast.LENGTH_SHORT).show();
	 	 	}
	        AccountPreferences accountPreferences = AccountPreferences.getInstance();
	        if (accountPreferences == null) {
	            accountPreferences = new AccountPreferences(this);
	        }
	        String uri = mRequstClient.getMoneyUrl(0) + "/order/finish/new" + "?" + "userId="
	                + accountPreferences.getAid() + "&_version=" + 2 ;
	        
			uri += "&orderId=" + orderId ;
	        
	        uri +="&fileName="+ accountPreferences.getAid()+ System.currentTimeMillis()+".jpeg";
	        LoadMoneyResponsehandler responsehandler  = null;
         responsehandler = new LoadMoneyResponsehandler(new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data,String allheader) {
				try {
					JSONObject jsonData = new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					hideCustomProgressDialog();
					if (!errorCode.equals("0")) {
						if (jsonData.has("errorMsg")) {
							Toast.makeText(MoneyMissionDetailActivity.this, "未能成功完成任务:"+jsonData.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(MoneyMissionDetailActivity.this, "未能成功完成任务:未知错误!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MoneyMissionDetailActivity.this, "任务进入审核阶段!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("isFinish", true);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(MoneyMissionDetailActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();
				}
			}
			@Override
			public void onFailure(String error_msg, String allHeader) {
				hideCustomProgressDialog();
				super.onFailure(error_msg, allHeader);
			}
		});
              mRequstClient.postjson(this,uri,e,responsehandler);
    }
	  /**
	   * Compresses to PNG, where the quality value 100 has no effect because PNG is lossless, then
	   * Base64-encodes with DEFAULT, which inserts line breaks. Returns an empty string if
	   * compression fails.
	   */
	  public static String convertIconToString(Bitmap bitmap)  
	    {  
	        String result = "";  
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {  
	    	        byte[] appicon = baos.toByteArray();// 转为byte数组  
	    	        result =  Base64.encodeToString(appicon, Base64.DEFAULT); 
	    	    }    
	     return result;  
	    } 

	/**
	 * Loads the task's title, reward, description, end time, HTML body, url and images, then
	 * adjusts the buttons. orderId is appended only when set, so an unclaimed task fetches just
	 * the task.
	 */
	protected void getDataAndRefreshList() {

		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		
		String uri = mRequstClient.getMoneyUrl(0) + "/task/detail?taskId=" + tid + "&_version=" + 2;
		if (orderId != null && !orderId.equals("")) {
			uri += "&orderId=" + orderId;
		}

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data,String allheader) {
				try {
					JSONObject jsonData = new JSONObject(data);
					if (jsonData.has("data")) {
						JSONObject json = jsonData.getJSONObject("data");
						TextView tv_title = (TextView) findViewById(R.id.tv_title);
						TextView tv_credits = (TextView) findViewById(R.id.tv_credits);
						tv_title.setText(json.getString("title"));
						// credits is divided by 100: "150" becomes 1.5 and shows as 奖励: 1.5元.
						double dd = Double.valueOf(json.getString("credits"));
						dd = dd / 100.00;
						tv_credits.setText("奖励: " + dd + "元");
						TextView tv_2 = (TextView) findViewById(R.id.tv_2);
						tv_2.setText(json.getString("description"));
						
						tv_6 = (TextView)findViewById(R.id.tv_6);
						tv_6.setText(StringUtils.getDateFromLong1(json.getLong("endTime"),"yyyy-MM-dd HH:mm"));
						
						// The server's type replaces the intent's, and every later type check in
						// this class uses it.
						taskType = json.getString("taskType");
						
						WebView webView1 = (WebView) findViewById(R.id.webView1);
						webView1.getSettings().setDefaultTextEncodingName("UTF-8");
						// A null encoding tells loadData the body is not Base64; the charset in
						// the MIME type carries the UTF-8 text.
						webView1.loadData(json.getString("body"),
								"text/html; charset=UTF-8", null);

						// When absent, url stays unset; the tv_1 page handlers check for that
						// before opening the page.
						if (json.has("url")) {
							url = json.getString("url");
						}
						String cpasStatus = "";
						if (json.has("orderStatus")) {
							 cpasStatus = json.getString("orderStatus");
						}
						
						if (json.has("pics")) {
							JSONArray pics = json.getJSONArray("pics");
							if (pics.length() > 0) {
									String[] mImgIds = new String[pics.length()];
									for (int i = 0; i < pics.length(); i++) {
									// pics holds plain url strings, while uploadedPics below holds
									// objects with a url field.
									mImgIds[i] = pics.get(i).toString();
									}
									initViewP(mImgIds);
							}
						}
						if (json.has("uploadedPics")) {
							JSONArray pics = json.getJSONArray("uploadedPics");
							if (pics.length() > 0) {
									String[] mImgIds = new String[pics.length()];
									for (int i = 0; i < pics.length(); i++) {
									JSONObject pic = (JSONObject)pics.get(i);
									mImgIds[i] = pic.getString("url");
									}
									initViewU(mImgIds);
							}
						}
						ScrollView scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
						scrollView1.scrollTo(0, 0);
						
						// For types "3" and "4", server orderStatus "1" switches the label to 上传图片
						// unless the intent status is "1", "2" or "3". status is read only after
						// orderStatus has matched "1".
						if ((taskType.equals("3")||taskType.equals("4")) && cpasStatus.equals("1")&&(!status.equals("2")) && (!status.equals("1")) && (!status.equals("3"))) {//cpas标记为执行中
							tv_get_mission.setText("上传图片");
							if (taskType.equals("4")&&cpasStatus.equals("1")) {
								tv_1.setVisibility(View.VISIBLE);//完成任务
							}
						}
						// A server remark replaces the one shown from the intent.
						if (json.has("remark")) {
							LinearLayout layut_remark = (LinearLayout)findViewById(R.id.layut_remark);
							layut_remark.setVisibility(View.VISIBLE);
							TextView tv_remark = (TextView)findViewById(R.id.tv_remark);
							tv_remark.setText(json.getString("remark"));
						}
					} else {
						// A reply without data counts as a failed load and blocks the action
						// buttons through isImageFinish.
						isImageFinish = false;
						if (jsonData.has("errorMsg")) {
								Toast.makeText(
										MoneyMissionDetailActivity.this,
										"获取详细信息错误:" + jsonData.getString("errorMsg"),
										Toast.LENGTH_SHORT).show();
						} else {
								Toast.makeText(MoneyMissionDetailActivity.this,
										"获取详细信息错误:未知错误!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
						Toast.makeText(MoneyMissionDetailActivity.this,
								"信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
								.show();
						hideCustomProgressDialog();
						return;
				}
				hideCustomProgressDialog();
			}

			@Override
			public void onFailure(String error_msg, String allHeader) {
				isImageFinish = false;
				hideCustomProgressDialog();
				super.onFailure(error_msg, allHeader);
			}
		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}

	/**
	 * Moves the order to status 3 at /order/status/change and closes on errorCode 0. Unlike the
	 * finish paths, it sets no result.
	 */
	public void cancelTesk() {
		
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		String uri = mRequstClient.getMoneyUrl(0)
				+ "/order/status/change?orderId=" + orderId + "&_version=" + 2;

		AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }
		uri += "&userId=" + accountPreferences.getAid() + "&status=" + 3;

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data,String allheader) {
				try {
					JSONObject jsonData = new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					hideCustomProgressDialog();
					if (!errorCode.equals("0")) {
						if (jsonData.has("errorMsg")) {
							Toast.makeText(
									MoneyMissionDetailActivity.this,
									"取消任务失败:" + jsonData.getString("errorMsg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MoneyMissionDetailActivity.this,
									"取消任务失败:未知错误!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MoneyMissionDetailActivity.this,
								"成功取消任务!", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(MoneyMissionDetailActivity.this,
							"信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					hideCustomProgressDialog();
				}
			}

			@Override
			public void onFailure(String error_msg, String allHeader) {
				hideCustomProgressDialog();
				super.onFailure(error_msg, allHeader);
			}
		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}
	
/**
 * Same deferral pattern as GetDataTask: the claim request starts from onPostExecute on the UI
 * thread.
 */
private class Creat extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			creatMission();
			super.onPostExecute(result);
		}
	}
	/**
	 * Claims the task through /order/create with the task id, user id, encoded account name and a
	 * device UUID. On errorCode 0 the new orderId is stored and the label advances by type: 立即下载
	 * for "2" and "4", 上传图片 plus a tv_1 page button for "3", and 做任务 otherwise.
	 */
	protected void creatMission() {
		
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		String uri = mRequstClient.getMoneyUrl(0) + "/order/create?taskId="
				+ tid + "&_version=" + 2;
		
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }
		uri += "&userId=" + accountPreferences.getAid(); 
		// Uri.encode percent-escapes the account name so spaces, & or Chinese characters keep the
		// query intact.
		uri += "&accountName=" + Uri.encode(accountPreferences.getA_name());
		Context applicationContext = getApplicationContext();
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(applicationContext);
		UUID deviceId = deviceUuidFactory.getDeviceUuid();
		uri += "&deviceId=" + deviceId.toString();
		
		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data,String allheader) {
				try {
					JSONObject jsonData = new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					
					// Every non-zero errorCode shows the same sold-out message; the server's
					// reason is not shown.
					if (!errorCode.equals("0")) {
						hideCustomProgressDialog();
						Toast.makeText(MoneyMissionDetailActivity.this, "该任务今日份额已被抢光，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Without a data object the reply still counts as success, but no orderId
						// or label changes.
						if (jsonData.has("data")) {
							JSONObject json = jsonData.getJSONObject("data");
							orderId = json.getString("orderId");
							Toast.makeText(MoneyMissionDetailActivity.this, "恭喜您成功领取任务！该任务到期时间为:"+StringUtils.getDateFromLong1(json.getLong("endTime"),"yyyy-MM-dd HH:mm")+"，请尽快完成！", Toast.LENGTH_LONG).show();
							if(taskType.equals("2")||taskType.equals("4")){//cpa、cpas
								tv_get_mission.setText("立即下载");
							}else if (taskType.equals("3")) {//cps
								tv_1 = (Button)findViewById(R.id.tv_1);
								tv_1.setVisibility(View.VISIBLE);//完成任务
								// This tv_1 page launch uses startActivity, so no isFinish result
								// returns from it, unlike the 做任务 path.
								tv_1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (url != null && !url.isEmpty()) {
											Intent it=new Intent(MoneyMissionDetailActivity.this,MoneyWebActivity.class);
											it.putExtra("oid", orderId);
											it.putExtra("url", url);
											it.putExtra("taskType", taskType);
											startActivity(it);
										} else {
											Toast.makeText(MoneyMissionDetailActivity.this,
													"任务url正在加载，请稍后重试", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
								tv_get_mission.setText("上传图片");
							}else {
								tv_get_mission.setText("做任务");
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MoneyMissionDetailActivity.this,
							"信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					hideCustomProgressDialog();
					return;
				}
				hideCustomProgressDialog();
			}

			@Override
			public void onFailure(String error_msg, String allHeader) {
				hideCustomProgressDialog();
				Toast.makeText(MoneyMissionDetailActivity.this, "未知错误!", Toast.LENGTH_SHORT).show();
				super.onFailure(error_msg, allHeader);
			}
		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	
	}

	/**
	 * Finishes the order at /order/finish; on errorCode 0 it reports isFinish and closes. Called
	 * right after the app launches for type "2", and from the popup's OK on 完成任务.
	 */
	protected void orderFinish() {
		 showCustomProgrssDialog();
		 RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }
		String uri = mRequstClient.getMoneyUrl(0) + "/order/finish?userId="
				+ accountPreferences.getAid() + "&_version=" + 2;
		uri += "&orderId=" + orderId ;
		

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data,String allheader) {
				try {
					JSONObject jsonData = new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					hideCustomProgressDialog();
					if (!errorCode.equals("0")) {
						if (jsonData.has("errorMsg")) {
							Toast.makeText(MoneyMissionDetailActivity.this, "任务失败:"+jsonData.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(MoneyMissionDetailActivity.this, "未知错误!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MoneyMissionDetailActivity.this, "成功完成任务!", Toast.LENGTH_SHORT).show();
						  Intent intent = new Intent();
						  intent.putExtra("isFinish", true);
						  setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(MoneyMissionDetailActivity.this, "信息解析错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();
				}
			}
			@Override
			public void onFailure(String error_msg, String allHeader) {
				hideCustomProgressDialog();
				Toast.makeText(MoneyMissionDetailActivity.this, "未完成任务!", Toast.LENGTH_SHORT).show();
				super.onFailure(error_msg, allHeader);
			}
		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}
	
	/**
	 * Moves the order to status 1 after the type "4" app launches. On success only the main label
	 * changes, to 上传图片, and the activity stays open.
	 */
	protected void statusChange() {
		 showCustomProgrssDialog();
		 RequstClient mRequstClient = new RequstClient();
		 String uri = mRequstClient.getMoneyUrl(0)
					+ "/order/status/change?orderId=" + orderId + "&_version=" + 2;

			AccountPreferences accountPreferences = AccountPreferences.getInstance();
	        if (accountPreferences == null) {
	            accountPreferences = new AccountPreferences(this);
	        }
			uri += "&userId=" + accountPreferences.getAid() + "&status=" + 1;

			LoadDatahandler dataHandler = new LoadDatahandler() {

				@Override
				public void onSuccess(int statusCode, String data,String allheader) {
					try {
						JSONObject jsonData = new JSONObject(data);
						String errorCode = jsonData.getString("errorCode");
						hideCustomProgressDialog();
						if (!errorCode.equals("0")) {
							if (jsonData.has("errorMsg")) {
								Toast.makeText(
										MoneyMissionDetailActivity.this,
										"更新任务状态失败:" + jsonData.getString("errorMsg"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MoneyMissionDetailActivity.this,
										"更新任务状态未知错误!", Toast.LENGTH_SHORT).show();
							}
						} else {
							tv_get_mission.setText("上传图片");
						}
					} catch (Exception e) {
						Toast.makeText(MoneyMissionDetailActivity.this,
								"信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT)
								.show();
						hideCustomProgressDialog();
					}
				}

				@Override
				public void onFailure(String error_msg, String allHeader) {
					hideCustomProgressDialog();
					super.onFailure(error_msg, allHeader);
				}
			};
			mRequstClient.post(uri, new LoadMoneyResponsehandler(dataHandler));
	}

	/**
	 * 显示Dialog
	 */
	final void showCustomProgrssDialog() {
		// Created lazily. Hiding sets the field back to null, so each show after a hide builds a
		// new dialog, and cancel is disabled while a reply is awaited.
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog
					.createProgrssDialog(MoneyMissionDetailActivity.this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * 关闭Dialog
	 */
	final void hideCustomProgressDialog() {
		// Calls after the first do nothing, because the field is null by then.
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	private LProgrssDialog m_customProgrssDialog;

	/**
	 * Opens the system installer on the stored file through a file: Uri with the apk MIME type;
	 * with no file it only shows an error toast.
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (file!=null) {
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}else{
			Toast.makeText(MoneyMissionDetailActivity.this,
					"安装文件错误!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parses the apk at the external storage root plus the url's last segment to learn its
	 * package. It launches that package if the system returns a launch intent; an unreadable
	 * archive does nothing.
	 */
	private void openApk(Context context, String apkPath) {

		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageArchiveInfo(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ getFilePath(apkPath), PackageManager.GET_ACTIVITIES);

		if (info != null) {
			Intent intent = manager.getLaunchIntentForPackage(
					info.applicationInfo.packageName);
			if (intent != null) {
				startActivity(intent);
			}
		}

	}

	private File getFile(String apkPath) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), getFilePath(apkPath));

		return file;
	}

	/**
	 * Compares canonical paths so different spellings of the same file still match. Returns false
	 * when url is unset or has no slash, or when either path cannot be resolved.
	 */
	private boolean isDownloadedApk(File candidate) {
		if (url == null || url.lastIndexOf("/") < 0) {
			return false;
		}
		try {
			return getFile(url).getCanonicalPath().equals(candidate.getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}

	private String getFilePath(String apkPath) {
		return apkPath.substring(apkPath.lastIndexOf("/"), apkPath.length());
	}

	/**
	 * Reading through the ContentResolver accepts both content: and file: Uris. decodeStream
	 * returns null for data that is not a decodable image, and the stream is closed even if
	 * decoding throws.
	 */
	private Bitmap decodeUri(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Bottom dialog 200 px tall and as wide as the screen, holding a grid of pictures from the
	 * camera save directory. Its layout is swapped in after show(); a null camera path leaves the
	 * grid empty, and adapter exceptions are only logged.
	 */
	private void showPictureDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = 200;
		params.width = windowWidth;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		// 使用window.setContentView替换整个对话框窗口的布局
		window.setContentView(R.layout.money_mission_detail_picture_view);
		
	    GridView pictureGridView = (GridView) window.findViewById(R.id.pictureGridView);
		String cameraPath = ImageUtils.getCameraSaveDir(getApplicationContext());
		Log.d("StringUtils", "cameraPath .... ="+cameraPath);
		ArrayList<PhotoInfo> pictureList = new ArrayList<PhotoInfo>();
		//加载相机目录中的图片
		if (cameraPath !=null) {
			pictureList = StringUtils.getPictures(cameraPath);
		}
		try {
			pictureGridView.setAdapter(new AddPhotoGridAdapter(this, pictureList));
		} catch (Exception e) {
			Log.d("StringUtils", "e .... ="+e);
		}
	}
	
}

/*
 * Hosts a task web page in a WebView and lets the user submit the task, with the task type from
 * the launching intent choosing the flow. For type "1", each URL the page starts loading is kept
 * in cpcList, and submitting posts those URLs as a log. For type "3", the header button becomes a
 * screenshot button, and submitting uploads a Base64 PNG of the visible page. Type "4" hides the
 * button. onCreate reads the intent extras before initTopView and popNormalInit because both
 * compare taskType, and one progress dialog is shown before each request and hidden in its
 * callbacks.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyWebActivity extends ActivityBase {
	
	private String mUri = ""; //活动地址
	private WebView webView;

	protected String orderId = "";
	private String taskType = "";
	/**
	 * Keyed and valued by the same URL, so a page started twice is stored once; filled only for
	 * taskType "1", and read by the submit check and by UploadLog4cpc.
	 */
	private HashMap<String,String> cpcList = new HashMap<String, String>();

	/**
	 * Created lazily by showCustomProgrssDialog and set back to null on hide, so each show after a
	 * hide builds a new dialog.
	 */
	private LProgrssDialog m_customProgrssDialog; 
	private PopupWindow popNormal;
	private TextView tv_commit;
	/**
	 * Holds whatever ImageUtils.compressImage returned for the last saved screenshot.
	 */
	private String filePath = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_webview);
		Intent intent = getIntent();
		// Extras "url", "oid" and "taskType" must be read before initTopView and popNormalInit
		// run, since both compare taskType with string literals.
		mUri = intent.getStringExtra("url");
		orderId = intent.getStringExtra("oid");
		taskType =intent.getStringExtra("taskType");
		initTopView();
		popNormalInit();
	}
	
	private void popNormalInit(){
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop=inflaterPop.inflate(R.layout.mission_finishl_pop, null);
		// The full-screen confirmation popup is built once and reused for every submit; focus and
		// outside touch are set after the buttons are wired.
		popNormal = new PopupWindow(viewPop,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		Button btnOK =(Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popNormal.dismiss();
				// Confirm dispatches by task type: "3" uploads a screenshot, "1" uploads the click
				// log, and any other type only closes the popup.
				if(taskType.equals("3")){
					//cps
					cpsFinish();
				}else if(taskType.equals("1")){
					//cpc
					cpcFinish();
				}
				
				
			}
		});
		Button btnCancel =(Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popNormal.dismiss();
			}
		});
		popNormal.setOutsideTouchable(true);  
		popNormal.setFocusable(true);
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initTopView() {
		ImageView mIVBack = (ImageView) this.findViewById(R.id.iv_user_detail_back);
		mIVBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		// Type "4" has no submit button at all; type "3" only changes the label, and the click
		// handler below picks its branch from that label text rather than from taskType.
		if(taskType.equals("4")){
			tv_commit.setVisibility(View.GONE);
		}
		if(taskType.equals("3")){
			tv_commit.setText("截屏");
			
		}
		tv_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text "截屏" is set only for type "3", so only that type saves a screenshot
				// named by the current time in milliseconds instead of opening the submit popup.
				if(tv_commit.getText().toString().equals("截屏")){
					showCustomProgrssDialog();
					Bitmap bitmap =captureWebViewVisibleSize(webView);
					saveMyBitmap(System.currentTimeMillis()+"", bitmap);
					
				}else {
					webView.copyBackForwardList();
					// For type "1" the submit popup opens only after at least one page load has
					// been recorded in cpcList.
					if(taskType.equals("1")&&cpcList.isEmpty()){
						Toast.makeText(MoneyWebActivity.this, "请按照任务要求完成点击之后，再【提交】", Toast.LENGTH_SHORT).show();
						
					}else{
						// The popup is anchored top-right and shifted down by the top of the
						// visible display frame, so it starts below the status bar.
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
						popNormal.showAtLocation(layout_main, Gravity.TOP|Gravity.RIGHT, 0, frame.top);
					}
					
					
				}
			}
		});

		webView = (WebView) findViewById(R.id.webView1);
		webView.setDrawingCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// Every navigation start is recorded, including the first load of mUri, and each
				// one counts as a click in the type "1" log.
				if(taskType.equals("1")){
					cpcList.put(url, url);
				}
				Log.d("StringUtils", "url ..sss.. =" + url);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
		// Only type "1" gets the back button, so the user can return to earlier pages without
		// leaving the activity.
		if(taskType.equals("1")){
			Button bt_back = (Button) this.findViewById(R.id.bt_back);
			bt_back.setVisibility(View.VISIBLE);
			bt_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						webView.goBack();
				}
			});
		}
		
		Log.d("StringUtils", "mUri .... =" + mUri);
		webView.loadUrl(mUri);
		webView.requestFocus();
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		
		
	}
	/**
	 * Downloads are handed to whatever activity handles ACTION_VIEW for the URL instead of being
	 * fetched by the WebView.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	/**
	 * Writes the bitmap as <camera dir>/<bitName>.png through ImageUtils.compressImage, then asks
	 * the media scanner to index that path so it shows up in galleries. If getCameraSaveDir
	 * returns null, path stays empty and is still passed on. Both the success and exception paths
	 * hide the progress dialog the caller showed.
	 */
	public void saveMyBitmap(String bitName, Bitmap bitmap) {
		try {
			String path = "";
			String cameraPath = ImageUtils.getCameraSaveDir(
					getApplicationContext());
			if (cameraPath != null) {
				path = cameraPath + File.separator + bitName + ".png";
			}
			filePath = ImageUtils.compressImage(path,bitmap);
			String[] paths = new String[1];
			paths[0] = path.toString();
			MediaScannerConnection.scanFile(this, paths, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
			Toast.makeText(MoneyWebActivity.this, "截屏保存成功!保存至/sdcard/掌柜福利文件夹下",
					Toast.LENGTH_SHORT).show();
			hideCustomProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			hideCustomProgressDialog();
		}
	}
	protected void dialogGet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("重要提醒：\n" +
        		"        请您确认已完全按照任务介绍完成任务！任务一旦提交将进入审核阶段，您将不能做任何更改，如未按照任务介绍完成任务，则在审核阶段会被判定为无效订单，不能正常积分！确认已完全按照任务说明完成任务并继续提交任务请选择【确认】，否则请选择【取消】");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
	}
	protected void cpcFinish() {
		UploadLog4cpc();
		
	}

	/**
	 * Captures the visible page, encodes it as Base64 PNG and posts it with orderId, userId and a
	 * file name of userId + current milliseconds + ".png" to /order/finish/new. errorCode "0" ends
	 * the activity; any other code shows errorMsg when present, and a network failure also ends
	 * the activity.
	 */
	protected void cpsFinish() {
			showCustomProgrssDialog();
			Bitmap bitmap =captureWebViewVisibleSize(webView);
			RequstClient mRequstClient = new RequstClient();
			RequestParams params = new RequestParams();
			String file =convertIconToString(bitmap);
			params.put("orderId",orderId);
			AccountPreferences accountPreferences = AccountPreferences.getInstance();
			// AccountPreferences.getInstance can return null, so a new instance is built from this
			// activity; the same fallback appears before every request.
			if(accountPreferences == null){
				accountPreferences = new AccountPreferences(MoneyWebActivity.this);
			}
			params.put("userId",accountPreferences.getAid());
			params.put("fileName", accountPreferences.getAid()+System.currentTimeMillis()+".png");
			params.put("file",file);
			String uri =mRequstClient.getMoneyUrl(0)+"/order/finish/new?"+"_version="+2;
			LoadDatahandler handler = new LoadDatahandler() {
				@Override
				public void onSuccess(int statusCode, String data, String response) {
					try {
						JSONObject jsonData =new JSONObject(data);
						String errorCode = jsonData.getString("errorCode");
						hideCustomProgressDialog();
						if (!errorCode.equals("0")) {
							if(jsonData.has("errorMsg")){
								Toast.makeText(MoneyWebActivity.this,
										"未能成功完成任务:" + jsonData.getString("errorMsg"), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MoneyWebActivity.this,
										"未能成功完成任务:未知错误!", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(MoneyWebActivity.this, "任务进入审核阶段!", Toast.LENGTH_SHORT).show();
							finish();

						}
					} catch (Exception e) {
						Toast.makeText(MoneyWebActivity.this,
								"信息解析错误:" + e.getMessage(), Toast.LENGTH_SHORT).show();
						hideCustomProgressDialog();
						
					}
				};
				
				@Override
				public void onFailure(String errorResponse, String response) {
					super.onFailure(errorResponse, response);
					hideCustomProgressDialog();
					Toast.makeText(MoneyWebActivity.this, "未知错误!", Toast.LENGTH_SHORT).show();
					finish();
				}

			};
			mRequstClient.post(uri,params, new LoadMoneyResponsehandler(handler));
			
			
			// The upload uses the Base64 string made before posting, not the bitmap, so the bitmap
			// is recycled as soon as post returns.
			bitmap.recycle();
			System.gc();
		
		
	}
	
	/**
	 * Sends userId and orderId only as query parameters to /order/finish; on errorCode "0" it
	 * returns RESULT_OK with isFinish=true to the caller and finishes.
	 */
	protected void orderFinish() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences == null){
			accountPreferences = new AccountPreferences(MoneyWebActivity.this);
		}
		String uri =mRequstClient.getMoneyUrl(0)+"/order/finish?userId="+accountPreferences.getAid()+"&_version=" + 2;
		uri = uri+"&orderId="+orderId;
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String response) {
				try {
					JSONObject jsonData =new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0")) {
						Toast.makeText(MoneyWebActivity.this,
								"未完成任务!", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(MoneyWebActivity.this, "任务进入审核阶段!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("isFinish",true);
						MoneyWebActivity.this.setResult(RESULT_OK,intent);
						MoneyWebActivity.this.finish();

					}
				} catch (JSONException e) {
					hideCustomProgressDialog();
					return;
				}
				hideCustomProgressDialog();
			};
			
			@Override
			public void onFailure(String errorResponse, String response) {
				super.onFailure(errorResponse, response);
			}

		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(handler));
	}
	
	/**
	 * Builds the log by hand as a JSON array of {"url": ...} objects in map iteration order; for
	 * example, URLs a and b give [{"url": "a"},{"url": "b"}].
	 */
	protected void UploadLog4cpc() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		String uri =mRequstClient.getMoneyUrl(0)+"/order/log/uploadNew?"+"_version="+2;
		String log = "[";
		Iterator<Map.Entry<String, String>> iter = cpcList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			// Stops once the current log plus this URL plus a margin of 10 would pass 8192. For
			// example, at length 8150 a 40-character URL gives 8200 > 8192, so that URL and all
			// later ones are left out.
			if(log.length() + entry.getValue().toString().length()+10 > 8192)
			{
				break;
			}
			log = log + "{\"url\": \""+entry.getValue().toString()+"\"},";
		}
		// With no entries the string is only "[" and becomes "[]"; otherwise the trailing comma is
		// replaced by "]".
		if(log.length()==1){
			log = log +"]";
		}else{
			log = log.substring(0,log.length()-1) +"]";
		}
		
		RequestParams rp = new RequestParams();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if(accountPreferences == null){
			accountPreferences = new AccountPreferences(MoneyWebActivity.this);
		}
		rp.add("userId", accountPreferences.getAid());
		rp.add("orderId", orderId);
		rp.add("taskType", taskType);
		Log.d("StringUtils", "taskType ..UploadLog4cpc.. =" + taskType);
		rp.add("log", log);

		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String response) {
				try {
					JSONObject jsonData =new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0")) {
						Toast.makeText(MoneyWebActivity.this,
								"上传日志失败!", Toast.LENGTH_SHORT).show();
					} else {
						// On success the caller receives RESULT_OK with isFinish=true before the
						// activity finishes.
						Toast.makeText(MoneyWebActivity.this, "成功上传日志!", Toast.LENGTH_SHORT).show();
						Toast.makeText(MoneyWebActivity.this, "任务进入审核阶段!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("isFinish",true);
						MoneyWebActivity.this.setResult(RESULT_OK,intent);
						MoneyWebActivity.this.finish();
					}
				} catch (JSONException e) {
					hideCustomProgressDialog();
					return;
				}
				hideCustomProgressDialog();
			};
			
			@Override
			public void onFailure(String errorResponse, String response) {
				super.onFailure(errorResponse, response);
				hideCustomProgressDialog();
			}

		};
		mRequstClient.post(uri,  rp ,new LoadMoneyResponsehandler(handler));
	}
	
	
	/** 
	 * 将bitmap转换成base64字符串 
	 * 
	 * @param bitmap 
	 * @return base64 字符串 
	 */  
	public static  String convertIconToString(Bitmap bitmap)  
	{  
		// Stays empty when PNG compression fails; Base64.DEFAULT also inserts line breaks into the
		// encoded text.
		String encoded ="";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// outputstream  
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos))  
		{  
			byte[] appicon = baos.toByteArray();// 转为byte数组  
			encoded = Base64.encodeToString(appicon, android.util.Base64.DEFAULT);  
		}
		return encoded;
	}  
	
	/**
	 * Draws the WebView's captured picture onto an RGB_565 bitmap as wide as the picture and as
	 * tall as the display height minus 20 pixels, so content below that height is cut off; a
	 * 1920-pixel display gives a 1900-pixel bitmap.
	 */
	private Bitmap captureWebViewVisibleSize(WebView view){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();   
		Picture snapShot = view.capturePicture();  
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), height-20, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);  
		snapShot.draw(canvas);  
		return bmp;
	}
	
	/**
	 * An open dialog is reused; it is made non-cancelable so the back key cannot close it while a
	 * request is running.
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

	final void hideCustomProgressDialog() {  
		if (null != m_customProgrssDialog) {  
			m_customProgrssDialog.dismiss();  
			m_customProgrssDialog = null;  
		} 
	}  
	/**
	 * Sends page console output to logcat and turns JavaScript alerts into toasts, confirming each
	 * alert at once so page scripts continue without a native dialog.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.d("StringUtils", cm.message() + " -- From line "
					+ cm.lineNumber() + " of "
					+ cm.sourceId());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Toast.makeText(MoneyWebActivity.this, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
	}

}

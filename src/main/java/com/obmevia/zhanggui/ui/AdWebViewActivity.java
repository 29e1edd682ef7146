/*
 * Shows the page named by the "mUri" Intent extra in a WebView with JavaScript, DOM storage and
 * database storage on, and finishes when the back image is tapped. onCreate finds the views and
 * reads mUri before initViews loads the page, since loading needs both. Links followed inside the
 * page load in the same WebView. clearWebViewCache deletes the WebView database files and two
 * cache directories, emptying directories through the recursive deleteFile.
 */
package com.obmevia.zhanggui.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmevia.zhanggui.ui.base.ActivityBase;

import java.io.File;

public class AdWebViewActivity extends ActivityBase {
	private ImageView backImageView;
	private WebView webView;

	private String mUri;

	/**
	 * WebView缓存设置
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_webview);

		backImageView = (ImageView) findViewById(R.id.backImageView);
		webView = (WebView) findViewById(R.id.webView);
		mUri = getIntent().getStringExtra("mUri");
		initClicks();
		initViews();

	}

	public void clearWebViewCache() {
		// 清除WebView的cache 文件
		try {
			// Database deletion is wrapped in a try so that a failure there still lets the
			// directory cleanup below run.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// appCacheDir sits under the app's files directory and webviewCacheDir under its cache
		// directory; each is removed only if it exists.
		String appCachePath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		File appCacheDir = new File(appCachePath);
		Log.e("ActivityBase", "appCacheDir path=" + appCacheDir.getAbsolutePath());
		String webviewCachePath = getCacheDir().getAbsolutePath()
				+ "/webviewCache";
		File webviewCacheDir = new File(webviewCachePath);
		Log.e("ActivityBase", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		// 删除webview缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}

		// 删除webview缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}

	}

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {
		Log.i("ActivityBase", "delete file path=" + file.getAbsolutePath());

		// Children are deleted first because File.delete fails on a directory that is not empty;
		// the final delete then removes the file or the emptied directory.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e("ActivityBase", "delete file no exists "
					+ file.getAbsolutePath());
		}
	}

	private void initClicks() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initViews() {
		// 初始化Webview
		WebSettings settings = webView.getSettings();
		// 支持Javascript
		settings.setJavaScriptEnabled(true);
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 不允许访问本地文件
		settings.setAllowFileAccess(false);
		// 设置缓存
		settings.setAppCacheEnabled(true);
		// 开启DOM storage
		settings.setDomStorageEnabled(true);
		// 开启database storage API 功能
		settings.setDatabaseEnabled(true);

		webView.loadUrl(mUri);
		// Returning true after loadUrl keeps each followed link inside this WebView rather than
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {

			}
		});
	}
}

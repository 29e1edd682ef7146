/*
 * Shows a web page in an embedded WebView under a fixed statistics title. initWidget sets the
 * title, hides the header image and applies the WebView settings. setWeb then installs the page
 * clients and loads the URL. setWeb needs the bound WebView, and when called after initWidget it
 * loads pages with those settings in effect.
 */
package com.obmevia.zhanggui.delegate;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.obmevia.zhanggui.mvp_frame.view.AppDelegate;
import com.obmevia.zhanggui.ui.R;

public class WorkWormDelegate extends AppDelegate {

	
	@Bind(R.id.titleTextView)
	TextView titleTextView;
	@Bind(R.id.imageView1)
	ImageView imageView1;
	@Bind(R.id.wv_work_worm)
	WebView wv_work_worm;
	
	@Override
	public int getRootLayoutId() {
		return R.layout.activity_work_worm;
	}
	@Override
	public void initWidget() {
		// The title comes from a string resource, so it follows the device language.
		titleTextView.setText(getActivity().getString(R.string.statistics_work_worm));
		imageView1.setVisibility(View.GONE);
		initWebView();
	}
	private void initWebView(){
		// JavaScript is on so scripted pages run. Caching is switched off for loads, so each page
		// is fetched fresh.
		wv_work_worm.getSettings().setJavaScriptEnabled(true);
		wv_work_worm.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 让JavaScript可以自动打开windows的
		// 启用或禁用缓存
		wv_work_worm.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置可以访问文件
		wv_work_worm.getSettings().setAllowFileAccess(true);
		// 启用应用缓存
		wv_work_worm.getSettings().setAppCacheEnabled(true);

		// 应用可以有数据库
		wv_work_worm.getSettings().setDomStorageEnabled(true);
		// DOM storage and the database are enabled so pages that rely on web storage keep working.
		wv_work_worm.getSettings().setDatabaseEnabled(true);
		
	}
	
	public void setWeb(String url){
		// Returning false from the before-unload, confirm and prompt callbacks tells the WebView
		// that this client does not handle them itself. Alerts keep the default handling.
		wv_work_worm.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
            {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
            {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                return false;
            }
        });
		wv_work_worm.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });
		// Each call replaces both clients before loading, so only the latest pair is active.
		wv_work_worm.loadUrl(url);
	}
}

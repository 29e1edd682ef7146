// Stand-in for xUtils' HttpUtils: sends the request with HttpURLConnection on its own thread and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/** There is no cache here, so the expiry is only accepted. */
	public HttpUtils configCurrentHttpCacheExpiry(long millis) {
		return this;
	}

	/** Any status of 300 or more, or an I/O error, goes to onFailure. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				HttpException error = null;
				String body = null;
				HttpURLConnection c = null;
				try {
					c = (HttpURLConnection) new URL(url).openConnection();
					c.setRequestMethod(method.name());
					c.setConnectTimeout(TIMEOUT);
					c.setReadTimeout(TIMEOUT);
					int code = c.getResponseCode();
					InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
					}
					body = out.toString("UTF-8");
					if (code >= 300) {
						error = new HttpException(code, body);
					}
				} catch (Exception e) {
					error = new HttpException(0, String.valueOf(e));
				} finally {
					if (c != null) {
						c.disconnect();
					}
				}
				final HttpException err = error;
				final String result = body;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						if (err != null) {
							callBack.onFailure(err, err.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					}
				});
			}
		}).start();
	}
}

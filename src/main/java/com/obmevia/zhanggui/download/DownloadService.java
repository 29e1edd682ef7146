/*
 * Downloads a file over HTTP on a new background thread per request, saves it under external
 * storage, and reports through broadcasts. Clients bind, take the Messenger's binder and send what
 * 9 with a "dowUrl" string; IncomingHandler hands it to downFile. Progress and completion both use
 * action com.example.communication.RECEIVER and are told apart by "isProgress": false on progress
 * updates, true on the final broadcast.
 */
package com.obmevia.zhanggui.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	final Messenger mMessenger;
	private File file;
	private Intent intent = new Intent("com.example.communication.RECEIVER");;
	private int totalLength = 0;
	public DownloadService() {
		// A no-argument Handler uses the constructing thread's Looper, so messages are handled
		// there, not on the download threads.
		mMessenger = new Messenger(new IncomingHandler());
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Handles incoming download requests
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				Bundle bundle = msg.getData();
				String dowUrl = bundle.getString("dowUrl");
				downFile(dowUrl);
				break;
			case 10:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}



	/**
	 * Returns without waiting for the thread: the result is whatever the file field holds at that
	 * moment, null before any download has set it.
	 */
	private File downFile(final String url) {

		Runnable downloadTask = new Runnable() {

			@Override
			public void run() {
				try {
					URL httpUrl = new URL(url);
					HttpURLConnection httpURLConnection = (HttpURLConnection) httpUrl
							.openConnection();
					httpURLConnection.setRequestMethod("GET");

					// Only connecting is bounded, at 5 seconds; reads keep the connection's
					// default timeout.
					httpURLConnection.setConnectTimeout(5000);
					InputStream inputStream = null;
					FileOutputStream fos = null;
					int n = 0;
					int count = 0;
					int totalLength = 0;
					File file = null;
					Intent intent = new Intent("com.example.communication.RECEIVER");
					try {
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

						inputStream = httpURLConnection.getInputStream();
						int fileLength = httpURLConnection.getContentLength();
						// Percent per byte: with a Content-Length of 1,000,000 this is 0.0001, so
						// 500,000 bytes read gives per 50.
						double progress = 100.0/fileLength;
						totalLength = 0;
						if (inputStream != null) {
							file = getFile(url);
							DownloadService.this.file = file;
							fos = new FileOutputStream(file);
							byte[] buf = new byte[2048];
							
							while ((n = inputStream.read(buf)) != -1) {
								fos.write(buf, 0, n);
								totalLength+= n;
								int per =(int) (totalLength*progress);
								Log.i(TAG,"##"+per);
								
								// count rises once per read of up to 2048 bytes and is never
								// reset, so the first 512 reads broadcast only when per equals
								// 100, and every later read broadcasts.
								if (count>=512||per == 100) {
									Bundle bundle = new Bundle();
									bundle.putInt("progress", per);
									bundle.putBoolean("isProgress", false);
									intent.putExtras(bundle);
									sendBroadcast(intent);
								}
								
								count++;
							}
							fos.close();
							fos.flush();
						}
						inputStream.close();
					}
					//下载完成,发送广播
					Intent broadCastIntent = new Intent("com.example.communication.RECEIVER");
					Bundle dowCompBundle = new Bundle();
					dowCompBundle.putBoolean("isProgress", true);
					// Sent even for a non-200 reply, with file still null.
					dowCompBundle.putSerializable("file", file);
					broadCastIntent.putExtras(dowCompBundle);
					sendBroadcast(broadCastIntent);
					} finally {
						if (fos != null) {
							fos.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
						httpURLConnection.disconnect();
					}

				} catch (MalformedURLException e) {
					// Caught ahead of its superclass IOException, so a bad URL only prints a trace
					// and sends no broadcast.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A dropped or timed-out download ends with no file, as a failed answer does.
					Intent broadCastIntent = new Intent("com.example.communication.RECEIVER");
					broadCastIntent.putExtra("isProgress", true);
					sendBroadcast(broadCastIntent);
				}
			}

		};

		new Thread(downloadTask).start();
		return file;
	}

	private File getFile(String urlStr) {
		String fileName = getFilePath(urlStr);
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), fileName);
		return file;
	}

	private String getFilePath(String urlStr) {
		// Keeps the leading slash: a URL ending in /dir/app.apk gives "/app.apk", which getFile
		// places under the external storage root.
		return urlStr.substring(urlStr.lastIndexOf("/"), urlStr.length());
	}
}

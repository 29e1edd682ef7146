/*
 * Process-wide holder for state that outlives single screens: onCreate publishes the instance for
 * the static getInstance(), which returns null until then, sets up the two preference singletons
 * and the image loader, and starts binding DownloadService. The binding completes later, so
 * mMessenger stays null until onServiceConnected runs and is cleared again if the service goes
 * away. The Session, the two activity lists and the WifiInfo are shared by all screens through
 * getInstance().
 */
package com.obmevia.zhanggui.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmevia.zhanggui.download.DownloadService;
import com.obmevia.zhanggui.wifi.WifiInfo;

import java.util.ArrayList;

public class ZGApplication extends Application {
	private static ZGApplication mApplication;
	private final Session mSession = new Session();
	/**
	 * Strong references: an activity stays listed until removeActivity is called for it.
	 */
	private final ArrayList<Activity> mActivities = new ArrayList<Activity>();
	private final ArrayList<Activity> mMessageActivities = new ArrayList<Activity>();
	/** Messenger of DownloadService, null until the binding is made. */
	private Messenger mMessenger;
	private WifiInfo mWifiInfo;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A service whose onBind returns null gives no Messenger, so callers of
			// getmMessenger() must handle null.
			mMessenger = service == null ? null : new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMessenger = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// Screens read both through getInstance() without a context.
		MyPreferences.newInstane(this);
		AccountPreferences.newInstane(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound; the call
		// returns before the connection exists.
		bindService(new Intent(this, DownloadService.class), mConnection, BIND_AUTO_CREATE);
	}

	public static ZGApplication getInstance() {
		return mApplication;
	}

	public static ZGApplication getmApplication() {
		return mApplication;
	}

	public Session getSession() {
		return mSession;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** Message-centre screens are kept in a list of their own as well. */
	public void addMessageActivity(Activity activity) {
		mMessageActivities.add(activity);
	}

	/**
	 * Removing from both lists is harmless when the activity is in only one, because
	 * ArrayList.remove of an absent item does nothing.
	 */
	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
		mMessageActivities.remove(activity);
	}

	public Messenger getmMessenger() {
		return mMessenger;
	}

	public WifiInfo getWifiInfo() {
		return mWifiInfo;
	}

	public void setWifiInfo(WifiInfo wifiInfo) {
		mWifiInfo = wifiInfo;
	}
}

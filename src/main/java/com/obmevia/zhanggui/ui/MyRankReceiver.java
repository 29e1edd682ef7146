/*
 * Posts a ranking notification on each broadcast it receives. It reads the ranking URI and the
 * push text from AccountPreferences. When the URI is set, the notification opens RankActivity;
 * otherwise it opens MainNewActivity. After posting, it sets
 * StringUtils.isShowPaiHangNotifacation.
 */
package com.obmevia.zhanggui.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.util.StringUtils;

public class MyRankReceiver extends BroadcastReceiver {

	/**
	 * This field is reassigned on every onReceive and is only used inside that call.
	 */
	private NotificationManager manager;


	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取NotificationManager对象
		manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 获取当前要提交的Notification的ID
		intent.getStringExtra("id");

		// When no shared instance exists yet, it falls back to a new AccountPreferences bound to
		// this receiver's context.
		AccountPreferences preferences = AccountPreferences.getInstance();

		if (preferences == null)
			preferences = new AccountPreferences(context);

		String uri_page = preferences.getRanking_list_uri();

		Intent rankIntent;
		// A null or empty URI both fall through to the main screen. Otherwise the URI, the
		// localized rank title and type 0 travel with the intent to RankActivity.
		if (uri_page != null && !uri_page.isEmpty()) {
			rankIntent = new Intent(context,  RankActivity.class);
			rankIntent.putExtra("uri", uri_page);
			rankIntent.putExtra("title", context.getResources().getString(R.string.home_page_rank_title));
			rankIntent.putExtra("type", 0);
		}else {
			rankIntent = new Intent(context,  MainNewActivity.class);
		}


		// 获取PendingIntent
		PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1,  rankIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建一个NotificationBuilder对象
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);


		// This text becomes the notification body; an empty preference gives a notification with
		// no text line.
		String content = preferences.getRank_push_content();



		// 设置PendingIntent
		mBuilder.setContentTitle("掌柜").setContentText(content).setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_ALL).setContentIntent(mainPendingIntent)
				.setAutoCancel(true);
		// The fixed notification id 112 and fixed request code 1 with FLAG_UPDATE_CURRENT mean
		// each broadcast replaces the previous ranking notification instead of adding another.
		Notification notify2 = mBuilder.build();
		// 发出消息
		manager.notify(112, notify2);
		// The flag is set only after notify, so it records that a ranking notification was
		// actually posted.
		StringUtils.isShowPaiHangNotifacation = true;
	}

}

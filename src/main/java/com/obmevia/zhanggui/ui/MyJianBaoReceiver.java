/*
 * Posts a report notification when its broadcast arrives, unless a stored click flag is set, in
 * which case it only clears that flag. Tapping the notification opens the statistics page for the
 * URL stored in AccountPreferences, or the main screen when none is stored, and the text comes
 * from the stored report content.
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
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.util.StringUtils;

public class MyJianBaoReceiver extends BroadcastReceiver{
	
	private NotificationManager manager;
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		CommonPreferenceDAO commonPreferenceDAO = new CommonPreferenceDAO(context);
		// A set flag suppresses exactly one notification: it is cleared here so the next broadcast
		// posts again.
		if(commonPreferenceDAO.getIsJianBaoCilck()){
			commonPreferenceDAO.putIsJianBaoCilck(false);
		}else{
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			intent.getStringExtra("id");
			AccountPreferences accountPreferences = AccountPreferences.getInstance();
			if(accountPreferences == null){
				accountPreferences = new AccountPreferences(context);
			}
			String url =accountPreferences.getNew_fans_statistics();
			Intent playIntent;
			// If no statistics URL is stored, the notification opens the main screen (its home tab) instead.
			if(url!=null && !url.isEmpty()){
				playIntent = new Intent(context,StatisticsDetailActivity.class);
				playIntent.putExtra("uri",url);
				playIntent.putExtra("title","客流粉丝统计");
				playIntent.putExtra("isYouhui",false);
			}else{
				playIntent = new Intent(context,MainNewActivity.class);
			}
			
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras on each broadcast.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, playIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			String content = accountPreferences.getJianbao_content();
			builder.setContentTitle("掌柜")
			.setContentText(content)
			.setSmallIcon(R.drawable.ic_launcher)
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentIntent(pendingIntent)
			.setAutoCancel(true);
			
			// The fixed id 111 replaces any earlier report notification instead of stacking a new
			// one; the static flag then records that one is showing.
			manager.notify(111, builder.build());
			StringUtils.isShowNotifacation = true;
		}
		
	}

}

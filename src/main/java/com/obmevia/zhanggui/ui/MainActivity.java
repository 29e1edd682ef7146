/*
 * Supplies the tab titles and the four pages to MainNewActivity, and lets a page start or stop
 * AutoWifiService.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obmevia.zhanggui.wifi.AutoWifiService;

/**
 * 旧版主界面：首页、会员、事件、我的四个标签页；“我的”页的开关启动或停止自动连接WiFi的服务
 */
public class MainActivity extends MainNewActivity {

	@Override
	protected int getTabTitles() {
		return R.array.main_tabs;
	}

	@Override
	protected Fragment[] createFragments() {
		return new Fragment[] { new HomePageFragment(), new UserFragment(), new EventFragment(),
				new StatisticsFragment() };
	}

	public void initService() {
		// Calling startService on a running service starts no second instance but delivers another
		// start request; stopService below stops it however many starts came before.
		startService(new Intent(this, AutoWifiService.class));
	}

	public void stopService() {
		stopService(new Intent(this, AutoWifiService.class));
	}
}

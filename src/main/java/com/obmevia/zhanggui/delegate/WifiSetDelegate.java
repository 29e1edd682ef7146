/*
 * Drives the Wi-Fi list screen. It supplies the layout, fills the list through an adapter and
 * toggles the progress panel, the empty image and the list.
 */
package com.obmevia.zhanggui.delegate;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.obmevia.zhanggui.mvp_frame.view.AppDelegate;
import com.obmevia.zhanggui.ui.R;

public class WifiSetDelegate extends AppDelegate {
	@Bind(R.id.processRelativeLayout)
	RelativeLayout processRelativeLayout;
	@Bind(R.id.lv_wifi)
	ListView lv_wifi;
	@Bind(R.id.iv_none)
	ImageView iv_none;

	public void setAdapter(BaseAdapter adapter) {
		lv_wifi.setAdapter(adapter);
	}

	@Override
	public int getRootLayoutId() {
		return R.layout.activity_wifi_set;
	}

	public void showProgress(boolean stutas) {
		// Uses GONE rather than INVISIBLE, so a hidden view takes no layout space. The three show
		// methods are independent, so callers choose which combination is visible.
		processRelativeLayout.setVisibility(stutas ? View.VISIBLE : View.GONE);
	}

	public void showNone(boolean status) {
		iv_none.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean status) {
		lv_wifi.setVisibility(status ? View.VISIBLE : View.GONE);
	}
}

/*
 * Hosts four fragment pages in a ViewPager, with a row of text tabs and a shared header above
 * them. Tab clicks and page swipes both end in selectTab. It recolours the tabs, sets the header
 * title, and shows the member count and sort row only on the member page. The sort label opens a
 * popup that the member fragment owns. After setup, a background thread registers the shop's sid
 * as a push alias and saves it to a file.
 */
package com.obmevia.zhanggui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.util.FileUtils;
import com.umeng.message.PushAgent;

/**
 * 主界面：首页、会员、营销、统计四个标签页，共用顶部的 headerLinearLayout
 */
public class MainNewActivity extends SherlockFragmentActivity {
	/**
	 * Index of the member page in the array from createFragments; both the sort click and the
	 * header logic key on it.
	 */
	private static final int TAB_USER = 1;

	private Fragment[] fragments;
	private ViewPager mainViewPager;
	private LinearLayout headerLinearLayout;
	private LinearLayout tabLinearLayout;
	private TextView titleTextView;
	private TextView numTextView;
	private TextView sortTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new);
		fragments = createFragments();
		headerLinearLayout = (LinearLayout) findViewById(R.id.headerLinearLayout);
		tabLinearLayout = (LinearLayout) findViewById(R.id.tabLinearLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		numTextView = (TextView) findViewById(R.id.numTextView);
		sortTextView = (TextView) findViewById(R.id.sortTextView);
		sortTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member tab builds the sort popup but leaves showing it to the host.
				if (fragments[TAB_USER] instanceof UserNewFragment) {
					((UserNewFragment) fragments[TAB_USER]).popSort.showAsDropDown(sortTextView);
				}
			}
		});

		mainViewPager = (ViewPager) findViewById(R.id.mainViewPager);
		// A limit equal to the page count keeps every page's view alive instead of rebuilding it
		// on each swipe.
		mainViewPager.setOffscreenPageLimit(fragments.length);
		mainViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		mainViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		String[] titles = getResources().getStringArray(getTabTitles());
		// Each child of the tab row must be a TextView, and its title comes from the same index in
		// the title array, so tabs, titles and fragments line up by position.
		for (int i = 0; i < tabLinearLayout.getChildCount(); i++) {
			final int position = i;
			((TextView) tabLinearLayout.getChildAt(i)).setText(titles[i]);
			tabLinearLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainViewPager.setCurrentItem(position);
				}
			});
		}
		selectTab(0);
		// 店铺别名：登录页两秒后去掉上次的别名，之后才加上本店的，并记下供下次启动时去掉
		final String sid = AccountPreferences.getInstance(this).getSid();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					PushAgent.getInstance(MainNewActivity.this).addAlias(sid, "Obmevia");
					FileUtils.saveAliasTxt(sid, MainNewActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected int getTabTitles() {
		return R.array.main_new_tabs;
	}

	/** 四个标签页，与 getTabTitles() 的标题一一对应 */
	protected Fragment[] createFragments() {
		return new Fragment[] { new HomePageNewFragment(), new UserNewFragment(), new ActionNewFragment(),
				new StatisticsFragmentNew() };
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLinearLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLinearLayout.getChildAt(i);
			tab.setTextColor(i == position ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x75, 0x75, 0x75));
		}
		TextView tab = (TextView) tabLinearLayout.getChildAt(position);
		// The first page shows the app name rather than its tab label.
		titleTextView.setText(position == 0 ? getString(R.string.app_name) : tab.getText());
		// The member count and the sort choice belong to the new member tab only; elsewhere the header is the title.
		boolean users = position == TAB_USER && fragments[TAB_USER] instanceof UserNewFragment;
		((View) numTextView.getParent()).setVisibility(users ? View.VISIBLE : View.GONE);
		// Returns the shared header to its laid-out position, so a page never starts with the
		// header still moved.
		headerLinearLayout.setTranslationY(0);
	}
}

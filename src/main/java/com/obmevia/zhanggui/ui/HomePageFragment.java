/*
 * Builds the home tab: a three-page image carousel, a ranking and likes block, an event list, two
 * report web views and a coupon area, all filled from one JSON homepage payload. The root view is
 * inflated once and reused when the view is recreated. A cached copy of the payload, if enabled
 * and present, is parsed and shown first. Then a network request fetches fresh data, saves it to
 * the same cache file, parses it into homePageBean and sends a LOAD_MORE message so initUI renders
 * it on the handler's thread. The click handlers read homePageBean and return early while it is
 * null. The flags isLoading, isUpdate, isReLoad and isLastLoading decide whether a request starts,
 * how the progress overlay looks and whether the web views reload; parsing also writes several
 * URIs and a ranking flag into shared preference objects.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.bean.HomePageBean;
import com.obmevia.zhanggui.bean.HomePageCouponBean;
import com.obmevia.zhanggui.bean.HomePageEventBean;
import com.obmevia.zhanggui.bean.HomePageRankingBean;
import com.obmevia.zhanggui.bean.HomePageReportBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.activity.WorkWormActivity;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;
import com.obmevia.zhanggui.ui.adapter.HomePageEventAdapter;
import com.obmevia.zhanggui.ui.view.DianDianView;
import com.obmevia.zhanggui.ui.view.NoScrollListview;
import com.obmevia.zhanggui.ui.view.ObservableScrollView;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.FileUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAB - 首页
 */
public class HomePageFragment extends BaseFragment {
	/**
	 * Kept across onCreateView calls: non-null means the layout was already built, so it is reused
	 * and isReLoad is set false instead of inflating again.
	 */
	private View view;
	private PopupWindow couponPopup;
	private ImageView dianZanImageView;
	private ImageView goDianZanImageView;
	private ImageView couponDesImageView;
	private ImageView couponMakeImageView;
	private ImageView imageView1;
	private TextView titleTextView;
	private TextView paimingNumTextView;
	private TextView fensiNumTextView;
	private TextView dianZanNumTextView;
	private TextView dianZanTitleTextView;
	private LinearLayout headerLinearLayout;
	private LinearLayout rankingLinearLayout;
	private RelativeLayout jianbaoRelativeLayout;
	private RelativeLayout yohuiRelativeLayout;
	private RelativeLayout goDianZanRelativeLayout;
	private RelativeLayout couponRelativeLayout1;
	/**
	 * Icon names from a resource array; parserData gives event i the entry i % 3, so only indexes
	 * 0 to 2 are read.
	 */
	private String[] eventIcon;
	private ViewPager vp_image;
	private DianDianView ddv_image;//dd控件
	private CommonPagerAdapter mPagerAdapter;
	/**
	 * The three carousel pages; its size sets the indicator dot count and the point where
	 * automatic paging wraps back to page 0.
	 */
	private List<View> viewList;// 要滚动的内容
	
	/**
	 * Blocks a second request while one is in flight: set true in getDataAndRefresh, cleared by
	 * initUI, by onFailure, or when the response can't be turned into JSON.
	 */
	private boolean isLoading = false;
	/**
	 * True while the data on screen came from the cache file; initUI then skips loading the two
	 * web views. Each new network request clears it.
	 */
	private boolean isLastLoading = false; // if success loading last data.
	/**
	 * True while nothing usable has been shown or saved (cache disabled, absent or unparsable, or
	 * the fresh response not yet saved); it makes the progress overlay opaque white instead of
	 * transparent.
	 */
	private boolean isUpdate = true;
	/**
	 * True only for the first request after a fresh inflate; with cached content already shown,
	 * that request gets a transparent overlay and later ones get none.
	 */
	private boolean isReLoad = true;
	/**
	 * Message code that tells the handler to render homePageBean; code 1 advances the carousel
	 * instead.
	 */
	private final int LOAD_MORE = 0;
	
	private HomePageEventAdapter homePageEventAdapter;
	private NoScrollListview eventsListView;
	private WebView jianbaoWebView;
	private WebView youhuiWebView;
	private RelativeLayout goAllRelativeLayout;
	private RelativeLayout goRankingRelativeLayout;
	private ObservableScrollView scrollView1;// 滑动组件
	private RelativeLayout couponMakeRel;
	private RelativeLayout couponDesRel;
	private RelativeLayout processRelativeLayout;
	private RelativeLayout goJianBaoRelativeLayout;
	private RelativeLayout couponRelativeLayout2;
	private TextView rankTitleTextView;
	private TextView paimingTitleTextView;
	private TextView fensiTitleTextView;
	private ImageView iv_back;
	private TextView homePageMoreTitle;
	private TextView youhuiMoreTextView;
	private TextView eventMoreTextView;
	private TextView rankMoreTextView;
	private ImageView iv_1;// 首页广告栏图片
	private ImageView iv_2;// 首页广告栏图片
	private TextView numTextView;
	private ImageView numDivImageView;
	private View mView3;
	/**
	 * Negative action-header height, the lowest translation the header may take, so it slides up
	 * at most its own height.
	 */
	private int mMinHeaderTranslation;
	private CommonPreferenceDAO commonPreferenceDAO;
	private Timer timer;
	private TimerTask task;
	/**
	 * Timer delay and period in milliseconds: the first page turn comes 5000 ms after start, then
	 * one every 5000 ms.
	 */
	private int TIME = 5000;
	/**
	 * Null until the first parse; parserData replaces it with a new bean before reading, so fields
	 * it doesn't reach before an exception stay unset.
	 */
	private HomePageBean homePageBean = null;
	private String TAG = "HomePageFragment";

	/**
	 * Reuses the kept root view when there is one, finds every widget, and then runs setup in a
	 * fixed order. initPagerView must run before initClicks because it assigns iv_1 and iv_2.
	 * loadLastData must come after the widgets and eventIcon are set, because parsing and
	 * rendering touch them. initDatas then starts the network refresh behind the cached content.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			isReLoad = true;
			view = inflater.inflate(R.layout.home_page_view, null);
		} else {
			isReLoad = false;
		}
		// A View can have only one parent, so a reused view is detached from its old container
		// before the framework attaches it again.
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) {
			vg.removeView(view);
		}

		dianZanImageView = (ImageView) view.findViewById(R.id.dianZanImageView);
		ddv_image = (DianDianView) view.findViewById(R.id.ddv_image);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		// Inflated here, not in initPagerView, because the coupon controls below are looked up in
		// it before it is added as the third carousel page; a new copy is inflated on every call.
		mView3 = inflater.inflate(R.layout.home_page_image_item3, null);
		goDianZanImageView = (ImageView) view
				.findViewById(R.id.goDianZanImageView);
		couponDesImageView = (ImageView) mView3
				.findViewById(R.id.couponDesImageView);
		couponMakeImageView = (ImageView) mView3
				.findViewById(R.id.couponMakeImageView);
		rankingLinearLayout = (LinearLayout) view
				.findViewById(R.id.rankingLinearLayout);
		// Looked up in the hosting activity, not in this fragment's layout; the scroll listener
		// moves it up and down.
		headerLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.headerLinearLayout);
		eventsListView = (NoScrollListview) view
				.findViewById(R.id.eventsListView);
		goRankingRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.goRankingRelativeLayout);
		scrollView1 = (ObservableScrollView) view
				.findViewById(R.id.scrollView1);
		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		paimingNumTextView = (TextView) view
				.findViewById(R.id.paimingNumTextView);
		fensiNumTextView = (TextView) view.findViewById(R.id.fensiNumTextView);
		dianZanNumTextView = (TextView) view
				.findViewById(R.id.dianZanNumTextView);
		dianZanTitleTextView = (TextView) view
				.findViewById(R.id.dianZanTitleTextView);
		rankMoreTextView = (TextView) view.findViewById(R.id.rankMoreTextView);
		homePageMoreTitle = (TextView) view
				.findViewById(R.id.homePageMoreTitle);
		youhuiMoreTextView = (TextView) view
				.findViewById(R.id.youhuiMoreTextView);
		eventMoreTextView = (TextView) view
				.findViewById(R.id.eventMoreTextView);
		rankTitleTextView = (TextView) view
				.findViewById(R.id.rankTitleTextView);
		paimingTitleTextView = (TextView) view
				.findViewById(R.id.paimingTitleTextView);
		fensiTitleTextView = (TextView) view
				.findViewById(R.id.fensiTitleTextView);
		processRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.processRelativeLayout);
		goAllRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.goAllRelativeLayout);
		goDianZanRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.goDianZanRelativeLayout);
		jianbaoRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.jianbaoRelativeLayout);
		goJianBaoRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.goJianBaoRelativeLayout);
		yohuiRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.yohuiRelativeLayout);
		couponRelativeLayout1 = (RelativeLayout) mView3
				.findViewById(R.id.couponRelativeLayout1);
		couponRelativeLayout2 = (RelativeLayout) mView3
				.findViewById(R.id.couponRelativeLayout2);
		couponDesRel = (RelativeLayout) mView3.findViewById(R.id.couponDesRel);
		couponMakeRel = (RelativeLayout) mView3
				.findViewById(R.id.couponMakeRel);
		vp_image = (ViewPager) view.findViewById(R.id.vp_image);
		jianbaoWebView = (WebView) view.findViewById(R.id.jianbaoWebView);
		youhuiWebView = (WebView) view.findViewById(R.id.youhuiWebView);

		commonPreferenceDAO = new CommonPreferenceDAO(getActivity());
		eventIcon = getResources().getStringArray(R.array.home_icon_name);// 读取首页icon图片名称

		initWebViewSettings(jianbaoWebView);
		initWebViewSettings(youhuiWebView);
		initPagerView();// 首页View初始化
		initViews();// 初始化界面控件
		loadLastData();// 初始化历史数据
		initDatas();// 初始化数据
		initClicks();// 初始化点击事件

		Log.d("StringUtils", "HomePageFragment .... =");
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	/*** 初始化轮播图 ***/
	private void initPagerView() {
		// The pages are fixed: two image pages and the coupon page built in onCreateView. The
		// indicator gets the same count, 3. The adapter gets an empty string list.
		viewList = new ArrayList<View>();
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View mView1 = inflater.inflate(R.layout.home_page_image_item1, null);
		View mView2 = inflater.inflate(R.layout.home_page_image_item2, null);
		iv_1 = (ImageView) mView1.findViewById(R.id.iv_1);
		iv_2 = (ImageView) mView2.findViewById(R.id.iv_2);
		viewList.add(mView1);
		viewList.add(mView2);
		viewList.add(mView3);
		ddv_image.setCount(viewList.size());
		mPagerAdapter = new CommonPagerAdapter(getActivity(), viewList, new ArrayList<String>());
		vp_image.setAdapter(mPagerAdapter);
		vp_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int paramInt) {
				// Keeps the index in 0 to size-1 before moving the indicator dot; with 3 pages,
				// position 4 would map to dot 1.
				paramInt = paramInt % viewList.size();
				ddv_image.setProgress(paramInt);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/*** 轮播翻页及界面刷新 ***/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (vp_image != null) {
					if (vp_image.getCurrentItem() == viewList.size() - 1) {
						vp_image.setCurrentItem(0, false);
					} else {
						vp_image.setCurrentItem(vp_image.getCurrentItem() + 1);
					}
				}
				break;
			case LOAD_MORE:
				initUI();
				break;
			}
		}
	};

	/*** 开启轮询效果 ***/
	private void startTimer() {
		// A cancelled Timer or TimerTask can't be scheduled again, so both are cancelled and
		// dropped first and then rebuilt. Calling this twice leaves only one schedule running.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// The timer thread only sends message 1; the page change itself happens on the
					// handler's thread.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}
		if (timer != null && task != null) {
			timer.schedule(task, TIME, TIME);
		}
	}

	/*** 停止轮询效果 ***/
	private void stopTimer() {
		// Cancels and nulls both so the next startTimer builds fresh instances.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Base-class hook: starts automatic paging.
	 */
	@Override
	protected void lazyLoad() {
		startTimer();
	}

	/**
	 * Base-class hook: stops automatic paging.
	 */
	@Override
	protected void loadInvisible() {
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerHomeKeyReceiver(getActivity());
		
		if(StringUtils.isDianZan){
			new GetDataTask().execute();
		}
		// 判断是否重新加载数据
		if (commonPreferenceDAO.getIsRankShowChange()) {
			new GetDataTask().execute();
			commonPreferenceDAO.putIsRankShowChange(false);
		}
		// Reports a "home_page" analytics event on every resume.
		MobclickAgent.onEvent(getActivity(), "home_page");
	}
	
	/*** 初始化界面控件 ***/
	private void initViews() {
		// The header may move up by at most this height; see mMinHeaderTranslation.
		int actionHeight = getResources().getDimensionPixelSize(
				R.dimen.header_action_height1);
		mMinHeaderTranslation = -actionHeight;

		// The shared account preferences may not exist yet; a new instance on this activity is
		// used then. The same fallback appears wherever account values are read or written.
		AccountPreferences ap = AccountPreferences.getInstance();
		if(ap == null){
			ap = new AccountPreferences(getActivity());
		}
		String titleString = ap.getS_name();
		titleTextView.setText(titleString);
		//设置主页国微样式
		iv_back.setImageResource(R.drawable.home_page_shape);
		imageView1.setImageResource(R.drawable.home_page_scanning);
		// The scan button stays disabled until initUI has rendered data.
		imageView1.setEnabled(false);
	}
	
	/** 加载历史数据 **/
	private void loadLastData() {
		AccountPreferences ap = AccountPreferences.getInstance();
		if(ap == null){
			ap = new AccountPreferences(getActivity());
		}
		// With caching off, isUpdate stays true, so the first request shows an opaque white
		// overlay.
		boolean cache_enabled = ap.getSimple_page_data_cache_enabled();
		if (!cache_enabled) {
			isUpdate = true;
		} else {
			// Reads the payload saved by a previous successful request under the same key used in
			// onSuccess.
			JSONObject jsonData = FileUtils.getFileTxt(
					"HomePageFragment", getActivity());
			if (jsonData != null) {
				try {
					// Set before parsing so that initUI, called next, leaves the web views alone
					// for cached data.
					isLastLoading = true;
					parserData(jsonData);
					initUI();
					// Reached only if parse and render didn't throw; on any exception the cached
					// data is ignored and isUpdate stays true.
					isUpdate = false;
				} catch (Exception e) {
				}
			}
		}
	}

	/*** 初始化界面数据 **/
	private void initDatas() {
		new GetDataTask().execute();
	}
	
	/*** 数据请求参数 ***/
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}
	}

	/*** 初始化界面点击初始化事件 **/
	private void initClicks() {
		// Several controls share one helper each: the all-events row and its more text, the two
		// rank controls, the two report controls and the two coupon controls.
		goAllRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAll();
			}
		});
		eventMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAll();
			}
		});

		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ArrayList<HomePageEventBean> homePageEventList = homePageEventAdapter
						.getData();
				// An empty adapter list means nothing was rendered, so a tap does nothing.
				if (homePageEventList == null || homePageEventList.size() <= 0){
					return;
				}
				HomePageEventBean eventBean = homePageEventList.get(position);
				String uri = eventBean.getUri();
				// Type 1 marks a single event page; list pages opened through goToActivity get
				// type 0.
				goToActivity(eventBean.getTitle(), uri, EventActivity.class, 1);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the back image starts a manual refresh, subject to the isLoading guard.
				new GetDataTask().execute();
			}
		});

		goDianZanRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to open until a payload has been parsed.
				if (homePageBean == null) {
					return;
				}
				HomePageRankingBean rankingBean = homePageBean.getRanking();
				String uri = rankingBean.getLiked_by_uri();
				String title = getResources().getString(
						R.string.home_page_like_title);
				goToActivity(title, uri, LikeActivity.class, 0);
			}
		});

		goRankingRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRank();
			}
		});

		rankMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRank();
			}
		});

		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the scan screen; the button is enabled only after initUI has run.
				Intent it = new Intent(getActivity(), CaptureActivity.class); 
				startActivity(it);
			}
		});

		jianbaoRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoJianBao();
			}
		});

		homePageMoreTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoJianBao();
			}
		});
		yohuiRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoYouhui();
			}
		});
		youhuiMoreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoYouhui();
			}
		});

		couponDesImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMakeCouponDesActivity();
			}
		});

		couponMakeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMakeCouponActivity();
			}
		});
		//点击两个轮播跳转页面
		iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WorkWormActivity.class);
				startActivity(intent);
			}
		});
		iv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WorkWormActivity.class);
				startActivity(intent);
			}
		});

		couponDesRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMakeCouponDesActivity();
			}
		});

		couponMakeRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMakeCouponActivity();
			}
		});

		// Moves the header opposite to the scroll, limited to the range from 0 to
		// mMinHeaderTranslation. With an action height of 120 and the header at 0: scrolling from
		// 0 to 50 gives scrollY 50 and translation -50. From 50 to 200 gives scrollY 200, clamped
		// to -120. Back from 200 to 150 gives 120 - 50 = 70, so translation -70.
		scrollView1.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				int scrollY = getScrollY(y, oldy);
				headerLinearLayout.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation));
			}
		});
	}

	/**
	 * Adds this scroll step (y - oldy) to the header's current upward offset (-translationY) and
	 * clamps at 0, so the header never moves below its rest position. Returns 0 if anything
	 * throws.
	 */
	public int getScrollY(int y, int oldy) {
		int scrollY = 0;
		try {
			// 滑动距离S=（int）headerLinearLayout.getTranslationY()
			// LinearLayout 移动之前位置(y -oldy)
			int sub = y - oldy;
			int preY = (int) headerLinearLayout.getTranslationY();
			scrollY = -preY + sub;
			if (scrollY <= 0) {
				scrollY = 0;
			}
		} catch (Exception e) {
		}
		return scrollY;
	}

	/*** 跳转到对应的界面 ***/
	private void gotoRank() {
		// Each navigation helper waits until a payload has been parsed.
		if (homePageBean == null) {
			return;
		}
		HomePageRankingBean rankingBean = homePageBean.getRanking();
		String uri = rankingBean.getRanking_list_uri();
		String title = getResources().getString(R.string.home_page_rank_title);
		goToActivity(title, uri, RankActivity.class, 0);
	}

	/*** 跳转到对应的界面 ***/
	private void gotoJianBao() {
		if (homePageBean == null) {
			return;
		}
		Intent it = new Intent(getActivity(), StatisticsDetailActivity.class); 
		// Opens the fan statistics page with a fixed title; isYouhui false selects the non-coupon
		// mode.
		String uri = homePageBean.getReport().getNewFansStatistics();
		it.putExtra("uri", uri);
		it.putExtra("title", "客流粉丝统计");
		it.putExtra("isYouhui", false);
		startActivity(it);
		// 是否点击过简报 当前是否超过简报发布时间
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int currenttime = hour * 100 + minute;
		AccountPreferences ap = AccountPreferences.getInstance();
		if(ap == null){
			ap = new AccountPreferences(getActivity());
		}
		int time = ap.getJianbao_time();
		if (currenttime > 500 && currenttime < time) {
			commonPreferenceDAO.putIsJianBaoCilck(true);
		}
	}

	/*** 跳转到对应的界面 ***/
	private void gotoYouhui() {
		if (homePageBean == null) {
			return;
		}
		Intent it = new Intent(getActivity(), StatisticsDetailActivity.class); 
		// This may be the empty string when the payload had no coupon_statistics key.
		String uri = homePageBean.getReport().getCouponStatistics();
		it.putExtra("uri", uri);
		it.putExtra("title", "优惠券统计");
		it.putExtra("isYouhui", true);
		startActivity(it);
	}

	/*** 跳转到对应的界面 ***/
	private void gotoAll() {
		if (homePageBean == null) {
			return;
		}
		// Opens the full event list with type 0.
		String uri = homePageBean.getAllEventsUri();
		String title = getResources()
				.getString(R.string.home_page_event_title);
		goToActivity(title, uri, EventActivity.class, 0);
	}

	/*** 跳转到对应的界面 ***/
	private void goToMakeCouponDesActivity() {
		if (homePageBean == null) {
			return;
		}
		Intent it = new Intent(getActivity(), StatisticsDetailActivity.class);
		HomePageCouponBean couponBean = homePageBean.getCoupon();
		// Returns without opening anything when the payload had no coupon block or its intro URI
		// is empty; the analytics event fires only when a page actually opens.
		String uri = couponBean == null ? null : couponBean.getIntro_uri();
		if (uri == null || uri.isEmpty()) {
			return;
		}
		it.putExtra("uri", uri);
		it.putExtra("title",
				getResources().getString(R.string.home_page_coupon_des));
		it.putExtra("isYouhui", false);
		startActivity(it);
		MobclickAgent.onEvent(getActivity(), "view_web_how_to_make_coupon");
	}

	/*** 显示优惠券制作弹窗 ***/
	private void goToMakeCouponActivity() {
		// showCouponPop builds a new window on each call, so the check sees a window not yet shown
		// and it is displayed full-screen (FILL at 0,0), using iv_back only for its window.
		showCouponPop();
    	if(couponPopup.isShowing()){
    		
    		couponPopup.dismiss();
    	}else{
    		couponPopup.showAtLocation(iv_back, Gravity.FILL, 0, 0);
    	}
	}

	/*** 跳转到对应的界面 ***/
	private void goToActivity(String title, String uri, Class<?> cls,
			int type) {
		// Every target gets the same three extras: title, uri and type.
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		intent.putExtra("title", title);
		intent.putExtra("uri", uri);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/*** 解析首页JSON对象数据 ***/
	private void parserData(JSONObject object) {
		// The keys data, report, events, items, new_fans_statistics, new_fans_summary and
		// all_events_uri must be present, or a JSONException ends parsing at that point. It is
		// printed, while other exceptions are swallowed silently. Ranking and coupon blocks and
		// the two coupon report keys are optional. Besides filling the bean, it writes URIs and a
		// ranking flag into preferences and shows or hides the ranking layout.
		try {
			homePageBean = new HomePageBean();
			JSONObject jsonData = (JSONObject) object.get("data");
			JSONObject jsonReport = (JSONObject) jsonData.get("report");
			JSONObject jsonEvents = (JSONObject) jsonData.get("events");
			JSONArray jsonEventItemList = jsonEvents.getJSONArray("items");

			// 相关数据
			HomePageReportBean reportBean = new HomePageReportBean();
			String new_fans_statistics = jsonReport.get("new_fans_statistics")
					.toString();
			reportBean.setNewFansStatistics(new_fans_statistics);
			AccountPreferences ap = AccountPreferences.getInstance();
			if(ap == null){
				ap = new AccountPreferences(getActivity());
			}
			ap.setNew_fans_statistics(new_fans_statistics);
			reportBean.setNewFansSummary(jsonReport.get("new_fans_summary")
					.toString());
			// Missing coupon report keys become empty strings; initUI hides the coupon report
			// section when the summary is empty.
			String couponStatistics = "";
			if (jsonReport.has("coupon_statistics")) {
				couponStatistics = jsonReport.get("coupon_statistics")
						.toString();
				reportBean.setCouponStatistics(couponStatistics);
			} else {
				reportBean.setCouponStatistics(couponStatistics);
			}
			String couponSummary = "";
			if (jsonReport.has("coupon_summary")) {
				couponSummary = jsonReport.get("coupon_summary")
						.toString();
				reportBean.setCouponSummary(couponSummary);
			} else {
				reportBean.setCouponSummary(couponSummary);
			}
			homePageBean.setReport(reportBean);

			// 我的赞
			MyPreferences sp = MyPreferences.getInstance();
			if(sp == null){
				sp = new MyPreferences(getActivity());
			}
			// The per-merchant key (sid plus a fixed suffix) records whether the last payload had
			// a ranking block.
			String key = ap.getSid() + "ISRANKSHOW";
			if (jsonData.has("ranking")) {
				JSONObject jsonRanking = (JSONObject) jsonData.get("ranking");
				HomePageRankingBean rankingBean = new HomePageRankingBean();
				rankingBean.setLike_number(jsonRanking.get("like_number")
						.toString());
				rankingBean
						.setLike_prompt(jsonRanking.get("like_prompt").toString());
				rankingBean.setLiked_by_uri(jsonRanking.get("liked_by_uri")
						.toString());
				rankingBean.setNumber(jsonRanking.get("number").toString());
				rankingBean.setRank(jsonRanking.get("rank").toString());
				rankingBean.setTitle(jsonRanking.get("title").toString());
				rankingBean.setRank_prompt(jsonRanking.get("rank_prompt")
						.toString());
				rankingBean.setNumber_prompt(jsonRanking.get("number_prompt")
						.toString());
				String ranking_list_uri = jsonRanking.get("ranking_list_uri")
						.toString();
				rankingBean.setRanking_list_uri(ranking_list_uri);
				ap.setRanking_list_uri(ranking_list_uri);
				homePageBean.setRanking(rankingBean);
				sp.putBooleanValue(key, true);
				rankingLinearLayout.setVisibility(View.VISIBLE);
			} else {
				sp.putBooleanValue(key, false);
				rankingLinearLayout.setVisibility(View.GONE);
			}

			// 我的活动
			ArrayList<HomePageEventBean> eventList = new ArrayList<HomePageEventBean>();
			for (int i = 0; i < jsonEventItemList.length(); i++) {
				HomePageEventBean eventBean = new HomePageEventBean();
				JSONObject event = (JSONObject) jsonEventItemList.get(i);
				eventBean.setTitle(event.get("title").toString());
				eventBean.setUri(event.get("uri").toString());
				eventBean.setValue(event.get("value").toString());
				// Icons repeat in threes: events 0 to 4 get icon entries 0, 1, 2, 0, 1.
				int index = i % 3;
				eventBean.setCover(eventIcon[index]);
				eventList.add(eventBean);
			}
			homePageBean.setEventsList(eventList);
			// 所有活动
			String uri = jsonEvents.get("all_events_uri").toString();
			homePageBean.setAllEventsUri(uri);
			// EventActivity's filter reads it back for "全部", and the other lists it offers.
			ap.setAll_events_uri(uri);
			// optString gives the empty string for an absent key, so these four never fail
			// parsing.
			ap.setIn_shop_events_uri(jsonEvents.optString("in_shop_events_uri"));
			ap.setReturned_member_events_uri(jsonEvents.optString("returned_member_events_uri"));
			ap.setLoss_risk_events_uri(jsonEvents.optString("loss_risk_events_uri"));
			ap.setVip_events_uri(jsonEvents.optString("vip_events_uri"));

			// 优惠券制作
			if (jsonData.has("coupon")) {
				JSONObject jsonCoupon = (JSONObject) jsonData.get("coupon");
				HomePageCouponBean homePageCouponBean = new HomePageCouponBean();
				homePageCouponBean.setIntro_uri(jsonCoupon.get("intro_uri")
						.toString());
				homePageCouponBean.setMaking_uri(jsonCoupon.get("making_uri")
						.toString());
				String ui = jsonCoupon.get("ui").toString();
				homePageCouponBean.setUi(ui);
				homePageBean.setCoupon(homePageCouponBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	protected void getDataAndRefresh() {
		// Only one request at a time; the flag is cleared on render or failure.
		if (isLoading)
			return;// 正在加载中

		isLastLoading = false;
		isLoading = true;
		// Overlay choice: with nothing shown yet it is opaque white. On the first request after a
		// fresh inflate with cached data, it is transparent over the content. Otherwise it is
		// hidden.
		if (isUpdate) {
			processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
			processRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			if (!isReLoad) {
				processRelativeLayout.setVisibility(View.GONE);
			} else {
				processRelativeLayout.setBackgroundColor(ColorUtils
						.getTransparent());
				processRelativeLayout.setVisibility(View.VISIBLE);
			}
		}
		isReLoad = false;
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences ap = AccountPreferences.getInstance();
		if(ap == null){
			ap = new AccountPreferences(getActivity());
		}
		// The homepage URL is built from the merchant sid and account aid in preferences.
		String uri = String.format(
				"http://m.shop-service.example:7023/sbe4m/merchant/%s/account/%s/page/homepage",
				ap.getSid(), ap.getAid());
		mRequstClient.setMemberAuth(500, getActivity());
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String headers) {
				try {
					JSONObject jsonData = new JSONObject(data);
					if (FileUtils.saveFileTxt("HomePageFragment",
							jsonData, getActivity())) {
						isUpdate = false; // 界面更新成功
					}
					parserData(jsonData);
					Message message = new Message();
					message.what = LOAD_MORE;
					handler.sendMessage(message);
					StringUtils.isDianZan =false;
				} catch (Exception e) {
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					StringUtils.isDianZan =false;
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// Clears the loading state so a later tap or resume can retry, and shows the error
				// text only when it is non-empty; any exception while showing it is ignored.
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				if (error != null) {
					try {
						if (error.length() > 0)
							Toast.makeText(getActivity(), error,
									Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				super.onFailure(error, message);
				StringUtils.isDianZan =false;
			}
		};
		// Sends the GET; the callbacks above run when it completes.
		mRequstClient.get(uri, new LoadCacheResponsehandler(o));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it doesn't keep sending page-turn messages after the fragment is
		// gone.
		stopTimer();
	}

	/*** 进行UI界面显示 ***/
	private void initUI() {
		// Cleared even when there is no bean, so a later request can still start.
		isLoading = false;
		if (homePageBean == null) {
			return;
		}
		// 我赞排名及相关信息
		HomePageRankingBean rankingBean = homePageBean.getRanking();
		if (rankingBean != null) {
			String paimingNum = rankingBean.getRank();
			paimingNumTextView.setText(paimingNum);
			String fensiNum = rankingBean.getNumber();
			fensiNumTextView.setText(fensiNum);
			String dianZanNum = rankingBean.getLike_number();
			dianZanNumTextView.setText(dianZanNum);
			// A like count of "0" or empty hides the likes link and its arrow and switches the
			// rank row background and the like icon.
			if (dianZanNum.equals("0")||dianZanNum.isEmpty()) {
				goDianZanRelativeLayout.setVisibility(View.GONE);
				goDianZanImageView.setVisibility(View.GONE);
				goRankingRelativeLayout
						.setBackgroundResource(R.drawable.home_page_select_item_bg);
				dianZanImageView.setImageResource(R.drawable.like_icon0);
			} else {
				goDianZanRelativeLayout.setVisibility(View.VISIBLE);
				goDianZanImageView.setVisibility(View.VISIBLE);
				goRankingRelativeLayout
						.setBackgroundResource(R.drawable.listview_select_item_bg);
				dianZanImageView.setImageResource(R.drawable.like_icon);
			}
			rankTitleTextView.setText(rankingBean.geTtitle());
			paimingTitleTextView.setText(rankingBean.getRank_prompt());
			fensiTitleTextView.setText(rankingBean.getNumber_prompt());
			String dianZanTitle = rankingBean.getLike_prompt();
			dianZanTitleTextView.setText(dianZanTitle);
		}

		// 展示活动
		homePageEventAdapter = new HomePageEventAdapter(getActivity(),
				homePageBean.getEventsList());
		eventsListView.setAdapter(homePageEventAdapter);
		processRelativeLayout.setVisibility(View.GONE);// 设置进度隐藏
		imageView1.setEnabled(true);
		// 展示相关数据
		HomePageReportBean reportBean = homePageBean.getReport();
		if (reportBean != null) {
			// Cached data leaves the web views as they are; only network data loads them. An empty
			// coupon summary hides the coupon report section instead of loading it.
			if (!isLastLoading) {
				jianbaoWebView.loadUrl(reportBean.getNewFansSummary());
				String couponSummary = reportBean.getCouponSummary();
				if (couponSummary.isEmpty()) {
					goJianBaoRelativeLayout.setVisibility(View.GONE);
				} else {
					goJianBaoRelativeLayout.setVisibility(View.VISIBLE);
					youhuiWebView.loadUrl(reportBean.getCouponSummary());
				}
			}
		}

		// 设置优惠券样式
		HomePageCouponBean couponBean = homePageBean.getCoupon();
		if (couponBean != null) {
			if (couponBean.getUi() != null) {
				String ui = couponBean.getUi();
				// "design1" shows the first coupon layout; any other value shows the second. A
				// null ui leaves both as they are.
				if (ui.equals("design1")) {
					couponRelativeLayout1.setVisibility(View.VISIBLE);
					couponRelativeLayout2.setVisibility(View.GONE);
				} else {
					couponRelativeLayout1.setVisibility(View.GONE);
					couponRelativeLayout2.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings(WebView myWebView) {
		myWebView.getSettings().setAllowFileAccess(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		myWebView.getSettings().setAppCacheEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setDatabaseEnabled(true);
	}

	@Override
	public void onPause() {
		// Undoes the registration made in onResume before the base class pauses.
		unregisterHomeKeyReceiver(getActivity());
		super.onPause();
	}

	/**
	 * 广播接收器
	 */
	private HomeWatcherReceiver mHomeKeyReceiver = null;

	/***
	 * 启动监听Home键的广播
	 */
	private void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Listens for the system broadcast that closes system dialogs.
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/***
	 * 注销Home键的广播
	 */
	private void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/*** 显示优惠券制作弹窗 */
	private void showCouponPop() {
		// Builds a new full-screen, focusable popup each call; tapping its background dismisses
		// it. Choosing rb_coupon_one opens the single-coupon maker and any other choice opens the
		// group-coupon maker. Both get the base URL plus making_uri and page 0, and the popup is
		// dismissed even when no coupon data exists.
		LayoutInflater inflaterPop = LayoutInflater.from(getActivity());
		View viewPop = inflaterPop.inflate(R.layout.coupon_pop_view, null);
		couponPopup = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		initPopWindow(couponPopup);
		viewPop.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((couponPopup != null) && couponPopup.isShowing()) {
					couponPopup.dismiss();
				}
			}
		});
		RadioGroup radioGroup = (RadioGroup) viewPop
				.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_coupon_one) {
					if (homePageBean != null && homePageBean.getCoupon() != null){
						RequstClient mRequstClient = new RequstClient();
						String uri = StringUtils.getBaseUrl(mRequstClient,
								getActivity())
								+ homePageBean.getCoupon().getMaking_uri();
						int page = 0;
						Intent intent = new Intent();
						intent.setClass(getSherlockActivity(), MakeCouponActivity.class);
						intent.putExtra("coupon_creation_page_uri", uri);
						intent.putExtra("page", page);
						startActivity(intent);
					}
					couponPopup.dismiss();
				} else {
					if (homePageBean != null && homePageBean.getCoupon() != null){
						RequstClient mRequstClient = new RequstClient();
						String uri = StringUtils.getBaseUrl(mRequstClient,
								getActivity())
								+ homePageBean.getCoupon().getMaking_uri();
						int page = 0;
						Intent intent = new Intent();
						intent.setClass(getSherlockActivity(), MakeGroupCouponActivity.class);
						intent.putExtra("coupon_creation_page_uri", uri);
						intent.putExtra("page", page);
						startActivity(intent);
					}
					couponPopup.dismiss();
				}
			}
		});
	}
	
	private void initPopWindow(PopupWindow popupWindow){
		// Color 0 is fully transparent, so only the inflated layout shows over the screen.
		popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0); 
        popupWindow.setBackgroundDrawable(dw); 
	}
}

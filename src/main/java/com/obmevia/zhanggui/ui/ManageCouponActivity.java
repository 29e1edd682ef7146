/*
 * Shows a merchant's coupons in four swipeable tabs, fills them from one JSON request, and sends
 * taps on to the create, edit, send, Wi-Fi and statistics screens. initViews builds four page
 * views from the same layout; each page is a list with a placeholder first row under a floating
 * header that all pages share. Scrolling any list slides that header up, but only as far as a
 * fixed limit. A load clears the four lists, fetches the page, parses data.links and data.coupons
 * into CouponBean lists and refreshes each adapter. Results from child screens either patch the
 * lists in place, using the remembered edit positions, or start a full reload.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.ManageCouponAdapter;
import com.obmevia.zhanggui.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps four parallel sets of state, one per coupon status in the order issuable, frozen, soldout,
 * expired. Each set has a list, an adapter, a page view, a title text, an empty-state image, a
 * placeholder and an edit position. Pager index 0-3, tabPosition and the switch cases in setNum
 * all follow that order.
 */
public class ManageCouponActivity extends ManageCouponBaseActivity {
	// 返回按钮
	private ImageView iv_back;

	private ImageView makeCouponImageView;

	private ImageView imageView1;

	private ImageView noContentImageView1;
	private ImageView noContentImageView2;
	private ImageView noContentImageView3;
	private ImageView noContentImageView4;

	/**
	 * Progress overlay, shown when a load starts unless isEdit is set, and hidden on every
	 * response path.
	 */
	private RelativeLayout processRelativeLayout;

	private TextView childTitleText1;
	private TextView childTitleText2;
	private TextView childTitleText3;
	private TextView childTitleText4;

	private TextView numTitleText;

	private ListView listView1;
	private ListView listView2;
	private ListView listView3;
	private ListView listView4;

	private ArrayList<CouponBean> issuableCouponList;
	private ArrayList<CouponBean> frozenCouponList;
	private ArrayList<CouponBean> soldoutCouponList;
	private ArrayList<CouponBean> expiredCouponList;

	private ManageCouponAdapter issuableCouponAdapter;
	private ManageCouponAdapter frozenCouponAdapter;
	private ManageCouponAdapter soldoutCouponAdapter;
	private ManageCouponAdapter expiredCouponAdapter;

	/**
	 * Floating header shared by all four pages; each list's scroll listener moves it with
	 * setTranslationY, between 0 and mMinHeaderTranslation.
	 */
	private View mHeader;
	private View mView1;
	private View mView2;
	private View mView3;
	private View mView4;
	private View mPlaceHolderView1;
	private View mPlaceHolderView2;
	private View mPlaceHolderView3;
	private View mPlaceHolderView4;

	private PagerSlidingTabStrip tabs;
	private ViewPager viewpager;

	/**
	 * When true, the next getDataAndRefreshList leaves the progress overlay hidden. The success,
	 * error, parse-failure and request-failure paths each set it back to false.
	 */
	private boolean isEdit = false;
	/**
	 * Index of the selected pager page, 0 to 3, written by PageChangeListener; setNum reads it to
	 * choose whose count goes into numTitleText.
	 */
	private int tabPosition = 0;
	/**
	 * Index into issuableCouponList of the last tapped row, with the placeholder offset already
	 * removed. onActivityResult later removes or updates the bean at this index, so the list must
	 * not change while the edit screen is open. The next three fields do the same for their own
	 * lists.
	 */
	private int editPosition1 = 0;
	private int editPosition2 = 0;
	private int editPosition3 = 0;
	private int editPosition4 = 0;

	/**
	 * Rebuilt by popMoreView on every tap of the more button, so this field always holds the most
	 * recently built popup.
	 */
	private PopupWindow popMoreView;

	/**
	 * Last absolute scroll offset computed by getScrollY. One value serves all four lists, so each
	 * call measures movement since the previous call, whichever list made it.
	 */
	private int mScrollPosition = 0;

	private int mHeaderHeight; // header的高度
	private int mMinHeaderTranslation; // header隐藏时，设置的marin值，即整体上移的枝

	private float mLastDeltaY;
	private float mStartY = 0.0F;
	private float mLastY = 0.0F;
	private int height = 0;

	private List<View> viewList = null;
	private List<String> titleList = null;

	/**
	 * Filled from data.links on each successful load. newCoupon and statistics keep the raw
	 * strings; publishedCoupons is stored with the base URL already prepended.
	 */
	private String newCoupon = "";
	private String statistics = "";
	private String publishedCoupons = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_manage_coupon_view);
		// Views must exist before initClicks wires the listeners and before initDatas starts
		// filling the lists, so these three calls must stay in this order.
		initViews();
		initClicks();
		initDatas();
		MobclickAgent.onEvent(this, "view_my_coupon");
	}

	/**
	 * 
	 * 方法描述：初始化视图
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		// The lists are created before initPagerView builds the adapters on them. Later loads
		// clear and refill these same objects instead of replacing them.
		issuableCouponList = new ArrayList<CouponBean>();
		frozenCouponList = new ArrayList<CouponBean>();
		soldoutCouponList = new ArrayList<CouponBean>();
		expiredCouponList = new ArrayList<CouponBean>();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		makeCouponImageView = (ImageView) findViewById(R.id.makeCouponImageView);
		imageView1.setImageResource(R.drawable.sms_more_tip);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		numTitleText = (TextView) findViewById(R.id.numTitleText);
		titleTextView
				.setText(getResources().getString(R.string.manage_coupon_title));

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		LayoutInflater inflater = getLayoutInflater();
		// All four pages inflate one layout, so every ID lookup goes through that page's own view
		// rather than through the activity.
		mView1 = inflater
				.inflate(R.layout.statistics_manage_coupon_child_view, null);
		listView1 = (ListView) mView1.findViewById(R.id.couponListView);
		childTitleText1 = (TextView) mView1.findViewById(R.id.childTitleText);
		noContentImageView1 = (ImageView) mView1.findViewById(R.id.noContentImageView);
		mView2 = inflater
				.inflate(R.layout.statistics_manage_coupon_child_view, null);
		listView2 = (ListView) mView2.findViewById(R.id.couponListView);
		childTitleText2 = (TextView) mView2.findViewById(R.id.childTitleText);
		noContentImageView2 = (ImageView) mView2.findViewById(R.id.noContentImageView);
		mView3 = inflater
				.inflate(R.layout.statistics_manage_coupon_child_view, null);
		listView3 = (ListView) mView3.findViewById(R.id.couponListView);
		childTitleText3 = (TextView) mView3.findViewById(R.id.childTitleText);
		noContentImageView3 = (ImageView) mView3.findViewById(R.id.noContentImageView);
		mView4 = inflater
				.inflate(R.layout.statistics_manage_coupon_child_view, null);
		listView4 = (ListView) mView4.findViewById(R.id.couponListView);
		childTitleText4 = (TextView) mView4.findViewById(R.id.childTitleText);
		noContentImageView4 = (ImageView) mView4.findViewById(R.id.noContentImageView);
		
		initPagerView();
	}

	/**
	 * 
	 * 方法描述：初始化PagerView
	 */
	private void initPagerView() {
		// Titles and page views are added in the same order, so getPageTitle(i) labels the page at
		// viewList.get(i).
		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(R.string.manage_coupon_1));
		titleList.add(getResources().getString(R.string.manage_coupon_2));
		titleList.add(getResources().getString(R.string.manage_coupon_3));
		titleList.add(getResources().getString(R.string.manage_coupon_4));

		viewList = new ArrayList<View>();
		viewList.add(mView1);
		viewList.add(mView2);
		viewList.add(mView3);
		viewList.add(mView4);
		PagerAdapter mViewPagerAdapter = new PagerAdapter() {

			/** position, itemView */
			private SparseArray<View> mPageViews = new SparseArray<View>();
			/** item view pool for memory recycle */
			private List<View> mPageViewPool = new ArrayList<View>();

			// Ignores convertView and returns the fixed view for the position, so a position
			// always shows the same view object.
			protected View getView(View convertView, int position) {
				return viewList.get(position);
			}

			/**
			 * implement for better notify
			 * 
			 * @see PagerAdapter#getItemPosition(Object)
			 */
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes ViewPager treat every page as changed. A
				// notifyDataSetChanged on this adapter therefore destroys and re-creates all the
				// pages.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key object, so a reference
				// comparison is enough here.
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Records the view under its position so that destroyItem can find it again. The
				// same view is added to the container and returned as the key.
				View pageView = getView(pullViewFromPool(), position);
				mPageViews.put(position, pageView);
				container.addView(pageView);
				return pageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Looks the view up by position instead of casting object; both refer to the view
				// stored in instantiateItem.
				View pageView = mPageViews.get(position);
				pushViewToPool(pageView);
				container.removeView(pageView);
			}

			/**
			 * get a view from pool, if there not exist just return null
			 */
			private View pullViewFromPool() {
				// Takes the first pooled view, if there is one, and removes it from the pool. An
				// empty pool returns null.
				View page = null;
				for (Iterator<View> ite = mPageViewPool.iterator(); ite
						.hasNext();) {
					page = ite.next();
					break;
				}
				if (page != null) {
					mPageViewPool.remove(page);
				}

				return page;
			}

			/**
			 * push a view to pool
			 * 
			 * @param pageView
			 */
			private void pushViewToPool(View pageView) {
				// The contains check stops one view from entering the pool twice when the same
				// position is destroyed again.
				if (!mPageViewPool.contains(pageView)) {
					mPageViewPool.add(pageView);
				}
			}

			/**
			 * 
			 * @see PagerAdapter#getCount()
			 */
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

		};

		/* get the height of the header */
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);

		/* get the height of the header that we want to stay visible */
		int actionHeight = getResources().getDimensionPixelSize(
				R.dimen.header_action_height);

		/* the min header transition to hide the header */
		mMinHeaderTranslation = -mHeaderHeight + actionHeight;

		// With, for example, a 200 px header and a 50 px action height, mMinHeaderTranslation is
		// -150. Scrolling can then lift the header by at most 150 px, keeping 50 px in view. The
		// value is set before any scroll callback can read it.
		viewpager.setAdapter(mViewPagerAdapter);
		tabs.setViewPager(viewpager);

		// PageChangeListener is registered through the tab strip once setViewPager has bound the
		// strip to the pager.
		tabs.setOnPageChangeListener(new PageChangeListener());
		
		mHeader = (View) findViewById(R.id.header);

		// Each list gets a placeholder as its first row, so adapter position 0 is this spacer and
		// coupon rows start at position 1. The item click handlers correct for that offset.
		mPlaceHolderView1 = (View) getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listView1, false);
		mPlaceHolderView2 = (View) getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listView1, false);
		mPlaceHolderView3 = (View) getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listView1, false);
		mPlaceHolderView4 = (View) getLayoutInflater().inflate(
				R.layout.view_header_placeholder, listView1, false);

		listView1.addHeaderView(mPlaceHolderView1);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a touch drag starts, whichever view holds focus gives it up.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getScrollY returns how far the header should be lifted. Negating it and applying
				// Math.max with mMinHeaderTranslation stops the header beyond its limit: a result
				// of 180 with a limit of -150 gives max(-180, -150) = -150. Only this list also
				// keeps the value in height.
				int scrollY = getScrollY(listView1, mPlaceHolderView1);
				height = Math.max(-scrollY, mMinHeaderTranslation);
				mHeader.setTranslationY(Math
						.max(-scrollY, mMinHeaderTranslation));
			}
		});
		listView2.addHeaderView(mPlaceHolderView2);
		listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same header update as the first list, but the value is not stored in height.
				int scrollY = getScrollY(listView2, mPlaceHolderView2);
				mHeader.setTranslationY(Math
						.max(-scrollY, mMinHeaderTranslation));
			}
		});
		listView3.addHeaderView(mPlaceHolderView3);
		listView3.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY = getScrollY(listView3, mPlaceHolderView3);
				mHeader.setTranslationY(Math
						.max(-scrollY, mMinHeaderTranslation));
			}
		});
		listView4.addHeaderView(mPlaceHolderView4);
		listView4.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int scrollY = getScrollY(listView4, mPlaceHolderView4);
				mHeader.setTranslationY(Math
						.max(-scrollY, mMinHeaderTranslation));
			}
		});

		// 创建适配器
		issuableCouponAdapter = new ManageCouponAdapter(this,
				issuableCouponList);
		// Each adapter wraps the list for the same status, in the same index order as viewList and
		// titleList.
		listView1.setAdapter(issuableCouponAdapter);

		// 创建适配器
		frozenCouponAdapter = new ManageCouponAdapter(this, frozenCouponList);
		listView2.setAdapter(frozenCouponAdapter);

		// 创建适配器
		soldoutCouponAdapter = new ManageCouponAdapter(this, soldoutCouponList);
		listView3.setAdapter(soldoutCouponAdapter);

		// 创建适配器
		expiredCouponAdapter = new ManageCouponAdapter(this, expiredCouponList);
		listView4.setAdapter(expiredCouponAdapter);
	}

	/**
	 * 这是一个算法，用于去除listview滚动时，listview与它的 placeholder（占位）之间的差值，即代码中的top值
	 */
	public int getScrollY(ListView mListView, View mPlaceHolderView) {
		// An empty list has no first child and yields 0, so the caller puts the header back at
		// translation 0.
		View c = mListView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		// The placeholder height is added only once the first visible row is past it, at position
		// 1 or later. At position 0 the placeholder is itself the child whose top is read.
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		// Estimates the absolute scroll as the rows above the first visible one times that child's
		// height, plus how far the child is cut off at the top, plus the placeholder. Example:
		// position 2, row height 100, top -20 and placeholder 200 give 20 + 200 + 200 = 420.
		int temp = -top + (firstVisiblePosition * c.getHeight())
				+ headerHeight;
		// Movement since the previous call from any list. Storing temp makes the next call measure
		// from this point.
		int scroll = temp - mScrollPosition;
		mScrollPosition = temp;

		int tempT = (int) mHeader.getTranslationY();
		// Adds that movement to the header's current lift, the negated translation. Example:
		// translation -15 and movement 20 give 35. A negative sum from scrolling back is floored
		// at 0, so the caller never moves the header below translation 0.
		int heightT = -tempT + scroll;

		if (heightT <= 0) {
			heightT = 0;
		}
		return heightT;
	}

	/**
	 * 
	 * 方法描述：初始化监听器
	 */
	private void initClicks() {
		// 返回
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 更多
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The size check ignores taps while the list is empty. Position 0 is the
				// placeholder, so a position p above 1 maps to index p-1, and positions 0 and 1
				// both map to index 0. Example: tapping position 3 opens the bean at index 2.
				if (issuableCouponList.size() > 0) {
					if (position > 1) {
						editPosition1 = position - 1;
					} else {
						editPosition1 = 0;
					}
					CouponBean couponBean = issuableCouponList
							.get(editPosition1);
					gotoEditActivity(couponBean, AppConstant.EDIT_COUPON_ISSUABLE);
				}
			}
		});

		// Same position mapping as the issuable list, applied to frozenCouponList and remembered
		// in editPosition2.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (frozenCouponList.size() > 0) {
					if (position > 1) {
						editPosition2 = position - 1;
					} else {
						editPosition2 = 0;
					}
					CouponBean couponBean = frozenCouponList.get(editPosition2);
					gotoEditActivity(couponBean, AppConstant.EDIT_COUPON_FROZEN);
				}
			}
		});

		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (soldoutCouponList.size() > 0) {
					if (position > 1) {
						editPosition3 = position - 1;
					} else {
						editPosition3 = 0;
					}
					CouponBean couponBean = soldoutCouponList
							.get(editPosition3);
					gotoEditActivity(couponBean, AppConstant.EDIT_COUPON_SOLDOUT);
				}
			}
		});

		listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (expiredCouponList.size() > 0) {
					if (position > 1) {
						editPosition4 = position - 1;
					} else {
						editPosition4 = 0;
					}
					CouponBean couponBean = expiredCouponList
							.get(editPosition4);
					gotoEditActivity(couponBean, AppConstant.EDIT_COUPON_EXPIRED);
				}
			}
		});

		// Builds a fresh popup on every tap and shows it only if it is not already open. It is
		// anchored top-right, with its y offset at the top of the visible window frame so it sits
		// below the status bar.
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreView();
				if (popMoreView != null) {
					if (!popMoreView.isShowing()) {
						Rect frame = new Rect();
						ManageCouponActivity.this.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						popMoreView.showAtLocation(mHeader, Gravity.TOP
								| Gravity.RIGHT, 0, frame.top);
					}
				}
			}
		});

		makeCouponImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMakeActivity();
			}
		});

		// Only the issuable tab's empty-state image opens the creation popup.
		noContentImageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMakeActivity();
				
			}
		});

	}

	/**
	 * 
	 * 方法描述：跳制作优惠券
	 */
	private void gotoMakeActivity() {
		// couponPopup must be non-null once showCouponPop returns. The tap then toggles it: it
		// closes if open, otherwise it opens with FILL gravity, anchored on iv_back.
		showCouponPop();
		if (couponPopup.isShowing()) {
			couponPopup.dismiss();
		} else {
			couponPopup.showAtLocation(iv_back, Gravity.FILL, 0, 0);
		}
	}

	/**
	 * goto MakeCouponActivity
	 */
	@Override
	protected void gotoCouponActivity() {
		// The creation uri is the request client's base URL plus the newCoupon link saved by the
		// last successful load.
		RequstClient mRequstClient = new RequstClient();
		String uri = getBaseUrl(mRequstClient) + newCoupon;
			Intent intent = new Intent();
			intent.setClass(ManageCouponActivity.this, MakeCouponActivity.class);
			intent.putExtra("page", AppConstant.MAKE_COUPON_MANAGE);
			intent.putExtra("coupon_creation_page_uri", uri);
			// Request code PAGE_MANAGE_COUPON routes the created coupon back into the front of the
			// issuable list.
			startActivityForResult(intent, AppConstant.PAGE_MANAGE_COUPON);
		
	}
	
	/**
	 * goto MakeGroupCouponActivity
	 */
	@Override
	protected void gotoGroupCouponActivity() {
		RequstClient mRequstClient = new RequstClient();
		String uri = getBaseUrl(mRequstClient) + newCoupon;
		// Uses the same uri and request code as gotoCouponActivity, so both creation screens come
		// back through the PAGE_MANAGE_COUPON branch.
		Intent intent = new Intent();
		intent.setClass(ManageCouponActivity.this, MakeGroupCouponActivity.class);
		intent.putExtra("page", AppConstant.MAKE_COUPON_MANAGE);
		intent.putExtra("coupon_creation_page_uri", uri);
		startActivityForResult(intent, AppConstant.PAGE_MANAGE_COUPON);
	}



	/**
	 * 
	 * 方法描述：跳转编辑界面
	 * 
	 * @param couponBean
	 * @param editKind
	 */
	private void gotoEditActivity(CouponBean couponBean, int editKind) {
		Intent intent = new Intent();
		intent.setClass(ManageCouponActivity.this, EditCouponActivity.class);
		// The id is sent as its own extra and also inside the serialized bean. editKind tells the
		// editor which status list the coupon came from.
		intent.putExtra("couponId", couponBean.getCouponId());
		intent.putExtra("editKind", editKind);
		Bundle bundle = new Bundle();
		bundle.putSerializable("couponBean", couponBean);
		intent.putExtras(bundle);
		// Request code PAGE_MANAGE_EDIT_COUPON1 makes onActivityResult reload everything rather
		// than patch a single list.
		startActivityForResult(intent, AppConstant.PAGE_MANAGE_EDIT_COUPON1);
	}

	/**
	 * 
	 * 方法描述：开启线程获取请求数据
	 */
	private void initDatas() {
		// GetDataTask does nothing in the background. Its onPostExecute calls
		// getDataAndRefreshList on the UI thread, so the load starts from a later callback rather
		// than inside onCreate.
		new GetDataTask().execute();
	}

	/**
	 * 
	 * 方法描述：启动网络请求，获得数据，并刷新界面
	 */
	protected void getDataAndRefreshList() {
		// After an edit, isEdit keeps the overlay hidden, so the reload runs without it.
		if (!isEdit) {
			processRelativeLayout.setVisibility(View.VISIBLE);
		}
		// Clearing and refreshing first empties all four pages while the request is in flight, so
		// rows from the earlier load are not shown beside the new ones.
		issuableCouponList.clear();
		frozenCouponList.clear();
		soldoutCouponList.clear();
		expiredCouponList.clear();
		setIssuableAdapter();
		setFrozenAdapter();
		setSoldoutAdapter();
		setExpiredAdapter();
		final RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ManageCouponActivity.this);
		// The client is captured as final so that the success handler can reuse its base URL when
		// it builds publishedCoupons.
		String uri = getBaseUrl(mRequstClient) + "page/my-coupons";
		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String response, String extra) {
				try {
					String data = response;
					JSONObject jsonData = new JSONObject(data);
					// An error object takes precedence over data. Its message is shown as a toast,
					// the overlay is hidden and isEdit is reset, and the four lists stay empty
					// from the clear above.
					if (jsonData.has("error")) {
						JSONObject jsonMembers = (JSONObject) jsonData
								.get("error");
						String errmsg = jsonMembers.getString("message");
						Toast.makeText(ManageCouponActivity.this, errmsg,
								Toast.LENGTH_SHORT).show();
						processRelativeLayout.setVisibility(View.GONE);
						isEdit = false;
					} else {
						JSONObject jsonMembers = (JSONObject) jsonData
								.get("data");
						JSONObject linksObject = (JSONObject) jsonMembers
								.get("links");
						// getString throws if a link is missing, which jumps to the catch block
						// below.
						newCoupon = linksObject.getString("newCoupon");
						statistics = linksObject.getString("statistics");
						publishedCoupons = getBaseUrl(mRequstClient)
								+ linksObject.getString("publishedCoupons");

						JSONObject couponObject = (JSONObject) jsonMembers
								.get("coupons");

						/*
						 * issuable coupon
						 */
						JSONArray jsonIssuables = (JSONArray) couponObject
								.get("issuable");
						// Every key is read with a getter that throws on a missing or mistyped
						// field. One bad coupon therefore stops parsing of itself and of
						// everything after it, and the lists already filled stay as they are.
						int issuableCount = jsonIssuables.length();
						for (int i = 0; i < issuableCount; i++) {
							JSONObject issuableObject = (JSONObject) jsonIssuables
									.get(i);
							CouponBean issuableBean = new CouponBean();
							issuableBean.setCouponId(issuableObject
									.getString("couponId"));
							issuableBean.setCoverColor(issuableObject
									.getString("coverColor"));
							issuableBean.setDetailURL(issuableObject
									.getString("detailURL"));
							issuableBean.setName(issuableObject
									.getString("name"));
							issuableBean.setValidityClass(issuableObject
									.getString("validityClass"));
							issuableBean.setFixedEndDate(issuableObject
									.getLong("fixedEndDate"));
							issuableBean.setFixedStartDate(issuableObject
									.getLong("fixedStartDate"));
							issuableBean.setMaxIssueVolume(issuableObject
									.getInt("maxIssueVolume"));
							issuableBean.setNumberOfSent(issuableObject
									.getInt("numberOfSent"));
							issuableBean.setNumberOfUsed(issuableObject
									.getInt("numberOfUsed"));
							issuableBean.setRelativeValidDays(issuableObject
									.getInt("relativeValidDays"));
							// The editKind is stored in the bean, so it travels with the bean to
							// the editor.
							issuableBean.setEditKind(AppConstant.EDIT_COUPON_ISSUABLE);
							issuableCouponList.add(issuableBean);
						}
						// An empty array switches in the no-content title and image. Otherwise the
						// title shows the count formatted into mc_child_title and the image is
						// hidden.
						if (issuableCount == 0) {
							childTitleText1
									.setText(getResources()
											.getString(
													R.string.mc_child_title_no1));
							noContentImageView1.setVisibility(View.VISIBLE);
							noContentImageView1.setImageResource(R.drawable.pic_send);
						} else {
							childTitleText1.setText(getResources().getString(
									R.string.mc_child_title, issuableCount
											+ ""));
							noContentImageView1.setVisibility(View.GONE);
						}

						// Each adapter is refreshed as soon as its list is filled, so earlier tabs
						// show their rows even if a later array fails to parse.
						setIssuableAdapter();

						/*
						 * frozen coupon
						 */
						JSONArray jsonFrozens = (JSONArray) couponObject
								.get("frozen");
						// Frozen, soldout and expired coupons are parsed field by field like
						// issuable ones, each with its own editKind and its own empty-state image.
						int frozenCount = jsonFrozens.length();
						for (int i = 0; i < frozenCount; i++) {
							JSONObject frozenObject = (JSONObject) jsonFrozens
									.get(i);
							CouponBean frozenBean = new CouponBean();
							frozenBean.setCouponId(frozenObject
									.getString("couponId"));
							frozenBean.setCoverColor(frozenObject
									.getString("coverColor"));
							frozenBean.setDetailURL(frozenObject
									.getString("detailURL"));
							frozenBean.setName(frozenObject.getString("name"));
							frozenBean.setValidityClass(frozenObject
									.getString("validityClass"));
							frozenBean.setFixedEndDate(frozenObject
									.getLong("fixedEndDate"));
							frozenBean.setFixedStartDate(frozenObject
									.getLong("fixedStartDate"));
							frozenBean.setMaxIssueVolume(frozenObject
									.getInt("maxIssueVolume"));
							frozenBean.setNumberOfSent(frozenObject
									.getInt("numberOfSent"));
							frozenBean.setNumberOfUsed(frozenObject
									.getInt("numberOfUsed"));
							frozenBean.setRelativeValidDays(frozenObject
									.getInt("relativeValidDays"));
							frozenBean.setEditKind(AppConstant.EDIT_COUPON_FROZEN);
							frozenCouponList.add(frozenBean);
						}
						if (frozenCount == 0) {
							childTitleText2
									.setText(getResources()
											.getString(
													R.string.mc_child_title_no2));
							noContentImageView2.setVisibility(View.VISIBLE);
							noContentImageView2.setImageResource(R.drawable.pic_freeze);
						} else {
							childTitleText2.setText(getResources().getString(
									R.string.mc_child_title, frozenCount + ""));
							noContentImageView2.setVisibility(View.GONE);
						}

						setFrozenAdapter();

						/*
						 * soldout coupon
						 */
						JSONArray jsonSoldouts = (JSONArray) couponObject
								.get("soldout");
						int soldoutCount = jsonSoldouts.length();
						for (int i = 0; i < soldoutCount; i++) {
							JSONObject soldoutObject = (JSONObject) jsonSoldouts
									.get(i);
							CouponBean soldoutBean = new CouponBean();
							soldoutBean.setCouponId(soldoutObject
									.getString("couponId"));
							soldoutBean.setCoverColor(soldoutObject
									.getString("coverColor"));
							soldoutBean.setDetailURL(soldoutObject
									.getString("detailURL"));
							soldoutBean.setName(soldoutObject.getString("name"));
							soldoutBean.setValidityClass(soldoutObject
									.getString("validityClass"));
							soldoutBean.setFixedEndDate(soldoutObject
									.getLong("fixedEndDate"));
							soldoutBean.setFixedStartDate(soldoutObject
									.getLong("fixedStartDate"));
							soldoutBean.setMaxIssueVolume(soldoutObject
									.getInt("maxIssueVolume"));
							soldoutBean.setNumberOfSent(soldoutObject
									.getInt("numberOfSent"));
							soldoutBean.setNumberOfUsed(soldoutObject
									.getInt("numberOfUsed"));
							soldoutBean.setRelativeValidDays(soldoutObject
									.getInt("relativeValidDays"));
							soldoutBean.setEditKind(AppConstant.EDIT_COUPON_SOLDOUT);
							soldoutCouponList.add(soldoutBean);
						}
						if (soldoutCount == 0) {
							childTitleText3
									.setText(getResources()
											.getString(
													R.string.mc_child_title_no3));
							noContentImageView3.setVisibility(View.VISIBLE);
							noContentImageView3.setImageResource(R.drawable.pic_end);
						} else {
							noContentImageView3.setVisibility(View.GONE);
							childTitleText3.setText(getResources().getString(
									R.string.mc_child_title, soldoutCount + ""));
						}

						setSoldoutAdapter();

						/*
						 * expired coupon
						 */
						JSONArray jsonExpireds = (JSONArray) couponObject
								.get("expired");
						int expiredCount = jsonExpireds.length();
						for (int i = 0; i < expiredCount; i++) {
							JSONObject expiredObject = (JSONObject) jsonExpireds
									.get(i);
							CouponBean expiredBean = new CouponBean();
							expiredBean.setCouponId(expiredObject
									.getString("couponId"));
							expiredBean.setCoverColor(expiredObject
									.getString("coverColor"));
							expiredBean.setDetailURL(expiredObject
									.getString("detailURL"));
							expiredBean.setName(expiredObject.getString("name"));
							expiredBean.setValidityClass(expiredObject
									.getString("validityClass"));
							expiredBean.setFixedEndDate(expiredObject
									.getLong("fixedEndDate"));
							expiredBean.setFixedStartDate(expiredObject
									.getLong("fixedStartDate"));
							expiredBean.setMaxIssueVolume(expiredObject
									.getInt("maxIssueVolume"));
							expiredBean.setNumberOfSent(expiredObject
									.getInt("numberOfSent"));
							expiredBean.setNumberOfUsed(expiredObject
									.getInt("numberOfUsed"));
							expiredBean.setRelativeValidDays(expiredObject
									.getInt("relativeValidDays"));
							expiredBean.setEditKind(AppConstant.EDIT_COUPON_EXPIRED);
							expiredCouponList.add(expiredBean);
						}
						if (expiredCount == 0) {
							childTitleText4
									.setText(getResources()
											.getString(
													R.string.mc_child_title_no4));
							noContentImageView4.setVisibility(View.VISIBLE);
							noContentImageView4.setImageResource(R.drawable.pic_expired);
						} else {
							childTitleText4.setText(getResources().getString(
									R.string.mc_child_title, expiredCount + ""));
							noContentImageView4.setVisibility(View.GONE);
						}

						setExpiredAdapter();

						// setNum runs once all four lists are filled and updates numTitleText for
						// the selected tab.
						setNum();
						processRelativeLayout.setVisibility(View.GONE);
						isEdit = false;
					}
				} catch (Exception e) {
					// Any JSON error or failed cast lands here. As on the error branch, the
					// overlay is hidden and isEdit reset, so the overlay does not stay up.
					Log.d(TAG, "e ... =" + e);
					processRelativeLayout.setVisibility(View.GONE);
					isEdit = false;
					Toast.makeText(ManageCouponActivity.this, "信息解析错误:"+e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// On a request failure the overlay is hidden, isEdit is reset and the error string
				// is shown as a toast.
				super.onFailure(error, message);
				Log.d(TAG, "error ... " + error);
				processRelativeLayout.setVisibility(View.GONE);
				isEdit = false;
				Toast.makeText(ManageCouponActivity.this, error,
						Toast.LENGTH_SHORT).show();
			}

		};
		mRequstClient.get(uri, new LoadCacheResponsehandler(o));
	}

	/**
	 * 
	 * 方法描述：刷新适配器
	 */
	private void setIssuableAdapter() {
		// Passes the same list object back to the adapter and notifies it. This runs after every
		// change to issuableCouponList so the ListView re-reads the list; the other three helpers
		// do the same.
		issuableCouponAdapter.setListdata(issuableCouponList);
		issuableCouponAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 方法描述：刷新适配器
	 */
	private void setFrozenAdapter() {
		frozenCouponAdapter.setListdata(frozenCouponList);
		frozenCouponAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 方法描述：刷新适配器
	 */
	private void setSoldoutAdapter() {
		soldoutCouponAdapter.setListdata(soldoutCouponList);
		soldoutCouponAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 方法描述：刷新适配器
	 */
	private void setExpiredAdapter() {
		expiredCouponAdapter.setListdata(expiredCouponList);
		expiredCouponAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 方法描述：设置标题
	 */
	private void setNum() {
		if (tabPosition >= 0) {
			String numString = "";
			// Only the selected tab's count reaches numTitleText, and an empty list gives an empty
			// string. The create button shows only on tab 0, and the tab's empty-state image
			// follows its count.
			switch (tabPosition) {
			case 0:
				int num1 = issuableCouponList.size();
				if (num1 > 0) {
					numString = getResources().getString(
							R.string.mc_child_title, num1 + "");
				} else {
					numString = "";
				}
				makeCouponImageView.setVisibility(View.VISIBLE);
				if (num1 == 0) {
					noContentImageView1.setVisibility(View.VISIBLE);
					noContentImageView1.setImageResource(R.drawable.pic_send);
				} else {
					noContentImageView1.setVisibility(View.GONE);
				}
				break;

			case 1:
				int num2 = frozenCouponList.size();
				if (num2 > 0) {
					numString = getResources().getString(
							R.string.mc_child_title, num2 + "");
				} else {
					numString = "";
				}
				makeCouponImageView.setVisibility(View.GONE);
				if (num2 == 0) {
					noContentImageView2.setVisibility(View.VISIBLE);
					noContentImageView2.setImageResource(R.drawable.pic_freeze);
				} else {
					noContentImageView2.setVisibility(View.GONE);
				}
				break;
			case 2:
				int num3 = soldoutCouponList.size();
				if (num3 > 0) {
					numString = getResources().getString(
							R.string.mc_child_title, num3 + "");
				} else {
					numString = "";
				}
				makeCouponImageView.setVisibility(View.GONE);
				if (num3 == 0) {
					noContentImageView3.setVisibility(View.VISIBLE);
					noContentImageView3.setImageResource(R.drawable.pic_end);
				} else {
					noContentImageView3.setVisibility(View.GONE);
				}
				break;
			case 3:
				int num4 = expiredCouponList.size();
				if (num4 > 0) {
					numString = getResources().getString(
							R.string.mc_child_title, num4 + "");
				} else {
					numString = "";
				}
				makeCouponImageView.setVisibility(View.GONE);
				if (num4 == 0) {
					noContentImageView4.setVisibility(View.VISIBLE);
					noContentImageView4.setImageResource(R.drawable.pic_expired);
				} else {
					noContentImageView4.setVisibility(View.GONE);
				}
				break;
			}
			numTitleText.setText(numString);
		}
	}

	/**
	 * 
	 * 方法描述：更多
	 */
	private void popMoreView() {
		// Makes a new view and PopupWindow on each call and replaces the field with it, so the
		// click handlers below dismiss the popup built here.
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		final View viewPop = inflaterPop.inflate(R.layout.more_pop_view, null);
		popMoreView = new PopupWindow(viewPop,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A background drawable, even one wrapping a null bitmap, together with outside touch lets
		// a tap outside the popup dismiss it.
		popMoreView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popMoreView.setOutsideTouchable(true);
		popMoreView.setFocusable(true);

		TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
		TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		final TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);

		tv_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				// If no shared instance exists yet, preferences are built from this activity
				// instead.
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							ManageCouponActivity.this);
				}
				String level = accountPreferences.getLevel();
				// For an account whose stored level is "3", only a toast is shown and the popup
				// stays open. Other accounts open the send screen, and its result triggers a full
				// reload.
				if (level.equals("3")) {
					showToast("您正在使用的账号没有使用该功能的权限！");
				} else {
					Intent it = new Intent(ManageCouponActivity.this,
							CouponActivity.class);
					it.putExtra("style", "manage");
					startActivityForResult(it, AppConstant.PAGE_MANAGE_SEND_COUPON);
					popMoreView.dismiss();
				}
			}
		});

		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent
				.setClass(ManageCouponActivity.this, WiFiCouponActivity.class);
				// publishedCoupons already includes the base URL. This screen's result goes to the
				// PAGE_WIFI_NEW_COUPON branch, which puts the returned coupons at the front of the
				// issuable list.
				intent.putExtra("publishedCoupons", publishedCoupons);
				startActivityForResult(intent, AppConstant.PAGE_WIFI_NEW_COUPON);
				popMoreView.dismiss();
			}
		});

		tv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ManageCouponActivity.this,
						StatisticsDetailActivity.class);
				AccountPreferences accountPreferences = AccountPreferences
						.getInstance();
				if (accountPreferences == null) {
					accountPreferences = new AccountPreferences(
							ManageCouponActivity.this);
				}
				// statistics is passed as stored, without the base URL, and the popup item's own
				// text becomes the screen title.
				it.putExtra("uri", statistics);
				it.putExtra("title", tv_2.getText().toString());
				it.putExtra("isYouhui", true);
				startActivity(it);
				popMoreView.dismiss();
			}
		});
	}

	/**
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled screen changes nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/* 创建优惠券返回 */
			case AppConstant.PAGE_MANAGE_COUPON:
				if (data == null) {
					return;
				}
				CouponBean couponBean = (CouponBean) data
						.getSerializableExtra("couponBean");
				if (couponBean == null) {
					return;
				}
				// A newly created coupon goes to the front of the issuable list, so it shows first
				// without a reload.
				issuableCouponList.add(0, couponBean);
				if (issuableCouponList.size() > 0) {
					noContentImageView1.setVisibility(View.GONE);
				} else {
					noContentImageView1.setVisibility(View.VISIBLE);
				}
				setIssuableAdapter();
				setNum();
				break;
			/* 编辑优惠券返回 */
			case AppConstant.PAGE_MANAGE_EDIT_COUPON:
				if (data == null) {
					return;
				}
				// This branch patches the lists in place using the editPosition saved when the row
				// was tapped. On a successful delete, that index is removed from the list that
				// editKind names.
				int editKind = data.getIntExtra("editKind", 0);
				if (data.hasExtra("deleteSucess")) {
					boolean deleteSucess = data.getBooleanExtra("deleteSucess",
							false);
					if (deleteSucess) {
						switch (editKind) {
						case AppConstant.EDIT_COUPON_ISSUABLE:
							issuableCouponList.remove(editPosition1);
							setIssuableAdapter();
							break;
						case AppConstant.EDIT_COUPON_FROZEN:
							frozenCouponList.remove(editPosition2);
							setFrozenAdapter();
							break;
						case AppConstant.EDIT_COUPON_SOLDOUT:
							soldoutCouponList.remove(editPosition3);
							setSoldoutAdapter();
							break;
						case AppConstant.EDIT_COUPON_EXPIRED:
							expiredCouponList.remove(editPosition4);
							setExpiredAdapter();
							break;
						}
						setNum();
					}
				} else if (data.hasExtra("couponBean")) {
					CouponBean couponSaveBean = (CouponBean) data
							.getSerializableExtra("couponBean");
					if (couponSaveBean == null) {
						return;
					}

					// The saved bean's fields are copied onto the existing object taken from the
					// list, so the list keeps the same reference. Only the issuable and frozen
					// kinds are looked up here.
					CouponBean editCouponBean = null;
					switch (editKind) {
					case AppConstant.EDIT_COUPON_ISSUABLE:
						editCouponBean = issuableCouponList.get(editPosition1);
						break;
					case AppConstant.EDIT_COUPON_FROZEN:
						editCouponBean = frozenCouponList.get(editPosition2);
						break;
					}
					editCouponBean.setName(couponSaveBean.getName());
					editCouponBean.setCoverColor(couponSaveBean.getCoverColor());
					editCouponBean.setFixedEndDate(couponSaveBean
							.getFixedEndDate());
					editCouponBean.setFixedStartDate(couponSaveBean
							.getFixedStartDate());
					editCouponBean.setRelativeValidDays(couponSaveBean
							.getRelativeValidDays());
					editCouponBean.setValidityClass(couponSaveBean
							.getValidityClass());
					editCouponBean.setClosingHour(couponSaveBean
							.getClosingHour());
					editCouponBean
							.setOpeningHour(couponSaveBean.getOpeningHour());
					editCouponBean.setMaxIssueVolume(couponSaveBean
							.getMaxIssueVolume());
					editCouponBean.setFrozen(couponSaveBean.getFrozen());
					editCouponBean.setEditKind(couponSaveBean.getEditKind());

					// A change in frozen state moves the bean. Issuable with frozen 1 goes to the
					// front of the frozen list; frozen with frozen 0 goes to the front of the
					// issuable list. Each case then removes the bean by index from its own source
					// list, which that add did not touch.
					switch (editKind) {
					case AppConstant.EDIT_COUPON_ISSUABLE:
						if (couponSaveBean.getFrozen() == 1) {
							frozenCouponList.add(0, editCouponBean);
							issuableCouponList.remove(editPosition1);
							setFrozenAdapter();
						}
						setIssuableAdapter();
						break;
					case AppConstant.EDIT_COUPON_FROZEN:
						if (couponSaveBean.getFrozen() == 0) {
							issuableCouponList.add(0, editCouponBean);
							frozenCouponList.remove(editPosition2);
							setIssuableAdapter();
						}
						setFrozenAdapter();
						break;
					}
					setNum();
					// Returning here prevents the fall-through into the Wi-Fi branch.
					return;
				}
				// falls through: a returned "newCouponBean" is still handled
			case AppConstant.PAGE_WIFI_NEW_COUPON:
				if (data != null) {
					CouponBean newCouponBean = (CouponBean) data
							.getSerializableExtra("newCouponBean");
					if (newCouponBean != null) {
						// Coupons from getCouponList are inserted at the front, in the order they
						// were returned.
						issuableCouponList.addAll(0,
								newCouponBean.getCouponList());
						if (issuableCouponList.size() > 0) {
							noContentImageView1.setVisibility(View.GONE);
						} else {
							noContentImageView1.setVisibility(View.VISIBLE);
						}
						setIssuableAdapter();
						setNum();
					}
				}
				break;
			case AppConstant.PAGE_MANAGE_SEND_COUPON:
				// After coupons are sent, all lists reload with the progress overlay shown.
				initDatas();
				break;
			case AppConstant.PAGE_MANAGE_EDIT_COUPON1:
				// isEdit keeps the progress overlay hidden during the reload that follows an edit;
				// the success, error-response, parse-failure and request-failure paths set it back
				// to false.
				isEdit = true;
				initDatas();
				break;
			}
		}
	}

	/**
	 * Runs nothing off the UI thread; it only schedules getDataAndRefreshList from onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Stores the new tab first so that setNum reads the right list. Every list then
			// returns to its first row and the shared header to translation 0, so a newly selected
			// tab starts with the header fully shown.
			tabPosition = arg0;
			setNum();
			listView1.setSelection(0);
			listView2.setSelection(0);
			listView3.setSelection(0);
			listView4.setSelection(0);
			mHeader.setTranslationY(0);
		}

	}
}

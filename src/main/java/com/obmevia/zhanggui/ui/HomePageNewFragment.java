/*
 * Fills a dashboard screen from two JSON requests addressed by the account's sid and aid: a banner
 * pager with an indicator, a ten-point two-series chart, a bar chart with thirty day labels, and
 * several counters. onCreateView keeps one root view across calls, binds fields, and sets labels
 * and header scrolling. It then either replays the homepage body last stored through FileUtils,
 * when the saved time string equals the one for now, or requests that body; banners are requested
 * every time. getDataAndRefresh passes the body to paseData, which turns raw counts into axis
 * maxima and division counts, and stores the body and time string only when that parse succeeds.
 * The banner response rebuilds viewList, which the Timer-driven handler also reads while cycling
 * pages every five seconds between lazyLoad and loadInvisible. isLoading is shared, so the
 * homepage request never overlaps itself and the banner request leaves the homepage overlay alone.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.bean.BaseResult;
import com.obmevia.zhanggui.model.homepage.Banner;
import com.obmevia.zhanggui.model.homepage.HomePage;
import com.obmevia.zhanggui.model.homepage.Target;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;
import com.obmevia.zhanggui.ui.view.DianDianView;
import com.obmevia.zhanggui.ui.view.HistogramView;
import com.obmevia.zhanggui.ui.view.ObservableScrollView;
import com.obmevia.zhanggui.ui.view.PopViewList;
import com.obmevia.zhanggui.ui.view.StatisticsView;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.Constants;
import com.obmevia.zhanggui.util.FileUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageNewFragment extends BaseFragment {
    /**
     * These fields are assigned by the generated HomePageNewFragment$$ViewBinder each time
     * ButterKnife.bind runs in onCreateView. They stay null until then and after an unbind.
     */
    @Bind(R.id.vp_image)
    ViewPager vp_image;

    @Bind(R.id.ddv_image)
    DianDianView ddv_image;

    @Bind(R.id.hv_growth)
    HistogramView hv_growth;

    @Bind(R.id.sv_cflow)
    StatisticsView sv_cflow;

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    @Bind(R.id.scrollView1)
    ObservableScrollView scrollView1;

    @Bind(R.id.tv_nearby)
    TextView tv_nearby;

    @Bind(R.id.tv_arrival)
    TextView tv_arrival;

    @Bind(R.id.tv_total_members)
    TextView tv_total_members;

    @Bind(R.id.tv_portal_login)
    TextView tv_portal_login;

    @Bind(R.id.tv_portal_pv)
    TextView tv_portal_pv;

    @Bind(R.id.tv_growth)
    TextView tv_growth;

    /**
     * Root view inflated on the first onCreateView and kept. Later calls return the same tree, so
     * the charts, banner pages and listeners carry over.
     */
    private View view;
    /**
     * True while the homepage request is in flight. getDataAndRefresh returns early while it is
     * set, and getBannerDataAndRefresh then leaves the overlay visible instead of hiding it.
     */
    private boolean isLoading = false;
    private boolean isLastLoading = false;

    private boolean isUpdate = true;

    /**
     * Records whether the latest onCreateView inflated a new tree (true) or reused the cached one
     * (false).
     */
    private boolean isReLoad = true;
    /**
     * Banner rotation period in milliseconds, used both as the first delay and as the repeat
     * period of the timer.
     */
    private int TIME = 5000;// 轮播时的时间差
    /**
     * Timer and task are created as a pair in startTimer and discarded as a pair in stopTimer. A
     * cancelled Timer cannot schedule again, and a TimerTask can be scheduled only once.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Created on the thread that constructs the fragment. It runs the banner image assignment and
     * the delayed hand-off of growth bars on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Lowest translation the header may take: minus the header action height, so scrolling can
     * hide at most that many pixels of it.
     */
    private int mMinHeaderTranslation;


    /**
     * Progress overlay inside this fragment's own view. It is shown during the homepage request
     * and hidden by each of that request's callbacks.
     */
    private RelativeLayout processRelativeLayout;
    /**
     * Looked up in the hosting activity rather than in view, so it sits outside this fragment's
     * layout while still following this fragment's scrolling.
     */
    private LinearLayout headerLinearLayout;


    private CommonPagerAdapter mPagerAdapter;

    /**
     * Holds one inflated page per banner. It is rebuilt on each banner response and also read by
     * the rotation handler to detect the last page.
     */
    private List<View> viewList = new ArrayList<View>();
    private Handler handler = new Handler() {
        // Receives the what == 1 messages sent from the timer thread and moves the banner pager on
        // the looper this handler was created on. The timer thread itself never touches views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // vp_image is null before bind has run and after an unbind, so a tick arriving
                    // then does nothing.
                    if (null != vp_image) {
                        // On the last page it jumps back to page 0 without animation; otherwise it
                        // scrolls one page forward with the default animation. With three banners
                        // the order is 0, 1, 2, 0.
                        if (vp_image.getCurrentItem() == viewList.size() - 1) {
                            vp_image.setCurrentItem(0, false);// 无动画
                        } else {
                            vp_image.setCurrentItem(vp_image.getCurrentItem() + 1);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the same root view on every call. The first call inflates it without a parent; later
     * calls reuse it, rebind the fields and detach it from its old container.
     */
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {

        if (view == null) {
            isReLoad = true;
            view = pInflater
                    .inflate(R.layout.home_page_new_view, null);
        } else {
            isReLoad = false;
        }

        // Runs for the cached view too, so the fields are valid again even if an unbind cleared
        // them.
        ButterKnife.bind(this, view);


        // Detach the cached view from its previous parent before reusing it.
        ViewGroup parent = (ViewGroup) view.getParent();
        // The caller adds the returned view to a container, and a view that still has a parent
        // cannot be added elsewhere, so the old parent must release it first.
        if (null != parent) {
            parent.removeView(view);
        }

        // Must follow bind, because initViews uses sv_cflow, hv_growth and scrollView1. It also
        // runs again each time the view is reused.
        initViews();

        AccountPreferences accountPreferences = AccountPreferences
                .getInstance(getActivity());
        // The value stored under this key is written only after a successful parse in
        // getDataAndRefresh. When it differs from the string built for now, the stored body is
        // treated as stale and the server is asked again.
        String endtime = StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis());
        String string = accountPreferences.getObject("HOMEPAGENEWFRAGMENT");
        if (!endtime.equals(string)) {
            getDataAndRefresh();
        } else {
            // The stored body is keyed per sid, so another sid reads a different entry. A null or
            // empty result falls back to the network.
            String key = accountPreferences.getSid() + "HOMEPAGENEWFRAGMENT";
            String homepageData = FileUtils.getHomepageData(key, getActivity());
            if (null!=homepageData&&!homepageData.equals("")) {
                paseData(homepageData);
            } else {
                getDataAndRefresh();
            }
        }
        // Banners are not cached, so this request runs on every onCreateView.
        getBannerDataAndRefresh();
        initSwipeRefreshLayout();

        // Places the pull-to-refresh spinner's start and end positions at 122 dp and 142 dp,
        // converted to pixels, instead of at the top edge.
        swipe_refresh.setProgressViewOffset(false, StringUtils.dip2px(getActivity(), 122),
                StringUtils.dip2px(getActivity(), 142));

        return view;
    }

    /**
     * Colours come from Constants.colors. A pull triggers both requests, and only the homepage
     * callbacks call setRefreshing(false). If a homepage request is already running, the new one
     * returns early and the spinner stops when the earlier request's callback runs.
     */
    protected void initSwipeRefreshLayout() {
        // 设置下拉刷新的按钮的颜色和动画形式
        swipe_refresh.setColorSchemeResources(Constants.colors);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 这里处理刷新过程中需要处理的逻辑,当逻辑执行完后,一定要回掉SetRefreshing(false)
                getDataAndRefresh();
                getBannerDataAndRefresh();
            }
        });
    }

    /**
     * Starts the five-second banner rotation. It pairs with stopTimer in loadInvisible, and
     * startTimer stops any running timer first, so one timer exists at a time.
     */
    @Override
    protected void lazyLoad() {
        startTimer();
    }

    /**
     * Stops the rotation, so no further page-change messages are sent until startTimer runs again.
     */
    @Override
    protected void loadInvisible() {
        stopTimer();

    }

    /**
     * Sets up the static parts of the screen: the header references, the chart axis labels and the
     * scroll listener that slides the header. Requires bind to have run and view to be non-null.
     */
    private void initViews() {

        headerLinearLayout = (LinearLayout) getActivity()
                .findViewById(R.id.headerLinearLayout);

        // Stored negated so it can be used directly as the lower bound in Math.max when the header
        // is translated.
        int actionHeight = getResources().getDimensionPixelSize(
                R.dimen.header_action_height1);
        mMinHeaderTranslation = -actionHeight;

        processRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.processRelativeLayout);


        // Ten labels, one per value in each series that paseData builds: a before-8 total, eight
        // single entries and an after-22 total.
        sv_cflow.setBottomStr(new String[]{"8时之前", "8时", "10时", "12时", "14时", "16时", "18时", "20时", "22时", "22时之后"});

        Calendar calendar = Calendar.getInstance();

        // Thirty day-of-month labels for the growth chart, oldest first. Each pass formats the
        // calendar time minus one day, then moves the calendar back a day, filling the array from
        // the end. If the current day is the 15th, index 29 gets 14 and index 28 gets 13.
        String[] bottomStr = new String[30];

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 30; i++) {
            // 24 * 3600 * 1000 is 86,400,000, which still fits in an int before it is subtracted
            // from the long time.
            bottomStr[30 - i - 1] = (new SimpleDateFormat("dd")).format(new Date(calendar.getTimeInMillis() - 24 * 3600 * 1000));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        hv_growth.setBottomStr(bottomStr);

        // On every scroll change the header shifts by the scroll delta. getScrollY turns the delta
        // plus the current translation into a non-negative hidden height, and Math.max keeps the
        // translation no lower than mMinHeaderTranslation.
        scrollView1.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                int scrollY = getScrollY(y, oldy);
                headerLinearLayout.setTranslationY(Math.max(-scrollY,
                        mMinHeaderTranslation));
            }
        });
    }

    /**
     * Stops any running timer first, so repeated calls never stack two tasks.
     */
    private void startTimer() {
        // 启动计时器
        stopTimer();
        // stopTimer has just nulled both fields, so these branches create a fresh Timer and a
        // fresh task on each call.
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread. It only sends a message and leaves the pager
                    // change to handler.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

            };
        }

        // The first tick comes after TIME ms, then one every TIME ms until stopTimer cancels the
        // timer.
        if (timer != null && task != null)
            timer.schedule(task, TIME, TIME);
    }

    /**
     * Cancels and drops both objects; the null checks make it a no-op when no timer exists.
     */
    private void stopTimer() {
        // 关闭计时器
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
     * Returns how many pixels of the header should be hidden after a scroll step: the amount
     * already hidden (minus the current translation) plus the step y - oldy, clamped at zero. With
     * the header at -20 and y rising by 30, it returns 50. Moving back by 30 from -20 gives -10,
     * which is clamped to 0.
     */
    public int getScrollY(int y, int oldy) {
        int height = 0;

        int mMinHeaderTranslation1 = y - oldy;

        try {
            int translationY = (int) headerLinearLayout
                    .getTranslationY();
            height = -translationY + mMinHeaderTranslation1;
            height = height > 0 ? height : 0;
        } catch (Exception e) {
            // If reading the translation throws, for example when headerLinearLayout was not found
            // in the activity, the result is 0.
            height = 0;
        }

        return height;
    }

    /**
     * Requests the homepage payload for the current sid and aid and feeds it to paseData. Returns
     * at once while another homepage request is pending. isLoading is cleared on every callback
     * path, so later calls can run again.
     */
    protected void getDataAndRefresh() {
        if (isLoading)
            return;
        isLoading = true;
        processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
        // The overlay stays shown for the whole request, and each callback path hides it.
        processRelativeLayout.setVisibility(View.VISIBLE);
        RequstClient mRequstClient = new RequstClient();
        final AccountPreferences accountPreferences = AccountPreferences
                .getInstance(getActivity());
        String uri = String
                .format("http://m.merchant-api.example:7023/sbe4m/merchant/%s/account/%s/page/homepage",
                        accountPreferences.getSid(),
                        accountPreferences.getAid());
        mRequstClient.setMemberAuth(500, getActivity());
        final LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String body, String message) {
                try {
                    // Parses first. paseData swallows its own errors and only sets isParseFailed,
                    // so the flag is turned into an exception here to skip the storing below.
                    paseData(body);
                    if (isParseFailed)
                        throw new JSONException("homepage data");
                    // Only a body that parsed is stored, together with the current time string, so
                    // onCreateView can replay it later without a request.
                    String endtime = StringUtils.convertSecondsToYYMMDDString(System.currentTimeMillis());
                    accountPreferences.setObject("HOMEPAGENEWFRAGMENT", endtime);
                    String key = accountPreferences.getSid() + "HOMEPAGENEWFRAGMENT";
                    FileUtils.saveHomepageData(key, body, getActivity());
                    processRelativeLayout.setVisibility(View.GONE);
                    swipe_refresh.setRefreshing(false);
                    isLoading = false;
                } catch (Exception e) {
                    isLoading = false;
                    processRelativeLayout.setVisibility(View.GONE);
                    swipe_refresh.setRefreshing(false);
                }
            }

            // Clears the loading state before anything else, so an exception from the toast cannot
            // leave isLoading set. The error text is shown only when it is non-empty, and the base
            // handler still receives the call.
            @Override
            public void onFailure(String error, String message) {
                isLoading = false;
                processRelativeLayout.setVisibility(View.GONE);
                swipe_refresh.setRefreshing(false);
                try {
                    if (null != error && error.length() > 0) {

                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                                .show();

                    }
                } catch (Exception e) {
                }

                super.onFailure(error, message);
            }
        };

        mRequstClient.get(uri, new LoadCacheResponsehandler(dataHandler));

    }

    /**
     * Bar values for the 30-day chart. The field is replaced by the parsed list on each parse and
     * is read later by the delayed runnable.
     */
    private List<Integer> growths = new ArrayList<>();

    /**
     * Result of the latest paseData call, read by getDataAndRefresh right after that call returns.
     */
    private boolean isParseFailed = false;

    /**
     * Fills the counters and both charts from a homepage body. The same body is read twice: Gson
     * maps it to HomePage for cflow and members, while org.json reads the 3-blocks counters. Any
     * exception, including a missing cflow or members section, ends the parse with isParseFailed
     * set. Views updated before that point keep their new values.
     */
    private void paseData(String body) {
        isParseFailed = false;
        try {
            JSONObject jsonData0 = new JSONObject(body);

            BaseResult<HomePage> baseResult = new Gson().fromJson(body,
                    new TypeToken<BaseResult<HomePage>>() {
                    }.getType());

            HomePage homePage = baseResult.data;
            HomePage.Cflow cflow = homePage.cflow;
            ArrayList<Float> nearbyFloats = new ArrayList<>();
            float totalNearby = 0f;
            float totalNearbyBef8 = 0f;
            float totalNearbyAft22 = 0f;
            float maxNearby = 0f;
            // Sums every entry for the total. Entries 0 to 6 are folded into one before-8 value
            // and entries from 22 on into one after-22 value. From 7 to 21 only odd indices are
            // kept as single points, giving eight, so even indices 8 to 20 count only toward the
            // total.
            for (int i = 0; i < cflow.nearby.size(); i++) {
                totalNearby += cflow.nearby.get(i);
                if (i < 7) {
                    totalNearbyBef8 += cflow.nearby.get(i);
                } else if (i > 21) {
                    totalNearbyAft22 += cflow.nearby.get(i);
                } else {
                    if (i % 2 != 0) {
                        nearbyFloats.add(cflow.nearby.get(i));
                    }
                }
            }
            // Shows the sum of all nearby entries, truncated to an int.
            tv_nearby.setText(getString(R.string.homepage_nearby, (int) totalNearby + ""));
            // Bracketing the eight points with the two folded values gives ten points, matching
            // the ten sv_cflow labels.
            nearbyFloats.add(0, totalNearbyBef8);
            nearbyFloats.add(totalNearbyAft22);
            // 获取最大值并整理最大值
            for (int i = 0; i < nearbyFloats.size(); i++) {
                if (maxNearby < nearbyFloats.get(i))
                    maxNearby = nearbyFloats.get(i);
            }

            // Chooses the axis top (maxNearby) and the number of divisions for sv_cflow. Up to 50
            // it uses fixed steps: 23 becomes 25 with 5 divisions, 28 becomes 30 with 3, and an
            // empty series (max 0) becomes 10 with 2.
            int divide = 0;
            if (0 <= maxNearby && maxNearby <= 10) {
                maxNearby = 10f;
                divide = 2;
            } else if (10 < maxNearby && maxNearby <= 15) {
                maxNearby = 15;
                divide = 3;
            } else if (15 < maxNearby && maxNearby <= 20) {
                maxNearby = 20;
                divide = 4;
            } else if (20 < maxNearby && maxNearby <= 25) {
                maxNearby = 25;
                divide = 5;
            } else if (25 < maxNearby && maxNearby <= 30) {
                maxNearby = 30;
                divide = 3;
            } else if (30 < maxNearby && maxNearby <= 40) {
                maxNearby = 40;
                divide = 4;
            } else if (40 < maxNearby && maxNearby <= 50) {
                maxNearby = 50;
                divide = 5;
            } else if (50 < maxNearby && maxNearby <= 100) {
                // From 50 to 100, one candidate is built for each division count: 3, 4 and 5. Each
                // loop raises the maximum by num until the value divided by the count is a
                // multiple of 5. The first match is therefore the smallest multiple of 15, 20 or
                // 25 at or above the maximum.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                while ((num + maxNearby) <= 100) {// 求3的进度
                    if ((num + maxNearby) / 3f % 5 != 0) {
                        num++;
                        continue;
                    }

                    // If taking away one step (a third here) lands closer to the maximum without
                    // going above it, the candidate becomes that lower value; otherwise it stays
                    // at the round value. For 72 this loop keeps 75. For 67 in the four-step loop,
                    // 80 minus 20 gives 60, which is closer, so 60 is kept.
                    value0 = (int) maxNearby + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxNearby - (value0 - reduce)) < Math
                            .abs((maxNearby - value0))) {
                        value0 = (int) maxNearby - reduce + num;
                        if (maxNearby < value0) {
                            value0 = (int) maxNearby + num;
                        }
                    } else {
                        value0 = (int) maxNearby + num;
                    }
                    break;
                }

                // Same search with four steps, where the round value is a multiple of 20.
                num = 0;
                while ((num + maxNearby) <= 100) {// 求4的进度
                    if ((num + maxNearby) / 4f % 5 != 0) {
                        num++;
                        continue;
                    }

                    value1 = (int) maxNearby + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxNearby - (value1 - reduce)) < Math
                            .abs((maxNearby - value1))) {
                        value1 = (int) maxNearby - reduce + num;
                        if (maxNearby < value1) {
                            value1 = (int) maxNearby + num;
                        }
                    } else {
                        value1 = (int) maxNearby + num;
                    }
                    break;
                }

                num = 0;
                // Same search with five steps, where the round value is a multiple of 25.
                while ((num + maxNearby) <= 100) {// 求5的进度
                    if ((num + maxNearby) / 5f % 5 != 0) {
                        num++;
                        continue;
                    }
                    value2 = (int) maxNearby + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxNearby - (value2 - reduce)) < Math
                            .abs((maxNearby - value2))) {
                        value2 = (int) maxNearby - reduce + num;
                        if (maxNearby < value2) {
                            value2 = (int) maxNearby + num;
                        }
                    } else {
                        value2 = (int) maxNearby + num;
                    }
                    break;
                }
                // A loop that reaches 100 without a match leaves its value at 0, which can happen
                // when maxNearby has a fractional part. The value is then set to the truncated
                // maximum times 100, far enough away to lose the comparison below to any candidate
                // that was found.
                if (value0 == 0)
                    value0 = (int) maxNearby * 100;
                if (value1 == 0)
                    value1 = (int) maxNearby * 100;
                if (value2 == 0)
                    value2 = (int) maxNearby * 100;

                // Picks the candidate nearest the maximum. value0 wins ties with both others,
                // value1 must be strictly nearest, and otherwise value2 is taken. The division
                // count is one lower when the chosen top sits below the data maximum. For 72 the
                // candidates are 75, 80 and 75, so the axis becomes 75 in 3 divisions. For 67 they
                // are 75, 60 and 60; the tie goes to value2, and 67 > 60 gives 4 divisions.
                if ((Math.abs(value0 - maxNearby) <= Math.abs(value2
                        - maxNearby))
                        && Math.abs(value0 - maxNearby) <= Math.abs(value1
                        - maxNearby)) {

                    if (maxNearby > value0) {
                        divide = 2;
                    } else {
                        divide = 3;
                    }

                    maxNearby = value0;

                } else if (Math.abs(value1 - maxNearby) < Math.abs(value2
                        - maxNearby)
                        && Math.abs(value1 - maxNearby) < Math.abs(value0
                        - maxNearby)) {
                    if (maxNearby > value1) {
                        divide = 3;
                    } else {
                        divide = 4;
                    }
                    maxNearby = value1;
                } else {

                    if (maxNearby > value2) {
                        divide = 4;
                    } else {
                        divide = 5;
                    }
                    maxNearby = value2;
                }
            } else if (100 < maxNearby && maxNearby <= 1000) {
                // Same search scaled by ten: round values are multiples of 150, 200 and 250, up to
                // 1000. For 430 the candidates are 450, then 600 (the lower 450 would sit above
                // 430, so it is rejected), then 400.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                while ((num + maxNearby) <= 1000) {// 求3的进度
                    if ((num + maxNearby) / 3f % 50 != 0) {
                        num++;
                        continue;
                    }

                    value0 = (int) maxNearby + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxNearby - (value0 - reduce)) < Math
                            .abs((maxNearby - value0))) {
                        value0 = (int) maxNearby - reduce + num;
                        if (maxNearby < value0) {
                            value0 = (int) maxNearby + num;
                        }
                    } else {
                        value0 = (int) maxNearby + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxNearby) <= 1000) {// 求4的进度
                    if ((num + maxNearby) / 4f % 50 != 0) {
                        num++;
                        continue;
                    }

                    value1 = (int) maxNearby + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxNearby - (value1 - reduce)) < Math
                            .abs((maxNearby - value1))) {
                        value1 = (int) maxNearby - reduce + num;
                        if (maxNearby < value1) {
                            value1 = (int) maxNearby + num;
                        }
                    } else {
                        value1 = (int) maxNearby + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxNearby) <= 1000) {// 求5的进度
                    if ((num + maxNearby) / 5f % 50 != 0) {
                        num++;
                        continue;
                    }
                    value2 = (int) maxNearby + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxNearby - (value2 - reduce)) < Math
                            .abs((maxNearby - value2))) {
                        value2 = (int) maxNearby - reduce + num;
                        if (maxNearby < value2) {
                            value2 = (int) maxNearby + num;
                        }
                    } else {
                        value2 = (int) maxNearby + num;
                    }
                    break;
                }
                // Same fallback as above, with 1000 as the search limit.
                if (value0 == 0)
                    value0 = (int) maxNearby * 100;
                if (value1 == 0)
                    value1 = (int) maxNearby * 100;
                if (value2 == 0)
                    value2 = (int) maxNearby * 100;

                // Same selection rule. For a maximum of 430, 450 is nearest (20 against 30 and
                // 170), giving 3 divisions.
                if ((Math.abs(value0 - maxNearby) <= Math.abs(value2
                        - maxNearby))
                        && Math.abs(value0 - maxNearby) <= Math.abs(value1
                        - maxNearby)) {

                    if (maxNearby > value0) {
                        divide = 2;
                    } else {
                        divide = 3;
                    }

                    maxNearby = value0;

                } else if (Math.abs(value1 - maxNearby) < Math.abs(value2
                        - maxNearby)
                        && Math.abs(value1 - maxNearby) < Math.abs(value0
                        - maxNearby)) {
                    if (maxNearby > value1) {
                        divide = 3;
                    } else {
                        divide = 4;
                    }
                    maxNearby = value1;
                } else {

                    if (maxNearby > value2) {
                        divide = 4;
                    } else {
                        divide = 5;
                    }
                    maxNearby = value2;
                }
            } else if (1000 < maxNearby && maxNearby <= 10000) {
                // Scaled by ten again: multiples of 1500, 2000 and 2500, up to 10000. A maximum of
                // 4300 yields 4500, 6000 and 4000, so the axis becomes 4500 in 3 divisions.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                // These loops advance num one unit at a time, so a maximum just above 1000 can
                // take up to about 2500 passes before a match.
                while ((num + maxNearby) <= 10000) {// 求3的进度
                    if ((num + maxNearby) / 3f % 500 != 0) {
                        num++;
                        continue;
                    }

                    value0 = (int) maxNearby + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxNearby - (value0 - reduce)) < Math
                            .abs((maxNearby - value0))) {
                        value0 = (int) maxNearby - reduce + num;
                        if (maxNearby < value0) {
                            value0 = (int) maxNearby + num;
                        }
                    } else {
                        value0 = (int) maxNearby + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxNearby) <= 10000) {// 求4的进度
                    if ((num + maxNearby) / 4f % 500 != 0) {
                        num++;
                        continue;
                    }

                    value1 = (int) maxNearby + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxNearby - (value1 - reduce)) < Math
                            .abs((maxNearby - value1))) {
                        value1 = (int) maxNearby - reduce + num;
                        if (maxNearby < value1) {
                            value1 = (int) maxNearby + num;
                        }
                    } else {
                        value1 = (int) maxNearby + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxNearby) <= 10000) {// 求5的进度
                    if ((num + maxNearby) / 5f % 500 != 0) {
                        num++;
                        continue;
                    }
                    value2 = (int) maxNearby + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxNearby - (value2 - reduce)) < Math
                            .abs((maxNearby - value2))) {
                        value2 = (int) maxNearby - reduce + num;
                        if (maxNearby < value2) {
                            value2 = (int) maxNearby + num;
                        }
                    } else {
                        value2 = (int) maxNearby + num;
                    }
                    break;
                }
                if (value0 == 0)
                    value0 = (int) maxNearby * 100;
                if (value1 == 0)
                    value1 = (int) maxNearby * 100;
                if (value2 == 0)
                    value2 = (int) maxNearby * 100;

                if ((Math.abs(value0 - maxNearby) <= Math.abs(value2
                        - maxNearby))
                        && Math.abs(value0 - maxNearby) <= Math.abs(value1
                        - maxNearby)) {

                    if (maxNearby > value0) {
                        divide = 2;
                    } else {
                        divide = 3;
                    }

                    maxNearby = value0;

                } else if (Math.abs(value1 - maxNearby) < Math.abs(value2
                        - maxNearby)
                        && Math.abs(value1 - maxNearby) < Math.abs(value0
                        - maxNearby)) {
                    if (maxNearby > value1) {
                        divide = 3;
                    } else {
                        divide = 4;
                    }
                    maxNearby = value1;
                } else {

                    if (maxNearby > value2) {
                        divide = 4;
                    } else {
                        divide = 5;
                    }
                    maxNearby = value2;
                }
            } else if (10000 <= maxNearby) {
                // Above 10000 the maximum is only raised to the next multiple of 5, e.g. 10003 to
                // 10005, and always split into 5 divisions. An exact 10000 is handled by the
                // previous band, so this branch sees only larger values.
                for (int i = 0; i < 5; i++) {
                    if ((i + maxNearby) % 5 == 0) {
                        maxNearby += i;
                        break;
                    }
                }
                divide = 5;
            }

            // The top is truncated to an int for the view.
            sv_cflow.setMaxValue((int) maxNearby, divide);

            ArrayList<Float> arrivalFloats = new ArrayList<>();

            float totalArrival = 0f;
            float totalArrivalBef8 = 0f;
            float totalArrivalAft22 = 0f;
            // Arrival values are folded into ten points the same way but get no scale of their
            // own. Both series go to sv_cflow under the nearby-derived maximum.
            for (int i = 0; i < cflow.arrival.size(); i++) {
                totalArrival += cflow.arrival.get(i);
                if (i < 7) {
                    totalArrivalBef8 += cflow.arrival.get(i);
                } else if (i > 21) {
                    totalArrivalAft22 += cflow.arrival.get(i);
                } else {
                    if (i % 2 != 0) {
                        arrivalFloats.add(cflow.arrival.get(i));
                    }
                }
            }
            tv_arrival.setText(getString(R.string.homepage_arrival, (int) totalArrival + ""));
            arrivalFloats.add(0, totalArrivalBef8);
            arrivalFloats.add(totalArrivalAft22);

            sv_cflow.setValues(nearbyFloats, arrivalFloats);


            // The three counters are optional. A missing 3-blocks object or key is caught here,
            // leaves those texts as they were, and does not mark the parse as failed.
            try {
                JSONObject jsonBlocks = jsonData0
                        .getJSONObject("data").getJSONObject("3-blocks");
                tv_total_members.setText(jsonBlocks.getInt("total_members") + "");
                tv_portal_login.setText(jsonBlocks.getInt("portal_login") + "");
                tv_portal_pv.setText(jsonBlocks.getInt("portal_pv") + "");

            } catch (JSONException e) {
            }

            // The previous list is emptied before the field is pointed at the newly parsed one.
            growths.clear();
            growths = homePage.members.growth;

            // 获取最大值并整理最大值
            int maxGrowth = 0;
            int divideGrowth = 0;
            int totalGrowth = 0;
            // Growth follows the same scale rules with int arithmetic. totalGrowth is the sum of
            // all entries, and the maximum starts at 0, so an empty list gives a top of 10 in 2
            // divisions.
            for (int i = 0; i < growths.size(); i++) {
                totalGrowth += growths.get(i);
                if (maxGrowth < growths.get(i))
                    maxGrowth = growths.get(i);
            }
            // Same fixed steps up to 50 as for nearby: 12 becomes 15 in 3 divisions, and 40 stays
            // 40 in 4.
            if (0 <= maxGrowth && maxGrowth <= 10) {
                maxGrowth = 10;
                divideGrowth = 2;
            } else if (10 < maxGrowth && maxGrowth <= 15) {
                maxGrowth = 15;
                divideGrowth = 3;
            } else if (15 < maxGrowth && maxGrowth <= 20) {
                maxGrowth = 20;
                divideGrowth = 4;
            } else if (20 < maxGrowth && maxGrowth <= 25) {
                maxGrowth = 25;
                divideGrowth = 5;
            } else if (25 < maxGrowth && maxGrowth <= 30) {
                maxGrowth = 30;
                divideGrowth = 3;
            } else if (30 < maxGrowth && maxGrowth <= 40) {
                maxGrowth = 40;
                divideGrowth = 4;
            } else if (40 < maxGrowth && maxGrowth <= 50) {
                maxGrowth = 50;
                divideGrowth = 5;
            } else if (50 < maxGrowth && maxGrowth <= 100) {
                // Integer division changes the match test: it checks floor(n / 3) rather than n /
                // 3, so any n in a run of three can qualify. For 61, 61 / 3 is 20, so this loop
                // stops at num 0 and value0 is 61. The four-step loop also stops at once (61 / 4
                // is 15), value2 ends at 60, and the tie goes to value0, giving a top of 61 in 3
                // divisions.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                while ((num + maxGrowth) <= 100) {// 求3的进度
                    if ((num + maxGrowth) / 3 % 5 != 0) {
                        num++;
                        continue;
                    }

                    value0 = maxGrowth + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxGrowth - (value0 - reduce)) < Math
                            .abs((maxGrowth - value0))) {
                        value0 = maxGrowth - reduce + num;
                        if (maxGrowth < value0) {
                            value0 = maxGrowth + num;
                        }
                    } else {
                        value0 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 100) {// 求4的进度
                    if ((num + maxGrowth) / 4 % 5 != 0) {
                        num++;
                        continue;
                    }

                    value1 = maxGrowth + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxGrowth - (value1 - reduce)) < Math
                            .abs((maxGrowth - value1))) {
                        value1 = maxGrowth - reduce + num;
                        if (maxGrowth < value1) {
                            value1 = maxGrowth + num;
                        }
                    } else {
                        value1 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 100) {// 求5的进度
                    if ((num + maxGrowth) / 5 % 5 != 0) {
                        num++;
                        continue;
                    }
                    value2 = maxGrowth + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxGrowth - (value2 - reduce)) < Math
                            .abs((maxGrowth - value2))) {
                        value2 = maxGrowth - reduce + num;
                        if (maxGrowth < value2) {
                            value2 = maxGrowth + num;
                        }
                    } else {
                        value2 = maxGrowth + num;
                    }
                    break;
                }
                // Same fallback as for nearby: a candidate left at 0 becomes maxGrowth * 100.
                if (value0 == 0)
                    value0 = maxGrowth * 100;
                if (value1 == 0)
                    value1 = maxGrowth * 100;
                if (value2 == 0)
                    value2 = maxGrowth * 100;

                // Same selection rule. A maximum of 72 gives 75, 80 and 75, and therefore a top of
                // 75 in 3 divisions.
                if ((Math.abs(value0 - maxGrowth) <= Math.abs(value2
                        - maxGrowth))
                        && Math.abs(value0 - maxGrowth) <= Math.abs(value1
                        - maxGrowth)) {

                    if (maxGrowth > value0) {
                        divideGrowth = 2;
                    } else {
                        divideGrowth = 3;
                    }

                    maxGrowth = value0;

                } else if (Math.abs(value1 - maxGrowth) < Math.abs(value2
                        - maxGrowth)
                        && Math.abs(value1 - maxGrowth) < Math.abs(value0
                        - maxGrowth)) {
                    if (maxGrowth > value1) {
                        divideGrowth = 3;
                    } else {
                        divideGrowth = 4;
                    }
                    maxGrowth = value1;
                } else {

                    if (maxGrowth > value2) {
                        divideGrowth = 4;
                    } else {
                        divideGrowth = 5;
                    }
                    maxGrowth = value2;
                }
            } else if (100 < maxGrowth && maxGrowth <= 1000) {
                // Band from 100 to 1000, with floor(n / k) tested against multiples of 50. A
                // maximum of 430 again gives 450 in 3 divisions.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                while ((num + maxGrowth) <= 1000) {// 求3的进度
                    if ((num + maxGrowth) / 3 % 50 != 0) {
                        num++;
                        continue;
                    }

                    value0 = maxGrowth + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxGrowth - (value0 - reduce)) < Math
                            .abs((maxGrowth - value0))) {
                        value0 = maxGrowth - reduce + num;
                        if (maxGrowth < value0) {
                            value0 = maxGrowth + num;
                        }
                    } else {
                        value0 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 1000) {// 求4的进度
                    if ((num + maxGrowth) / 4 % 50 != 0) {
                        num++;
                        continue;
                    }

                    value1 = maxGrowth + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxGrowth - (value1 - reduce)) < Math
                            .abs((maxGrowth - value1))) {
                        value1 = maxGrowth - reduce + num;
                        if (maxGrowth < value1) {
                            value1 = maxGrowth + num;
                        }
                    } else {
                        value1 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 1000) {// 求5的进度
                    if ((num + maxGrowth) / 5 % 50 != 0) {
                        num++;
                        continue;
                    }
                    value2 = maxGrowth + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxGrowth - (value2 - reduce)) < Math
                            .abs((maxGrowth - value2))) {
                        value2 = maxGrowth - reduce + num;
                        if (maxGrowth < value2) {
                            value2 = maxGrowth + num;
                        }
                    } else {
                        value2 = maxGrowth + num;
                    }
                    break;
                }
                if (value0 == 0)
                    value0 = maxGrowth * 100;
                if (value1 == 0)
                    value1 = maxGrowth * 100;
                if (value2 == 0)
                    value2 = maxGrowth * 100;

                if ((Math.abs(value0 - maxGrowth) <= Math.abs(value2
                        - maxGrowth))
                        && Math.abs(value0 - maxGrowth) <= Math.abs(value1
                        - maxGrowth)) {

                    if (maxGrowth > value0) {
                        divideGrowth = 2;
                    } else {
                        divideGrowth = 3;
                    }

                    maxGrowth = value0;

                } else if (Math.abs(value1 - maxGrowth) < Math.abs(value2
                        - maxGrowth)
                        && Math.abs(value1 - maxGrowth) < Math.abs(value0
                        - maxGrowth)) {
                    if (maxGrowth > value1) {
                        divideGrowth = 3;
                    } else {
                        divideGrowth = 4;
                    }
                    maxGrowth = value1;
                } else {

                    if (maxGrowth > value2) {
                        divideGrowth = 4;
                    } else {
                        divideGrowth = 5;
                    }
                    maxGrowth = value2;
                }
            } else if (1000 < maxGrowth && maxGrowth <= 10000) {
                // Band from 1000 to 10000, with floor(n / k) tested against multiples of 500. A
                // maximum of 4300 gives 4500 in 3 divisions.
                int value0 = 0;
                int value1 = 0;
                int value2 = 0;
                int num = 0;
                while ((num + maxGrowth) <= 10000) {// 求3的进度
                    if ((num + maxGrowth) / 3 % 500 != 0) {
                        num++;
                        continue;
                    }

                    value0 = maxGrowth + num;
                    int reduce = value0 / 3;// 减去/3份之一
                    if (Math.abs(maxGrowth - (value0 - reduce)) < Math
                            .abs((maxGrowth - value0))) {
                        value0 = maxGrowth - reduce + num;
                        if (maxGrowth < value0) {
                            value0 = maxGrowth + num;
                        }
                    } else {
                        value0 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 10000) {// 求4的进度
                    if ((num + maxGrowth) / 4 % 500 != 0) {
                        num++;
                        continue;
                    }

                    value1 = maxGrowth + num;
                    int reduce = value1 / 4;// 减去/4份之一
                    if (Math.abs(maxGrowth - (value1 - reduce)) < Math
                            .abs((maxGrowth - value1))) {
                        value1 = maxGrowth - reduce + num;
                        if (maxGrowth < value1) {
                            value1 = maxGrowth + num;
                        }
                    } else {
                        value1 = maxGrowth + num;
                    }
                    break;
                }

                num = 0;
                while ((num + maxGrowth) <= 10000) {// 求5的进度
                    if ((num + maxGrowth) / 5 % 500 != 0) {
                        num++;
                        continue;
                    }
                    value2 = maxGrowth + num;
                    int reduce = value2 / 5;// 减去/5份之一
                    if (Math.abs(maxGrowth - (value2 - reduce)) < Math
                            .abs((maxGrowth - value2))) {
                        value2 = maxGrowth - reduce + num;
                        if (maxGrowth < value2) {
                            value2 = maxGrowth + num;
                        }
                    } else {
                        value2 = maxGrowth + num;
                    }
                    break;
                }
                if (value0 == 0)
                    value0 = maxGrowth * 100;
                if (value1 == 0)
                    value1 = maxGrowth * 100;
                if (value2 == 0)
                    value2 = maxGrowth * 100;

                if ((Math.abs(value0 - maxGrowth) <= Math.abs(value2
                        - maxGrowth))
                        && Math.abs(value0 - maxGrowth) <= Math.abs(value1
                        - maxGrowth)) {

                    if (maxGrowth > value0) {
                        divideGrowth = 2;
                    } else {
                        divideGrowth = 3;
                    }

                    maxGrowth = value0;

                } else if (Math.abs(value1 - maxGrowth) < Math.abs(value2
                        - maxGrowth)
                        && Math.abs(value1 - maxGrowth) < Math.abs(value0
                        - maxGrowth)) {
                    if (maxGrowth > value1) {
                        divideGrowth = 3;
                    } else {
                        divideGrowth = 4;
                    }
                    maxGrowth = value1;
                } else {

                    if (maxGrowth > value2) {
                        divideGrowth = 4;
                    } else {
                        divideGrowth = 5;
                    }
                    maxGrowth = value2;
                }
            } else if (10000 <= maxGrowth) {
                // Same round-up to a multiple of 5, with 5 divisions, for growth above 10000.
                for (int i = 0; i < 5; i++) {
                    if ((i + maxGrowth) % 5 == 0) {
                        maxGrowth += i;
                        break;
                    }
                }
                divideGrowth = 5;
            }

            // The scale goes to the view now, and the bars follow 500 ms later.
            hv_growth.setMaxValue(maxGrowth, divideGrowth);


            // The runnable reads the growths field when it runs. If another parse replaces the
            // field within those 500 ms, the newer list is drawn.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hv_growth.setBarLists(growths);
                }
            }, 500);

            // Shows the sum of all growth entries.
            tv_growth.setText(getString(R.string.homepage_growth, totalGrowth + ""));

        } catch (JSONException e1) {
            // Both catches only record the failure; the caller decides whether to store the body.
            isParseFailed = true;
        } catch (Exception e) {
            isParseFailed = true;
        }
    }

    /**
     * Requests the banner list and rebuilds the pager from it. There is no in-flight guard, so
     * each call sends a request, even while an earlier banner request is pending.
     */
    protected void getBannerDataAndRefresh() {

        // Hides the overlay unless the homepage request is running, so this request never ends
        // that one's progress display early.
        if (!isLoading)
            processRelativeLayout.setVisibility(View.GONE);
        RequstClient mRequstClient = new RequstClient();
        final AccountPreferences accountPreferences = AccountPreferences
                .getInstance(getActivity());
        String uri = String
                .format("http://m.merchant-api.example:7023/sbe4m/merchant/%s/account/%s/page/homepage/banner",
                        accountPreferences.getSid(),
                        accountPreferences.getAid());
        mRequstClient.setMemberAuth(500, getActivity());
        final LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(int statusCode, String body, String message) {

                try {
                    // The body is read twice, as with the homepage: Gson gives typed Banner
                    // objects, and the raw JSON is kept for the jump_to data used by the click
                    // handler.
                    JSONObject jsonData0 = new JSONObject(body);

                    BaseResult<HomePage> baseResult = new Gson().fromJson(body,
                            new TypeToken<BaseResult<HomePage>>() {
                            }.getType());

                    final List<Banner> bannerList = baseResult.data.banner;

                    // Old pages are discarded before new ones are added, and the pager gets a
                    // fresh adapter below.
                    viewList.clear();
                    for (int i = 0; i < bannerList.size(); i++) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        View view = inflater.inflate(R.layout.home_page_image_item1, null);
                        final ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_1);

                        final Banner banner = bannerList.get(i);

                        final int resID;
                        // A native picture names a bundled drawable. The text before the first dot
                        // of its url is used as the resource name, so a url of banner_a.png looks
                        // up the drawable banner_a. getIdentifier returns 0 when no such drawable
                        // exists.
                        if (banner.pic.from.equals("native")) {

                            String[] urlList = banner.pic.url.split("\\.");

                            ApplicationInfo appInfo = getActivity().getApplicationInfo();

                            resID = getActivity().getResources().getIdentifier(urlList[0], "drawable", appInfo.packageName);

                            // The image is set through mHandler, on that handler's thread, rather
                            // than directly inside this callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_1.setImageResource(resID);
                                }
                            });
                        } else {

                            // Any other source is treated as a remote url and loaded into the
                            // ImageView by the shared ImageLoader instance.
                            ImageLoader.getInstance().displayImage(banner.pic.url, iv_1);
                        }

                        // jump_to is read from the raw JSON at the same index i as the typed
                        // banner, relying on both coming from the same array. If this lookup
                        // throws, the page is still added below but gets no click listener.
                        try {
                            JSONArray jsonArray = jsonData0
                                    .getJSONObject("data").getJSONArray("banner");

                            final JSONObject jump_to = jsonArray.getJSONObject(i).getJSONObject("jump_to");

                            view.setOnClickListener(new View.OnClickListener() {// 处理图片点击
                                // Dispatches on the typed jump_to style. web opens WebViewActivity
                                // with the target string as the uri extra, and native starts the
                                // activity whose class name is the target, in the package string
                                // given. Any other style reads target as an object with a title
                                // and a list of actions and shows them in a PopViewList anchored
                                // to the pager. A JSONException anywhere here makes the click do
                                // nothing.
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (banner.jump_to.style.equals("web")) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), WebViewActivity.class);
                                            intent.putExtra("uri", jump_to.getString("target"));
                                            startActivity(intent);
                                        } else if (banner.jump_to.style.equals("native")) {

                                            Intent intent = new Intent();
                                            intent.setClassName("com.obmevia.zhanggui.ui", jump_to.getString("target"));
                                            startActivity(intent);
                                        } else {
                                            PopViewList popViewList = new PopViewList(getActivity());
                                            JSONObject target = jump_to.getJSONObject("target");

                                            popViewList.setTitle(target.getString("title"));
                                            JSONArray jsonArray = target.getJSONArray("actions");
                                            ArrayList<Target> targets = new ArrayList<Target>();

                                            // Each action becomes a Target holding its label and
                                            // its own jump_to style and target strings.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                JSONObject jump_to = jsonObject.getJSONObject("jump_to");

                                                Target target1 = new Target();
                                                target1.label = jsonObject.getString("label");

                                                target1.style = jump_to.getString("style");

                                                target1.target = jump_to.getString("target");

                                                targets.add(target1);
                                            }

                                            popViewList.setLv_list(targets);

                                            popViewList.show(vp_image);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                        viewList.add(view);
                    }
                    // The indicator gets the page count here, and the page-change listener later
                    // passes it the selected index.
                    ddv_image.setCount(viewList.size());
                    // A new adapter is built on each response over the same viewList object, with
                    // the second list argument passed empty.
                    mPagerAdapter = new CommonPagerAdapter(getActivity(), viewList, new ArrayList<>());

                    vp_image.setAdapter(mPagerAdapter);
                    vp_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The modulo keeps the index within the page count before it goes to
                            // ddv_image.
                            position %= viewList.size();

                            ddv_image.setProgress(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                } catch (Exception e) {
                }

            }

            // Only shows the error text. The banner path never changes isLoading, the overlay or
            // the spinner.
            @Override
            public void onFailure(String error, String message) {
                try {
                    if (null != error && error.length() > 0) {

                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                                .show();

                    }
                } catch (Exception e) {
                }

                super.onFailure(error, message);
            }
        };

        mRequstClient.get(uri, new LoadCacheResponsehandler(dataHandler));

    }

}

/*
 * Shows a screen of marketing SMS records and lets the user narrow it by type or by a date range.
 * initViews builds three popups up front: a title drop-down and a full-screen filter dialog, each
 * offering the same five types, plus a date-range dialog. A small menu popup is rebuilt on every
 * tap of imageView1 and opens either the filter or the date dialog. Picking a type writes the
 * inherited filter and currentTab, retitles the screen and calls initDatas. A valid date range
 * opens MarketSMSSearchActivity, and onActivityResult runs GetDataTask again when the returned
 * flag asks for a refresh.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.Calendar;

public class MarketSMSActivity extends MarketSMSBaseActivity {

    /**
     * Menu popup opened from imageView1; it is replaced by a new instance each time that icon is
     * tapped.
     */
    private PopupWindow popOthreView;
    /**
     * Full-screen type filter dialog, built once in initPopFilter and reused.
     */
    private PopupWindow popFilter;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and page are set before super.onCreate, so any code that runs inside the base
        // class's onCreate already sees both.
        setContentView(R.layout.market_sms_activity_view);
        page = 1;
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "view_channelSMS_logs_page");
    }

    @Override
    protected void initViews() {
        // All popups are built here, before any listener can show them, so their fields are
        // non-null by the time a click arrives.
        contentListView.setXListViewListener(xlistener);
        popMoreView();
        popDateSearch();
        initPopFilter();

        titleTextView0.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        // A disabled view does not deliver clicks, so the title drop-down below stays unreachable
        // until something enables the title again.
        titleTextView.setEnabled(false);

        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drop-down: shows it just below the header bar, whose height comes
                // from header_action_height, or dismisses it if it is already showing.
                if (popMoreView != null && !popMoreView.isShowing()) {
                    int height = getResources().getDimensionPixelSize(R.dimen.header_action_height);
                    popMoreView.showAtLocation(contentLinearLayout, Gravity.TOP, 0, height);
                } else {
                    popMoreView.dismiss();
                }

            }
        });

        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh menu popup is built on every tap, so the isShowing check below always
                // sees a new, hidden window.
                popOthrerView();

                if (popOthreView != null && !popOthreView.isShowing()) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // frame.top is the top of the window's visible area (below the status bar), so
                    // the menu appears in the top-right corner just under it.
                    popOthreView.showAtLocation(contentLinearLayout, Gravity.RIGHT | Gravity.TOP, 0,
                            frame.top);
                }
            }
        });

        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    @SuppressLint("InflateParams")
    private void popOthrerView() {
        LayoutInflater inflaterPop = LayoutInflater.from(this);
        // 引入菜单窗口布局
        View viewPop = inflaterPop.inflate(R.layout.main_more_pop_view, null);
        popOthreView = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        // A background drawable, even one with no bitmap, is what lets PopupWindow treat touches
        // outside the content as dismiss events together with setOutsideTouchable.
        popOthreView.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popOthreView.setOutsideTouchable(true);
        popOthreView.setFocusable(true);

        TextView tv_0 = (TextView) viewPop.findViewById(R.id.tv_0);
        TextView tv_1 = (TextView) viewPop.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) viewPop.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) viewPop.findViewById(R.id.tv_3);

        // The shared layout has four entries; only the first two, filter and date search, are used
        // on this screen.
        tv_2.setVisibility(View.GONE);
        tv_3.setVisibility(View.GONE);

        tv_0.setText(getString(R.string.sms_filter));
        tv_1.setText(getString(R.string.sms_search));

        tv_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type filter full screen, then closes this menu so only one popup stays
                // on top.
                if (popFilter != null && !popFilter.isShowing()) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    popFilter.showAtLocation(contentLinearLayout, Gravity.FILL, 0,
                            0);
                }
                popOthreView.dismiss();
            }
        });

        tv_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the date-range dialog in the screen centre; the menu is dismissed either
                // way.
                if (popDateSearch != null && !popDateSearch.isShowing()) {
                    popDateSearch.showAtLocation(contentLinearLayout, Gravity.CENTER, 0, 0);
                } else {
                    popDateSearch.dismiss();
                }

                popOthreView.dismiss();
            }
        });

    }

    @SuppressLint("InflateParams")
    private void popMoreView() {
        LayoutInflater inflaterPop = LayoutInflater.from(this);
        // 引入菜单窗口布局
        View viewPop = inflaterPop.inflate(R.layout.market_sms_more_view, null);
        // Built with focusable false and then made focusable with setFocusable(true) below, so it
        // ends up taking focus and back presses like the other popups.
        popMoreView = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x00000000);

        popMoreView.setBackgroundDrawable(dw);
        popMoreView.setOutsideTouchable(true);
        popMoreView.setFocusable(true);
        final ImageView image_0 = (ImageView) viewPop.findViewById(R.id.image_0);
        final ImageView image_1 = (ImageView) viewPop.findViewById(R.id.image_1);
        final ImageView image_2 = (ImageView) viewPop.findViewById(R.id.image_2);
        final ImageView image_3 = (ImageView) viewPop.findViewById(R.id.image_3);
        final ImageView image_4 = (ImageView) viewPop.findViewById(R.id.image_4);

        // This local shadows the activity's contentLinearLayout, so within this method the name
        // means the popup's own body, not the screen's content area.
        LinearLayout contentLinearLayout = (LinearLayout) viewPop
                .findViewById(R.id.contentLinearLayout);
        RelativeLayout re_0 = (RelativeLayout) viewPop.findViewById(R.id.re_0);
        RelativeLayout re_1 = (RelativeLayout) viewPop.findViewById(R.id.re_1);
        RelativeLayout re_2 = (RelativeLayout) viewPop.findViewById(R.id.re_2);
        RelativeLayout re_3 = (RelativeLayout) viewPop.findViewById(R.id.re_3);
        RelativeLayout re_4 = (RelativeLayout) viewPop.findViewById(R.id.re_4);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int height = dm.heightPixels;

        int statusHeight = getStatusBarHeight();
        int height_0 = getResources().getDimensionPixelSize(R.dimen.header_action_height1);

        // The popup body fills the screen below the header and status bar, e.g. 1920 px screen -
        // 144 px header - 72 px status bar = 1704 px, so it covers the list and tapping its empty
        // area closes the menu.
        int heightSet = height - height_0 - statusHeight;

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentLinearLayout
                .getLayoutParams();
        linearParams.height = heightSet;
        contentLinearLayout.setLayoutParams(linearParams);

        contentLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popMoreView.dismiss();
            }
        });

        // Each of the five rows follows one pattern: show its own check image, set the title,
        // store the filter key and tab index (0 all with an empty key, 1 mass-text, 2 mass-coupon,
        // 3 auto, 4 charge), reload through initDatas, then close.
        re_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVisible(image_0, image_1, image_2, image_3, image_4);
                setTitle(getResources().getString(R.string.sms_title_all));
                // An empty filter string is the value used for "all types".
                filter = "";
                currentTab = 0;
                initDatas();
                popMoreView.dismiss();
            }
        });
        re_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVisible(image_1, image_0, image_2, image_3, image_4);
                setTitle(getResources().getString(R.string.sms_title_sms));
                filter = "mass-text";
                currentTab = 1;
                initDatas();
                popMoreView.dismiss();

            }
        });
        re_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVisible(image_2, image_1, image_0, image_3, image_4);
                setTitle(getResources().getString(R.string.sms_title_coupon));
                filter = "mass-coupon";
                currentTab = 2;
                initDatas();
                popMoreView.dismiss();

            }
        });
        re_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVisible(image_3, image_1, image_2, image_0, image_4);
                setTitle(getResources().getString(R.string.sms_title_smsauto));
                filter = "auto";
                currentTab = 3;
                initDatas();
                popMoreView.dismiss();

            }
        });
        re_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVisible(image_4, image_1, image_2, image_3, image_0);
                setTitle(getResources().getString(R.string.sms_title_pay));
                filter = "charge";
                currentTab = 4;
                initDatas();
                popMoreView.dismiss();

            }
        });

    }

    @SuppressLint("InflateParams")
    public void initPopFilter() {

        LayoutInflater inflaterPop = LayoutInflater.from(this);
        // 引入菜单窗口布局
        View viewPop = inflaterPop.inflate(R.layout.market_sms_filter_pop, null);
        // Unlike the title menu, this dialog keeps its own radio buttons, so a choice made here
        // does not move the check images in the title drop-down, and the reverse holds too.
        popFilter = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                true);
        initPopWindow(popFilter);

        final RadioButton smsRadioButton0 = (RadioButton) viewPop
                .findViewById(R.id.smsRadioButton0);
        final RadioButton smsRadioButton1 = (RadioButton) viewPop
                .findViewById(R.id.smsRadioButton1);
        final RadioButton smsRadioButton2 = (RadioButton) viewPop
                .findViewById(R.id.smsRadioButton2);
        final RadioButton smsRadioButton3 = (RadioButton) viewPop
                .findViewById(R.id.smsRadioButton3);
        final RadioButton smsRadioButton4 = (RadioButton) viewPop
                .findViewById(R.id.smsRadioButton4);

        RelativeLayout smsRel0 = (RelativeLayout) viewPop.findViewById(R.id.smsRel0);
        RelativeLayout smsRel1 = (RelativeLayout) viewPop.findViewById(R.id.smsRel1);
        RelativeLayout smsRel2 = (RelativeLayout) viewPop.findViewById(R.id.smsRel2);
        RelativeLayout smsRel3 = (RelativeLayout) viewPop.findViewById(R.id.smsRel3);
        RelativeLayout smsRel4 = (RelativeLayout) viewPop.findViewById(R.id.smsRel4);

        // The first option, all types, starts checked to match the empty filter used for "all".
        smsRadioButton0.setChecked(true);

        // Taps that land on the dialog's root, outside any row handler, close it.
        viewPop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popFilter.isShowing()) {
                    popFilter.dismiss();
                }
            }
        });

        // The rows hand setSortData the same title, filter key and tab index as the title menu
        // does, with the chosen radio button placed first.
        smsRel0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortData(smsRadioButton0, smsRadioButton1, smsRadioButton2, smsRadioButton3,
                        smsRadioButton4, R.string.sms_title_all, "", 0);
            }
        });

        smsRel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortData(smsRadioButton1, smsRadioButton0, smsRadioButton2, smsRadioButton3,
                        smsRadioButton4, R.string.sms_title_sms, "mass-text", 1);
            }
        });
        smsRel2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortData(smsRadioButton2, smsRadioButton1, smsRadioButton0, smsRadioButton3,
                        smsRadioButton4, R.string.sms_title_coupon, "mass-coupon", 2);
            }
        });
        smsRel3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortData(smsRadioButton3, smsRadioButton1, smsRadioButton2, smsRadioButton0,
                        smsRadioButton4, R.string.sms_title_smsauto, "auto", 3);
            }
        });
        smsRel4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortData(smsRadioButton4, smsRadioButton1, smsRadioButton2, smsRadioButton3,
                        smsRadioButton0, R.string.sms_title_pay, "charge", 4);
            }
        });

    }

    /**
     * Checks only the first button passed, so callers pick the option by order, sets the title
     * from the string resource sortType, stores sortOrder as the filter and sortCurrentTab as the
     * tab, reloads, and closes the dialog.
     */
    private void setSortData(RadioButton sortRadioButton0, RadioButton sortRadioButton1,
            RadioButton sortRadioButton2, RadioButton sortRadioButton3,
            RadioButton sortRadioButton4, int sortType, String sortOrder, int sortCurrentTab) {
        sortRadioButton0.setChecked(true);
        sortRadioButton1.setChecked(false);
        sortRadioButton2.setChecked(false);
        sortRadioButton3.setChecked(false);
        sortRadioButton4.setChecked(false);
        setTitle(getString(sortType));
        filter = sortOrder;
        currentTab = sortCurrentTab;
        // initDatas runs after filter and currentTab are set, so it loads with the new selection.
        initDatas();
        popFilter.dismiss();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension; getIdentifier returns 0 when no such
        // resource exists, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows the first image and hides the other four; callers pass the chosen one first, and the
     * order of the rest does not matter.
     */
    private void setImageVisible(ImageView image0, ImageView image1, ImageView image2,
            ImageView image3, ImageView image4) {
        image0.setVisibility(View.VISIBLE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void setTitle(String title) {
        titleTextView.setText(title);
    }

    protected void popDateSearch() {
        LayoutInflater inflaterPop = LayoutInflater.from(this);
        // 引入菜单窗口布局
        View viewPop = inflaterPop.inflate(R.layout.market_sms_search, null);
        // Full screen and focusable, so the date dialog blocks the list beneath it while open.
        popDateSearch = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        initPopWindow(popDateSearch);

        Button btn_cancel = (Button) viewPop.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) viewPop.findViewById(R.id.btn_ok);
        final DatePicker startDatePicker = (DatePicker) viewPop.findViewById(R.id.startDatePicker);
        final DatePicker endDatePicker = (DatePicker) viewPop.findViewById(R.id.endDatePicker);

        // Only the end picker is set to today; the start picker keeps whatever initial date the
        // layout or widget gives it.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // DatePicker takes a zero-based month, like Calendar.MONTH
        endDatePicker.init(year, monthOfYear, dayOfMonth, null);

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popDateSearch.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int yStart = startDatePicker.getYear();
                // Both months get +1 so the string sent for conversion holds one-based months:
                // picker month 0 becomes 1. Parts are joined by colons with no zero padding.
                int mStart = startDatePicker.getMonth() + 1;
                int dStart = startDatePicker.getDayOfMonth();

                int yEnd = endDatePicker.getYear();
                int mEnd = endDatePicker.getMonth() + 1;
                int dEnd = endDatePicker.getDayOfMonth();

                long startDate = StringUtils.convertYYMMDDtoSeconds(yStart + ":" + mStart + ":"
                        + dStart);
                long endDate = StringUtils
                        .convertYYMMDDtoSeconds(yEnd + ":" + mEnd + ":" + dEnd);

                // An equal start and end passes, so a single-day range is allowed; only an end
                // before the start shows the notice and keeps the dialog open.
                if (endDate < startDate) {
                    Toast.makeText(MarketSMSActivity.this,
                            getResources().getString(R.string.sms_date_notice), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MarketSMSActivity.this, MarketSMSSearchActivity.class);
                    // The search screen gets the current type filter and tab too, so its results
                    // stay within the type selected here.
                    intent.putExtra("filter", filter);
                    intent.putExtra("from", startDate);
                    intent.putExtra("to", endDate);
                    intent.putExtra("currentTab", currentTab);
                    // Request code 10023 is the one onActivityResult reads as a search result.
                    startActivityForResult(intent, 10023);
                    popDateSearch.dismiss();
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored, as are request codes other than 10022 and
        // 10023.
        if (resultCode == Activity.RESULT_OK) {
            boolean isFresh;
            switch (requestCode) {
            case 10022:
                // A result with no Intent carries no refresh flag, so the method returns without
                // reloading.
                if (intent == null) {
                    return;
                }
                isFresh = intent.getBooleanExtra("isFresh", false);
                if (isFresh) {
                    // updateFlag is reset to 0 before GetDataTask starts, so the task sees it
                    // cleared when it runs.
                    updateFlag = 0;
                    new GetDataTask().execute();
                }
                break;
            case 10023:
                if (intent == null) {
                    return;
                }
                // Search results use the isSearchFresh extra instead of isFresh; both default to
                // false, so a missing extra means no reload.
                isFresh = intent.getBooleanExtra("isSearchFresh", false);
                if (isFresh) {
                    updateFlag = 0;
                    new GetDataTask().execute();
                }
                break;
            }
        }

    }
}

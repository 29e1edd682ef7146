/*
 * Drives the members screens against the test server's member store: the members tab with paging,
 * sorting and refresh, a member's profile with its field edits, calls, texts, coupons and groups,
 * the member picker in its several styles with visit, date and keyword filters, the search screen,
 * the older detail screen and the customer menu. MembersBase restarts the server before each test,
 * so a change made through member(...) before a screen opens is what that screen loads. After each
 * save the test reads the store back rather than trusting the screen, and it uses Screens.await
 * wherever a load or save answers later. Rows are found by member id through position, so the
 * tests do not depend on the list order.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.view.WheelView;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The members tab, a member's profile, picking and searching members. */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MembersTest extends MembersBase {

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void theMembersTabPagesThroughAllMembersAndSortsByTheHeadersChoice() throws Exception {
        // membersTab has already waited for more than two rows; the first page holds 20 of the 30
        // seeded members, and the header counts all 30.
        MainNewActivity main = membersTab();
        XListView list = (XListView) main.findViewById(R.id.userListView);
        TextView count = (TextView) main.findViewById(R.id.numTextView);
        assertEquals(main.getString(R.string.user_number, "30"), text(count));
        assertEquals(20, count(list));

        ListAdapter rows = list.getAdapter();
        // The adapter's last position is the "more" footer, not a member; clicking the view it
        // builds asks for the next page, taking the rows from 20 to 30.
        rows.getView(rows.getCount() - 1, null, list).performClick(); // the "more" footer
        assertTrue(Screens.await(() -> count(list) == 30));

        main.findViewById(R.id.sortTextView).performClick();
        PopupWindow sort = popup();
        assertTrue(sort.isShowing());
        click(sort.getContentView(), R.id.userRel4); // latest arrival first
        // Only the newest recorded request is checked, so an earlier sort request cannot satisfy
        // the wait.
        assertTrue(Screens.await(() -> server.requests().get(server.requests().size() - 1)
                .contains("sort=latest-arrival-time&order=desc")));
        assertTrue(Screens.await(() -> "109".equals(firstMember(list).getId())));
        assertEquals(main.getString(R.string.user_sort_item4), text(main.findViewById(R.id.sortTextView)));

        // The member is renamed in the store after the list has loaded; the new name shows up on
        // the first row only if the refresh icon fetches the list again.
        member("109").addProperty("name", "周杰伦");
        main.findViewById(R.id.freshImageView).performClick();
        assertTrue(Screens.await(() -> firstMember(list).getName().equals("周杰伦")));
    }

    @Test
    public void sendToAllOpensTheSmsAndCouponScreensForEveryMember() throws Exception {
        MainNewActivity main = membersTab();
        main.findViewById(R.id.plusV).performClick();
        main.findViewById(R.id.smsV).performClick();
        // The intent started by the sms entry must carry style "action" and isUserFragment true;
        // the coupon intent is checked only for the flag.
        Intent sms = next(main);
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("action", sms.getStringExtra("style"));
        assertTrue(sms.getBooleanExtra("isUserFragment", false));
        main.findViewById(R.id.couponV).performClick();
        Intent coupon = next(main);
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertTrue(coupon.getBooleanExtra("isUserFragment", false));
    }

    @Test
    public void theProfileShowsTheMemberAndSavesEachEditedField() throws Exception {
        MainNewActivity main = membersTab();
        ListView list = (ListView) main.findViewById(R.id.userListView);
        // position looks the row up by id, so the tap lands on member 102 whatever the sort order
        // is.
        tapRow(list, position(list, "102")); // 李娜, a WeChat member
        Intent open = next(main);
        // The started intent is opened by hand and kept as open, because its result is handed back
        // to main with that same intent at the end of the test.
        UserDetailNewActivity detail = start(UserDetailNewActivity.class, open);
        assertTrue(Screens.await(() -> !text(detail.findViewById(R.id.userTimeTextView)).isEmpty()));
        // Page 0 of the pager holds the info fields; page 1 holds the group list, as the group
        // test uses it.
        View info = ((android.view.ViewGroup) detail.findViewById(R.id.contentViewPager)).getChildAt(0);
        assertEquals("微信会员", text(detail.findViewById(R.id.userTitleTextView)));
        assertEquals("1", text(detail.findViewById(R.id.userNumTextView)));
        assertEquals("李娜", text(info.findViewById(R.id.nameTextView)));
        assertEquals("女", text(info.findViewById(R.id.genderTextView)));

        edit(info, R.id.nameRelativeLayout, "李娜娜");
        // Saves answer later, so the store is polled; for the email only the field's presence is
        // checked.
        assertTrue(Screens.await(() -> member("102").get("name").getAsString().equals("李娜娜")));
        edit(info, R.id.phoneRelativeLayout, "13900001111");
        assertTrue(Screens.await(() -> member("102").get("phone_no").getAsString().equals("13900001111")));
        edit(info, R.id.emailRelativeLayout, "lina@example.com");
        assertTrue(Screens.await(() -> member("102").has("email")));

        info.findViewById(R.id.genderRelativeLayout).performClick();
        // Pressing OK on the picker as it opened stores the value it shows; the stored gender is
        // "female" before and after, so there is nothing to wait on and a short sleep is used
        // instead.
        click(popup().getContentView(), R.id.btn_ok); // OK on the picker as it opened keeps 女
        Thread.sleep(300);
        assertEquals("female", member("102").get("gender").getAsString());
        info.findViewById(R.id.genderRelativeLayout).performClick();
        View gender = popup().getContentView();
        NumberPicker picker = (NumberPicker) gender.findViewById(R.id.genderPicker);
        // The picker's listener is called directly with old value 1 and new value 0, as a scroll
        // would; the assertions show that 0 is saved as "male" and shown as 男.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 0);
        click(gender, R.id.btn_ok);
        assertTrue(Screens.await(() -> member("102").get("gender").getAsString().equals("male")));
        assertTrue(Screens.await(() -> text(info.findViewById(R.id.genderTextView)).equals("男")));

        info.findViewById(R.id.dobRelativeLayout).performClick();
        View dob = popup().getContentView();
        ((android.widget.DatePicker) dob.findViewById(R.id.dobDatePicker)).updateDate(1990, 2, 7);
        click(dob, R.id.btn_ok);
        assertTrue(Screens.await(() -> member("102").has("dob")));
        assertEquals("1990-03-07", member("102").get("dob").getAsString());

        detail.findViewById(R.id.backImageView).performClick();
        // Back finishes with RESULT_OK and an intent carrying the edited name and phone; handing
        // it to main renames row 102 without a reload.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("李娜娜", result.getStringExtra("userName"));
        assertEquals("13900001111", result.getStringExtra("userPno"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("李娜娜", ((UserBean) list.getAdapter().getItem(position(list, "102"))).getName());
    }

    @Test
    public void aBadEmailIsRefusedOnTheScreenAndABadPhoneByTheServer() throws Exception {
        UserDetailNewActivity detail = profile("102");
        View info = ((android.view.ViewGroup) detail.findViewById(R.id.contentViewPager)).getChildAt(0);
        edit(info, R.id.emailRelativeLayout, "lina@");
        // An email without a domain is refused on the screen: a toast appears and the edit popup
        // stays open.
        assertEquals(detail.getString(R.string.user_detail_cuemail), toast());
        assertTrue(popup().isShowing());
        edit(info, R.id.nameRelativeLayout, "");
        assertEquals(detail.getString(R.string.user_detail_edit_non, detail.getString(R.string.user_detail_name)), toast());
        // Neither the bad email nor the empty name sent an edit-member request.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("edit-member?")));

        // A seven-digit phone passes the screen's checks and reaches the server, which refuses it;
        // both the store and the shown field keep the seeded number.
        edit(info, R.id.phoneRelativeLayout, "1381234");
        assertTrue(toasted(detail.getString(R.string.user_detail_save_fail)));
        assertEquals("13810020264", member("102").get("phone_no").getAsString());
        assertEquals("13810020264", text(info.findViewById(R.id.phoneTextView)));
    }

    @Test
    public void callsOrTextsTheMemberAndWarnsAtAHundredTextsADay() throws Exception {
        UserDetailNewActivity detail = profile("101");
        detail.findViewById(R.id.phoneImageView).performClick();
        // The phone icon asks first, with the number in the dialog; only the confirmation starts
        // ACTION_DIAL with a tel: uri.
        assertTrue(dialogMessage().contains("13810012345"));
        confirm();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13810012345", call.getDataString());

        detail.findViewById(R.id.messageImageView).performClick();
        confirm();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13810012345", sms.getDataString());

        // The daily text counter in MyPreferences is keyed by today's date as yyyyMMdd; setting it
        // to 100 for today makes the next text raise a second dialog before anything starts.
        MyPreferences prefs = MyPreferences.getInstance();
        prefs.putValue("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        prefs.putValue("sendcount", "100");
        detail.findViewById(R.id.messageImageView).performClick();
        confirm();
        // After the first confirmation nothing has started yet; the warning needs its own
        // confirmation, and then the text is sent anyway.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(dialogMessage().contains("超过100条"));
        confirm();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(detail).getNextStartedActivity().getAction());

        detail.findViewById(R.id.couponImageView).performClick();
        Intent coupon = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("user", coupon.getStringExtra("style"));
        // The coupon icon opens CouponActivity in "user" style with only this member placed in the
        // Session's recipient list.
        assertEquals(Arrays.asList("101"), recipients());
    }

    @Test
    public void aMemberWithoutAMobileNumberCannotBeCalledOrTexted() throws Exception {
        // With the stored number replaced by 02155551234, neither icon opens a dialog or starts an
        // activity.
        member("103").addProperty("phone_no", "02155551234");
        UserDetailNewActivity detail = profile("103");
        detail.findViewById(R.id.phoneImageView).performClick();
        detail.findViewById(R.id.messageImageView).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theProfileJoinsAndLeavesGroupsAndCreatesOne() throws Exception {
        UserDetailNewActivity detail = profile("102"); // in VIP
        View groups = ((android.view.ViewGroup) detail.findViewById(R.id.contentViewPager)).getChildAt(1);
        ListView mine = (ListView) groups.findViewById(R.id.groupListView);
        // Opening the group page loads the member's groups; the seed puts 102 in one group.
        detail.findViewById(R.id.groupTextView).performClick();
        assertTrue(Screens.await(() -> mine.getAdapter().getCount() == 1));

        groups.findViewById(R.id.groupAddRelativeLayout).performClick();
        View choose = popup().getContentView();
        ListView offered = (ListView) choose.findViewById(R.id.groupListView);
        // The chooser loads its groups later, and its adapter can still be null at first, hence
        // both checks.
        assertTrue(Screens.await(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 2));
        // Confirming with no group ticked and saving a new group without a name each end in a
        // toast and send nothing.
        click(choose, R.id.btnTextView); // none chosen
        assertEquals(detail.getString(R.string.group_add_choose), toast());
        click(choose, R.id.addGroupRel);
        View name = popup().getContentView();
        click(name, R.id.btn_ok);
        assertEquals(detail.getString(R.string.group_add_name), toast());
        type(name, R.id.et_add_group, "周末茶友");
        click(name, R.id.btn_ok);
        // The new group is offered as a third choice, and the store holds it with no members.
        assertTrue(Screens.await(() -> offered.getAdapter().getCount() == 3));
        assertEquals(0, groupMembers("周末茶友").size());

        // Tapping a row ticks it; confirming adds 102 to the new group, so the member's own list
        // grows to two.
        tapRow(offered, 0); // the new group, listed first
        click(choose, R.id.btnTextView);
        assertTrue(Screens.await(() -> mine.getAdapter().getCount() == 2));
        assertEquals(Arrays.asList("102"), groupMembers("周末茶友"));

        // Row 0 of the member's list is VIP, as the final check shows; its settings menu offers
        // leaving, which needs a confirmation.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.setImageView).performClick();
        click(popup().getContentView(), R.id.tv_1);
        confirm();
        assertTrue(Screens.await(() -> mine.getAdapter().getCount() == 1));
        assertFalse(groupMembers("VIP").contains("102"));
    }

    @Test
    public void theFilterPicksMembersByVisitsAndKeywordForTheCouponScreen() throws Exception {
        // The coupon screen is opened from the marketing tab; the second entry of its add-member
        // popup opens the picker in "coupon" style.
        CouponActivity coupons = start(CouponActivity.class, fromMarketingTab(R.id.sendcouponRelativeLayout));
        coupons.findViewById(R.id.iv_add_member).performClick();
        click(popup().getContentView(), R.id.tv_2);
        Intent pick = next(coupons);
        assertEquals("coupon", pick.getStringExtra("style"));
        UserOperateActivityNew filter = start(UserOperateActivityNew.class, pick);
        ListView list = pickerList(filter);
        assertTrue(Screens.await(() -> count(list) == 30));

        ((android.widget.CheckBox) filter.findViewById(R.id.sbtn_user_pop_ddcs)).setChecked(true); // visits > 0
        // Ticking the visit-count switch opens its popup; OK with the wheel untouched keeps
        // members with at least one visit, and every seeded visit time is at or after 0, so
        // visitedSince(0) counts every member with a visit.
        click(popup().getContentView(), R.id.btn_user_pop_ok);
        assertEquals("已选 0 / " + visitedSince(0) + "人", text(filter.findViewById(R.id.tv_title1)));
        type(filter.getWindow().getDecorView(), R.id.etSearch, "王");
        // The keyword narrows the filtered list to one member; select-all and add then return only
        // 101 to the coupon screen.
        assertEquals("已选 0 / 1人", text(filter.findViewById(R.id.tv_title1)));
        filter.findViewById(R.id.iv_all_choice).performClick();
        filter.findViewById(R.id.tv_add_yhj).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());
        assertEquals(Arrays.asList("101"), recipients());
    }

    @Test
    public void aSearchKeepsTheMembersAlreadyTicked() throws Exception {
        UserOperateActivityNew filter = picker("coupon");
        ListView list = pickerList(filter);
        assertTrue(Screens.await(() -> count(list) == 30));
        View screen = filter.getWindow().getDecorView();
        type(screen, R.id.etSearch, "王");
        // Row 0 of the "王" search is 101; clearing the search must keep that tick, so the title
        // reads 1 of 30.
        tick(list, 0); // 101
        type(screen, R.id.etSearch, "");
        assertEquals("已选 1 / 30人", text(filter.findViewById(R.id.tv_title1)));
        tick(list, 1); // 102
        filter.findViewById(R.id.tv_add_yhj).performClick();
        // The order of the Session list is not part of the check, so both lists are sorted before
        // comparing.
        assertEquals(Arrays.asList("101", "102"), sorted(recipients()));
    }

    @Test
    public void aPullToRefreshKeepsTheFilterAndItsSelectAll() throws Exception {
        UserOperateActivityNew filter = picker("action");
        ListView list = pickerList(filter);
        assertTrue(Screens.await(() -> count(list) == 30));
        ((android.widget.CheckBox) filter.findViewById(R.id.sbtn_user_pop_ddcs)).setChecked(true); // visits > 0
        click(popup().getContentView(), R.id.btn_user_pop_ok);
        int visited = visitedSince(0);
        filter.findViewById(R.id.iv_all_choice).performClick();
        PullToRefreshListView pull = (PullToRefreshListView) filter.findViewById(R.id.pull_refresh_list);
        // The pull-to-refresh listener is read from the library's private field and called
        // directly, as a drag would trigger it.
        PullToRefreshBase.OnRefreshListener<ListView> refresh = ReflectionHelpers.getField(pull, "mOnRefreshListener");
        int asked = server.requests().size();
        refresh.onRefresh(pull);
        // The wait needs both a new request and the end of refreshing, so the rows it checks come
        // from the reload.
        assertTrue(Screens.await(() -> server.requests().size() > asked && !pull.isRefreshing()));
        layout(list);
        assertEquals(visited, count(list));
        filter.findViewById(R.id.tv_send_sms).performClick();
        // After the reload the visit filter still holds and select-all still covers every row, so
        // exactly the visited members become recipients.
        assertEquals(visited, recipients().size());
    }

    @Test
    public void theVisitCountWheelStopsOnTheRowItReports() throws Exception {
        UserOperateActivityNew filter = picker("action");
        ((android.widget.CheckBox) filter.findViewById(R.id.sbtn_user_pop_ddcs)).setChecked(true);
        WheelView wheel = (WheelView) popup().getContentView().findViewById(R.id.wheel_user_pop_ddcs_no);
        // The wheel is measured 200 wide at its natural height and laid out, so the scroll math
        // works with real sizes.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        long t = SystemClock.uptimeMillis();
        // Down at y 110, five moves of 20 px each 10 ms apart to y 10, then up at 60 ms: a quick
        // upward fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 110, 0));
        for (int i = 1; i <= 5; i++) { // a quick upward swipe
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 110 - i * 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 10, 0));
        // Advancing the clock 3 s lets the fling end; computeScroll then applies the final offset,
        // which must sit exactly on a row, 40 px per row at this density.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        wheel.computeScroll();
        assertEquals(wheel.getSeletedIndex() * 40, wheel.getScrollY());
        click(popup().getContentView(), R.id.btn_user_pop_ok);
        // OK writes the selected item into the picker's visit_cnt as a visit_cnt_gt= query part.
        assertEquals("visit_cnt_gt=" + wheel.getSeletedItem(), filter.visit_cnt);
    }

    @Test
    public void theGroupPickerAddsTheTickedMembersToTheTickedGroup() throws Exception {
        UserOperateActivityNew filter = picker("user"); // as the old members tab's filter button builds it
        ListView list = pickerList(filter);
        assertTrue(Screens.await(() -> count(list) == 30));
        tick(list, 1); // 李娜
        filter.findViewById(R.id.tv_add_groups).performClick();
        View picker = popup().getContentView();
        ListView groups = (ListView) picker.findViewById(R.id.lv_group);
        // The popup lists every group in the store once its load has come back.
        assertTrue(Screens.await(() -> count(groups) == server.store().list("groups").size()));
        int old = 0;
        // The loop has no bound and stops only on a row named 老顾客, so it relies on that seeded
        // group being listed.
        while (!text(row(groups, old), R.id.tv_user_group_name).equals("老顾客")) {
            old++;
        }
        ((ViewGroup) row(groups, old)).getChildAt(0).performClick(); // its check box
        click(picker, R.id.tv_ok);
        assertTrue(toasted("添加群组成员成功!"));
        assertTrue(groupMembers("老顾客").contains("102"));
    }

    @Test
    public void theFilterKeepsVisitsInADateRangeAndRefusesARangeThatEndsBeforeItStarts() throws Exception {
        UserOperateActivityNew filter = picker("action"); // as SMSActivity's "pick members" builds it
        ListView list = pickerList(filter);
        assertTrue(Screens.await(() -> count(list) == 30));
        ((android.widget.CheckBox) filter.findViewById(R.id.sbtn_user_pop_zjddsj)).setChecked(true);
        View dates = popup().getContentView();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.widget.DatePicker) dates.findViewById(R.id.wheel_user_pop_qsrq))
                .updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        click(dates, R.id.btn_user_pop_ok);
        // Only members with a visit at or after the start of yesterday remain.
        assertEquals(visitedSince(com.obmevia.zhanggui.stub.Store.dayStart(-1)), count(list));

        // The end date becomes the day before yesterday, earlier than the start, so OK is refused
        // with a toast.
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.widget.DatePicker) dates.findViewById(R.id.wheel_user_pop_jzrq))
                .updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        click(dates, R.id.btn_user_pop_ok);
        assertEquals("请正确选择起始日期和结束日期!", toast());
    }

    @Test
    public void searchFindsMembersByKeywordThenTextsOrGroupsThem() throws Exception {
        logIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.btnSearch).performClick();
        // Searching with an empty keyword toasts before any request.
        assertEquals(search.getString(R.string.search_input), toast());
        type(search.getWindow().getDecorView(), R.id.etSearch, "张");
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = pickerList(search);
        assertTrue(Screens.await(() -> count(list) == 1));
        search.findViewById(R.id.tv_send_sms).performClick();
        // Sending with no row ticked is refused; tv_all ticks the one result, 103, which then goes
        // to the SMS screen in "user" style.
        assertEquals(search.getString(R.string.search_check_one), toast());

        search.findViewById(R.id.tv_all).performClick();
        search.findViewById(R.id.tv_send_sms).performClick();
        Intent sms = shadowOf(search).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("user", sms.getStringExtra("style"));
        assertEquals(Arrays.asList("103"), recipients());

        search.findViewById(R.id.tv_add_groups).performClick();
        View choose = popup().getContentView();
        ListView groups = (ListView) choose.findViewById(R.id.groupListView);
        // The group chooser lists three groups; row 2 is 附近写字楼.
        assertTrue(Screens.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
        tapRow(groups, 2); // 附近写字楼
        click(choose, R.id.btnTextView);
        assertTrue(Screens.await(() -> groupMembers("附近写字楼").contains("103")));
    }

    @Test
    public void theOlderDetailSavesTheMemberAndRefusesABadEmail() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
        // The older detail screen takes the member's uri rather than an id.
        intent.putExtra("uri", server.store().accountBase() + "/members/101"); // a member row's uri
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue(Screens.await(() -> text(detail.findViewById(R.id.tv_member_name)).equals("王芳")));
        // The groups line is shown with two trailing spaces, as the screen renders it.
        assertEquals("老顾客  ", text(detail.findViewById(R.id.tv_member_groups)));

        type(root, R.id.tv_member_mail, "wangfang@");
        // The bad email is refused with a toast before anything is saved; a valid email and a new
        // name are then saved together.
        detail.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入有效的邮箱!", toast());
        type(root, R.id.tv_member_mail, "wangfang@example.com");
        type(root, R.id.tv_member_name, "王芳芳");
        detail.findViewById(R.id.tv_commit).performClick();
        assertTrue(toasted("保存成功!"));
        assertEquals("王芳芳", member("101").get("name").getAsString());
        assertEquals("wangfang@example.com", member("101").get("email").getAsString());
    }

    @Test
    public void theCustomerMenuOpensTheMarketingViewWithItsMonthlyCounts() throws Exception {
        // The home banner at position 4 opens the customer menu; its first entry starts the
        // statistics report with the account's report uri.
        PassengerActivity menu = start(PassengerActivity.class, fromBanner(4, "客流分析"));
        menu.findViewById(R.id.relative_1).performClick();
        Intent report = shadowOf(menu).getNextStartedActivity();
        assertEquals(StatisticsDetailActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(server.store().accountBase() + "/statistic/report", report.getStringExtra("uri"));
        menu.findViewById(R.id.relative_5).performClick();
        PassengerMarketingActivity marketing = start(PassengerMarketingActivity.class, next(menu));
        // The marketing view loads its monthly counts later: 10 looks, 4 shares and 6 item rows.
        assertTrue(Screens.await(() -> text(marketing.findViewById(R.id.lookNumTextView)).equals("10")));
        assertEquals("4", text(marketing.findViewById(R.id.shareNumTextView)));
        assertEquals(6, count((ListView) marketing.findViewById(R.id.itemListView)));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void edit(View info, int row, String value) {
        // The row opens a text popup; answerPopup fills its field with the value.
        info.findViewById(row).performClick();
        answerPopup(R.id.et_add_group, value);
    }

    private static UserBean firstMember(ListView list) {
        // A null id matches the first UserBean, skipping any item of another type.
        return (UserBean) list.getAdapter().getItem(position(list, null));
    }

    /** The list position of the member with the id, or of the first member when id is null. */
    private static int position(ListView list, String id) {
        // Returns -1 when no row holds the member.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBean && (id == null || ((UserBean) item).getId().equals(id))) {
                return i;
            }
        }
        return -1;
    }

    /** Logs in and opens the member picker in the mode its caller names. */
    private static UserOperateActivityNew picker(String style) throws Exception {
        // The style extra selects the picker's mode, such as "coupon", "action" or "user".
        logIn();
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserOperateActivityNew.class);
        pick.putExtra("style", style);
        return start(UserOperateActivityNew.class, pick);
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts the given list in place and returns it.
        Collections.sort(ids);
        return ids;
    }

    private static ListView pickerList(Activity screen) {
        // The pull-to-refresh widget wraps the ListView that holds the rows.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

}

/*
 * Robolectric tests that drive the event screens reached from the home tab and check what they
 * show and what they pass on, against the stub server's store and its request log. Every test logs
 * in first, opens a screen, waits for its list to fill, and moves to the next screen with follow
 * or next. The helpers read rows by inflating each adapter position afresh and picking out its
 * tv_user_name label, so lists are compared by the names they show. Recipients handed to the SMS
 * and coupon screens are read from the application session under the key "sms_list_user".
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.stub.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest {

    /**
     * Runs before every test, so every screen built below loads its data as a logged-in user.
     */
    @Before
    public void logInFirst() throws Exception {
        logIn();
    }

    /** The older home tab (MainActivity's first page) once its event lists came from the server. */
    private static MainActivity home() throws Exception {
        // setup() takes the activity through create, start and resume, so its loading has begun
        // when the list is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = (ListView) main.findViewById(R.id.eventsListView);
        // await returns a boolean rather than throwing, so assertTrue is what fails the test when
        // the list stays empty.
        assertTrue(Screens.await(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0));
        return main;
    }

    /**
     * Returns the list it was given so call sites can wrap the lookup. It counts named rows rather
     * than adapter positions, so a footer alone does not count as loaded.
     */
    private static ListView loaded(ListView list) throws Exception {
        assertTrue(Screens.await(() -> names(list).size() > 0));
        return list;
    }

    /** What the rows of an event list show as the name, in order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter != null guard turns a list with no adapter yet into an empty result, which
        // is what lets loaded keep polling instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row, so the label read never comes from
            // a recycled view.
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_user_name);
            // Rows without a tv_user_name label, such as the footer, are skipped, so the result's
            // size is the number of event rows and not getCount.
            if (label != null) {
                names.add(label.getText().toString());
            }
        }
        return names;
    }

    /** Taps the first row named name; the item listeners read the row's own views. */
    private static void tapRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView label = (TextView) row.findViewById(R.id.tv_user_name);
            if (label != null && name.equals(label.getText().toString())) {
                // Passes the freshly inflated row with its position and the adapter's own item id,
                // as a real tap would.
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        // The message lists the names currently shown, so a missing row can be told apart from an
        // unloaded page.
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** Taps the list's "查看更多" footer until a row named name has come. */
    private static void loadMoreUntil(ListView list, String name) throws Exception {
        // Each round must add rows or the await fails the test, so the loop cannot spin once the
        // server has nothing more. For example, with 20 names shown, one tap must bring a 21st
        // before the check runs again.
        while (!names(list).contains(name)) {
            int before = names(list).size();
            ListAdapter adapter = list.getAdapter();
            // The last adapter position is taken to be the footer, because names() never counts
            // it.
            adapter.getView(adapter.getCount() - 1, null, list).performClick();
            assertTrue("no more rows after " + before, Screens.await(() -> names(list).size() > before));
        }
    }

    private static String title(Activity a) {
        // The screens share the titleTextView id for their header, so one helper reads the title
        // of any of them.
        return ((TextView) a.findViewById(R.id.titleTextView)).getText().toString();
    }

    private static EventActivity allEvents() throws Exception {
        MainActivity main = home();
        // The text view below the home event list opens the full list.
        main.findViewById(R.id.eventMoreTextView).performClick();
        return follow(main, EventActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static List<UserBean> recipients(Activity a) {
        // The unchecked cast relies on the screens storing a List of UserBean under this session
        // key before they start the SMS or coupon screen.
        return (List<UserBean>) ((ZGApplication) a.getApplication()).getSession().get("sms_list_user");
    }

    @Test
    public void allEventsComeNewestFirstAndPageOnToTheSends() throws Exception {
        EventActivity events = allEvents();
        ListView list = loaded((ListView) events.findViewById(R.id.layout_list));
        assertEquals("全部动态", title(events));
        // Yesterday 22:44 周杰 came in and went online: the newest events of the seed.
        assertEquals(Arrays.asList("周杰", "周杰", "周杰"), names(list).subList(0, 3));
        // The first page holds 20 events, and the request checked below asks for the next 20 from
        // offset 20.
        assertEquals(20, names(list).size());
        loadMoreUntil(list, "群发优惠券");
        // The offset in the request equals the number of rows already shown, so it shows the
        // footer pages on from the end of the first page.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/events?subject=member&offset=20&limit=20")));
    }

    @Test
    public void aHomeListSendsToItsMembersAsAGroupAndTheFilterSwitchesLists() throws Exception {
        MainActivity main = home();
        ListView items = (ListView) main.findViewById(R.id.eventsListView);
        // Position 1 with item id 1 opens that home row's filtered list.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        EventActivity events = follow(main, EventActivity.class);
        ListView list = loaded((ListView) events.findViewById(R.id.layout_list));
        assertEquals("在店会员", title(events));
        // In the shop: 王芳, 赵敏 and 朱琳; 赵敏 came last.
        assertEquals("赵敏", names(list).get(0));

        // The menu's tv_1 leads to a second popup whose tv_2 starts the SMS screen in group style.
        events.findViewById(R.id.imageView1).performClick();
        events.popMoreView.getContentView().findViewById(R.id.tv_1).performClick();
        popup().getContentView().findViewById(R.id.tv_2).performClick();
        Intent sms = next(events);
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("group", sms.getStringExtra("style"));
        List<String> ids = new ArrayList<>();
        for (UserBean u : recipients(events)) {
            ids.add(u.getId());
        }
        // The order checked is the order of the session list, so it also pins the order in which
        // the screen collected the members.
        assertEquals(Arrays.asList("101", "107", "114"), ids);

        events.findViewById(R.id.imageView1).performClick();
        // The menu's tv_0 opens the list-type filter, and rb_all switches back to every event.
        events.popMoreView.getContentView().findViewById(R.id.tv_0).performClick();
        popup().getContentView().findViewById(R.id.rb_all).performClick();
        // The switch reloads asynchronously, so the check waits for both a full first page and the
        // newest row on top.
        assertTrue(Screens.await(() -> names(list).size() == 20 && names(list).get(0).equals("周杰")));
        assertEquals("全部动态", title(events));

        // The other lists the filter offers come with the home page: VIP到店 holds the VIP group's members.
        List<String> vip = new ArrayList<>();
        // The expected names come from the store: the group named VIP, then each of its member ids
        // mapped to that member's name.
        for (JsonElement id : Store.find(server.store().list("groups"), "name", "VIP").getAsJsonArray("members")) {
            vip.add(Store.find(server.store().members(), "id", id.getAsString()).get("name").getAsString());
        }
        events.findViewById(R.id.imageView1).performClick();
        events.popMoreView.getContentView().findViewById(R.id.tv_0).performClick();
        popup().getContentView().findViewById(R.id.rb_vip).performClick();
        // containsAll only requires every shown name to belong to the group. The list need not
        // show all of the group's members.
        assertTrue(Screens.await(() -> !names(list).isEmpty() && vip.containsAll(names(list))));
        assertEquals("VIP到店", title(events));
    }

    @Test
    public void aSendRowOpensItsRecipientsAndARecipientHerTimelinePagedBackwards() throws Exception {
        EventActivity events = allEvents();
        ListView list = loaded((ListView) events.findViewById(R.id.layout_list));
        // The group send is not on the first page, so the list is paged forward before its row is
        // tapped.
        loadMoreUntil(list, "群发优惠券");
        tapRow(list, "群发优惠券");
        EventDetailActivity detail = follow(events, EventDetailActivity.class);
        ListView sent = loaded((ListView) detail.findViewById(R.id.listView1));
        assertEquals(Arrays.asList("刘洋", "赵敏"), names(sent));

        tapRow(sent, "赵敏");
        BubbleActivity bubble = follow(detail, BubbleActivity.class);
        ListView timeline = (ListView) bubble.findViewById(R.id.lv_bubble);
        // Only the adapter is awaited, because the first load sets it together with its rows.
        assertTrue(Screens.await(() -> timeline.getAdapter() != null));
        assertEquals("赵敏", title(bubble));
        // 24 events: the newest 20, oldest first, then the 4 older ones on top.
        assertEquals(20, timeline.getAdapter().getCount());
        // The private listener is called directly with the list scrolled to its top: first visible
        // 0, 5 visible, 20 in total, then the idle state. This brings in the 4 older entries,
        // making 24.
        AbsListView.OnScrollListener scroll = scrollListener(timeline);
        scroll.onScroll(timeline, 0, 5, 20);
        scroll.onScrollStateChanged(timeline, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Screens.await(() -> timeline.getAdapter().getCount() == 24));
        // Older entries go in at the top, so position 0 is now the oldest entry.
        TextView oldest = (TextView) timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.leftTextView);
        assertEquals("成为本店会员", oldest.getText().toString());
        // Reaching the top again with all 24 shown raises the all-loaded toast instead of another
        // page.
        scroll.onScroll(timeline, 0, 5, 24);
        scroll.onScrollStateChanged(timeline, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("数据全部加载完成！", ShadowToast.getTextOfLatestToast());
    }

    private static AbsListView.OnScrollListener scrollListener(AbsListView list) throws Exception {
        // AbsListView has no public getter for its scroll listener, so the private framework field
        // is read by reflection.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        return (AbsListView.OnScrollListener) f.get(list);
    }

    @Test
    public void theTimelineCallsAndCouponsTheMemberAndOpensTheProfile() throws Exception {
        EventActivity events = allEvents();
        tapRow(loaded((ListView) events.findViewById(R.id.layout_list)), "周杰");
        BubbleActivity bubble = follow(events, BubbleActivity.class);
        ListView timeline = (ListView) bubble.findViewById(R.id.lv_bubble);
        assertTrue(Screens.await(() -> timeline.getAdapter() != null));
        // 周杰: 6 visits, a WiFi login, joining and 3 calls to the shop.
        assertEquals(11, timeline.getAdapter().getCount());

        bubble.findViewById(R.id.phoneRelativeLayout).performClick();
        // The dial intent only starts after the dialog raised by the tap has been accepted through
        // confirm.
        confirm();
        Intent dial = shadowOf(bubble).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the member's phone number, and the dial action lets the user place
        // the call.
        assertEquals("tel:13810075697", dial.getDataString());

        bubble.findViewById(R.id.couponRelativeLayout).performClick();
        Intent coupon = shadowOf(bubble).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("event", coupon.getStringExtra("style"));
        // The coupon screen gets the member as the only recipient it needs, read back from the
        // session.
        assertEquals("109", recipients(bubble).get(0).getId());

        bubble.findViewById(R.id.imageView1).performClick();
        // The profile is started for a result, so it is read from getNextStartedActivityForResult
        // and not from getNextStartedActivity.
        Intent profile = shadowOf(bubble).getNextStartedActivityForResult().intent;
        assertEquals(UserDetailNewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("109", profile.getStringExtra("mId"));
    }

    /**
     * Opens the all-events list, waits for it, then uses the menu's tv_1 to reach the filter
     * screen and waits for its first 20 rows.
     */
    private static EventOperateActivity filterScreen() throws Exception {
        EventActivity events = allEvents();
        loaded((ListView) events.findViewById(R.id.layout_list));
        events.findViewById(R.id.imageView1).performClick();
        events.popMoreView.getContentView().findViewById(R.id.tv_1).performClick();
        EventOperateActivity filter = follow(events, EventOperateActivity.class);
        ListView list = filterList(filter);
        assertTrue(Screens.await(() -> names(list).size() == 20));
        return filter;
    }

    private static ListView filterList(EventOperateActivity filter) {
        // The pull-to-refresh widget wraps a ListView, and the adapter sits on that inner list.
        return ((PullToRefreshListView) filter.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void theFilterScreenNarrowsByEventTypeAndTextsThePickedMembers() throws Exception {
        EventOperateActivity filter = filterScreen();
        // 来电 (type 4), a call to the shop: on the first page only 周杰's and 赵敏's.
        ((CheckBox) filter.findViewById(R.id.CheckBox01)).setChecked(true);
        ListView list = filterList(filter);
        // Checking the box narrows the rows at once, so it is asserted without waiting. Only two
        // first-page events are of that type.
        assertEquals(Arrays.asList("周杰", "赵敏"), names(list));
        filter.findViewById(R.id.iv_all_choice).performClick();
        // Select-all marks rows without changing which rows are shown.
        assertEquals(2, names(list).size());
        // The title counts picked over shown members.
        assertEquals("已选：2/2人", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());

        filter.findViewById(R.id.tv_send_sms).performClick();
        Intent sms = shadowOf(filter).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("event", sms.getStringExtra("style"));
        // The recipient list holds the picked members with their phone numbers, in the order of
        // the rows.
        assertEquals("13810075697", recipients(filter).get(0).getPhone_no());
        assertEquals(2, recipients(filter).size());

        ((CheckBox) filter.findViewById(R.id.CheckBox01)).setChecked(false);
        // Unchecking the type box brings back the whole first page of 20.
        assertEquals(20, names(list).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMemberUntickedAfterSelectAllGetsNoText() throws Exception {
        EventOperateActivity filter = filterScreen();
        ((CheckBox) filter.findViewById(R.id.CheckBox01)).setChecked(true);
        ListView list = filterList(filter);
        filter.findViewById(R.id.iv_all_choice).performClick();
        ListAdapter rows = list.getAdapter();
        // The ListView wraps its adapter with its headers, so the first event row sits at position
        // getHeaderViewsCount().
        View row = rows.getView(list.getHeaderViewsCount(), null, list);
        ((android.util.SparseArray<View>) row.getTag()).get(R.id.cb_event).performClick();
        // drawn again, as when the row scrolls back into view
        rows.getView(list.getHeaderViewsCount(), null, list);
        // After select-all, one untick and a redraw of that row, the count must read 1 of 2. The
        // redraw must keep the row unticked.
        assertEquals("已选：1/2人", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
        filter.findViewById(R.id.tv_send_sms).performClick();
        // Only the member still ticked goes to the SMS screen.
        assertEquals(1, recipients(filter).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePickedMembersJoinAGroupAndNothingGoesOutWithNobodyPicked() throws Exception {
        EventOperateActivity filter = filterScreen();
        filter.findViewById(R.id.tv_send_sms).performClick();
        // With nobody picked, the send tap only shows a toast, and the null below shows that no
        // screen was started.
        assertEquals(filter.getString(R.string.search_check_one), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(filter).getNextStartedActivity());

        ((CheckBox) filter.findViewById(R.id.CheckBox01)).setChecked(true);
        ListView list = filterList(filter);
        ListAdapter rows = list.getAdapter();
        // The adapter gives each row's check box its position as id; its view holder still knows it.
        View row = rows.getView(list.getHeaderViewsCount(), null, list);
        ((android.util.SparseArray<View>) row.getTag()).get(R.id.cb_event).performClick();
        // The group popup loads the store's three groups before one can be chosen.
        filter.findViewById(R.id.tv_add_groups).performClick();
        ListView groups = (ListView) filter.popGroupChoice.getContentView().findViewById(R.id.groupListView);
        assertTrue(Screens.await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3));
        // The listener is given a null view, so the choice goes by position 1 alone.
        groups.performItemClick(null, 1, 1);
        filter.popGroupChoice.getContentView().findViewById(R.id.btnTextView).performClick();
        assertTrue(Screens.await(() -> filter.getString(R.string.user_group_addsuc).equals(ShadowToast.getTextOfLatestToast())));
        // Index 1 of the store's groups is the group picked at position 1, and member 109 was the
        // row ticked above.
        assertTrue(server.store().list("groups").get(1).getAsJsonObject().getAsJsonArray("members").toString().contains("109"));
    }

    @Test
    public void theMarketingMenuOpensCouponStatisticsAndTheSmsLog() throws Exception {
        // fromBanner builds the intent that the home banner's fourth action would send, with the
        // title the screen shows.
        MarketActivity market = start(MarketActivity.class, fromBanner(4, "营销分析"));
        assertEquals("营销分析", title(market));
        market.findViewById(R.id.relative_1).performClick();
        Intent stats = shadowOf(market).getNextStartedActivity();
        assertEquals(StatisticsDetailActivity.class.getName(), stats.getComponent().getClassName());
        // The statistics screen gets the coupon statistics URI kept in the account preferences,
        // and isYouhui set to true.
        assertEquals(AccountPreferences.getInstance(market).getStatistic_coupon(), stats.getStringExtra("uri"));
        assertTrue(stats.getBooleanExtra("isYouhui", false));
        market.findViewById(R.id.relative_2).performClick();
        follow(market, MarketSMSActivity.class);
    }
}

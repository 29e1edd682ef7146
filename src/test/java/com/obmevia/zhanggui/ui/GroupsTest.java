/*
 * Robolectric tests of the member-group screens, on a fixed 480 by 800 dp medium-density
 * configuration, using the helpers MembersBase provides for rows, popups, toasts and the stub
 * store. A group's detail is reached from a member's profile and the groups screen from the home
 * banner, whose pager holds the custom groups on page 0 and the smart groups on page 1. The tests
 * act through menus and popups, then check the screen and the store's groups and members after
 * each step. Result intents are fed back by hand where one screen must refresh another.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.stub.Store;
import com.obmevia.zhanggui.ui.activity.UserGroupSmartDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group's detail, the groups screen, smart groups and the group picker. */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GroupsTest extends MembersBase {

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void aGroupsDetailListsItsMembersRenamesRemovesOneAndDeletesTheGroup() throws Exception {
        // The group's detail opens with its 5 members listed in the heading and the group's name
        // as the title.
        UserGroupDetailActivity detail = groupFromProfile();
        ListView list = (ListView) detail.findViewById(R.id.lv_user_group_detail);
        assertEquals("会员列表（5人）", text(detail.findViewById(R.id.listTextView)));
        assertEquals("老顾客", text(detail.findViewById(R.id.titleTextView)));

        detail.findViewById(R.id.imageView1).performClick();
        click(popup().getContentView(), R.id.tv_2);
        View rename = popup().getContentView();
        // An empty name only raises the rename toast and leaves the popup open, so the same popup
        // takes the second try.
        type(rename, R.id.et_add_group, "");
        click(rename, R.id.btn_ok);
        assertEquals(detail.getString(R.string.user_group_rename), toast());
        type(rename, R.id.et_add_group, "熟客");
        click(rename, R.id.btn_ok);
        assertTrue(Screens.await(() -> text(detail.findViewById(R.id.titleTextView)).equals("熟客")));
        // The rename reaches the store, so the group is found there under its new name.
        assertTrue(group("熟客") != null);

        View row = row(list, 1);
        // The long-click listener is called directly for the row at position 1, with id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0); // 王芳
        click(popup().getContentView(), R.id.tv_1);
        confirm();
        assertTrue(Screens.await(() -> count(list) == 4));
        // The remaining member ids come from the store's group, not from the list, so the removal
        // is checked server-side.
        assertEquals(Arrays.asList("104", "107", "110", "113"), groupMembers("熟客"));

        detail.findViewById(R.id.imageView1).performClick();
        click(popup().getContentView(), R.id.tv_3);
        confirm();
        // Deleting finishes the screen, and the result carries refresh=true so the caller reloads
        // its groups.
        assertTrue(Screens.await(detail::isFinishing));
        assertNull(group("熟客"));
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void renamingToATakenNameShowsTheServersMessage() throws Exception {
        UserGroupDetailActivity detail = groupFromProfile();
        detail.findViewById(R.id.imageView1).performClick();
        click(popup().getContentView(), R.id.tv_2);
        answerPopup(R.id.et_add_group, "VIP");
        // The name is taken, so the server's message is shown and neither the title nor the
        // store's group changes.
        assertTrue(Screens.await(() -> toast() != null && toast().contains("分组“VIP”已存在")));
        assertEquals("老顾客", text(detail.findViewById(R.id.titleTextView)));
        assertTrue(group("老顾客") != null);
    }

    @Test
    public void membersPickedOnTheFilterScreenJoinTheGroup() throws Exception {
        UserGroupDetailActivity detail = groupFromProfile();
        detail.findViewById(R.id.imageView1).performClick();
        click(popup().getContentView(), R.id.tv_1);
        Intent open = next(detail);
        assertEquals("group", open.getStringExtra("style"));
        // The picker is told which group to add to, here group 11, in group style.
        assertEquals("11", open.getStringExtra("groupId"));
        // The picker is started by hand from the intent the detail produced.
        UserOperateActivityNew pick = start(UserOperateActivityNew.class, open);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                pick.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue(Screens.await(() -> count(list) == 30));
        // Members already in the group count as picked: 5 of the 30 listed.
        assertEquals("已选 5 / 30人", text(pick.findViewById(R.id.tv_title1))); // those already in
        tick(list, 1); // 李娜
        pick.findViewById(R.id.tv_add_groups).performClick();
        assertTrue(toasted("添加群组成员成功!"));
        assertTrue(groupMembers("老顾客").contains("102"));
        // Five members before, plus the one ticked, gives 6.
        assertEquals(6, groupMembers("老顾客").size());

        pick.findViewById(R.id.iv_cancel).performClick();
        Intent result = shadowOf(pick).getResultIntent();
        assertTrue(result.getBooleanExtra("refresh", false));
        // Hands the picker's result to the detail as onActivityResult would, and that makes it
        // reload its members.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, result);
        ListView members = (ListView) detail.findViewById(R.id.lv_user_group_detail);
        assertTrue(Screens.await(() -> count(members) == 6));
    }

    @Test
    public void aGroupsMembersBecomeTheRecipientsOfAnSmsOrCoupon() throws Exception {
        UserGroupDetailActivity detail = groupFromProfile();
        // plusV opens the action buttons that smsV and couponV sit in.
        detail.findViewById(R.id.plusV).performClick();
        detail.findViewById(R.id.smsV).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("group", sms.getStringExtra("style"));
        // The recipients are compared with the store's member ids for the group, for both the SMS
        // and the coupon screen.
        assertEquals(groupMembers("老顾客"), recipients());
        detail.findViewById(R.id.couponV).performClick();
        Intent coupon = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(groupMembers("老顾客"), recipients());
    }

    @Test
    public void anEmptyGroupHasNoOneToSendTo() throws Exception {
        UserGroupActivity groups = groupsScreen();
        // Position 3 counts the list's header row.
        tapRow(customList(groups), 3); // 附近写字楼, after the header
        UserGroupDetailActivity detail = start(UserGroupDetailActivity.class, next(groups));
        assertTrue(Screens.await(() -> detail.findViewById(R.id.nonRelativeLayout).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.smsRelativeLayout).performClick();
        // With no members, the SMS tap raises the user_group_no toast and starts nothing.
        assertEquals(detail.getString(R.string.user_group_no), toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theGroupsScreenListsAndCreatesCustomGroups() throws Exception {
        UserGroupActivity groups = groupsScreen();
        ListView custom = customList(groups);
        assertEquals("共3个分组", groupCount(groups));

        groups.findViewById(R.id.imageView1).performClick();
        View add = popup().getContentView();
        click(add, R.id.btn_ok);
        // An empty name raises group_add_name before any request is made.
        assertEquals(groups.getString(R.string.group_add_name), toast());
        type(add, R.id.et_add_group, "VIP");
        click(add, R.id.btn_ok);
        assertTrue(Screens.await(() -> toast().contains("分组“VIP”已存在")));
        groups.findViewById(R.id.imageView1).performClick();
        answerPopup(R.id.et_add_group, "新客");
        // The new group's row appears, and the header count moves from 3 to 4.
        assertTrue(Screens.await(() -> count(custom) == 4));
        assertEquals("共4个分组", groupCount(groups));
        assertTrue(group("新客") != null);

        // New groups are listed first, at position 1 just after the header.
        tapRow(custom, 1); // the new group, listed first
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(UserGroupDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is opened with the store's id for the new group.
        assertEquals(group("新客").get("id").getAsString(), open.getStringExtra("gId"));
    }

    @Test
    public void aSmartGroupsTimeWindowIsSetAndItsMembersListed() throws Exception {
        UserGroupActivity groups = groupsScreen();
        ListView smart = smartList(groups);
        ListAdapter rows = smart.getAdapter();
        // Row 4 of the smart list has a set button that opens the time-window popup.
        rows.getView(4, null, smart).findViewById(R.id.setImageView).performClick(); // 最近到店
        View window = popup().getContentView();
        NumberPicker num = (NumberPicker) window.findViewById(R.id.numPicker);
        NumberPicker unit = (NumberPicker) window.findViewById(R.id.measurePicker);
        // The pickers' change listeners are called directly with (old, new): the number goes 1 to
        // 2 and the unit 1 to 0. The URI below shows these become p1=2 and p2=day.
        shadowOf(num).getOnValueChangeListener().onValueChange(num, 1, 2);
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 1, 0);
        click(window, R.id.btn_ok);
        tapRow(smart, 4);
        Intent open = next(groups);
        assertEquals("latest-arrival", open.getStringExtra("tag"));
        assertTrue(open.getStringExtra("uri").endsWith("page/auto-group/latest-arrival?p1=2&p2=day"));

        UserGroupSmartDetailActivity1 members = start(UserGroupSmartDetailActivity1.class, open);
        // The expected count is taken from the store: the members who visited since the start of
        // the day two days back.
        int expected = visitedSince(Store.dayStart(-2));
        assertTrue(Screens.await(() -> text(members.findViewById(R.id.numTextView))
                .equals(members.getString(R.string.user_number, expected + ""))));
        assertEquals(expected, count((ListView) members.findViewById(R.id.userListView)));
        members.findViewById(R.id.plusV).performClick();
        members.findViewById(R.id.smsV).performClick();
        Intent sms = shadowOf(members).getNextStartedActivity();
        assertEquals("smart", sms.getStringExtra("style"));
        assertEquals("latest-arrival", sms.getStringExtra("tag"));
        // The SMS intent repeats the window that was set, 2 and day, along with the member count
        // as sendCount.
        assertEquals(2, sms.getIntExtra("number", 0));
        assertEquals("day", sms.getStringExtra("measureWord"));
        assertEquals(expected, sms.getIntExtra("sendCount", 0));
    }

    @Test
    public void theMvpSmartGroupScreenListsItsMembersThroughTheModel() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGroupSmartDetailActivity.class);
        intent.putExtra("title", "在店顾客");
        intent.putExtra("tag", "in-shop");
        // This screen needs only a title and a tag, and the in-shop tag yields 3 members.
        UserGroupSmartDetailActivity screen = Robolectric.buildActivity(UserGroupSmartDetailActivity.class, intent).setup().get();
        assertTrue(Screens.await(() -> text(screen.findViewById(R.id.tv_number)).equals(screen.getString(R.string.user_number, "3"))));
        assertEquals("在店顾客", text(screen.findViewById(R.id.tv_title)));
        assertEquals(3, count((ListView) screen.findViewById(R.id.lv_content)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theGroupPickerDialogReturnsTheChosenGroups() throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseGroupActivity.class);
        // The picker loads groups from the URI it is given, built here from the stub server's base
        // address.
        intent.putExtra("groups_uri", server.store().base() + "/oapi/shop/1024/groups");
        ChooseGroupActivity picker = Robolectric.buildActivity(ChooseGroupActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_group);
        assertTrue(Screens.await(() -> count(list) == 3));
        picker.findViewById(R.id.tv_ok).performClick();
        // Confirming with no group ticked shows a toast and leaves the picker open.
        assertEquals("请至少选择一个分组!", toast());
        ((android.util.SparseArray<View>) row(list, 1).getTag()).get(R.id.cb_group).performClick(); // VIP
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("12"), result.getStringArrayListExtra("groupIds"));
        assertEquals(Arrays.asList("VIP"), result.getStringArrayListExtra("groupNames"));
        // The result carries three parallel lists of ids, names and counts, one entry per ticked
        // group.
        assertEquals(Arrays.asList("2人"), result.getStringArrayListExtra("groupCounts"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** 王芳's profile, its groups tab, then 老顾客. */
    private static UserGroupDetailActivity groupFromProfile() throws Exception {
        UserDetailNewActivity profile = profile("101");
        // Page 1 of the profile's pager is its groups tab, and the groupTextView tap switches to
        // it and loads the member's groups.
        View tab = ((ViewGroup) profile.findViewById(R.id.contentViewPager)).getChildAt(1);
        ListView mine = (ListView) tab.findViewById(R.id.groupListView);
        profile.findViewById(R.id.groupTextView).performClick();
        assertTrue(Screens.await(() -> count(mine) == 1));
        tapRow(mine, 0);
        UserGroupDetailActivity detail = start(UserGroupDetailActivity.class, next(profile));
        ListView list = (ListView) detail.findViewById(R.id.lv_user_group_detail);
        assertTrue(Screens.await(() -> count(list) == 5));
        return detail;
    }

    /** It opens by name, from an action of the home tab's list banner. */
    private static UserGroupActivity groupsScreen() throws Exception {
        // Starts from the intent that the banner's fourth action would send, then waits for the
        // three custom groups.
        UserGroupActivity groups = start(UserGroupActivity.class, fromBanner(4, "会员分组"));
        assertTrue(Screens.await(() -> count(customList(groups)) == 3));
        return groups;
    }

    /** The header's count; the group rows have a numTextView of their own. */
    private static String groupCount(UserGroupActivity groups) {
        return text(groups.findViewById(R.id.headerLinearLayout).findViewById(R.id.numTextView));
    }

    private static ListView customList(UserGroupActivity groups) {
        // Both pages use the groupListView id, so each lookup is made inside its own page of the
        // pager.
        return (ListView) ((ViewGroup) groups.findViewById(R.id.contentViewPager)).getChildAt(0).findViewById(R.id.groupListView);
    }

    private static ListView smartList(UserGroupActivity groups) {
        return (ListView) ((ViewGroup) groups.findViewById(R.id.contentViewPager)).getChildAt(1).findViewById(R.id.groupListView);
    }
}

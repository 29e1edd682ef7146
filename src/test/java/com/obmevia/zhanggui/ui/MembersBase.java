package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What MembersTest and GroupsTest share: a fresh seed per test and the steps through the screens. */
public abstract class MembersBase extends AppTest {

    /** The tests change members and groups; each starts from the seed again. */
    @Before
    public void freshSeed() throws Exception {
        server.stop();
        server = StubServer.start(7023);
    }

    /** Logs in, opens the members tab and waits for its first page. */
    static MainNewActivity membersTab() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, logIn()).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabLinearLayout)).getChildAt(1).performClick();
        ListView list = (ListView) main.findViewById(R.id.userListView);
        assertTrue(Screens.await(() -> count(list) > 2));
        return main;
    }

    /** The profile of a member as the members tab opens it. */
    static UserDetailNewActivity profile(String mId) throws Exception {
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailNewActivity.class);
        intent.putExtra("mId", mId);
        UserDetailNewActivity detail = Robolectric.buildActivity(UserDetailNewActivity.class, intent).setup().get();
        assertTrue(Screens.await(() -> !text(detail.findViewById(R.id.userTimeTextView)).isEmpty()));
        return detail;
    }

    static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The row view of a list position, laid out as the screen would. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toasted(String value) throws Exception {
        return Screens.await(() -> value.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the latest dialog. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The members the app put in the Session for the SMS or coupon screen, as ids. */
    @SuppressWarnings("unchecked")
    static List<String> recipients() {
        ZGApplication app = (ZGApplication) RuntimeEnvironment.getApplication();
        List<String> ids = new ArrayList<String>();
        for (UserBean user : (ArrayList<UserBean>) app.getSession().get("sms_list_user")) {
            ids.add(user.getId());
        }
        return ids;
    }

    static JsonObject member(String id) {
        for (JsonElement e : server.store().members()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject group(String name) {
        for (JsonElement e : server.store().list("groups")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<String> groupMembers(String name) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : group(name).getAsJsonArray("members")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** Rows of a list, without the header and footer views it may carry. */
    static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    /** Ticks the check box of a picker row (UserChooseAdapter, UserChooseAdapterF). */
    static void tick(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        adapter.getView(position, null, list).findViewById(R.id.iv_user_icon).performClick();
    }
}

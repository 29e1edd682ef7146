package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.stub.Store;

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
        restartServer();
    }

    /** Logs in, opens the members tab and waits for its first page. */
    static MainNewActivity membersTab() throws Exception {
        MainNewActivity main = mainTab(1);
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

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toasted(String value) throws Exception {
        return Screens.await(() -> value.equals(ShadowToast.getTextOfLatestToast()));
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
        return Store.find(server.store().members(), "id", id);
    }

    static JsonObject group(String name) {
        return Store.find(server.store().list("groups"), "name", name);
    }

    static List<String> groupMembers(String name) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : group(name).getAsJsonArray("members")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** Ticks the check box of a picker row (UserChooseAdapter, UserChooseAdapterF). */
    static void tick(ListView list, int position) {
        adapter(list).getView(position, null, list).findViewById(R.id.iv_user_icon).performClick();
    }

    /** Members with a visit at or after the time (epoch seconds). */
    static int visitedSince(long at) {
        int n = 0;
        for (JsonElement e : server.store().members()) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("visits_at")) {
                if (v.getAsLong() >= at) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}

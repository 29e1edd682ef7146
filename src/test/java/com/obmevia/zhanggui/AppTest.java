package com.obmevia.zhanggui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.zhanggui.download.DownloadService;
import com.obmevia.zhanggui.stub.StubServer;
import com.obmevia.zhanggui.ui.LoginActivity;
import com.obmevia.zhanggui.ui.MainNewActivity;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: the app (ZGApplication from the manifest) against the stand-in backend on
 * 127.0.0.1:7023, which the code's *.example hosts reach through src/test/resources/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(7023);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Types the name and password into the login screen and taps the login button. */
    protected static LoginActivity typeLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).getNextStartedActivity(); // an account an earlier login stored opens the main screen at once; typed all the same
        ((EditText) login.findViewById(R.id.login_text_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_text_psw)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Restarts the server from the seed: classes whose tests change its state call it before each test. */
    protected static void restartServer() throws Exception {
        server.stop();
        server = StubServer.start(7023);
    }

    /** Logs in with the seed account as a user does and returns the screen the app opens next. */
    protected static Intent logIn() throws Exception {
        return next(typeLogin("zhanggui", "123456"));
    }

    // ---- screens ---------------------------------------------------------------------------------

    /** The intent of the next screen the activity starts, once it has started one. */
    protected static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Starts the screen the intent names, as Android does. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the activity has just started. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return start(screen, next);
    }

    /** Logs in and opens the main screen at a tab: 1 members, 2 marketing, 3 statistics. */
    protected static MainNewActivity mainTab(int index) throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, logIn()).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabLinearLayout)).getChildAt(index).performClick();
        return main;
    }

    /** Logs in, opens the tab, taps one of its entries and returns the intent of the screen it starts. */
    protected static Intent fromTab(int index, int entry) throws Exception {
        MainNewActivity main = mainTab(index);
        assertTrue(Screens.await(() -> main.findViewById(entry) != null));
        main.findViewById(entry).performClick();
        return next(main);
    }

    protected static Intent fromMarketingTab(int entry) throws Exception {
        return fromTab(2, entry);
    }

    protected static Intent fromStatisticsTab(int entry) throws Exception {
        return fromTab(3, entry);
    }

    /** Logs in and taps the home tab's banner at the page; a list banner's sheet then taps the action with the label. */
    protected static Intent fromBanner(int page, String label) throws Exception {
        MainNewActivity main = mainTab(0);
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_image);
        assertTrue(Screens.await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > page));
        ((CommonPagerAdapter) banners.getAdapter()).getView(null, page).performClick();
        if (label != null) {
            ListView actions = (ListView) popup().getContentView().findViewById(R.id.lv_list);
            for (int i = 0; i < actions.getAdapter().getCount(); i++) {
                View action = actions.getAdapter().getView(i, null, actions);
                if (label.equals(text(action.findViewById(R.id.rb_item)))) {
                    action.performClick();
                }
            }
        }
        return next(main);
    }

    /** Hands DownloadService's binder to the connections ZGApplication made, as Android does. */
    protected static void bindDownloadService() {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class);
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            c.onServiceConnected(name, service.onBind(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)));
        }
    }

    /** A content provider of the device that only answers queries. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- popups and dialogs --------------------------------------------------------------------

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the value into a field of the latest popup and taps its OK button. */
    protected static void answerPopup(int field, String value) {
        type(popup().getContentView(), field, value);
        click(popup().getContentView(), R.id.btn_ok);
    }

    /** Confirms the latest dialog. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- views ---------------------------------------------------------------------------------

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** Lays a view out 480 wide and up to 4000 high, as a screen would, so that its rows exist. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, 4000);
    }

    /** The row view of a list position, laid out. */
    protected static View row(ListView list, int position) {
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The list's own adapter, without the header and footer views it may carry. */
    protected static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Rows of a list, without its header and footer views; -1 before it has an adapter. */
    protected static int count(ListView list) {
        ListAdapter adapter = adapter(list);
        return adapter == null ? -1 : adapter.getCount();
    }
}

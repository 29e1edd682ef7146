/*
 * Robolectric tests of the login screen against the stub server. They log in with the seed account
 * through AppTest's helpers and read the stored account preferences. They check that empty fields
 * and wrong passwords are refused without opening the main screen. Push alias handling is checked
 * through the push agent's addedAliases and removedAliases records.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.util.FileUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void logsInWithTheSeedAccountAndOpensTheMainScreen() throws Exception {
        // logIn returns the intent the login screen started; the seed account stores aid 3201, sid
        // 1024 and the shop's name.
        Intent next = logIn();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        AccountPreferences account = AccountPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("3201", account.getAid());
        assertEquals("1024", account.getSid());
        assertEquals("悦来茶馆", account.getS_name());
    }

    @Test
    public void anEmptyNameOrPasswordIsRefusedAndNothingIsSent() throws Exception {
        // The request count taken first shows that neither refused attempt below reaches the
        // server.
        int before = server.requests().size();
        LoginActivity login = typeLogin("", "123456");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.user_not_be_empty), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // A password of one space is refused like an empty one.
        typeLogin("zhanggui", " ");
        assertEquals(login.getString(R.string.password_not_be_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The pause gives any request time to arrive before the count is compared.
        Thread.sleep(300);
        assertEquals(before, server.requests().size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        // The server's error text is shown in a toast, the screen stays open, and the stored aid
        // stays an empty string.
        final LoginActivity login = typeLogin("zhanggui", "654321");
        assertTrue(Screens.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", AccountPreferences.getInstance(login).getAid());
    }

    @Test
    public void aStoredAccountSkipsTheLoginScreenWhichRemovesTheAliasTheMainScreenAdded() throws Exception {
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // The record is cleared first; opening the main screen adds the alias made of the sid and
        // /Obmevia and writes the sid to the alias file.
        push.addedAliases.clear();
        MainNewActivity main = mainTab(0);
        // added and kept for the next start (earlier tests' main screens may add to the record too)
        assertTrue(Screens.await(() -> push.addedAliases.contains("1024/Obmevia") && "1024".equals(FileUtils.getAliasTxt(main))));
        push.removedAliases.clear();
        int before = server.requests().size();
        // With an account already stored, the login screen starts the main screen at once, sends
        // no request, and removes the alias.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainNewActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, server.requests().size());
        assertTrue(Screens.await(() -> push.removedAliases.contains("1024/Obmevia")));
    }

    @Test
    public void thePrivacyNoticeOpensFromTheLoginScreen() {
        // Tapping the notice text opens the notice screen, whose WebView loads the privacy page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_notice).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginNoticeActivity.class.getName(), next.getComponent().getClassName());
        LoginNoticeActivity notice = Robolectric.buildActivity(LoginNoticeActivity.class, next).setup().get();
        WebView page = (WebView) notice.findViewById(R.id.webView1);
        assertEquals("http://m.shop.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }
}

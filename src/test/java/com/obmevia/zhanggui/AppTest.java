package com.obmevia.zhanggui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obmevia.zhanggui.stub.StubServer;
import com.obmevia.zhanggui.ui.LoginActivity;
import com.obmevia.zhanggui.ui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        ((EditText) login.findViewById(R.id.login_text_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_text_psw)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in with the seed account as a user does and returns the screen the app opens next. */
    protected static Intent logIn() throws Exception {
        final Activity login = typeLogin("zhanggui", "123456");
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        return next[0];
    }
}

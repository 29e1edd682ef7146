package com.obmevia.zhanggui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmevia.zhanggui.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as Android does it: ZGApplication from the manifest, then the manifest's launcher
 * activity, against the stand-in backend. What the screen shows is saved as target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(7023);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull(launch);
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            Screens.save(screen, "target/start.png");
            System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ": target/start.png");
        } finally {
            server.stop();
        }
    }
}

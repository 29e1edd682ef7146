package com.obmevia.zhanggui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowLooper;

/** Helpers for the tests and the start: wait for the stub server's answers, save what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper until the condition holds or about ten seconds have passed. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Draws the activity's window at 480x800 and writes it as a PNG. */
    public static void save(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

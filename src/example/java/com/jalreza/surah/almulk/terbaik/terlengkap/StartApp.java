/*
 * Runs the app once outside the test suite and records what its first screen shows. main hands the
 * class to JUnit, and the RobolectricTestRunner annotation gives it a simulated device. The single
 * test finds the launcher activity, brings it to the resumed state and lets queued work settle. It
 * then walks the view tree for visible texts and draws the decor view into a bitmap. The process
 * exits with 0 only when the test passed, so a script can check the status.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host would: launches the manifest's LAUNCHER activity under Robolectric,
 * prints the texts that the screen shows and writes a PNG of the screen to target/start.png.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            // Every failure's full stack trace goes to standard error before the exit below ends
            // the process.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity in this package that answers MAIN with LAUNCHER is used; with none,
        // get(0) throws and the test fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create and resume and makes it
        // visible, so the decor view is measured and laid out before it is read.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        // lets the frames run and Glide's loads, done on its own threads, reach the screen
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms of looper time plus 50 ms of real sleep give about 2 s of
            // simulated time and 1 s of wall time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        printTexts(screen);
        // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, else FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Walks depth-first in child order, so texts print in tree order; only non-empty TextViews
     * that are shown print, and isShown is false when the view or any ancestor is not visible.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

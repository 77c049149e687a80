/*
 * Runs the app's launcher screen in Robolectric from a plain main method and saves what it draws.
 * main runs the single test through JUnitCore, prints each failure's trace and exits with 0 only
 * on success. The test first gives the shadow location service a GPS fix. It then resolves the
 * launcher activity class from the package manager, builds that activity through its full
 * start-up, runs the main looper's queue, and draws the window's decor view into a bitmap that is
 * written out as a PNG.
 */
package com.evrenia.vhsmart.carema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a device would: the application class from the manifest, a
 * location fix, then the screen that the launcher intent names. Saves a screenshot of that screen
 * as target/start-screen.png and prints its path. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartOnRobolectric {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartOnRobolectric.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the screen is built, so it is already known when the screen
        // asks for a location.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> screenClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, launcher).setup().get();
        // Runs the tasks still queued on the main thread, so work the screen posted during
        // start-up is done before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decorView = screen.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(screenshot));
        File screenshotFile = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(screenshotFile);
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot of " + screenClass.getSimpleName() + ": " + screenshotFile.getAbsolutePath());
    }
}

/*
 * Abstract Robolectric base for the app's UI tests. Before each test it starts StubServers and
 * clears static state; after each test it clears it again, closing the database helper. Reflection
 * nulls the DatabaseHelper instance and the FilterSettings fields and resets the init flag.
 * Helpers launch the manifest's launcher activity, pump the main looper while background threads
 * finish, and save screenshots.
 */
package com.velvetia.gamersdatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import data.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.FilterSettings;
import stubserver.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in servers run, and the static state that outlives one test
 * (the database helper, the filter settings) starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startFresh() throws Exception {
        // The servers start before the statics are cleared, so each test begins with them running
        // and no database or filter state left over.
        StubServers.start();
        resetStatics();
    }

    @After
    public void closeDatabase() throws Exception {
        resetStatics();
    }

    /**
     * Reflection reaches the private static fields. The open helper is closed before its reference
     * is dropped, so a test never reuses the previous test's connection.
     */
    private static void resetStatics() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        // Clearing this flag makes the next database access go through initialisation again, as on
        // a fresh install.
        DatabaseHelper.databaseInitDone = false;
        for (String name : new String[]{"_settings", "_defaults"}) {
            Field f = FilterSettings.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Starts the launcher activity that the manifest names, as the app's host does. */
    protected static MainActivity launch() throws Exception {
        // Resolves the activity from the package's launch intent rather than naming it, so the
        // test follows whatever the manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvetia.retrodb");
        Class<?> c = Class.forName(intent.getComponent().getClassName());
        // The cast fails with ClassCastException if the launcher is not a MainActivity; setup
        // takes the activity through create, start and resume.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(c.asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds with 25 ms sleeps, about 5 seconds plus looper time, before failing
        // with "timed out".
        for (int i = 0; i < 200; i++) {
            // The looper is idled before each check, so results that background threads posted are
            // delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    protected static void idle() throws InterruptedException {
        // Eight idle-and-sleep rounds give background work about 200 ms to post its results; the
        // final idle runs whatever was posted during the last sleep.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screenshots/NAME.png (native graphics mode only). */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; createBitmap throws IllegalArgumentException on
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working folder; mkdirs creates target/screenshots on
        // first use.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

package com.velvetia.gamersdatabase;

import android.app.Application;

import settings.SharedPrefs;

/**
 * The application: build flags, service keys and the shared preferences set up at start.
 */
public class MyApp extends Application {
    /**
     * The free build; the pro build sets this to true and shows no ads.
     */
    public static final boolean PRO_VERSION = false;
    // Placeholders, no real keys
    public static final String PRICECHARTING_KEY = "PRICECHARTING_KEY";
    public static final String ADMOB_TEST_DEVICE_ID = "ADMOB_TEST_DEVICE_ID";

    /**
     * Follows PRO_VERSION, so it returns false in this build.
     */
    public static boolean AdsDisabled() {
        return PRO_VERSION;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so the preferences are ready for
        // every screen.
        SharedPrefs.init(this);
    }
}

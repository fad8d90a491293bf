// Stand-in for the analytics library's Answers, which is not served here: it sends nothing and
// writes each custom event's name to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers _instance = new Answers();

    public static Answers getInstance() {
        return _instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event._eventName);
    }
}

// Stand-in for the rate-prompt library, which is not served here: a small working rate prompt.
// count() counts launches in its own SharedPreferences file (the first count's time stands for the
// install time); showRequest() shows the message in a Snackbar on the given parent once the count
// reached the trigger count and that time is old enough. Feedback design: a Snackbar holds one
// action, so the action is "Rate" (opens the store page) and a tap on the message itself sends
// feedback to the given Uri; the message ends with a line saying so. Either answer stops the
// prompt for good. setSwipeToDismissVisible is accepted but changes nothing: the Snackbar closes
// by itself after 10 seconds.
package com.pixplicity.generate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class Rate {
    private static final String PREFS_NAME = "rate_prompt";
    private static final String KEY_COUNT = "count";
    private static final String KEY_FIRST_COUNT_TIME = "first_count_time";
    private static final String KEY_ANSWERED = "answered";
    private static final int DURATION_MS = 10000;

    private final Context _context;
    private final SharedPreferences _prefs;
    private int _triggerCount;
    private ViewGroup _snackBarParent;
    private long _minimumInstallTime;
    private int _message;
    private Uri _feedbackUri;

    private Rate(Context context) {
        _context = context;
        _prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts one launch; the first count also stores the time the counting began.
     */
    public void count() {
        SharedPreferences.Editor editor = _prefs.edit();
        editor.putInt(KEY_COUNT, _prefs.getInt(KEY_COUNT, 0) + 1);
        if (!_prefs.contains(KEY_FIRST_COUNT_TIME))
            editor.putLong(KEY_FIRST_COUNT_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public void showRequest() {
        if (_prefs.getBoolean(KEY_ANSWERED, false))
            return;
        if (_prefs.getInt(KEY_COUNT, 0) < _triggerCount)
            return;
        long since = System.currentTimeMillis() - _prefs.getLong(KEY_FIRST_COUNT_TIME, System.currentTimeMillis());
        if (since < _minimumInstallTime)
            return;

        String text = _context.getString(_message) + "\nTap here to send feedback.";
        final Snackbar snackbar = Snackbar.make(_snackBarParent, text, DURATION_MS);
        snackbar.setAction("Rate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answered();
                Open(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + _context.getPackageName())));
            }
        });
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answered();
                snackbar.dismiss();
                String action = "mailto".equals(_feedbackUri.getScheme()) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
                Open(new Intent(action, _feedbackUri));
            }
        });
        snackbar.show();
    }

    private void Answered() {
        _prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private void Open(Intent intent) {
        try {
            _context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Rate", "No app for " + intent.getData());
        }
    }

    public static class Builder {
        private final Rate _rate;

        public Builder(Context context) {
            _rate = new Rate(context);
        }

        public Builder setTriggerCount(int count) {
            _rate._triggerCount = count;
            return this;
        }

        public Builder setSnackBarParent(ViewGroup parent) {
            _rate._snackBarParent = parent;
            return this;
        }

        public Builder setSwipeToDismissVisible(boolean visible) {
            return this;
        }

        public Builder setMinimumInstallTime(int millis) {
            _rate._minimumInstallTime = millis;
            return this;
        }

        public Builder setMessage(int stringRes) {
            _rate._message = stringRes;
            return this;
        }

        public Builder setFeedbackAction(Uri uri) {
            _rate._feedbackUri = uri;
            return this;
        }

        public Rate build() {
            return _rate;
        }
    }
}

/*
 * Keeps one app-wide wrapper around the default SharedPreferences. init builds it from the
 * application context, and getInstance returns it, which is null until init has run. put and the
 * getters store int or long values under the Key constant's name.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts and times kept in the app's SharedPreferences. MyApp.onCreate calls init before any
 * screen runs. Values not yet stored read as 0.
 */
public class SharedPrefs {
    /**
     * Set only by init; calling init again replaces it with a fresh wrapper over the same
     * preferences file.
     */
    private static SharedPrefs _instance;
    private final SharedPreferences _prefs;

    /**
     * Each constant's name() is the stored key, so renaming a constant makes its earlier value
     * read as 0.
     */
    public enum Key {
        LAST_UPDATED,
        PLATFORM_COUNT,
        GAME_COUNT,
        LABELS_COUNT,
        GENRE_COUNT
    }

    private SharedPrefs(Context context) {
        // The application context is used so the wrapper does not keep the passed Activity alive.
        _prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void init(Context context) {
        _instance = new SharedPrefs(context);
    }

    public static SharedPrefs getInstance() {
        return _instance;
    }

    public void put(Key key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getInt right after sees the new value.
        _prefs.edit().putInt(key.name(), value).apply();
    }

    public void put(Key key, long value) {
        _prefs.edit().putLong(key.name(), value).apply();
    }

    public int getInt(Key key) {
        // A key written as a long must be read with getLong; SharedPreferences throws
        // ClassCastException when the stored type differs.
        return _prefs.getInt(key.name(), 0);
    }

    public long getLong(Key key) {
        return _prefs.getLong(key.name(), 0);
    }
}

package common;

import android.util.Log;

/**
 * The app's logger; shared.AppLogger and com.garteno.android.painting.LogUtil hand on to it.
 * Writes once the app has started ({@link AppInitializer}).
 */
public class AppLogger {

    static volatile boolean enabled;

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }
}

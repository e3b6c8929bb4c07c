/*
 * Static pass-throughs from the Flutter-facing names to NotificationStore: each method hands its
 * argument or result on unchanged, so both names read and write the same stored values. init
 * passes the Context on to NotificationStore.init.
 */
package app.core;

import android.content.Context;

import common.NotificationStore;

/**
 * The Flutter front-end's name for the one preference store ({@link NotificationStore}).
 */
public class AppPreferences {

    public static void init(Context context) {
        NotificationStore.init(context);
    }

    public static String getDeviceToken() {
        return NotificationStore.getToken();
    }

    public static void setDeviceToken(String token) {
        NotificationStore.saveToken(token);
    }

    public static boolean isLoggedIn() {
        return NotificationStore.isLoggedIn();
    }

    public static void setLoggedIn(boolean loggedIn) {
        NotificationStore.setLoggedIn(loggedIn);
    }

    public static void setLoggedEmail(String email) {
        NotificationStore.setLoggedEmail(email);
    }

    public static int getBadgeCount() {
        return NotificationStore.getBadgeCount();
    }

    public static void setBadgeCount(int count) {
        NotificationStore.setBadgeCount(count);
    }

    /**
     * The notification's summary line: the logged-in email.
     */
    public static String getSummaryText() {
        // Reads the same value that setLoggedEmail writes, so the summary changes whenever the
        // stored email does.
        return NotificationStore.getLoggedEmail();
    }
}

/*
 * Keeps app-wide values in one private SharedPreferences file: the push token, the badge count, a
 * logged-in flag, the logged-in email and a login object stored as JSON. init must run before any
 * other method, because every getter and setter goes through the static field it sets. Writes use
 * apply(), so the file is written in the background while later reads in the process already see
 * the new value.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miraria.mailapp.model.LoginInformation;

/**
 * The app's one preference store: push token, badge count, login state and the saved login.
 * shared.NotificationStore and app.core.AppPreferences hand on to it.
 */
public class NotificationStore {

    static final String PREFERENCES = "mail_app_store";
    private static final String KEY_TOKEN = "push_token";
    private static final String KEY_BADGE = "badge_count";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGGED_EMAIL = "logged_email";
    private static final String KEY_LOGIN = "login_information";

    /**
     * Null until init runs; any getter or setter called earlier throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Uses the application context, so the store does not hold on to the activity or service
        // that called init.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    public static void saveToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getPushToken() {
        return getToken();
    }

    public static int getBadgeCount() {
        return preferences.getInt(KEY_BADGE, 0);
    }

    public static void setBadgeCount(int count) {
        preferences.edit().putInt(KEY_BADGE, count).apply();
    }

    public static boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static String getLoggedEmail() {
        return preferences.getString(KEY_LOGGED_EMAIL, "");
    }

    public static void setLoggedEmail(String email) {
        preferences.edit().putString(KEY_LOGGED_EMAIL, email).apply();
    }

    /**
     * The saved login, or an empty one when none was saved.
     */
    public static LoginInformation load() {
        // A missing key skips parsing, and a null result from Gson is also replaced, so callers
        // never receive null.
        String json = preferences.getString(KEY_LOGIN, null);
        LoginInformation info = json == null ? null : new Gson().fromJson(json, LoginInformation.class);
        return info != null ? info : new LoginInformation();
    }

    public static void save(LoginInformation info) {
        preferences.edit().putString(KEY_LOGIN, new Gson().toJson(info)).apply();
    }
}

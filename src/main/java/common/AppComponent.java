/*
 * Stores the chosen language in private shared preferences and turns it into a Locale for contexts
 * and activities. The device's first locale is read once, when the object is built, and is used
 * whenever the saved language is empty. wrapContext and applyLanguage both read through
 * getLocaleConfig, so a saved change shows on the next call.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's chosen language: saved, and applied to each context and activity. An empty language
 * means the device's own.
 */
public class AppComponent {

    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences preferences;
    private final Locale deviceLocale;

    public AppComponent(Context base) {
        preferences = base.getSharedPreferences(NotificationStore.PREFERENCES, Context.MODE_PRIVATE);
        deviceLocale = base.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Applies the saved language to the context's resources and returns a context showing it.
     */
    public Context wrapContext(Context context) {
        // An empty or absent saved language leaves the context as it is, so the system's own
        // locale stays in force.
        if (TextUtils.isEmpty(getLanguage())) {
            return context;
        }
        // Both the given context's resources and the returned wrapper end up in the chosen locale.
        LocaleHelper.apply(context, getLocaleConfig());
        return LocaleHelper.wrap(context, getLocaleConfig());
    }

    public Context wrapLocale(Context context) {
        return wrapContext(context);
    }

    public Locale getLocaleConfig() {
        String language = getLanguage();
        return TextUtils.isEmpty(language) ? deviceLocale : Locale.forLanguageTag(language);
    }

    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, "");
    }

    public void saveLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public void applyLanguage(Activity activity) {
        LocaleHelper.apply(activity, getLocaleConfig());
    }

    public void changeLanguage(Activity activity, String language) {
        saveLanguage(language);
        applyLanguage(activity);
    }
}

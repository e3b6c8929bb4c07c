/*
 * Puts a Locale into effect, either by changing a context's resources in place or by creating a
 * new context configured with it.
 */
package common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to a context's resources.
 */
public class LocaleHelper {

    /**
     * Also sets the JVM default locale. The configuration is copied before setLocale so the live
     * one is not edited directly.
     */
    public static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setLocale(Context context, String language) {
        apply(context, Locale.forLanguageTag(language));
    }

    /**
     * A context over the given one whose resources use the locale.
     */
    static Context wrap(Context context, Locale locale) {
        // Leaves the given context's resources untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}

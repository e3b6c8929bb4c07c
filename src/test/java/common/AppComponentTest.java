/*
 * Checks that a language set from JS through MailReactModule restarts MainActivity, that screens
 * built afterwards use it, and that logout returns new screens to the device's language.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.module.MailReactModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language JS chooses, shown by the screens opened after it. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String language(Activity activity) {
        // The language code of the first locale in the activity's configuration.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void languageChangedByJsIsWhatTheNextScreenShows() {
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        String deviceLanguage = language(first);
        MailReactModule module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(MailReactModule.class);
        // Drops starts queued during setup so that the next start read is the one caused by the
        // language change.
        shadowOf(app).clearNextStartedActivities();

        module.onLanguageChanged("ko");
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is replayed to build a new activity, whose resources must use "ko".
        assertEquals("ko", language(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));

        // Logout returns to the device's language.
        module.onLogoutApp();
        assertEquals(deviceLanguage, language(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}

/*
 * Checks that the React Native module and the Flutter activity read and write one preference
 * store. Logins are written through the module's onLoginFinished and onLogoutApp and read back
 * through method calls on the notification channel, made from a freshly built Flutter activity.
 * Push tokens can come from either of two messaging services, and both front-ends must report
 * whichever token was written last.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.miraria.mail_app.push.MailFirebaseMessagingService;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.model.LoginInformation;
import com.miraria.mailapp.module.MailReactModule;
import com.miraria.mailapp.pushnotification.MailAppFirebaseMessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.core.BinaryMessenger;

/** The one preference store, written and read by both front-ends. */
@RunWith(RobolectricTestRunner.class)
public class NotificationStoreTest {
    /**
     * The channel name the Flutter side answers on.
     */
    private static final String NOTIFICATION = "com.miraria.plugin.mailapp/notification";
    private final Application app = RuntimeEnvironment.getApplication();
    private MailReactModule module;

    @Before
    public void start() {
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        Robolectric.buildActivity(MainActivity.class).setup();
        module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(MailReactModule.class);
    }

    private Object callFlutter(String method) {
        // Builds a new Flutter activity on each call, invokes the method on the channel with no
        // arguments and returns the reply's value.
        BinaryMessenger messenger = Robolectric.buildActivity(com.miraria.mail_app.MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        return messenger.callFromDart(NOTIFICATION, method, null).value;
    }

    @Test
    public void savedLoginIsReadBackAndLogoutClearsOnlySessionFields() {
        // Before any login, the previous-user map is empty.
        assertEquals(0, ((Map<?, ?>) callFlutter("getPreviousUserData")).size());
        // The leading true is expected to leave the saved login authenticated.
        module.onLoginFinished(true, "https://mail.example.test", "ann", "pw", "tok1", "hm1", "ann@example.test");

        LoginInformation info = LoginInformation.loginInformation();
        assertTrue(info.isAuthenticated());
        assertEquals("https://mail.example.test", info.getAccessUrl());
        assertEquals("tok1", info.getToken());
        Map<?, ?> previous = (Map<?, ?>) callFlutter("getPreviousUserData");
        assertEquals("ann", previous.get("userName"));
        assertEquals("hm1", previous.get("hMail"));
        assertEquals("ann@example.test", previous.get("email"));

        // Logout clears only the token and hMail, while username, access URL and email stay
        // stored.
        module.onLogoutApp();
        assertFalse(LoginInformation.loginInformation().isAuthenticated());
        previous = (Map<?, ?>) callFlutter("getPreviousUserData");
        assertEquals("", previous.get("hMail"));
        assertEquals("", previous.get("token"));
        assertEquals("ann", previous.get("userName"));
        assertEquals("https://mail.example.test", previous.get("accessUrl"));
        assertEquals("ann@example.test", previous.get("email"));
    }

    @Test
    public void tokenFromEitherServiceIsThePushToken() {
        // A token from the React Native service is reported by both sides.
        Robolectric.buildService(MailAppFirebaseMessageService.class).create().get().onNewToken("rn-token");
        CallbackImpl callback = new CallbackImpl();
        module.getPushToken(callback);
        assertNull(callback.args[0]);
        assertEquals("rn-token", callback.args[1]);
        assertEquals("rn-token", callFlutter("fetchDeviceToken"));

        // A later token from the Flutter-side service replaces it for both sides.
        Robolectric.buildService(MailFirebaseMessagingService.class).create().get().onNewToken("flutter-token");
        assertEquals("flutter-token", callFlutter("fetchDeviceToken"));
        callback = new CallbackImpl();
        module.getPushToken(callback);
        assertEquals("flutter-token", callback.args[1]);
    }
}

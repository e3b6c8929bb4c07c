/*
 * Drives MailReactModule as JavaScript would, through the instance held by the React context that
 * starts with MainActivity. Results are checked through Robolectric shadows: saved login fields,
 * badge broadcasts, started activities, callbacks, toasts and the soft keyboard. setUp registers a
 * badge receiver before launching the activity. Three helpers read the results: badge() takes the
 * newest broadcast's count, started() pops the next launched activity, and answer() unwraps an
 * error-first callback.
 */
package com.miraria.mailapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.MainActivityTest;
import com.miraria.mailapp.MainApplication;
import com.miraria.mailapp.R;
import com.miraria.mailapp.model.LoginInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import common.NotificationStore;

/** The module called as JS calls it, on the module the app's package registered, MainActivity resumed. */
@RunWith(RobolectricTestRunner.class)
public class MailReactModuleTest {
    private static final String URL = "https://mail.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private MailReactModule module;

    @Before
    public void setUp() {
        // Registers a receiver for the badge-update action in the shadow package manager, so the
        // badge broadcasts that badge() reads back have a matching receiver.
        ComponentName launcherBadges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcherBadges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcherBadges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // The activity is launched first, and the module is then taken from MainActivityTest's
        // React context rather than built here, so each call goes through the registered instance.
        activity = MainActivityTest.startMain(new Intent()).get();
        module = MainActivityTest.reactContext().getNativeModule(MailReactModule.class);
    }

    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast counts, and -1 means it had no badge_count extra; with no
        // broadcast at all, get(size - 1) throws IndexOutOfBoundsException.
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    private String deviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Intent started() {
        // Each call consumes one recorded start, so a later assertNull(started()) shows that
        // nothing new was launched.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Object answer(CallbackImpl callback) {
        // Callbacks are error-first: a null first argument means success, and the result is in the
        // second.
        assertNull(callback.args[0]);
        return callback.args[1];
    }

    @Test
    public void loginIsSavedWithItsBadgeAndLogoutOrLockClearsIt() {
        // The six-argument form has no email, so the username "kim" is expected to fill that
        // field.
        module.onLoginFinished(false, URL, "kim", "pw", "t1", "h1");
        assertEquals("kim", LoginInformation.loginInformation().getEmail());
        module.onLoginFinished(false, URL, "kim", "pw", "t2", "h2", "kim@mail.example");
        assertEquals(0, badge());
        // The eight-argument form carries the badge count, and 7 must reach both the store and the
        // broadcast.
        module.onLoginFinished(false, URL, "kim", "pw", "t3", "h3", "kim@mail.example", 7);
        LoginInformation login = LoginInformation.loginInformation();
        assertEquals("t3", login.getToken());
        assertEquals("h3", login.gethMail());
        assertEquals("kim@mail.example", login.getEmail());
        assertEquals(deviceId(), login.getDeviceId());
        assertEquals(7, NotificationStore.getBadgeCount());
        assertEquals(7, badge());

        MainApplication.appComponent.saveLanguage("ko");
        module.onLogoutApp();
        login = LoginInformation.loginInformation();
        // Concatenation checks that token and hMail are both empty in one assertion, while the
        // username survives logout.
        assertEquals("", login.getToken() + login.gethMail());
        assertEquals("kim", login.getUserName());
        assertEquals(0, badge());
        assertEquals("", MainApplication.appComponent.getLanguage());

        // Logs in again so hideLockScreenPage has a token to drop before it relaunches
        // MainActivity.
        module.onLoginFinished(false, URL, "kim", "pw", "t4", "h4");
        module.hideLockScreenPage();
        assertEquals("", LoginInformation.loginInformation().getToken());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void badgeCountsAddUpAndNeverGoBelowZero() {
        module.setDefaultValueForNotificationBadge(5);
        assertEquals(5, badge());
        // setNotificationBadge adds to the current count, so 5 + 3 = 8.
        module.setNotificationBadge(3);
        assertEquals(8, badge());
        // 8 + (-20) would be -12, but the count is expected to clamp at 0 in both the store and
        // the broadcast.
        module.setNotificationBadge(-20);
        assertEquals(0, NotificationStore.getBadgeCount());
        assertEquals(0, badge());
    }

    @Test
    public void languageDeviceInfoAndPushToken() {
        module.onLanguageChanged("ko");
        assertEquals("ko", MainApplication.appComponent.getLanguage());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // "KO" differs from the saved "ko" only in case and causes no restart, so the comparison
        // ignores case.
        module.onLanguageChanged("KO");
        assertNull(started());

        CallbackImpl info = new CallbackImpl();
        module.getDeviceInfo(info);
        ReadableMap map = (ReadableMap) answer(info);
        assertEquals("ko", map.getString("current_language"));
        assertEquals(deviceId(), map.getString("device_id"));
        assertTrue(map.hasKey("model"));

        NotificationStore.saveToken("push-token");
        CallbackImpl token = new CallbackImpl();
        module.getPushToken(token);
        assertEquals("push-token", answer(token));
    }

    @Test
    public void photoLibraryPermissionAndAppSettings() {
        CallbackImpl granted = new CallbackImpl();
        module.checkPhotoLibraryAccessPermission(granted);
        // Permissions count as granted unless denied, so the check answers "1" and opens nothing.
        assertEquals("1", answer(granted));
        assertNull(started());

        // Once storage reads are denied, the answer becomes "0" and this app's details page in
        // system settings opens, addressed by a package: URI.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CallbackImpl denied = new CallbackImpl();
        module.checkPhotoLibraryAccessPermission(denied);
        assertEquals("0", answer(denied));
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void opensAndSharesFilesThroughTheProvider() throws Exception {
        // The file sits under the cache directory, which gives its content URI the path
        // cache/mail/report.pdf.
        File dir = new File(app.getCacheDir(), "mail");
        dir.mkdirs();
        new FileWriter(new File(dir, "report.pdf")).append("%PDF").close();

        CallbackImpl opened = new CallbackImpl();
        // Directory, extension and base name are joined into report.pdf, which is opened with
        // ACTION_VIEW through the provider's content URI.
        module.openFileWithInfo(dir.getPath(), "pdf", "report", opened);
        assertEquals("success", answer(opened));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.miraria.mailapp.provider/cache/mail/report.pdf"), view.getData());

        CallbackImpl unknown = new CallbackImpl();
        // An extension with no known MIME type yields "error" and starts nothing, and so does a
        // path outside the provider's roots.
        module.openFileWithInfo(dir.getPath(), "zzq", "report", unknown);
        assertEquals("error", answer(unknown));
        assertNull(started());

        CallbackImpl failed = new CallbackImpl();
        module.openFileWithInfo("/outside/the/provider", "pdf", "report", failed);
        assertEquals("error", answer(failed));

        // The share wraps an ACTION_SEND in a chooser, and the inner intent carries the PDF type
        // and the same URI as the view intent.
        module.shareFileWithInfo(dir.getPath() + "/report.pdf", "report.pdf", false);
        Intent chooser = started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        new FileWriter(new File(dir, "my report.pdf")).append("%PDF").close();
        module.shareFileWithInfo(dir.getPath() + "/my report.pdf", "my report.pdf", false);
        assertNotNull(started());

        // An empty path is reported with a toast instead of an activity.
        module.shareFileWithInfo("", "report.pdf", false);
        assertEquals(app.getString(R.string.cannot_share_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dismissKeyboardHidesIt() {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        // The field needs focus and a shown keyboard first, or the hidden state afterwards would
        // prove nothing.
        field.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        module.dismissKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

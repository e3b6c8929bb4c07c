/*
 * Calls the notification method channel as Dart would, through the binary messenger of
 * MainActivity's engine, and checks each reply's value, error code or not-implemented flag. start
 * launches the activity with a notification-touch intent carrying a PushNotificationObj, and the
 * plug-in parks that item until getLastNotification reads it. The tests also cover the device
 * token, the logged-in settings, the app version, stored login data and the badge count held in
 * AppPreferences.
 */
package com.miraria.mail_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miraria.mail_app.push.PushNotificationObj;
import com.miraria.mailapp.model.LoginInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.AppPreferences;
import app.core.MethodChannelHost;

/** The notification plug-in as Dart calls it on the Flutter front-end's MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class NotificationPluginTest {
    private static final String CHANNEL = "com.miraria.plugin.mailapp/notification";
    private MainActivity activity;

    @Before
    public void start() {
        // The touch action, together with the NOTIFICATION_ITEM extra, is what makes the activity
        // keep this item as the last tapped notification.
        Intent tap = new Intent("com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH");
        tap.putExtra("NOTIFICATION_ITEM", new PushNotificationObj("Ann", "Hello", "mail", "4", "17", "mx.example.test", "d1"));
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    }

    private MethodChannelHost.Reply call(String method, Object arguments) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().callFromDart(CHANNEL, method, arguments);
    }

    @Test
    public void answersLoginTokenVersionAndTheParkedTap() throws Exception {
        // The parked item comes back as a map with sender and article_no, and an empty actionType
        // for a plain tap.
        Map<?, ?> tapped = (Map<?, ?>) call("getLastNotification", null).value;
        assertEquals("Ann", tapped.get("sender"));
        assertEquals("17", tapped.get("article_no"));
        assertEquals("", tapped.get("actionType"));
        // A second read is still answered, but with null, so the item is handed out only once.
        MethodChannelHost.Reply again = call("getLastNotification", null);
        assertTrue(again.answered);
        assertNull(again.value);

        AppPreferences.setDeviceToken("token-1");
        assertEquals("token-1", call("fetchDeviceToken", null).value);
        // The email argument marks the user as logged in and becomes the summary text.
        assertEquals(true, call("applyLoggedSettings", Collections.singletonMap("email", "me@example.test")).value);
        assertTrue(AppPreferences.isLoggedIn());
        assertEquals("me@example.test", AppPreferences.getSummaryText());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                call("getAppVersion", null).value);
        // getPreviousUserData reads back what LoginInformation saved to disk.
        new LoginInformation().sethMail("h-1").setToken("t-1").setUserName("ann").saveToDisk();
        Map<?, ?> user = (Map<?, ?>) call("getPreviousUserData", null).value;
        assertEquals("h-1", user.get("hMail"));
        assertEquals("ann", user.get("userName"));
        // An unknown method is answered as not implemented, not as an error.
        assertTrue(call("openMailbox", null).notImplemented);
    }

    @Test
    public void badgeIsSetAddedToAndResetWithTheNotifications() {
        assertEquals(true, call("setNotificationBadge", Collections.singletonMap("badge", 3)).value);
        // setNotificationBadge sets the count to 3, and setNotificationBadgeByNumber parses the
        // string "2" and adds it, giving 5.
        assertEquals(true, call("setNotificationBadgeByNumber", Collections.singletonMap("badge", "2")).value);
        assertEquals(5, AppPreferences.getBadgeCount());

        // A missing badge changes nothing; one that is not a number reaches Dart as an error.
        assertEquals(true, call("setNotificationBadge", new HashMap<>()).value);
        // "two" does not parse, so Dart receives error code "error" and the count stays at 5.
        MethodChannelHost.Reply wrong = call("setNotificationBadgeByNumber", Collections.singletonMap("badge", "two"));
        assertEquals("error", wrong.errorCode);
        assertEquals(5, AppPreferences.getBadgeCount());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        // resetLoggedSetting zeroes the badge and clears the notification posted above.
        assertEquals(true, call("resetLoggedSetting", null).value);
        assertEquals(0, AppPreferences.getBadgeCount());
        assertEquals(0, shadowOf(manager).size());
    }
}

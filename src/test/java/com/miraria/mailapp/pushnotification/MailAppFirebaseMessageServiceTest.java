/*
 * Feeds a data-only FCM message to the app's messaging service and follows it through to JS. The
 * first message arrives before any token is saved and shows nothing. After onNewToken, the same
 * message raises the badge and posts a notification with two actions. The notification's tap and
 * reply intents then start and resume MainActivity. The test reads the notification events the
 * React context sent to JS, expecting one per intent and nothing left for onGetNotificationData.
 */
package com.miraria.mailapp.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.module.MailReactModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import common.NotificationStore;

/** A push reaching the React Native front-end: notification, badge, and its taps handed to JS. */
@RunWith(RobolectricTestRunner.class)
public class MailAppFirebaseMessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The FCM service that FCM's routing picks in the app's package. */
    private MailAppFirebaseMessageService service() {
        // Confirms the manifest routes the messaging action to this service before the service is
        // built.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MailAppFirebaseMessageService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        return Robolectric.buildService(MailAppFirebaseMessageService.class).create().get();
    }

    /**
     * All fields travel in the data bundle, and "new" is the count expected to become the badge.
     */
    private static RemoteMessage push() {
        Bundle data = new Bundle();
        data.putString("sender", "Carol <carol@example.test>");
        data.putString("title", "Report");
        data.putString("body", "Attached");
        data.putString("datatype", "mail");
        data.putString("new", "4");
        data.putString("article_no", "88");
        return new RemoteMessage(data);
    }

    /** The notification items MailReactModule sent to JS as events. */
    private static List<ReadableMap> itemsSentToJs() {
        ReactContext context = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        List<ReadableMap> items = new ArrayList<>();
        for (ReactContext.JSCall call : context.sentToJS()) {
            // Calls with no arguments are skipped before the event name is compared.
            if ("SEND_NOTIFICATION_INFO_EVENT".equals(call.args.length > 0 ? call.args[0] : null)) {
                items.add((ReadableMap) call.args[1]);
            }
        }
        return items;
    }

    @Test
    public void pushIsShownAndItsTapsReachJsOnceEach() {
        MailAppFirebaseMessageService service = service();
        service.onMessageReceived(push());
        // No token is saved yet, so this first push posts no notification.
        assertEquals(0, shadowOf(manager).size());
        service.onNewToken("token-9");
        assertEquals("token-9", NotificationStore.getToken());

        service.onMessageReceived(push());
        // The badge takes the "new" value, 4.
        assertEquals(4, NotificationStore.getBadgeCount());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Carol <carol@example.test>", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The expanded text joins title and body with a blank line between them.
        assertEquals("Report\n\nAttached", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        assertEquals("Forward", notification.actions[0].title);
        assertEquals("Reply", notification.actions[1].title);

        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        // The tap intent is read from the content PendingIntent, and permissions are granted first
        // so MainActivity can start from it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The screen in front clears the shown notifications.
        assertEquals(0, shadowOf(manager).size());
        // A plain pause and resume must not hand the same notification over again.
        controller.pause().resume();
        // The reply action's intent reaches the running activity through onNewIntent.
        controller.pause().newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent()).resume();

        List<ReadableMap> items = itemsSentToJs();
        // Two items are expected, the tap and then the reply, told apart by the reply flag.
        assertEquals(2, items.size());
        assertEquals("Carol <carol@example.test>", items.get(0).getString("sender"));
        assertEquals("88", items.get(0).getString("article_no"));
        assertFalse(items.get(0).getBoolean("reply"));
        assertTrue(items.get(1).getBoolean("reply"));

        // Already handed over: JS asking again gets an empty map.
        CallbackImpl callback = new CallbackImpl();
        ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        context.getNativeModule(MailReactModule.class).onGetNotificationData(callback);
        // args[1] is the result map, which no longer holds the notification already handed over.
        assertFalse(((ReadableMap) callback.args[1]).hasKey("sender"));
    }
}

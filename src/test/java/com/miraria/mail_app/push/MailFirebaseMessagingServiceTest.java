/*
 * Feeds pushes to the FCM service as the platform would, and checks what reaches the user and
 * Dart. service builds the service only after finding it among the manifest's MESSAGING_EVENT
 * declarations. push builds a RemoteMessage from a data bundle with a chosen datatype and new
 * count. actionsSent lists the action of each message the plug-in sent to Dart on the notification
 * channel. The tests follow a shown push to its Reply action in a running activity and its Forward
 * action in a fresh start, then check the cases where nothing is shown or the badge is left alone.
 */
package com.miraria.mail_app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.miraria.mail_app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppPreferences;
import app.core.BinaryMessenger;
import app.core.MethodChannelHost;

/** A push reaching the Flutter front-end: notification, badge, and its taps handed to Dart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class MailFirebaseMessagingServiceTest {
    private static final String CHANNEL = "com.miraria.plugin.mailapp/notification";
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The FCM service the manifest declares for this front-end. */
    private MailFirebaseMessagingService service() {
        // Limiting the query to the app's package matches only this app's services.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
            if (info.serviceInfo.name.equals(MailFirebaseMessagingService.class.getName())) {
                return Robolectric.buildService(MailFirebaseMessagingService.class).create().get();
            }
        }
        // Fails the test when the manifest declares no matching service, instead of building an
        // undeclared one.
        throw new AssertionError("service not declared");
    }

    private static RemoteMessage push(String dataType, String mNew) {
        Bundle data = new Bundle();
        data.putString("sender", "\"Bob\" <bob@example.test>");
        data.putString("title", "Lunch");
        data.putString("body", "At noon");
        data.putString("datatype", dataType);
        // "new" carries the count the service turns into the badge, as the first test's value of 7
        // shows.
        data.putString("new", mNew);
        data.putString("article_no", "42");
        data.putString("srchost", "mx.example.test");
        return new RemoteMessage(data);
    }

    private static List<Object> actionsSent(BinaryMessenger messenger) {
        List<Object> actions = new ArrayList<>();
        for (MethodChannelHost.Sent sent : messenger.sentToDart(CHANNEL)) {
            // Each message sent to Dart names its kind under the action key of its argument map.
            actions.add(((Map<?, ?>) sent.arguments).get("action"));
        }
        return actions;
    }

    @Test
    public void pushIsShownAndItsReplyTapReachesDart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        MailFirebaseMessagingService service = service();
        // The new token is stored in AppPreferences. With the token and the logged-in flag set,
        // the push below is shown.
        service.onNewToken("token-7");
        assertEquals("token-7", AppPreferences.getDeviceToken());
        AppPreferences.setLoggedIn(true);

        service.onMessageReceived(push("mail", "7"));
        // Idling the main looper lets posted work finish before the notification and the Dart
        // message are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, AppPreferences.getBadgeCount());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("common_push_notification", notification.getChannelId());
        assertEquals("\"Bob\" <bob@example.test>", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Lunch", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The title field becomes the collapsed text, and the expanded text joins title and body
        // with a blank line.
        assertEquals("Lunch\n\nAt noon", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals("Forward", notification.actions[0].title);
        assertEquals("Reply", notification.actions[1].title);
        assertEquals("[receivedNewNotification]", actionsSent(messenger).toString());

        // Delivering the Reply intent to the running activity sends onUserTapNotification and
        // parks the item with actionType reply.
        controller.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertEquals("[receivedNewNotification, onUserTapNotification]", actionsSent(messenger).toString());
        Map<?, ?> tapped = (Map<?, ?>) messenger.callFromDart(CHANNEL, "getLastNotification", null).value;
        assertEquals("reply", tapped.get("actionType"));
        assertEquals("42", tapped.get("article_no"));
    }

    @Test
    public void forwardTapStartsTheActivityWithTheItemParked() {
        AppPreferences.setDeviceToken("token-7");
        AppPreferences.setLoggedIn(true);
        service().onMessageReceived(push("mail", "1"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The Forward action targets MainActivity directly, so the tap starts it with the item in
        // its intent.
        Intent forward = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, forward).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<?, ?> tapped = (Map<?, ?>) messenger.callFromDart(CHANNEL, "getLastNotification", null).value;
        assertEquals("forward", tapped.get("actionType"));
        assertEquals("Lunch", tapped.get("title"));
        // On a fresh start nothing is pushed to Dart; the item waits for getLastNotification, with
        // actionType forward.
        assertTrue(messenger.sentToDart(CHANNEL).isEmpty());
    }

    @Test
    public void noTokenDropsAndLoggedOutShowsOnlyEmergenciesWithoutBadge() {
        MailFirebaseMessagingService service = service();
        AppPreferences.setLoggedIn(true);
        // With no device token stored, the push is dropped even while logged in.
        service.onMessageReceived(push("mail", "3"));
        assertEquals(0, shadowOf(manager).size());

        AppPreferences.setDeviceToken("token-7");
        AppPreferences.setLoggedIn(false);
        AppPreferences.setBadgeCount(2);
        // Logged out, a mail push shows nothing, while a cEMER push is shown but leaves the badge
        // count at 2.
        service.onMessageReceived(push("mail", "3"));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(push("cEMER", "9"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(2, AppPreferences.getBadgeCount());
    }
}

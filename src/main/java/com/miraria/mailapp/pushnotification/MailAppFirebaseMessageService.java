/*
 * Receives push messages for the mail app: it briefly wakes the screen, copies the message data
 * into a Bundle and hands it to PushNotificationHelper to show. Messages are dropped until
 * onNewToken has stored a token in NotificationStore. The wake lock is a static shared across
 * service instances, so creating and using it is serialized on a static lock.
 */
package com.miraria.mailapp.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import common.AppLogger;
import common.NotificationStore;

public class MailAppFirebaseMessageService extends FirebaseMessagingService {
    private static final Object lock = new Object();
    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.log("MailAppFirebaseMessageService", "onMessageReceived");
        if (remoteMessage == null) return;
        // With no stored token, nothing is shown.
        if(TextUtils.isEmpty(NotificationStore.getToken())) return;

        synchronized (lock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                if (wakeLock == null) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; turning
                    // off reference counting lets a single release drop it however many acquires
                    // ran.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MailApp:SMSReceiver");
                    wakeLock.setReferenceCounted(false);
                }
                // Acquired with a 10 second timeout and released straight after.
                wakeLock.acquire(10000L);
                wakeLock.release();
            }
        }

        Map<String, String> rawData = remoteMessage.getData();
        Bundle bundle = new Bundle();
        // Every data value is a string, so the Bundle holds only strings, under the same keys.
        for (String k : rawData.keySet()) {
            bundle.putString(k, rawData.get(k));
        }
        AppLogger.log("MailAppFirebaseMessageService", "From: " + remoteMessage.getFrom() + "    Message:" + bundle);
        PushNotificationHelper.showNotification(this, bundle);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.log("MailAppFirebaseMessageService", "onNewToken = " + token);
        NotificationStore.saveToken(token);
    }
}

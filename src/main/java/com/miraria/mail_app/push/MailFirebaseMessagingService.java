/*
 * Receives Firebase Cloud Messaging data messages and the device token. onNewToken stores the
 * token in AppPreferences, and onMessageReceived drops messages until a token is stored. Otherwise
 * it briefly takes a screen wake lock, copies the data payload into a Bundle and hands it to
 * NotificationHelper.showFromBundle, which decides whether anything is shown.
 */
package com.miraria.mail_app.push;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.core.AppPreferences;

public class MailFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Shared by every instance and created once under lock; not reference counted, so one release
     * undoes any number of acquires.
     */
    private static PowerManager.WakeLock wakeLock;
    private static final Object lock = new Object();

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (TextUtils.isEmpty(AppPreferences.getDeviceToken())) {
            return;
        }
        synchronized (lock) {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MailApp:SMSReceiver");
                    wakeLock.setReferenceCounted(false);
                }
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the 10 second
                // timeout bounds how long it may be held.
                wakeLock.acquire(10000);
                wakeLock.release();
            }
        }

        // Only the data payload is forwarded; each value becomes a string extra under its original
        // key.
        Map<String, String> map = remoteMessage.getData();
        Bundle notification = new Bundle();
        for (String key : map.keySet()) {
            notification.putString(key, map.get(key));
        }
        NotificationHelper.showFromBundle(this, notification);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        AppPreferences.setDeviceToken(s);
    }

}

/*
 * Serves the notification method channel for Dart: each call is dispatched by name in onMethodCall
 * and answered through the result, with unknown names reported as not implemented. The channel
 * exists between onAttachedToEngine and onDetachedFromEngine, and MainActivity also uses it to
 * push events to Dart. The current activity is tracked through the ActivityAware callbacks; the
 * badge and reset calls skip their work when it is null yet still report success, and
 * getPreviousUserData then answers an empty map. State lives in AppPreferences, the static pending
 * notification and the launcher badge set through ShortcutBadger.
 */
package com.miraria.mail_app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.miraria.mail_app.push.NotificationHelper;
import com.miraria.mail_app.push.PushNotificationObj;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import app.core.AppPreferences;
import app.core.CloudDiskManager;
import app.core.UserDataStore;
import app.core.BinaryMessenger;
import app.core.MethodCall;
import app.core.MethodChannelHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class NotificationPlugin implements FlutterPlugin, ActivityAware, MethodChannelHost.MethodCallHandler {

    private Activity activity;

    /**
     * Package-private so MainActivity can invoke Dart methods on it; null before engine attachment
     * and after teardown.
     */
    MethodChannelHost channel;

    private void setupChannel(BinaryMessenger messenger, Context context) {
        this.channel = new MethodChannelHost(messenger, "com.miraria.plugin.mailapp/notification");
        this.channel.setMethodCallHandler(this);
    }

    private void teardownChannel() {
        this.channel.setMethodCallHandler(null);
        this.channel = null;
        this.activity = null;
    }

    //ActivityAware
    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Set again on reattachment after a configuration change and cleared on both kinds of
        // detachment.
        this.activity = binding.getActivity();
    }

    //FlutterPlugin
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        this.setupChannel(flutterPluginBinding.getBinaryMessenger(), flutterPluginBinding.getApplicationContext());
    }

    //ActivityAware
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    //FlutterPlugin
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        this.teardownChannel();
    }

    //MethodCallHandler
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannelHost.MethodResult result) {
        if (call.method.equals("getLastNotification")) {
            // Consume-once: the pending item is cleared before answering, so a second call returns
            // null until another tap sets it.
            PushNotificationObj notification = NotificationHelper.pendingNotification;
            NotificationHelper.pendingNotification = null;
            if (notification != null) {
                result.success(notification.toMap());
            } else {
                result.success(null);
            }

        } else if (call.method.equals("fetchDeviceToken")) {
            result.success(AppPreferences.getDeviceToken());

        } else if (call.method.equals("applyLoggedSettings")) {
            // The email is stored only when given, while the logged-in flag is set either way;
            // NotificationHelper.showFromBundle checks that flag before showing any push other
            // than the cEMER type.
            Object loggedEmailObj = call.argument("email");
            if (loggedEmailObj != null) {
                AppPreferences.setLoggedEmail(loggedEmailObj.toString());
            }
            AppPreferences.setLoggedIn(true);

            result.success(true);

        } else if (call.method.equals("resetLoggedSetting")) {
            if (this.activity != null) {
                // Cancels every notification of the app and zeroes both the stored and the
                // launcher badge count.
                NotificationHelper.clearAll(this.activity);
            }
            result.success(true);

        } else if (call.method.equals("setNotificationBadgeByNumber")) {
            Object numberOfReceivedObj = call.argument("badge");
            if (this.activity != null && numberOfReceivedObj != null) {
                // Adds to the stored count rather than replacing it: a stored 3 plus a badge
                // argument of 2 shows 5. A non-numeric argument makes Integer.parseInt throw
                // NumberFormatException.
                int badge = Integer.parseInt(numberOfReceivedObj.toString());
                badge += AppPreferences.getBadgeCount();
                AppPreferences.setBadgeCount(badge);
                ShortcutBadger.applyCount(this.activity, badge);
            }
            result.success(true);

        } else if (call.method.equals("setNotificationBadge")) {
            Object numberOfRemainingObj = call.argument("badge");
            if (this.activity != null && numberOfRemainingObj != null) {
                // Unlike setNotificationBadgeByNumber, this replaces the stored count with the
                // given value.
                int badge = Integer.parseInt(numberOfRemainingObj.toString());
                AppPreferences.setBadgeCount(badge);
                ShortcutBadger.applyCount(this.activity, badge);
            }
            result.success(true);

        } else if (call.method.equals("showCloudDisk")) {
            String url = (String) call.argument("domain");
            String gwId = (String) call.argument("gwId");
            String pw = (String) call.argument("password");
            String cookie = (String) call.argument("cookies");

            // The result is handed on, so CloudDiskManager is the one that answers this call.
            CloudDiskManager.getInstance(this.activity).showCloudDisk(result, url, gwId, pw, cookie);
        } else if (call.method.equals("getAppVersion")) {
            // A fixed string, not read from the package.
            result.success("1.2.9");

        } else if (call.method.equals("getPreviousUserData")) {
            if (this.activity != null) {
                result.success(UserDataStore.getInstance(this.activity).getPreviousUserData());
            } else {
                // Answers an empty map when no activity is attached.
                result.success(new HashMap<String, String>());
            }
        }
        else {
            result.notImplemented();
        }
    }

    //ActivityAware
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

}

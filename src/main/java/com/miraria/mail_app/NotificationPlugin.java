package com.miraria.mail_app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.miraria.mail_app.push.NotificationHelper;
import com.miraria.mail_app.push.PushNotificationObj;

import java.util.HashMap;

import app.core.AppPreferences;
import app.core.CloudDiskManager;
import app.core.UserDataStore;
import app.core.d50;
import app.core.h2;
import app.core.hu;
import app.core.qu;
import app.core.rg;
import app.core.v;
import app.core.z;

/**
 * Links the Flutter channel to notification state, preferences and badges. The lifecycle callbacks
 * set and clear activity, so it can be null; calls that need a Context check it first.
 */
public class NotificationPlugin implements rg, v, qu.c {

    private Activity activity;

    qu channel;

    private void setupChannel(h2 messenger, Context context) {
        this.channel = new qu(messenger, "com.miraria.plugin.mailapp/notification");
        this.channel.e(this);
    }

    /**
     * Clears the handler before dropping the channel reference.
     */
    private void teardownChannel() {
        this.channel.e(null);
        this.channel = null;
        this.activity = null;
    }

    //ActivityAware
    @Override
    public void b() {
        this.activity = null;
    }

    @Override
    public void c(@NonNull z binding) {
        this.activity = binding.e();
    }

    //FlutterPlugin
    @Override
    public void d(rg.b flutterPluginBinding) {
        this.setupChannel(flutterPluginBinding.b(), flutterPluginBinding.a());
    }

    //ActivityAware
    @Override
    public void e(@NonNull z binding) {
        this.activity = binding.e();
    }

    //FlutterPlugin
    @Override
    public void f(@NonNull rg.b binding) {
        this.teardownChannel();
    }

    //MethodCallHandler
    @Override
    public void g(@NonNull hu call, @NonNull qu.d result) {
        // Consumes the pending item, so a second call returns null until a new tap is stored.
        if (call.a.equals("getLastNotification")) {
            PushNotificationObj notification = NotificationHelper.pendingNotification;
            NotificationHelper.pendingNotification = null;
            if (notification != null) {
                result.a(notification.toMap());
            } else {
                result.a(null);
            }

        } else if (call.a.equals("fetchDeviceToken")) {
            result.a(AppPreferences.getDeviceToken());

        } else if (call.a.equals("applyLoggedSettings")) {
            // Login is marked even when no email is given. showFromBundle only shows pushes while
            // logged in.
            Object loggedEmailObj = call.a("email");
            if (loggedEmailObj != null) {
                AppPreferences.setLoggedEmail(loggedEmailObj.toString());
            }
            AppPreferences.setLoggedIn(true);

            result.a(true);

        } else if (call.a.equals("resetLoggedSetting")) {
            if (this.activity != null) {
                NotificationHelper.clearAll(this.activity);
            }
            result.a(true);

        } else if (call.a.equals("setNotificationBadgeByNumber")) {
            // Adds to the stored count: stored 3 plus badge 2 gives 5. A non-integer value makes
            // parseInt throw. With no activity or no badge it still answers true and changes
            // nothing.
            Object numberOfReceivedObj = call.a("badge");
            if (this.activity != null && numberOfReceivedObj != null) {
                int badge = Integer.parseInt(numberOfReceivedObj.toString());
                badge += AppPreferences.getBadgeCount();
                AppPreferences.setBadgeCount(badge);
                d50.a(this.activity, badge);
            }
            result.a(true);

        } else if (call.a.equals("setNotificationBadge")) {
            // Replaces the stored count instead of adding to it.
            Object numberOfRemainingObj = call.a("badge");
            if (this.activity != null && numberOfRemainingObj != null) {
                int badge = Integer.parseInt(numberOfRemainingObj.toString());
                AppPreferences.setBadgeCount(badge);
                d50.a(this.activity, badge);
            }
            result.a(true);

        } else if (call.a.equals("showCloudDisk")) {
            // Each argument must be a String or null; any other type throws ClassCastException at
            // the cast.
            String url = (String) call.a("domain");
            String gwId = (String) call.a("gwId");
            String pw = (String) call.a("password");
            String cookie = (String) call.a("cookies");

            CloudDiskManager.getInstance(this.activity).showCloudDisk(result, url, gwId, pw, cookie);
        } else if (call.a.equals("getAppVersion")) {
            result.a("1.2.9");

        } else if (call.a.equals("getPreviousUserData")) {
            if (this.activity != null) {
                result.a(UserDataStore.getInstance(this.activity).getPreviousUserData());
            } else {
                result.a(new HashMap<String, String>());
            }
        }
        else {
            result.c();
        }
    }

    //ActivityAware
    @Override
    public void h() {
        this.activity = null;
    }

}

/*
 * Hosts the Flutter UI and routes notification events into it. Taps on a posted notification
 * (plain, Reply or Forward) arrive as intents, either at launch through onCreate or later through
 * onNewIntent. handleIntent parks the item in the static NotificationHelper.pendingNotification
 * and, only while the activity is started, tells Dart to fetch it through NotificationPlugin's
 * getLastNotification. A local broadcast sent after each notification is posted is relayed to Dart
 * as receivedNewNotification. configureFlutterEngine wires the notification plugin, a native
 * bridge channel and two HTML platform views, and activity results are forwarded to
 * CloudDiskManager.
 */
package com.miraria.mail_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miraria.mail_app.push.NotificationHelper;
import com.miraria.mail_app.push.PushNotificationObj;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.core.BinaryMessenger;
import app.core.CloudDiskManager;
import app.core.ComposePresenter;
import app.core.MethodChannelHost;
import app.core.NativeBridgeHandler;
import app.core.PagerController;
import app.core.PlatformView;

public class MainActivity extends FlutterActivity {

    /**
     * Static, and reaching the activity only through a weak reference, because
     * LocalBroadcastManager is a process-wide singleton that holds this receiver until onDestroy
     * unregisters it; once the activity is collected, broadcasts are simply dropped.
     */
    private static class NotificationReceiver extends BroadcastReceiver {
        private WeakReference<MainActivity> activityRef;

        public NotificationReceiver(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity ref = activityRef.get();
            if (ref != null) {
                Map<String, Object> gMap = new HashMap<>();
                gMap.put("action", "receivedNewNotification");
                gMap.put("extras", new HashMap());
                // Uses the plugin's channel, which onAttachedToEngine creates; Dart receives the
                // method name MailAppChannel with the event in the action key and an empty extras
                // map.
                ref.notificationPlugin.channel.invokeMethod("MailAppChannel", gMap);
            }
        }
    }

    /**
     * Created with the activity and registered for ACTION_NOTIFICATION_RECEIVED in onCreate, so
     * each notification NotificationHelper posts while this activity exists is announced to Dart.
     */
    private final NotificationReceiver notificationReceiver = new NotificationReceiver(this);
    /**
     * Set in onStart and cleared in onStop; on a cold start onCreate runs handleIntent before
     * onStart, so the launch tap is not pushed and Dart has to ask getLastNotification itself.
     */
    private boolean isForeground = false;
    private NotificationPlugin notificationPlugin;

    /**
     * Intents with any other action leave pendingNotification unchanged. Reply and Forward taps
     * tag the parcelled item with an actionType that toMap hands to Dart; for all three actions a
     * missing item overwrites the pending one with null.
     */
    private void handleIntent(Intent intent) {
        if ("com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH".equals(intent.getAction())) {
            NotificationHelper.pendingNotification = intent.getParcelableExtra("NOTIFICATION_ITEM");
        } else if ("com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH".equals(intent.getAction())) {
            PushNotificationObj item = intent.getParcelableExtra("NOTIFICATION_ITEM");
            if (item != null) {
                item.setActionType("reply");
            }
            NotificationHelper.pendingNotification = item;
        } else if ("com.miraria.mailapp.ACTION_NOTIFICATION_FORWARD_TOUCH".equals(intent.getAction())) {
            PushNotificationObj item = intent.getParcelableExtra("NOTIFICATION_ITEM");
            if (item != null) {
                item.setActionType("forward");
            }
            NotificationHelper.pendingNotification = item;
        }

        // Dart only gets a nudge here; the item itself is fetched and cleared through
        // getLastNotification.
        if (isForeground) {
            Map<String, Object> gMap = new HashMap<>();
            gMap.put("action", "onUserTapNotification");
            gMap.put("extras", new HashMap());
            notificationPlugin.channel.invokeMethod("MailAppChannel", gMap);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // A registration failure is logged and the remaining channel and platform views are still
        // set up.
        try {
            notificationPlugin = new NotificationPlugin();
            flutterEngine.getPlugins().add(notificationPlugin);
        } catch (Exception e) {
            Log.e("MainActivity", "Error registering plugin NotificationPlugin, com.miraria.plugin.mailapp/notification", e);
        }

        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The bridge handler receives both the application context and this activity before its
        // channel is opened.
        NativeBridgeHandler nativeBridgeHandler = new NativeBridgeHandler(getApplicationContext());
        nativeBridgeHandler.setActivity(this);
        new MethodChannelHost(messenger, "com.miraria.plugin.mailapp/native_bridge").setMethodCallHandler(nativeBridgeHandler);

        PlatformViewRegistry registry = flutterEngine.getPlatformViewsController().getRegistry();
        // Each factory captures the same messenger and passes the creation arguments from Dart,
        // cast unchecked to a map; the compose view takes a HashMap and the pager view any Map.
        registry.registerViewFactory("com.miraria.plugin.emailwritehtml/emailwrite", new PlatformViewFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public PlatformView create(Context context, int id, Object args) {
                return new ComposePresenter(context, messenger, id, (HashMap<String, Object>) args);
            }
        });
        registry.registerViewFactory("com.miraria.plugin.viewpagerhtml/viewpager", new PlatformViewFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public PlatformView create(Context context, int id, Object args) {
                return new PagerController(context, messenger, id, (Map<String, Object>) args);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that CloudDiskManager, which NotificationPlugin's showCloudDisk reaches
        // through the same getInstance call, sees results delivered to this activity.
        CloudDiskManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationReceiver, new IntentFilter("com.miraria.mailapp.ACTION_NOTIFICATION_RECEIVED"));
        // The launching intent may itself be a notification tap.
        handleIntent(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

}

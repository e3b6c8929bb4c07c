/*
 * Hosts the React Native component "MailApp" and routes what reaches it. handleIntent runs for the
 * launch intent and every new intent: a home-exit action finishes the activity, and notification
 * touches or any intent carrying an ACTION extra clear the locked flag and become the current
 * intent. A local broadcast receiver, alive from onCreate to onDestroy, turns AuthActivity's
 * login-page broadcast into a SEND_RESULT_OF_BIOMETRIC event for JS. Activity results go to every
 * attachment handler, and onStart sends the user to the permission screen when permissions are
 * missing.
 */
package com.miraria.mailapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.android_permission.PermissionSplashScreenActivity;
import com.miraria.mailapp.attachment.AttachmentHandler;
import com.miraria.mailapp.attachment.AudioAttachmentHandler;
import com.miraria.mailapp.attachment.DocumentAttachmentHandler;
import com.miraria.mailapp.attachment.FileAttachmentHandler;
import com.miraria.mailapp.attachment.GalleryAttachmentHandler;
import com.miraria.mailapp.attachment.ImageAttachmentHandler;
import com.miraria.mailapp.attachment.VideoAttachmentHandler;
import com.miraria.mailapp.pushnotification.PushNotificationHelper;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.devio.rn.splashscreen.SplashScreen;

import common.AppLogger;
import common.LocaleHelper;

public class MainActivity extends ReactActivity {

    /**
     * Written only through setLocked; handleIntent only ever clears it.
     */
    private boolean locked;

    /**
     * Needs a live React context; when there is none the broadcast is dropped without an event.
     * Any exception while emitting exits through startHomeExit.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_REACT_ENTER_LOGIN_PAGE".equals(intent.getAction())) {
                AppLogger.log("MainActivity","--------ACTION_REACT_ENTER_LOGIN_PAGE-------- : ");
                try{
                    ReactContext reactContext = MainActivity.this.getReactInstanceManager().getCurrentReactContext();
                    if (reactContext != null) {
                        WritableMap params = Arguments.createMap();
                        // success is the string "0", not a number, so JS listeners receive a
                        // string.
                        params.putString("success", "0");
                        AppLogger.log("SEND_RESULT_OF_BIOMETRIC",params.toString());
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("SEND_RESULT_OF_BIOMETRIC", params);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MainActivity.startHomeExit(MainActivity.this);
                }

            }

        }
    };



    /**
     * CLEAR_TOP with SINGLE_TOP delivers the action to a running instance through onNewIntent,
     * while a fresh instance sees it in onCreate; both paths reach handleHomeExit and finish.
     */
    public static void startHomeExit(Activity activity) {
        AppLogger.log("MainActivity","--------ACTION_HOME_EXIT-------- : ");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("ACTION_HOME_EXIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same flags as startHomeExit but no action, so a running instance is reused and handleIntent
     * changes nothing unless the extras hold ACTION.
     */
    public static void startMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Home exit returns early so nothing else runs. The four checks are independent, not else-if,
     * so an intent matching more than one just repeats the same effect; setIntent makes later
     * getIntent() calls return this intent.
     */
    private void handleIntent(Intent intent) {
        AppLogger.log("MainActivity","handle intent");
        if(handleHomeExit(intent)) {
            return;
        }

        if("com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH".equals(intent.getAction())) {
            setLocked(false);
            setIntent(intent);
        }

        if("com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH".equals(intent.getAction())) {
            setLocked(false);
            setIntent(intent);
        }

        if("com.miraria.mailapp.ACTION_NOTIFICATION_FORWARD_TOUCH".equals(intent.getAction())){
            setLocked(false);
            setIntent(intent);
        }

        // Any extras with an ACTION key unlock, whatever the key's value.
        if(intent.getExtras() != null && intent.getExtras().containsKey("ACTION")) {
            setLocked(false);
            setIntent(intent);
        }
    }

    private boolean handleHomeExit(Intent intent) {
        if("ACTION_HOME_EXIT".equals(intent.getAction())) {
            finish();
            return true;
        }
        return false;
    }

    private void registerLoginReceiver() {
        AppLogger.log("MainActivity","--------registerBroadcast-------- : ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REACT_ENTER_LOGIN_PAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        AppLogger.log("MainActivity","--------unRegisterBroadcast-------- : ");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    /**
     * appComponent is set in MainApplication.attachBaseContext, which the platform runs before any
     * activity is created.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MainApplication.appComponent.wrapContext(base));
    }

    @Override
    protected String getMainComponentName() {
        return "MailApp";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }


    /**
     * Each result goes to all seven handlers in this order, whatever its request code; this method
     * does no filtering.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        VideoAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        FileAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        GalleryAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        AudioAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        DocumentAttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        AttachmentHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set up theme
        if(PermissionChecker.hasPermissions(this)) {
            // The splash is shown only when permissions are already granted; without them onStart
            // replaces this activity with the permission screen.
            SplashScreen.show(this, R.style.SplashTheme);
        }
        // Locale is applied before super.onCreate, where ReactActivity builds its views.
        LocaleHelper.apply(this, MainApplication.appComponent.getLocaleConfig());
        super.onCreate(savedInstanceState);
        registerLoginReceiver();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerLoginReceiver in onCreate.
        unregisterLoginReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // Hides the splash whenever the activity leaves the foreground.
        SplashScreen.hide(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushNotificationHelper.setForeground(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so a permission revoked while in the background also redirects;
        // finish() removes this activity behind the permission screen.
        if(!PermissionChecker.hasPermissions(this)) {
            PermissionSplashScreenActivity.launchFrom(this);
            finish();
        }
    }

    public boolean getLocked() {
        return this.locked;
    }
}

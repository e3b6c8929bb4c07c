/*
 * Starts MainActivity under Robolectric with every required permission granted, then checks what
 * it sets up: the React root view and its first JS call, the app's native module and view manager,
 * the splash dialog, lock handling on new intents, the biometric event sent after a local
 * broadcast, and the saved language. startMain and reactContext are public static so other tests
 * can start the same screen and reach the same React context. reactContext reads whatever context
 * the host currently holds, so it is only useful after startMain has run setup.
 */
package com.miraria.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.module.MailReactModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** MainActivity as the launcher's flow opens it, under the manifest's MainApplication. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Grants the required permissions before setup so MainActivity loads the app rather than
     * sending the user to the permission screen. It also points the intent at MainActivity, so
     * callers may pass a bare Intent, and it returns the controller after setup has run the
     * lifecycle through resume.
     */
    public static ActivityController<MainActivity> startMain(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its paths statically: drop those of an earlier test's app.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
    }

    /**
     * Reads the current context of the application's instance manager on every call, so it sees
     * the context started by the latest startMain.
     */
    public static ReactContext reactContext() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void showsTheMailAppRootViewOverTheSplashWithTheAppsModule() {
        MainActivity activity = startMain(new Intent()).get();
        // The content frame's first child is taken as the root view; the cast fails if anything
        // else was added before it.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof RNGestureHandlerEnabledRootView);
        assertEquals("MailApp", root.getJSModuleName());
        // The first call recorded as sent to JS must be runApplication, so nothing may reach JS
        // before the root view starts the app.
        assertEquals("runApplication", reactContext().sentToJS().get(0).method);
        assertNotNull(reactContext().getNativeModule(MailReactModule.class));
        ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // Only index 0 is checked, so the editor view manager must come first in the app's list of
        // view managers.
        assertEquals("RCTMailEditorView", manager.getOrCreateViewManagers((ReactApplicationContext) reactContext()).get(0).getName());
        assertSame(activity, reactContext().getCurrentActivity());
        // The splash dialog is still showing after setup, since nothing here dismisses it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notificationIntentsAndActionExtrasUnlockAndExitIntentsFinish() {
        ActivityController<MainActivity> controller = startMain(new Intent());
        MainActivity activity = controller.get();
        // Both intents must unlock: the first through its action alone, the second through its
        // ACTION extra alone. Each must also replace the activity's current intent.
        for (Intent intent : new Intent[]{new Intent("com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH"),
                new Intent("other").putExtra("ACTION", "x")}) {
            activity.setLocked(true);
            controller.newIntent(intent);
            assertFalse(activity.getLocked());
            assertSame(intent, activity.getIntent());
        }
        // An intent with neither that action nor the extra leaves the lock on and the activity
        // running.
        activity.setLocked(true);
        controller.newIntent(new Intent("other"));
        assertTrue(activity.getLocked());
        assertFalse(activity.isFinishing());
        // ACTION_HOME_EXIT finishes the activity even though it carries an ACTION extra, and the
        // lock stays set, so the exit case wins over the unlocking extra.
        controller.newIntent(new Intent("ACTION_HOME_EXIT").putExtra("ACTION", "x"));
        assertTrue(activity.isFinishing());
        assertTrue(activity.getLocked());
    }

    @Test
    public void theLoginPageBroadcastTellsJsBiometricsFailed() {
        MainActivity activity = startMain(new Intent()).get();
        // LocalBroadcastManager delivers through the main looper, so the looper must be idled
        // before the JS call can be read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_REACT_ENTER_LOGIN_PAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because index 0 is the runApplication call made at startup. The event's first
        // argument names it, and its map reports success as the string "0".
        ReactContext.JSCall event = reactContext().sentToJS().get(1);
        assertEquals("SEND_RESULT_OF_BIOMETRIC", event.args[0]);
        assertEquals("0", ((ReadableMap) event.args[1]).getString("success"));
    }

    @Test
    public void showsTheSavedLanguage() {
        // The language is saved before startMain so that MainActivity applies it to its resources
        // when it is created.
        MainApplication.appComponent.saveLanguage("ko");
        MainActivity activity = startMain(new Intent()).get();
        assertEquals("ko", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

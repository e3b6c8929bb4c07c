package com.miraria.mailapp;

import android.app.Activity;
import android.content.Context;

/**
 * Told of every resumed activity: while the app is locked and the login period runs, the lock
 * screen opens over it.
 */
public class ScreenLockTracker {

    public static void trackActivity(Context context, Activity activity) {
        if (activity instanceof AuthActivity) return;
        BiometricManager manager = BiometricManager.getInstance(context);
        if (manager.isLocked() && manager.isLoginPeriodRunning()) {
            AuthActivity.launch(activity);
        }
    }
}

package com.miraria.mailapp;

import android.app.Activity;
import android.content.Context;

import com.miraria.mailapp.model.LoginInformation;

/**
 * Told of every resumed activity: while a logged-in app is locked and the login period runs, the lock
 * screen opens over it.
 */
public class ScreenLockTracker {

    public static void trackActivity(Context context, Activity activity) {
        if (activity instanceof AuthActivity) return;
        BiometricManager manager = BiometricManager.getInstance(context);
        if (manager.isLocked() && manager.isLoginPeriodRunning()
                && LoginInformation.loginInformation().isAuthenticated()) {
            AuthActivity.launch(activity);
        }
    }
}

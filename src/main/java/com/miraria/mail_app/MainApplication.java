/*
 * Runs once per process at startup: initialises AppPreferences before anything reads it, creates
 * the notification channel, and fixes the app to the light theme.
 */
package com.miraria.mail_app;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.core.AppPreferences;

import com.miraria.mail_app.push.NotificationHelper;

public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        NotificationHelper.createChannel(this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

}

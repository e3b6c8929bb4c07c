/*
 * Sets up process-wide state. attachBaseContext creates the static AppComponent before anything
 * else, so activities can wrap their own contexts with it. onCreate then loads native libraries,
 * initializes the notification store, push and app initializers, and on tablets routes React
 * Native's HTTP client through HttpClientProvider. Two observers tie the biometric lock to the
 * lifecycle: the process going to the background locks BiometricManager, and each resumed activity
 * is passed to ScreenLockTracker.
 */
package com.miraria.mailapp;

import android.app.Activity;
import android.app.Application;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.miraria.mailapp.pushnotification.PushNotificationHelper;

import common.AppComponent;
import common.AppInitializer;
import common.DeviceUtils;
import common.NotificationStore;

import okhttp3.OkHttpClient;

public class MainApplication extends BaseApplication {

    /**
     * Created in attachBaseContext; read by MainActivity in attachBaseContext and onCreate.
     */
    public static AppComponent appComponent;

    /**
     * Global context wrapper
     */
    @Override
    protected void attachBaseContext(Context base) {
        appComponent = new AppComponent(base);
        super.attachBaseContext(appComponent.wrapContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        appComponent.wrapContext(MainApplication.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SoLoader.init(this, /* native exopackage */ false);

        // initialize notification store
        NotificationStore.init(this);

        // The builder sets no detections or penalties, so this VM policy enforces nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // custom http client for react native okhttp client
        if(DeviceUtils.isTablet()) {
            // Only tablets get the custom factory; other devices keep React Native's default
            // OkHttp client.
            OkHttpClientProvider.setOkHttpClientFactory(new OkHttpClientFactory() {
                @Override
                public OkHttpClient createNewNetworkModuleClient() {
                    return HttpClientProvider.client();
                }
            });
        }

        PushNotificationHelper.init(this);

        // Detect application lifecycle changes
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            // set screen lock on background
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onEnterBackground() {
                // ProcessLifecycleOwner sends ON_STOP for the whole process after its last
                // activity stops, with a short delay, so moving between screens does not lock.
                BiometricManager.getInstance(getApplicationContext()).lock();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onEnterForeground() {

            }

        });

        // Register ActivityLifecycleCallbacks for biometric screen auth
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every resume of every activity, AuthActivity included.
                ScreenLockTracker.trackActivity(getApplicationContext(), activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // Runs last, after push and lifecycle setup.
        AppInitializer.init();

    }

}

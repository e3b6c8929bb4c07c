/*
 * Supplies React Native with its host, which the application keeps for its whole life. The host
 * gives one package and turns developer support off.
 */
package com.miraria.mailapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.miraria.mailapp.module.MailReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * The application React Native asks for its host; the host's packages are the app's own.
 */
public class BaseApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native runs the bundled JavaScript instead of
            // loading it from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The only package registered, so modules from other packages are not available to the
            // JavaScript.
            return Collections.<ReactPackage>singletonList(new MailReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}

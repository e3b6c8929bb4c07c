/*
 * Gives React Native one native module and the mail editor's view manager, each as a one-element
 * list. A new module is built for each context passed in.
 */
package com.miraria.mailapp.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.miraria.mailapp.module.maileditor.MailEditorViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's module and its mail editor view with React Native.
 */
public class MailReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new MailReactModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new MailEditorViewManager());
    }
}

// Stand-in for React Native's ReactRootView (com.facebook.react): the view the app's root component runs in.
// Starting it makes the React context and asks JS (AppRegistry, recorded by the stand-in) to run the component.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        reactInstanceManager.createReactContextInBackground();
        reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class).runApplication(moduleName, Arguments.createMap());
    }

    public void unmountReactApplication() {
        mReactInstanceManager = null;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}

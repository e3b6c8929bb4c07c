// Stand-in for React Native's ReactActivityDelegate (com.facebook.react): does ReactActivity's work, showing
// the root view of the main component and passing the activity's lifecycle to the React instance.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, null);
        getPlainActivity().setContentView(mReactRootView);
    }

    protected void onPause() {
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
        }
    }

    protected void onResume() {
        if (getReactNativeHost().hasInstance()) {
            // Only the activity is passed on, where React Native's delegate also hands it over as
            // the default back-button handler.
            getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity());
        }
    }

    protected void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        }
    }

    protected Context getContext() {
        return mActivity;
    }

    protected Activity getPlainActivity() {
        return mActivity;
    }
}

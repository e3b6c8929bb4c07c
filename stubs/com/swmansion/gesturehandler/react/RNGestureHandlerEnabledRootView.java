// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView
// (com.swmansion.gesturehandler.react): the root view in which the library handles JS gestures; here a plain
// ReactRootView (no JS gestures run).
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}

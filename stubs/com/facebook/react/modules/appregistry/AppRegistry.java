// Stand-in for React Native's AppRegistry (com.facebook.react.modules.appregistry): the JS side that runs the
// app's root component in a root view (the call is recorded by the stand-in ReactContext).
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface AppRegistry extends JavaScriptModule {
    void runApplication(String appKey, WritableMap appParameters);
}

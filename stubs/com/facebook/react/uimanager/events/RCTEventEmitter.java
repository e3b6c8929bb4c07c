// Stand-in for React Native's RCTEventEmitter (com.facebook.react.uimanager.events): the JS side that receives
// a view's events (recorded by the stand-in ReactContext).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}

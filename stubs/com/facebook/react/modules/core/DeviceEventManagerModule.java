// Stand-in for React Native's DeviceEventManagerModule (com.facebook.react.modules.core): its JS side, the
// device event emitter that native code emits events on (recorded by the stand-in ReactContext).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}

// Stand-in for React Native's LifecycleEventListener (com.facebook.react.bridge): the host activity's
// resume, pause and destroy as the React context sees them.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}

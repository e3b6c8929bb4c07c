// Stand-in for React Native's ReactContext (com.facebook.react.bridge): the context the modules share, with
// their registry, the host activity and its lifecycle. Calls on JS modules (device events, view events,
// AppRegistry) are not run by JS here: the stand-in records them in order (sentToJS), so a run can read them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.common.LifecycleState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** Stand-in only: one call native code made on a JS module. */
    public static class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }
    }

    /** What a React instance shares: contexts made from another (ThemedReactContext) use the same one. */
    private static class Instance {
        final Map<Class<?>, NativeModule> modules = new LinkedHashMap<>();
        final List<JSCall> jsCalls = new CopyOnWriteArrayList<>();
        final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
        LifecycleState state = LifecycleState.BEFORE_CREATE;
        WeakReference<Activity> currentActivity;
    }

    private final Instance mInstance;

    public ReactContext(Context base) {
        super(base);
        mInstance = new Instance();
    }

    protected ReactContext(Context base, ReactContext instanceOf) {
        super(base);
        mInstance = instanceOf.mInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    mInstance.jsCalls.add(new JSCall(jsInterface, method.getName(), args));
                    return null;
                }));
    }

    /** Stand-in only: the calls native code made on JS modules, in order. */
    public List<JSCall> sentToJS() {
        return new ArrayList<>(mInstance.jsCalls);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(mInstance.modules.get(nativeModuleInterface));
    }

    /** Stand-in only: called by ReactInstanceManager for each module its packages create. */
    public void registerNativeModule(NativeModule module) {
        mInstance.modules.put(module.getClass(), module);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mInstance.listeners.add(listener);
        if (mInstance.state == LifecycleState.RESUMED) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mInstance.listeners.remove(listener);
    }

    public LifecycleState getLifecycleState() {
        return mInstance.state;
    }

    public Activity getCurrentActivity() {
        return mInstance.currentActivity == null ? null : mInstance.currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mInstance.state = LifecycleState.RESUMED;
        mInstance.currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mInstance.listeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        mInstance.state = LifecycleState.BEFORE_RESUME;
        for (LifecycleEventListener listener : mInstance.listeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        mInstance.state = LifecycleState.BEFORE_CREATE;
        for (LifecycleEventListener listener : mInstance.listeners) {
            listener.onHostDestroy();
        }
        mInstance.currentActivity = null;
    }
}

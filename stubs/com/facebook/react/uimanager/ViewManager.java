// Stand-in for React Native's ViewManager (com.facebook.react.uimanager): makes a native view for JS and sets
// its props through the setters annotated with the prop's name (@ReactProp).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.facebook.react.uimanager.annotations.ReactProp;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T viewToUpdate, ReactStylesDiffMap props) {
        HashMap<String, Object> values = props.mBackingMap.toHashMap();
        // Only props with a public @ReactProp setter are set, one setter call each, and no
        // onAfterUpdateTransaction hook follows, unlike React Native's ViewManager, which calls it
        // once the props are set.
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop == null || !props.mBackingMap.hasKey(prop.name())) {
                continue;
            }
            Object value;
            Class<?> type = method.getParameterTypes()[1];
            if (type == boolean.class) {
                value = props.mBackingMap.isNull(prop.name()) ? prop.defaultBoolean() : props.mBackingMap.getBoolean(prop.name());
            } else if (type == ReadableArray.class) {
                value = props.mBackingMap.getArray(prop.name());
            } else {
                value = values.get(prop.name());
            }
            try {
                method.invoke(this, viewToUpdate, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Error while updating prop " + prop.name(), e.getCause());
            }
        }
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}

// Stand-in for React Native's JavaOnlyMap (com.facebook.react.bridge): the bridge map kept in Java alone
// (React Native's native maps need its native libraries).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Equality is Object's identity here, unlike React Native's JavaOnlyMap, which compares the
 * backing maps.
 */
public class JavaOnlyMap implements ReadableMap, WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    /** keysAndValues: key, value, key, value, ... */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Values go in as given, and an odd count ends in ArrayIndexOutOfBoundsException;
            // React Native's of rejects an odd count with IllegalArgumentException and stores each
            // Number as a Double.
            map.mBackingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override public boolean hasKey(String name) { return mBackingMap.containsKey(name); }
    @Override public boolean isNull(String name) { return mBackingMap.get(name) == null; }
    @Override public boolean getBoolean(String name) { return (Boolean) mBackingMap.get(name); }
    @Override public double getDouble(String name) { return ((Number) mBackingMap.get(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) mBackingMap.get(name)).intValue(); }
    @Override public String getString(String name) { return (String) mBackingMap.get(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) mBackingMap.get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) mBackingMap.get(name); }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : mBackingMap.keySet()) {
            Object value = mBackingMap.get(key);
            if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
            if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
            map.put(key, value);
        }
        return map;
    }

    @Override public void putNull(String key) { mBackingMap.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { mBackingMap.put(key, value); }
    @Override public void putDouble(String key, double value) { mBackingMap.put(key, value); }
    @Override public void putInt(String key, int value) { mBackingMap.put(key, value); }
    @Override public void putString(String key, String value) { mBackingMap.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { mBackingMap.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { mBackingMap.put(key, value); }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}

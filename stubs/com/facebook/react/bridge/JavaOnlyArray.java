// Stand-in for React Native's JavaOnlyArray (com.facebook.react.bridge): the bridge array kept in Java alone
// (React Native's native arrays need its native libraries).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Equality is Object's identity here, unlike React Native's JavaOnlyArray, which compares the
 * backing lists, so two arrays with the same items are not equal.
 */
public class JavaOnlyArray implements ReadableArray, WritableArray {
    private final List<Object> mBackingList = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.mBackingList.addAll(Arrays.asList(values));
        return array;
    }

    @Override public int size() { return mBackingList.size(); }
    @Override public boolean isNull(int index) { return mBackingList.get(index) == null; }
    @Override public boolean getBoolean(int index) { return (Boolean) mBackingList.get(index); }
    @Override public double getDouble(int index) { return ((Number) mBackingList.get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) mBackingList.get(index)).intValue(); }
    @Override public String getString(int index) { return (String) mBackingList.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) mBackingList.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) mBackingList.get(index); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mBackingList) {
            if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
            if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
            list.add(value);
        }
        return list;
    }

    @Override public void pushNull() { mBackingList.add(null); }
    @Override public void pushBoolean(boolean value) { mBackingList.add(value); }
    @Override public void pushDouble(double value) { mBackingList.add(value); }
    @Override public void pushInt(int value) { mBackingList.add(value); }
    @Override public void pushString(String value) { mBackingList.add(value); }
    @Override public void pushArray(ReadableArray array) { mBackingList.add(array); }
    @Override public void pushMap(ReadableMap map) { mBackingList.add(map); }

    @Override
    public String toString() {
        return mBackingList.toString();
    }
}

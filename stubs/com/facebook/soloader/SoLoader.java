// Stand-in for SoLoader (com.facebook.soloader), React Native's native-library loader. React Native's native
// libraries are not loaded on this JVM (the bridge is the stand-in), so init only records that it ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean sInitialized;

    public static void init(Context context, boolean nativeExopackage) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}

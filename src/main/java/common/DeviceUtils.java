/*
 * Static checks of the device kind: the screen size class, and signs of an emulator in the build
 * properties.
 */
package common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * Device kind checks.
 */
public class DeviceUtils {

    /**
     * A large or extra-large screen.
     */
    public static boolean isTablet() {
        // The mask keeps only the size bits. LARGE and XLARGE are the values at or above LARGE.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator() {
        // One matching property is enough, so a real device whose build strings match any pattern
        // also counts.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}

/*
 * Reports whether the running Android API level is at least the given one.
 */
package shared;

import android.os.Build;

public class VersionChecker {

    public static boolean isAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}

/*
 * Checks the storage and camera runtime permissions and opens the app's system settings page,
 * where they can be granted by hand. hasPermissions and hasAllPermissions give the same answer.
 * getRequiredPermissions hands out the same list for a permission request.
 */
package com.miraria.mailapp.android_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app needs before its main screen opens.
 */
public class PermissionChecker {

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static String[] getRequiredPermissions() {
        // Returns a copy, so a caller that changes the returned array leaves the checked list as
        // it is.
        return REQUIRED_PERMISSIONS.clone();
    }

    public static boolean hasPermissions(Context context) {
        // The first permission not granted ends the loop with false, so one denial is enough.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllPermissions(Activity activity) {
        return hasPermissions(activity);
    }

    /**
     * Opens this app's page in the system settings, where its permissions can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}

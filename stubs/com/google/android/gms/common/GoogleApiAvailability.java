// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common, in play-services-base,
// which is not served here; `o.aii` in the first commit). Availability answers from whether the Play
// services package is installed on the device; the error dialog offers its install through the resolution
// intent of play-services-basement's GoogleApiAvailabilityLight.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Only whether the package is installed is checked, giving SUCCESS or SERVICE_MISSING; Play
     * services also reports outdated, disabled or invalid installs.
     */
    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode) {
        // Every code but SERVICE_MISSING gets no dialog here, while Play services also builds
        // dialogs for other resolvable errors.
        if (errorCode != ConnectionResult.SERVICE_MISSING) {
            return null;
        }
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        return new AlertDialog.Builder(activity)
                .setTitle(string(activity, "common_google_play_services_install_title"))
                .setMessage(activity.getString(string(activity, "common_google_play_services_install_text"), appName))
                .setPositiveButton(string(activity, "common_google_play_services_install_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = getErrorResolutionIntent(activity, errorCode, "d");
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .create();
    }

    private static int string(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}

/*
 * Lets the user reach MainActivity only once every permission from PermissionChecker is granted.
 * onCreate and onRestart both run checkPermissionsAndProceed. When everything is granted, it
 * starts MainActivity and finishes itself. Otherwise, on N or later with a target below M, it
 * shows a dialog whose positive answer opens the app settings; in every other case it requests the
 * permissions at runtime with request code 12, and onRequestPermissionsResult matches that code.
 * Coming back from the settings screen restarts the activity, so the check runs again.
 */
package com.miraria.mailapp.android_permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.WindowManager;

import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.R;

import shared.VersionChecker;

public class PermissionSplashScreenActivity extends AppCompatActivity implements PermissionDialog.Callback {

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a running instance of this screen in the task and
     * removes the activities above it, instead of stacking a second copy.
     */
    public static void launchFrom(Activity activity) {
        final Intent intent = new Intent(activity, PermissionSplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void checkPermissionsAndProceed() {
        if (!PermissionChecker.hasAllPermissions(this)) {
            // On N and later with a pre-M target, show a dialog instead of requesting at runtime
            if (VersionChecker.isAtLeast(Build.VERSION_CODES.N) && getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                // Request code 0 and null data come back unused, since onDialogResult reads only
                // the result flag.
                PermissionDialog.create(R.string.alert_confirm_title, R.string.korea_policy_android_n_alert_set_permission_message,
                        0, null).show(getSupportFragmentManager());
            } else {
                // The code 12 has to match the check in onRequestPermissionsResult, or granted
                // results are never acted on.
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        PermissionChecker.getRequiredPermissions(), 12);
            }
        }
        else {
            MainActivity.startMain(this);
            finish();
        }
    }

    @Override
    public void onDialogResult(boolean result, int requestCode, Object data) {
        // A negative answer leaves the user on this screen; the check runs again only when
        // onRestart fires.
        if (result) PermissionChecker.openAppSettings(this);
    }

    @Override
    public void onBackPressed() {
        // Runs MainActivity.startHomeExit before the default back handling, which then finishes
        // this activity.
        MainActivity.startHomeExit(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Shows this screen above the lock screen and dismisses the keyguard before the permission
        // check runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        checkPermissionsAndProceed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the app settings: the permissions may have been granted there.
        checkPermissionsAndProceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            boolean isGranted = true;
            // Any entry other than PERMISSION_GRANTED clears the flag. After a denial the activity
            // stays open and makes no new request until onRestart checks again.
            for (int i = 0; i<grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
            if (isGranted) {
                MainActivity.startMain(this);
                finish();
            }
        }
    }
}

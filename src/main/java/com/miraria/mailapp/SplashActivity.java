/*
 * Gates app start. Play services must be available; if they are and permissions are granted,
 * SecurityChecker (debugger check off, non-strict) and RootBeer must both pass before MainActivity
 * is started, otherwise a toast is shown and the activity finishes. Without permissions it goes
 * straight to MainActivity, whose onStart redirects to the permission screen. A Play services
 * error ends it when the error dialog is dismissed.
 */
package com.miraria.mailapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.scottyab.rootbeer.RootBeer;

import common.SecurityChecker;

public class SplashActivity extends BaseActivity {

    /**
     * Only result 0 counts as available. Otherwise an error dialog is shown if one is returned,
     * else this activity finishes, and onCreate does nothing more.
     */
    private boolean checkPlayServices() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        }
        // The error dialog is hosted in a DialogFragment so the fragment manager owns it;
        // dismissing it while attached finishes this activity.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result, 9000);
        if (errorDialog != null) {
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setErrorDialog(errorDialog);
            errorDialogFragment.show(getSupportFragmentManager(), "Location Updates");
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // device checker
        final RootBeer rootBeer = new RootBeer(this);

        if(checkPlayServices()) {
            if(PermissionChecker.hasPermissions(this)) {
                SecurityChecker.with(this)
                        .setCheckDebugger(false)
                        .setStrict(false)
                        .check(new SecurityChecker.ResultCallback() {
                            @Override
                            public void onResult(boolean isCompromised) {
                                // Compromised and rooted devices get the same toast and finish;
                                // RootBeer is queried only after SecurityChecker reports no
                                // compromise.
                                if (isCompromised) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashActivity.this, R.string.str_device_does_not_supported, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else if(rootBeer.isRooted()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashActivity.this, R.string.str_device_does_not_supported, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same flags as MainActivity.startMain; finish() keeps
                                            // the splash out of the back stack.
                                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
            }else {
                // Without permissions the security checks are skipped here; MainActivity.onStart
                // then sends the user to the permission screen.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Shows a prepared dialog through the fragment manager and finishes the host when it is
     * dismissed while attached. setErrorDialog must be called before show, since onCreateDialog
     * returns that dialog as is.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog errorDialog = null;
        /**
         * Captured in onAttach and cleared in onDetach.
         */
        private Activity hostActivity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.hostActivity = activity;
        }

        public void setErrorDialog(Dialog dialog) {
            this.errorDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return errorDialog;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // After onDetach(), onDismiss no longer finishes the host.
            hostActivity = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (hostActivity != null)
                hostActivity.finish();
        }
    }
}

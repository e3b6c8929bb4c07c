/*
 * Drives the unlock screen. It builds a fingerprint dialog controller and a non-cancelable
 * fallback alert, then registers a callback with BiometricManager's authenticator. Success shows
 * the fingerprint dialog and starts a read, and failure swaps in the alert. A fingerprint match, a
 * PIN equal to the stored one, and an OK result for request 99 each call finish() before
 * notifyUnlocked(). Cancel on either dialog turns fingerprint off and sends MainActivity the
 * home-exit action, while the alert's OK posts the local broadcast that MainActivity forwards to
 * React.
 */
package com.miraria.mailapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import common.AuthFailure;
import common.AuthResult;
import common.BiometricAuthenticator;
import common.FingerprintDialog;
import common.ResultLauncher;

/**
 * shadow activity for processing biometric auth result
 */
public class AuthActivity extends BaseActivity {

    /**
     * Fallback alert shown when auth fails or is canceled; created once in onCreate.
     */
    private AlertDialog promptDialog;
    private FingerprintDialog.Controller fingerprintDialog;
    /**
     * Set by onStateChanged from the dialog's disabled state.
     */
    private boolean fingerprintDisabled;

    /**
     * A Context that is not an Activity needs NEW_TASK to start an activity; the other flags reuse
     * an existing instance rather than stacking a new one.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Registered from onCreate, from onResume, and from state changes that are neither unlocked
     * nor disabled. Success dismisses the alert, shows the fingerprint dialog and starts a read;
     * failure dismisses the fingerprint dialog and shows the alert.
     */
    private void listenForAuthResult() {
        BiometricManager.getInstance(this).getAuthenticator().registerCallback(new BiometricAuthenticator.BiometricAuthCallback() {
            @Override
            public void onAuthResult(boolean success, AuthResult authResult, AuthFailure authFailure) {
                if(success) {
                    if(promptDialog != null && promptDialog.isShowing()) {
                        promptDialog.dismiss();
                    }
                    if(fingerprintDialog != null && !fingerprintDialog.isShowing())
                        fingerprintDialog.show();
                    startFingerprint();
                }else {
                    if(fingerprintDialog != null && fingerprintDialog.isShowing()) {
                        fingerprintDialog.dismiss();
                    }
                    if(promptDialog != null && !promptDialog.isShowing()) {
                        promptDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Skipped while fingerprintDisabled is true; otherwise turns fingerprint off in
     * BiometricManager and requests one read whose callback decides the outcome.
     */
    private void startFingerprint() {
        if(!fingerprintDisabled) {
            BiometricManager.getInstance(this).setFingerprintEnabled(false);
            BiometricManager.getInstance(this).getAuthenticator().authenticate(new BiometricAuthenticator.BiometricAuthCallback() {
                @Override
                public void onAuthResult(boolean success, AuthResult authResult, AuthFailure authFailure) {
                    if (success) {
                        Log.e("DKM", "acquireFingerPrintonCallback success");
                        finish();
                        BiometricManager.getInstance(AuthActivity.this).notifyUnlocked();
                    }else {
                        // isFailed and isCanceled are checked separately, so one result can show
                        // the error and also fall back to the alert. Lockout skips the dialog's
                        // showError but still shows the toast with the result's message.
                        if(authResult.isFailed()){
                            Log.e("DKM", "acquireFingerPrintonCallback fail");
                            if(fingerprintDialog != null && !authResult.isLockedOut()){
                                fingerprintDialog.showError();
                            }
                            Toast.makeText(AuthActivity.this,authResult.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                        // Cancel turns fingerprint off and dismisses its dialog; the alert appears
                        // only for a cancel that is not silent.
                        if(authResult.isCanceled()){
                            Log.e("DKM", "acquireFingerPrintonCallback isCanceled");
                            BiometricManager.getInstance(AuthActivity.this).setFingerprintEnabled(false);
                            if(fingerprintDialog != null && fingerprintDialog.isShowing()){
                                Log.e("DKM", "acquireFingerPrintonCallback dismiss");
                                fingerprintDialog.dismiss();
                            }
                            if (promptDialog != null && !promptDialog.isShowing() && !authResult.isSilent()) {
                                promptDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 matches the request code given to ResultLauncher in onStateChanged; any other code or
        // a non-OK result leaves this screen open.
        if(requestCode == 99 && resultCode == RESULT_OK) {
            finish();
            BiometricManager.getInstance(this).notifyUnlocked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fingerprintDisabled = false;

        fingerprintDialog = new FingerprintDialog.Controller(this, new FingerprintDialog.Callback() {

            @Override
            public void onCancel() {
                // Same exit as the alert's Cancel button.
                BiometricManager.getInstance(AuthActivity.this).setFingerprintEnabled(false);
                MainActivity.startHomeExit(AuthActivity.this);
            }

            @Override
            public void onPinEntered(String pin) {
                // The entered PIN must equal the stored one exactly; a mismatch does nothing here.
                if (pin.equals(BiometricManager.getInstance(AuthActivity.this).getCredentials().getPin())) {
                    finish();
                    BiometricManager.getInstance(AuthActivity.this).notifyUnlocked();
                }
            }

            @Override
            public void onStateChanged(boolean unlocked, boolean disabled) {
                fingerprintDisabled = disabled;
                if(unlocked) {
                    BiometricManager.getInstance(AuthActivity.this).setFingerprintEnabled(false);
                    ResultLauncher.startForResult(AuthActivity.this, 99, "", "");
                }else if(disabled){
                    BiometricManager.getInstance(AuthActivity.this).setFingerprintEnabled(false);
                }else {
                    listenForAuthResult();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable: back press and outside touches cannot close it, so the user must pick a
        // button.
        builder.setCancelable(false);
        builder.setMessage(R.string.finger_problem_and_require_login);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel turns fingerprint off and sends MainActivity the home-exit action, which
                // finishes it.
                BiometricManager.getInstance(AuthActivity.this).setFingerprintEnabled(false);
                MainActivity.startHomeExit(AuthActivity.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK keeps this activity open; MainActivity's receiver turns the broadcast into a
                // SEND_RESULT_OF_BIOMETRIC event for React.
                LocalBroadcastManager.getInstance(AuthActivity.this).sendBroadcast(new Intent("ACTION_REACT_ENTER_LOGIN_PAGE"));
            }
        });

        promptDialog = builder.create();

        listenForAuthResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Showing dialogs are dismissed so none outlives the window; fingerprint is turned off
        // only when its dialog was still up.
        if(promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        if(fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
            BiometricManager.getInstance(this).setFingerprintEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listenForAuthResult();
    }

}

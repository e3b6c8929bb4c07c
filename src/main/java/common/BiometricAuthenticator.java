/*
 * Runs fingerprint checks and scans through FingerprintManager and reports each outcome to a
 * callback. checkAvailability answers at once. authenticate starts a scan whose CancellationSignal
 * is kept in a field, and every scan callback first checks its own signal, so events from a
 * stopped scan are dropped. Results that end a scan clear the field, while not-recognised and help
 * events leave it, since the scan goes on. fail wraps each failure in an AuthResult.
 */
package common;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint checks and scans on Android's fingerprint API. One scan runs at a time.
 */
@SuppressWarnings("deprecation")
public class BiometricAuthenticator {

    public interface BiometricAuthCallback {
        void onAuthResult(boolean success, AuthResult authResult, AuthFailure authFailure);
    }

    private final Context context;
    /**
     * Non-null only while a started scan has not yet ended or been cancelled.
     */
    private CancellationSignal cancellationSignal;

    public BiometricAuthenticator(Context context) {
        // The application context is kept so the object does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private FingerprintManager manager() {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareDetected() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected();
    }

    /**
     * Reports whether a scan can run: sensor present and a finger enrolled.
     */
    public void checkAvailability(BiometricAuthCallback callback) {
        if (!isHardwareDetected()) {
            fail(callback, AuthFailure.NO_HARDWARE, false, context.getString(R.string.biometric_no_hardware));
        } else if (!manager().hasEnrolledFingerprints()) {
            fail(callback, AuthFailure.NO_FINGERPRINTS, false, context.getString(R.string.biometric_no_fingerprints));
        } else {
            callback.onAuthResult(true, null, null);
        }
    }

    /**
     * The screen waiting for a scan: told at once whether one can run.
     */
    public void registerCallback(BiometricAuthCallback callback) {
        checkAvailability(callback);
    }

    /**
     * Starts a scan; a scan still running is stopped and its callback hears no more.
     */
    public void authenticate(final BiometricAuthCallback callback) {
        // Cancelling first marks the older signal cancelled, so its callbacks return early and
        // never reach their callback.
        cancel();
        // The callbacks check this local copy because the field may already hold a newer scan's
        // signal.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager().authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal.isCanceled()) return;
                // Clearing the field means a later cancel() has nothing to stop.
                cancellationSignal = null;
                callback.onAuthResult(true, null, null);
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) return;
                fail(callback, AuthFailure.NOT_RECOGNIZED, false, context.getString(R.string.biometric_not_recognized));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (signal.isCanceled()) return;
                fail(callback, AuthFailure.HELP, false, helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) return;
                cancellationSignal = null;
                // Both lockout kinds report LOCKED_OUT. A system cancel is marked silent, so
                // shouldShowMessage is false, while a user cancel is not.
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                        fail(callback, AuthFailure.LOCKED_OUT, false, errString);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                        fail(callback, AuthFailure.CANCELED, true, errString);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                        fail(callback, AuthFailure.CANCELED, false, errString);
                        break;
                    default:
                        fail(callback, AuthFailure.ERROR, false, errString);
                        break;
                }
            }
        }, null);
    }

    /**
     * Stops the running scan, if any, without reporting.
     */
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * The failure is passed both inside the AuthResult and on its own.
     */
    private static void fail(BiometricAuthCallback callback, AuthFailure failure, boolean silent, CharSequence message) {
        callback.onAuthResult(false, new AuthResult(failure, silent, message), failure);
    }
}

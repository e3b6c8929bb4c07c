/*
 * Tests the biometric lock as the app reaches it. Setup resets the process lifecycle, grants
 * permissions, fakes one enrolled fingerprint, starts MainActivity, and logs in through the React
 * module with biometrics on for an hour. backgroundAndReturn stops and restarts MainActivity so
 * the process lifecycle sees the app leave and come back, and returns whatever activity was
 * started. openLock expects that activity to be AuthActivity and builds it, after destroying any
 * earlier lock screen. dialog and scan expose the fingerprint dialog and the sensor's pending
 * callback, through which the tests drive success, failure, lockout, cancel, PIN entry,
 * screen-lock confirmation and the login prompt.
 */
package com.miraria.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.module.MailReactModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import common.FingerprintDialog;

/** The biometric screen lock: set up by JS, locked when the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AuthActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager sensor;
    private ActivityController<MainActivity> main;
    private ReactContext react;
    private MailReactModule module;

    /**
     * The host's part: Android installs the declared lifecycle-process provider as the process
     * starts, with no activity started yet (the sandbox keeps ProcessLifecycleOwner across tests).
     */
    private static void startProcessLifecycle() {
        // The owner is a process-wide singleton, so its counters and sent flags are set back to
        // the state of a process with no started activity.
        Object owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        // Installing the initializer under the app's authority lets the owner follow the
        // activities started after it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.miraria.mailapp.lifecycle-process");
    }

    @Before
    public void loginWithBiometrics() {
        startProcessLifecycle();
        // Grants each permission PermissionChecker reports as required.
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        react = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        module = react.getNativeModule(MailReactModule.class);
        // The password given here, pw1, is the PIN the lock screen later accepts.
        module.onLoginFinished(false, "https://mail.example.test", "ann", "pw1", "tok", "hm", "ann@example.test", 0);
        // Biometrics are turned on with a login period of 3,600,000 ms, that is, one hour.
        module.onSaveBiometricInfo(true, 3_600_000);
    }

    /** The whole app leaves the foreground and comes back; returns what was opened over it. */
    private Intent backgroundAndReturn() {
        main.pause().stop();
        // A second of idle time lets the process lifecycle's delayed background dispatch run
        // before the app returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears earlier starts, so the returned intent is the one opened on this return, or null
        // if none was opened.
        shadowOf(app).clearNextStartedActivities();
        main.restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<AuthActivity> lockScreen;

    private AuthActivity openLock() {
        // A lock screen left from an earlier call is destroyed first, so only one AuthActivity is
        // live at a time.
        if (lockScreen != null) lockScreen.pause().stop().destroy();
        Intent lock = backgroundAndReturn();
        assertEquals(AuthActivity.class.getName(), lock.getComponent().getClassName());
        lockScreen = Robolectric.buildActivity(AuthActivity.class, lock).setup();
        return lockScreen.get();
    }

    private static FingerprintDialog dialog() {
        return (FingerprintDialog) ShadowDialog.getLatestDialog();
    }

    private static FingerprintManager.AuthenticationCallback scan() {
        // The shadow keeps the callback of the latest authenticate call in a static field; the
        // tests call it to report errors.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void recognisedFingerUnlocksAndTheNextReturnIsLockedAgain() {
        AuthActivity auth = openLock();
        assertTrue(dialog().isShowing());
        sensor.authenticationSucceeds();
        // A recognised finger finishes the lock screen.
        assertTrue(auth.isFinishing());
        main.pause().resume();
        // Pausing and resuming in place opens no lock; a full return from the background locks
        // again, as the openLock below shows.
        assertNull(shadowOf(app).getNextStartedActivity());
        openLock();
    }

    @Test
    public void noLockWhenBiometricsAreOffOrTheLoginPeriodRanOut() {
        // Both biometrics off and a login period of zero let the return pass without a lock.
        module.onSaveBiometricInfo(false, 3_600_000);
        assertNull(backgroundAndReturn());
        module.onSaveBiometricInfo(true, 0);
        assertNull(backgroundAndReturn());
    }

    @Test
    public void wrongFingerShowsTheErrorAndLockOutOnlyTheMessage() {
        AuthActivity auth = openLock();
        TextView status = dialog().findViewById(R.id.fingerprint_status);
        sensor.authenticationFails();
        // A failed scan shows the not-recognised text both in the dialog and as a toast.
        assertEquals(app.getString(R.string.biometric_not_recognized), status.getText().toString());
        assertEquals(app.getString(R.string.biometric_not_recognized), ShadowToast.getTextOfLatestToast());

        // The hint is put back so the checks below can show that lockout only toasts its message,
        // leaves the status text alone and keeps the lock open.
        status.setText(R.string.fingerprint_dialog_hint);
        scan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        assertEquals("Too many attempts", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.fingerprint_dialog_hint), status.getText().toString());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void rightPinOrConfirmedScreenLockUnlocks() {
        AuthActivity auth = openLock();
        FingerprintDialog dialog = dialog();
        // The PIN entry is compared with the login password: "wrong" keeps the lock and pw1
        // finishes it.
        dialog.findViewById(R.id.fingerprint_use_pin).performClick();
        ((TextView) dialog.findViewById(R.id.fingerprint_pin)).setText("wrong");
        dialog.findViewById(R.id.fingerprint_ok).performClick();
        assertFalse(auth.isFinishing());
        ((TextView) dialog.findViewById(R.id.fingerprint_pin)).setText("pw1");
        dialog.findViewById(R.id.fingerprint_ok).performClick();
        assertTrue(auth.isFinishing());

        // With the device marked secure, the screen-lock button starts the system confirmation; a
        // cancelled result keeps the lock and an OK result finishes it.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        auth = openLock();
        dialog().findViewById(R.id.fingerprint_screen_lock).performClick();
        Intent confirm = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertFalse(auth.isFinishing());
        shadowOf(auth).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void cancelShowsTheLoginPromptWhoseButtonsExitOrAskJsForLogin() {
        openLock();
        // A system cancel only closes the dialog, with no prompt; the user cancel below opens the
        // login prompt.
        scan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Canceled");
        assertFalse(dialog().isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        openLock();
        scan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, "Canceled");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.finger_problem_and_require_login), shadowOf(prompt).getMessage().toString());

        shadowOf(app).clearNextStartedActivities();
        // The negative button starts an activity with action ACTION_HOME_EXIT.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACTION_HOME_EXIT", shadowOf(app).getNextStartedActivity().getAction());

        // The positive button sends SEND_RESULT_OF_BIOMETRIC to JS with success 0.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReactContext.JSCall event = react.sentToJS().get(react.sentToJS().size() - 1);
        assertEquals("SEND_RESULT_OF_BIOMETRIC", event.args[0]);
        assertEquals("{success=0}", event.args[1].toString());

        // JS then logs out to its login page: MainActivity comes forward, with no lock over it.
        module.hideLockScreenPage();
        Intent forward = shadowOf(app).getNextStartedActivity();
        // hideLockScreenPage starts MainActivity, and bringing it forward with that intent opens
        // no lock screen.
        main.newIntent(forward).pause().resume();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

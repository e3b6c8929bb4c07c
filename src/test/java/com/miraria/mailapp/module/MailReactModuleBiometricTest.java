/*
 * Calls MailReactModule's biometric methods the way JS does, against Robolectric's fingerprint
 * manager shadow. start gives the shadow hardware and one enrolled fingerprint, builds
 * MainActivity so React creates the module, and logs an account in. info reads the saved biometric
 * info through getBiometricInfo; the map is empty while biometrics are off. register starts
 * registration, plays one sensor event, and returns the callback's answer, or null if none came;
 * answers are "1" on success and "0" on failure.
 */
package com.miraria.mailapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CallbackImpl;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.R;
import com.miraria.mailapp.android_permission.PermissionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import common.FingerprintDialog;

/** The module's biometric methods, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MailReactModuleBiometricTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager sensor;
    private MailReactModule module;

    @Before
    public void start() {
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        // Shadow.extract returns the shadow behind the system FingerprintManager, so sensor
        // settings made here change what the module sees.
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Building MainActivity starts React, which creates the module read on the next line.
        Robolectric.buildActivity(MainActivity.class).setup();
        module = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(MailReactModule.class);
        // This login stores the password, user and domain that registering and the info lookups
        // later report.
        module.onLoginFinished(false, "https://mail.example.test", "ann", "pw1", "tok", "hm", "ann@example.test", 0);
    }

    private Map<String, Object> info() {
        CallbackImpl callback = new CallbackImpl();
        module.getBiometricInfo(callback);
        return ((com.facebook.react.bridge.ReadableMap) callback.args[1]).toHashMap();
    }

    private Object register(boolean enable, Runnable sensorPlay) {
        CallbackImpl callback = new CallbackImpl();
        module.onBeginRegisterBiometric(enable, callback);
        sensorPlay.run();
        // args stays null while the fingerprint dialog is still waiting for a finger.
        return callback.args == null ? null : callback.args[1];
    }

    @Test
    public void biometricTypeFollowsTheSensor() {
        CallbackImpl callback = new CallbackImpl();
        module.getBiometricType(callback);
        assertEquals("3", callback.args[1]);
        // Hardware presence is read on every call, so the change shows in the next answer.
        sensor.setIsHardwareDetected(false);
        callback = new CallbackImpl();
        module.getBiometricType(callback);
        assertEquals("0", callback.args[1]);
    }

    @Test
    public void registeringWithARecognisedFingerEnablesThenDisables() {
        // An empty map before registration is the baseline that means biometrics are off.
        assertTrue(info().isEmpty());
        // A recognised finger answers "1" and closes the dialog. The saved info then holds the
        // login's password, user and domain with isUseBiometric 1.
        assertEquals("1", register(true, sensor::authenticationSucceeds));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map<String, Object> info = info();
        assertEquals("pw1", info.get("password"));
        assertEquals(1, info.get("isUseBiometric"));
        assertEquals("ann", info.get("userID"));
        assertEquals("https://mail.example.test", info.get("domain"));

        // Turning biometrics off also needs a recognised finger, and it clears the saved info.
        assertEquals("1", register(false, sensor::authenticationSucceeds));
        assertTrue(info().isEmpty());
    }

    @Test
    public void registeringFailsOnLockOutCancelOrMissingFingerprints() {
        // A wrong finger keeps the dialog open with the error; a lock-out ends it with "0".
        CallbackImpl callback = new CallbackImpl();
        module.onBeginRegisterBiometric(true, callback);
        // An unrecognised finger only shows a toast; the callback stays unanswered and the scan
        // keeps running.
        sensor.authenticationFails();
        assertNull(callback.args);
        assertEquals(app.getString(R.string.biometric_not_recognized), ShadowToast.getTextOfLatestToast());
        // The shadow keeps the running scan's callback in a static field, which is read here to
        // raise a lock-out error directly.
        FingerprintManager.AuthenticationCallback scan =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        scan.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        // A lock-out answers "0" and saves nothing.
        assertEquals("0", callback.args[1]);
        assertTrue(info().isEmpty());

        // Tapping the dialog's cancel button answers "0".
        assertEquals("0", register(true, () ->
                ((FingerprintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.fingerprint_cancel).performClick()));
        // Cancel stops the scan.
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));

        // With no enrolled fingerprints, registration answers "0" at once with a toast and needs
        // no sensor event.
        sensor.setHasEnrolledFingerprints(false);
        assertEquals("0", register(true, () -> { }));
        assertEquals(app.getString(R.string.biometric_no_fingerprints), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithBiometricAnswersOneOnARecognisedFinger() {
        CallbackImpl callback = new CallbackImpl();
        module.onLoginWithBiometric(callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sensor.authenticationSucceeds();
        assertEquals("1", callback.args[1]);
    }

    @Test
    public void savedInfoPeriodPasswordAndDomainLookups() {
        // The period goes in as an int and comes back from toHashMap as a Double, hence the
        // comparison with 86_400_000.0.
        module.onSaveBiometricInfo(true, 86_400_000);
        assertEquals(86_400_000.0, info().get("periodTime"));
        // A successful password change replaces the stored password.
        module.onChangePassSuccess("pw2");
        assertEquals("pw2", info().get("password"));

        CallbackImpl callback = new CallbackImpl();
        // The lookup returns the info only for the user that registered on that domain; any other
        // user gets an empty map.
        module.getBiometricInfoWithDomain("ann", "https://mail.example.test", callback);
        assertEquals("pw2", ((com.facebook.react.bridge.ReadableMap) callback.args[1]).getString("password"));
        callback = new CallbackImpl();
        module.getBiometricInfoWithDomain("bob", "https://mail.example.test", callback);
        assertTrue(((com.facebook.react.bridge.ReadableMap) callback.args[1]).toHashMap().isEmpty());

        // Saving with false turns biometrics off and empties the info.
        module.onSaveBiometricInfo(false, 86_400_000);
        assertTrue(info().isEmpty());
    }

    @Test
    public void loginOnADeviceWithoutSensorDisablesBiometrics() {
        module.onSaveBiometricInfo(true, 86_400_000);
        // If the sensor is gone at the next login, that login turns biometrics off even though
        // they were saved as on.
        sensor.setIsHardwareDetected(false);
        module.onLoginFinished(false, "https://mail.example.test", "ann", "pw3", "tok", "hm", "ann@example.test", 0);
        assertTrue(info().isEmpty());
    }
}

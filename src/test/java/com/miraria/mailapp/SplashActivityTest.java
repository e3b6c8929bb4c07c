package com.miraria.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.miraria.mailapp.android_permission.PermissionChecker;
import com.miraria.mailapp.android_permission.PermissionSplashScreenActivity;
import com.scottyab.rootbeer.RootBeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher: Play services, permissions, then the device checks. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch(boolean playServices, boolean permissions) {
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
        if (permissions) {
            shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Class<?> started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutPlayServicesShowsTheirDialogAndFinishesWhenDismissed() {
        SplashActivity activity = launch(false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(started());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsOpensMainWhichSendsThemToThePermissionScreen() {
        SplashActivity activity = launch(true, false);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class, classOf(main));
        assertTrue(activity.isFinishing());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(PermissionSplashScreenActivity.class, started());
        assertTrue(mainActivity.isFinishing());
    }

    @Test
    public void withPermissionsRunsTheDeviceChecks() {
        ShadowBuild.setTags("release-keys");
        SplashActivity activity = launch(true, true);
        assertTrue(activity.isFinishing());
        // RootBeer answers from this machine: "rooted" shows the message, otherwise main opens.
        if (new RootBeer(app).isRooted()) {
            assertEquals(app.getString(R.string.str_device_does_not_supported), ShadowToast.getTextOfLatestToast());
            assertNull(started());
        } else {
            assertEquals(MainActivity.class, started());
        }
    }

    @Test
    public void aTestKeysBuildIsNotSupported() {
        ShadowBuild.setTags("test-keys");
        SplashActivity activity = launch(true, true);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.str_device_does_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}

/*
 * Launches SplashActivity with the launch intent that the package manager resolves, with Play
 * services and the required permissions each present or absent, and checks which screen it opens
 * next or what it shows instead. launch prepares the device before building the activity and then
 * drains the main looper so posted work runs. started takes the class name of the next started
 * activity, or null when nothing was started.
 */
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
        // The intent is the one the home screen would send, taken from the package manager;
        // buildActivity still names SplashActivity itself.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling runs the work SplashActivity posted during setup, so the assertions see its
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // one.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void withoutPlayServicesShowsTheirDialogAndFinishesWhenDismissed() {
        SplashActivity activity = launch(false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing the Play services dialog and then idling runs its dismiss handling: the
        // activity must finish without starting any screen.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(started());
    }

    @Test
    public void withoutPermissionsOpensMainWhichSendsThemToThePermissionScreen() {
        assertTrue(launch(true, false).isFinishing());
        // MainActivity is built from the very intent SplashActivity started. Without permissions
        // it finishes at once and starts the permission screen.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
        assertEquals(PermissionSplashScreenActivity.class.getName(), started());
    }

    @Test
    public void withPermissionsACleanDeviceOpensMain() {
        assertTrue(launch(true, true).isFinishing());
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void withPermissionsATestKeysBuildIsRefused() {
        // With Play services and permissions present, a build tagged test-keys gets a toast and no
        // next screen instead of MainActivity.
        ShadowBuild.setTags("test-keys");
        assertTrue(launch(true, true).isFinishing());
        assertEquals(app.getString(R.string.str_device_does_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}

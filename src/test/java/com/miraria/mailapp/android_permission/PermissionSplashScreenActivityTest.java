/*
 * Reaches the permission screen the way a user without permissions does. open builds MainActivity
 * with nothing granted, takes the intent it started, and builds PermissionSplashScreenActivity
 * from that intent, keeping the controller for later lifecycle steps. The tests cover the runtime
 * permission request and its results, the settings dialog used when the app targets SDK 22, and
 * the path back through MainActivity that exits the app.
 */
package com.miraria.mailapp.android_permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.miraria.mailapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The permission screen as MainActivity sends the user to it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PermissionSplashScreenActivity> controller;

    private PermissionSplashScreenActivity open() {
        // Nothing is granted at this point, so MainActivity starts the permission screen instead
        // of loading the app.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(PermissionSplashScreenActivity.class, intent).setup();
        PermissionSplashScreenActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void requestsTheRequiredPermissionsAndOpensMainOnlyWhenAllAreGranted() {
        PermissionSplashScreenActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code must be the same one that the result calls below pass back.
        assertEquals(12, request.requestCode);
        assertArrayEquals(PermissionChecker.getRequiredPermissions(), request.requestedPermissions);

        // PERMISSION_GRANTED is 0, so an all-zero result array means every permission was granted.
        // Setting only index 0 to denied leaves exactly one refusal.
        int[] oneDenied = new int[request.requestedPermissions.length];
        oneDenied[0] = PackageManager.PERMISSION_DENIED;
        // A single denial keeps the screen open.
        activity.onRequestPermissionsResult(12, request.requestedPermissions, oneDenied);
        assertFalse(activity.isFinishing());

        // With every entry granted, the screen starts MainActivity and finishes.
        activity.onRequestPermissionsResult(12, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPreMarshmallowTargetAsksToOpenTheAppSettingsAndOpensMainOnReturnWithAllGranted() {
        // With the target SDK set to 22, the screen asks through a dialog instead of a runtime
        // request.
        app.getApplicationInfo().targetSdkVersion = 22;
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the system's details page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // The permissions are granted while the user is away in settings. Pausing, stopping and
        // restarting the activity plays the return, and on restart the screen sees every
        // permission granted and opens MainActivity.
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        controller.pause().stop().restart();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backExitsHome() {
        // Back does not simply finish: it starts an ACTION_HOME_EXIT intent, and MainActivity
        // finishes as soon as it receives that intent.
        open().onBackPressed();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_HOME_EXIT", exit.getAction());
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }
}

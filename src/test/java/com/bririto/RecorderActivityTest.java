/*
 * Starts the recorder activity with a target folder path in the "data" extra and checks two
 * outcomes. With permissions granted, a first click starts recording and creates the folder, and a
 * second click finishes with RESULT_OK and one .m4a path inside that folder under "files". With a
 * permission denied in the answer to request code 1, it shows the not-granted toast and finishes.
 */
package com.bririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;


import com.miraria.mailapp.attachment.RecorderLanguageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The recorder as the attachment picker opens it, with Robolectric's media recorder. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private RecorderLanguageActivity start(File folder) {
        // The folder path travels as a plain string extra under "data".
        Intent intent = new Intent(app, RecorderLanguageActivity.class).putExtra("data", folder.getPath());
        return Robolectric.buildActivity(RecorderLanguageActivity.class, intent).setup().get();
    }

    @Test
    public void recordsIntoTheGivenFolderAndReturnsTheFile() {
        // Both permissions are granted before start, so the first click can record at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder does not exist yet; the assertion after the first click shows that starting a
        // recording creates it.
        File folder = new File(tmp.getRoot(), "records");
        RecorderLanguageActivity activity = start(folder);
        CheckableImageView button = (CheckableImageView) activity.findViewById(R.id.recorder_button);

        button.performClick();
        assertTrue(button.isChecked());
        assertTrue(folder.isDirectory());
        // The second click stops the recording, and the result is set before finishing.
        button.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> files = shadowOf(activity).getResultIntent().getStringArrayListExtra("files");
        assertEquals(folder, new File(files.get(0)).getParentFile());
        assertTrue(files.get(0).endsWith(".m4a"));
    }

    @Test
    public void aDeniedPermissionClosesTheRecorder() {
        // Nothing is granted here, so starting the activity makes it request the permissions.
        RecorderLanguageActivity activity = start(tmp.getRoot());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);

        // One granted and one denied permission in the same answer is already enough to close the
        // recorder.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.alert_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

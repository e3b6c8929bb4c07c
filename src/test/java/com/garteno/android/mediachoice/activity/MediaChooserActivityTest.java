/*
 * Tests of the media chooser that the attachment picker opens, run over a fake content provider
 * registered under the "media" authority. setUp seeds that provider with three image rows in two
 * buckets and one video row. Each test starts the activity with an intent type and reads the
 * bucket list from the fragment tagged "tag_fragment". It then clicks through to the grid tagged
 * "tag_child_fragment" and checks the result intent after the save menu item. The tests share the
 * static row list, which is cleared and reseeded before every test, and the application's
 * read-storage permission, which setUp grants.
 */
package com.garteno.android.mediachoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;


import com.miraria.mailapp.attachment.MediaChooserAttachActivity;

import common.BucketEntry;
import common.ImageBucketsFragment;
import common.ImageGridFragment;
import common.R;
import common.VideoBucketsFragment;
import common.VideoGridFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The media chooser as the attachment picker opens it, over a media store played by a provider. */
@RunWith(RobolectricTestRunner.class)
public class MediaChooserActivityTest {

    /** The "media" authority: rows {bucket_id, bucket_display_name, _data, images|video}. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates reads the rows setUp fills. Each row
         * is {bucket_id, display name, file path, kind}, where kind is "images" or "video".
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Segment 1 of a MediaStore external uri such as external/images/media is the
                // kind, "images" or "video", so it is compared with the row's fourth value.
                if (!uri.getPathSegments().get(1).equals(row[3]) || (args != null && !args[0].equals(row[0]))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                // Each requested column is mapped to its row value by its position among the three
                // known names, so values come back in the caller's projection order.
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[Arrays.asList("bucket_id", "bucket_display_name", "_data").indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Real temporary files, so the paths the chooser returns exist on disk.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String a, b, movie;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity starts, so the chooser loads buckets at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a = tmp.newFile("a.jpg").getPath();
        b = tmp.newFile("b.jpg").getPath();
        movie = tmp.newFile("m.mp4").getPath();
        // The list is static and outlives each test, so it is emptied before reseeding.
        FakeMediaStore.rows.clear();
        FakeMediaStore.rows.add(new String[]{"1", "Camera", a, "images"});
        FakeMediaStore.rows.add(new String[]{"1", "Camera", b, "images"});
        FakeMediaStore.rows.add(new String[]{"2", "Screens", tmp.newFile("s.png").getPath(), "images"});
        FakeMediaStore.rows.add(new String[]{"3", "Movies", movie, "video"});
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * setup() takes the activity through create, start and resume. A null type is passed through
     * unchanged.
     */
    private MediaChooserAttachActivity start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChooserAttachActivity.class).setType(type);
        return Robolectric.buildActivity(MediaChooserAttachActivity.class, intent).setup().get();
    }

    private static void click(AdapterView<?> list, int position) {
        // The item view comes from the adapter itself, and the position doubles as the id. Idling
        // the main looper afterwards lets posted fragment transactions and loads finish before the
        // test asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imagesChosenInABucketComeBackAsFilesAndSavingABucketListCancels() {
        MediaChooserAttachActivity activity = start("image/*");
        AdapterView<?> buckets = (AdapterView<?>) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment").getView();
        // Camera (bucket 1, two rows) and Screens (bucket 2, one row). The single video row is
        // excluded by the kind filter.
        assertEquals(2, buckets.getAdapter().getCount());
        BucketEntry camera = (BucketEntry) buckets.getAdapter().getItem(0);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.count);

        click(buckets, 0);
        ImageGridFragment grid = (ImageGridFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_child_fragment");
        AdapterView<?> images = (AdapterView<?>) grid.getView();
        assertEquals(2, images.getAdapter().getCount());
        click(images, 0);
        click(images, 1);
        // The title reflects the number of selected items, 2 after two clicks.
        assertEquals("Gallery (2)", activity.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Paths come back in the order the items were clicked, a then b.
        assertEquals(Arrays.asList(a, b), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));

        // With no type, the chooser still opens image buckets. With nothing selected, save ends
        // the activity as cancelled.
        MediaChooserAttachActivity second = start(null);
        assertTrue(second.getSupportFragmentManager().findFragmentByTag("tag_fragment") instanceof ImageBucketsFragment);
        shadowOf(second).clickMenuItem(R.id.mnu_save);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }

    @Test
    public void aVideoTypedIntentOpensTheVideoBuckets() {
        MediaChooserAttachActivity activity = start("video/*");
        VideoBucketsFragment fragment = (VideoBucketsFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment");
        AdapterView<?> buckets = (AdapterView<?>) fragment.getView();
        // Only the video row reaches the video buckets, giving the single bucket Movies.
        assertEquals(1, buckets.getAdapter().getCount());
        assertEquals("Movies", ((BucketEntry) buckets.getAdapter().getItem(0)).name);

        click(buckets, 0);
        VideoGridFragment grid = (VideoGridFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_child_fragment");
        click((AdapterView<?>) grid.getView(), 0);
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        assertEquals(Arrays.asList(movie), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void theBucketsLoadOnceReadingIsGrantedAndADenialCloses() {
        // Denied before start, so the bucket list starts empty and a permission request is
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaChooserAttachActivity activity = start("image/*");
        AdapterView<?> buckets = (AdapterView<?>) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment").getView();
        assertEquals(0, buckets.getAdapter().getCount());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permissions recorded earlier are answered with grant under request code 1. The
        // buckets then load, as the two image buckets, without restarting the activity.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, buckets.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // A denial through the same callback finishes the chooser.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}

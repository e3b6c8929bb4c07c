/*
 * Drives showAttachmentOptionPage end to end. setUp starts MainActivity with permissions and takes
 * MailReactModule from its React context. choose opens the option dialog with a fresh callback,
 * taps one option, and returns the intent MainActivity started for a result. Each test then runs
 * the screen that intent names, or writes the file itself, and returned hands the result back to
 * MainActivity, which must call the JS callback with a list of one file map. MediaStoreProvider
 * answers media store queries with one row each.
 */
package com.miraria.mailapp.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garteno.multipleselection.MultiFilesChooserActivity;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.MainActivityTest;
import com.miraria.mailapp.R;
import com.miraria.mailapp.module.MailReactModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.core.CloudFile;
import app.core.SessionStore;

/** showAttachmentOptionPage: each option's screen, started for a result, answers the JS callback. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentOptionsDialogTest {
    /** The media store: one image bucket and one video bucket, of one file each. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * These are static because Robolectric creates the provider instance itself. Tests must
         * set both paths before registering it, since Map.of rejects null values.
         */
        static String image, movie;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Segment 1 of a media store uri such as external/images/media is "images" or "video",
            // and it picks the row.
            boolean images = uri.getPathSegments().get(1).equals("images");
            // An image uri gets bucket 1 and the image path; any other uri gets bucket 2 and the
            // movie path.
            Map<String, String> row = Map.of("bucket_id", images ? "1" : "2", "bucket_display_name", "Bucket", "_data", images ? image : movie);
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder values = cursor.newRow();
            // Values are added in the order of the requested projection; a column missing from the
            // map gets null.
            for (String column : projection) values.add(row.get(column));
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private MailReactModule module;
    private CallbackImpl callback;

    @Before
    public void setUp() {
        // RECORD_AUDIO is granted on top of the list that startMain grants, for the recorder
        // screen in recordedAudio.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = MainActivityTest.startMain(new Intent()).get();
        module = MainActivityTest.reactContext().getNativeModule(MailReactModule.class);
    }

    /** Opens the dialog as JS does and taps an option: the screen it starts for a result. */
    private Intent choose(int option) {
        // A fresh callback for each dialog, so args holds only this dialog's answer; it stays null
        // until MainActivity answers.
        callback = new CallbackImpl();
        module.showAttachmentOptionPage(callback);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // The started intent is later the key that receiveResult matches to find the request code.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View list, int position) {
        AdapterView<?> items = (AdapterView<?>) list;
        // performItemClick needs a row view, so the adapter builds one for the position; the
        // position also serves as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    /** Hands the screen's result to MainActivity: the one file JS then receives. */
    private ReadableMap returned(Intent started, int resultCode, Intent data) {
        // receiveResult finds the request code used for started and calls MainActivity's
        // onActivityResult. The callback's second argument must then hold exactly one file.
        shadowOf(main).receiveResult(started, resultCode, data);
        ReadableArray files = (ReadableArray) callback.args[1];
        assertEquals(1, files.size());
        return files.getMap(0);
    }

    private ReadableMap returned(Intent started, Activity screen) {
        // The screen must already have finished with its result set before that result is handed
        // back.
        assertTrue(screen.isFinishing());
        return returned(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void cameraPhoto() throws Exception {
        Intent camera = choose(R.id.attachment_option_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri must be a FileProvider uri under the cache path. The generated file name
        // is removed before comparing.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.miraria.mailapp.provider/cache/", output.toString().replace(output.getLastPathSegment(), ""));
        // No camera runs: the test writes three bytes into the cache file the uri names, and
        // MainActivity then reports fileSize "3" for it.
        try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), output.getLastPathSegment()))) {
            out.write(new byte[]{1, 2, 3});
        }
        ReadableMap photo = returned(camera, Activity.RESULT_OK, null);
        assertEquals("image/jpeg", photo.getString("type"));
        assertEquals("3", photo.getString("fileSize"));
        assertEquals("1", photo.getString("isPhoto"));
    }

    @Test
    public void galleryImagesAndVideos() throws Exception {
        String image = MediaStoreProvider.image = tmp.newFile("a.jpg").getPath();
        String movie = MediaStoreProvider.movie = tmp.newFile("m.mp4").getPath();
        // Registered under the media authority so the chooser's media store queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int option : new int[]{R.id.attachment_option_gallery, R.id.attachment_option_video}) {
            Intent started = choose(option);
            MediaChooserAttachActivity chooser = open(MediaChooserAttachActivity.class, started);
            // Row 0 is clicked in the list fragment, then row 0 in the child fragment, and then
            // save is chosen. Each list has only the one row the provider returns.
            click(chooser.getSupportFragmentManager().findFragmentByTag("tag_fragment").getView(), 0);
            click(chooser.getSupportFragmentManager().findFragmentByTag("tag_child_fragment").getView(), 0);
            shadowOf(chooser).clickMenuItem(R.id.mnu_save);
            ReadableMap file = returned(started, chooser);
            // Gallery must return the image path with isPhoto "1"; video must return the movie
            // path with isPhoto "0".
            assertEquals(option == R.id.attachment_option_gallery ? image : movie, file.getString("uri"));
            assertEquals(option == R.id.attachment_option_gallery ? "1" : "0", file.getString("isPhoto"));
        }
    }

    @Test
    public void fileFromTheFileChooser() throws Exception {
        // The file is placed in the chooser's root folder so that it appears in the first listing.
        File notes = new File(MultiFilesChooserActivity.rootPath, "notes.hwp");
        notes.createNewFile();
        Intent started = choose(R.id.attachment_option_file);
        MultiFilesChooserLangActivity chooser = open(MultiFilesChooserLangActivity.class, started);
        AdapterView<?> list = (AdapterView<?>) chooser.getSupportFragmentManager().findFragmentById(R.id.explorer_fragment).getView();
        // Rows are matched by File equality, so only the notes.hwp row is clicked, wherever the
        // listing sorts it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (notes.equals(list.getAdapter().getItem(i))) click(list, i);
        }
        // Selecting started the action mode; closing it returns the selection.
        chooser.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        ReadableMap file = returned(started, chooser);
        assertEquals("notes.hwp", file.getString("fileName"));
        assertEquals("application/x-hwp", file.getString("type"));
    }

    @Test
    public void recordedAudio() {
        Intent started = choose(R.id.attachment_option_audio);
        RecorderLanguageActivity recorder = open(RecorderLanguageActivity.class, started);
        // The first tap starts recording and the second stops it; the screen must then have
        // finished with the recording as its result.
        recorder.findViewById(R.id.recorder_button).performClick();
        recorder.findViewById(R.id.recorder_button).performClick();
        ReadableMap file = returned(started, recorder);
        // Only the parent folder and the audio/ prefix of the type are checked, so the file name
        // and format are free.
        assertEquals(app.getCacheDir().getPath(), new File(file.getString("uri")).getParent());
        assertTrue(file.getString("type").startsWith("audio/"));
    }

    @Test
    public void drawnNote() {
        Intent started = choose(R.id.attachment_option_note);
        AcivityNotePaint painter = open(AcivityNotePaint.class, started);
        // The fragment's first child is the drawing view that receives the touches.
        View canvas = ((ViewGroup) painter.getSupportFragmentManager().findFragmentByTag("painting").getView()).getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The points come from the action code: DOWN is 0 and gives (10,10), MOVE is 2 and
            // gives (50,30), UP is 1 and gives (30,20). This makes one stroke across the canvas.
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action * 20, 10 + action * 10, 0));
        }
        shadowOf(painter).clickMenuItem(R.id.mnu_Save);
        ReadableMap file = returned(started, painter);
        assertEquals("image/png", file.getString("type"));
        assertTrue(new File(file.getString("uri")).length() > 0);
    }

    @Test
    public void cloudDiskLinksWithTheLoggedInAccount() throws Exception {
        // Logging in stores the account that the cloud explorer then reads back from SessionStore.
        module.onLoginFinished(false, "http://localhost:1", "kim", "pw", "t", "h");
        Intent started = choose(R.id.attachment_option_cloud);
        CloudDiskLangActivity explorer = open(CloudDiskLangActivity.class, started);
        SessionStore session = SessionStore.getInstance(explorer);
        assertEquals("kim", session.getUserName());
        assertEquals("pw", session.getPassword());
        // onSuccess is called directly with one file, as if a listing had come back. The count
        // string passed with it reaches JS under the key count.
        explorer.onSuccess(new ArrayList<>(Collections.singletonList(new CloudFile(
                new JSONObject().put("name", "a.pdf").put("size", "10").put("url", "http://files/a.pdf")))), "3", "2030-12-31");
        ReadableMap link = returned(started, explorer);
        assertEquals("a.pdf", link.getString("name"));
        assertEquals("http://files/a.pdf", link.getString("link"));
        assertEquals("3", link.getString("count"));
    }

    @Test
    public void cancellingAnswersAnEmptyListAndOtherRequestsAreIgnored() {
        Intent camera = choose(R.id.attachment_option_camera);
        // A request code that MainActivity did not start is ignored, so the callback is not
        // answered.
        main.onActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(null, callback.args);
        // A cancelled camera still answers, with an empty list.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((ReadableArray) callback.args[1]).size());

        callback = new CallbackImpl();
        module.showAttachmentOptionPage(callback);
        // Cancelling the dialog itself also answers with an empty list, once the main looper has
        // run the cancel handling.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(0, ((ReadableArray) callback.args[1]).size());
    }
}

/*
 * Drives the file chooser through its language subclass over real folders under the chooser's root
 * path. setUp creates docs holding a.txt, b.txt and a Sub folder with c.txt, and start opens the
 * chooser at docs in single or multiple mode. The list helper idles the main looper and takes the
 * explorer fragment's ListView. names reads the File items from its adapter, click performs an
 * item click by file name, and path reads the path label. The tests cover sorting, search, folder
 * navigation with back, the single-selection limit across recreation, the saved result and
 * cancelling the action mode.
 */
package com.garteno.multipleselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.miraria.mailapp.attachment.MultiFilesChooserLangActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file chooser as the attachment picker opens it, over real folders under the external storage root. */
@RunWith(RobolectricTestRunner.class)
public class MultiFilesChooserActivityTest {

    /**
     * rootPath is a static field of the chooser, so the test folders sit where the chooser's
     * upward walk ends.
     */
    private final File root = new File(MultiFilesChooserActivity.rootPath);
    private final File docs = new File(root, "docs");
    private Application app;
    private ActivityController<MultiFilesChooserLangActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Read access is granted first, since the chooser lists folders on the real file system.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps
        // setUp working over a tree left by an earlier run.
        assertTrue(new File(docs, "Sub").mkdirs() || new File(docs, "Sub").isDirectory());
        new File(docs, "b.txt").createNewFile();
        new File(docs, "a.txt").createNewFile();
        new File(docs, "Sub/c.txt").createNewFile();
    }

    private MultiFilesChooserLangActivity start(boolean single) {
        // key_path sets the starting folder; EXTRA_SINGLE_CHOOSER limits the selection to one
        // file.
        Intent intent = new Intent(app, MultiFilesChooserLangActivity.class)
                .putExtra("key_path", docs.getPath()).putExtra("EXTRA_SINGLE_CHOOSER", single);
        controller = Robolectric.buildActivity(MultiFilesChooserLangActivity.class, intent).setup();
        return controller.get();
    }

    private static ListView list(MultiFilesChooserActivity activity) {
        // Runs pending main-looper work first, so the list reflects the last click, menu action or
        // search text.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.explorer_fragment).getView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a File, so the order of the names is the order on screen.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void click(ListView list, String name) {
        int position = names(list).indexOf(name);
        // The name must be in the list, since indexOf gives -1 otherwise. The row view is built
        // from the adapter, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.file_explorer_path)).getText().toString();
    }

    @Test
    public void foldersOpenBackWalksUpToTheRootSortAndSearchChangeTheList() throws Exception {
        // A file in the root makes the root listing differ from docs, so reaching the root can be
        // seen.
        new File(root, "notes.txt").createNewFile();
        MultiFilesChooserLangActivity activity = start(false);
        assertEquals(docs.getPath(), path(activity));

        // The first sort gives a.txt, b.txt, Sub, and the second sort gives the reverse order.
        shadowOf(activity).clickMenuItem(R.id.menuSort);
        assertEquals(Arrays.asList("a.txt", "b.txt", "Sub"), names(list(activity)));
        shadowOf(activity).clickMenuItem(R.id.menuSort);
        assertEquals(Arrays.asList("Sub", "b.txt", "a.txt"), names(list(activity)));

        // Opening search shows the search bar; its text then filters the folder now listed.
        shadowOf(activity).clickMenuItem(R.id.menuSearch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vg_search_active).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_clear_view)).setText("B.");
        // "B." keeps b.txt, so matching ignores case; clearing the text brings back all three
        // entries.
        assertEquals(Arrays.asList("b.txt"), names(list(activity)));
        ((EditText) activity.findViewById(R.id.edit_clear_view)).setText("");
        assertEquals(3, names(list(activity)).size());
        // Home closes the search bar rather than the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, activity.findViewById(R.id.vg_search_active).getVisibility());
        assertFalse(activity.isFinishing());

        // Opening Sub changes the path label and lists only c.txt.
        click(list(activity), "Sub");
        assertEquals(new File(docs, "Sub").getPath(), path(activity));
        assertEquals(Arrays.asList("c.txt"), names(list(activity)));

        activity.onBackPressed();
        assertEquals(docs.getPath(), path(activity));
        // A second back goes from docs up to the root, one level above the starting folder.
        activity.onBackPressed();
        assertEquals(root.getPath(), path(activity));
        assertTrue(names(list(activity)).contains("docs"));
        // Search acts on the folder now shown.
        ((EditText) activity.findViewById(R.id.edit_clear_view)).setText("docs");
        assertEquals(Arrays.asList("docs"), names(list(activity)));
        assertFalse(activity.isFinishing());
        // The root has no higher folder, so back there finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleSelectionRefusesASecondFileAndSaveReturnsThePaths() {
        MultiFilesChooserLangActivity activity = start(true);
        // Saving with nothing selected shows the missing-selection warning and keeps the chooser
        // open.
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        assertEquals(app.getString(R.string.missing_selected_item_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        click(list(activity), "a.txt");
        click(list(activity), "b.txt");
        // In single mode the second file is refused with a toast that starts with the limit
        // message, and a.txt stays selected.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.max_limit_file)));

        shadowOf(activity).clickMenuItem(R.id.menuSave);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries absolute paths under the files key.
        assertEquals(Arrays.asList(new File(docs, "a.txt").getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void singleSelectionHoldsAfterRecreation() {
        start(true);
        // The single-mode limit survives recreation, so selectedFiles still holds only a.txt after
        // two clicks.
        controller.recreate();
        MultiFilesChooserActivity activity = controller.get();
        click(list(activity), "a.txt");
        click(list(activity), "b.txt");
        assertEquals(Arrays.asList(new File(docs, "a.txt").getAbsolutePath()), activity.selectedFiles);
    }

    @Test
    public void selectingStartsTheActionModeWhoseCancelReturnsNothing() {
        MultiFilesChooserActivity activity = start(false);
        click(list(activity), "a.txt");
        // Selecting a file opens actionMode; its cancel item clears it without finishing the
        // activity or setting a result.
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_bar_cancel, 0);
        assertNull(activity.actionMode);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}

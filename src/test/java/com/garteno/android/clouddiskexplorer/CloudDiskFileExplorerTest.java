/*
 * Runs the cloud disk explorer against a local CloudDiskServer over a temporary folder. The
 * explorer is opened either through CloudDiskManager.showCloudDisk from a plain host activity, or
 * directly as CloudDiskLangActivity. Each test launches, then uses waitFor to run the main looper
 * until network answers arrive, and reads rows from the list of the topmost explorer fragment. The
 * fields keep the controller, host, reply and request code of the current launch, so tearDown can
 * destroy the activity and the Done flow's result can be handed back to CloudDiskManager.
 */
package com.garteno.android.clouddiskexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteno.core.widget.loadmorelistview.LoadMoreListViewOptimize;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.core.CloudCache;
import app.core.CloudDiskManager;
import app.core.CloudFile;
import app.core.CloudItem;
import app.core.MethodChannelHost;
import app.core.SessionStore;
import app.core.ViewIds;
import clouddisk.CloudDiskServer;
import com.miraria.mailapp.attachment.CloudDiskLangActivity;

/**
 * The explorer as Dart's showCloudDisk (CloudDiskManager) and the React Native side
 * (CloudDiskLangActivity) open it, against the stand-in
 * server serving a folder made here: Photos (a picture and 24 documents), Docs and an empty Trash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CloudDiskFileExplorerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private CloudDiskServer server;
    private String domain;
    /**
     * Holds whichever explorer was launched last; it stays null in a test that never launches,
     * which tearDown checks.
     */
    private ActivityController<? extends CloudDiskFileExplorer> controller;
    private Activity host;
    /**
     * Receives the answer CloudDiskManager gives to Dart's showCloudDisk call.
     */
    private MethodChannelHost.Reply reply;
    /**
     * The request code the manager used to start the explorer, needed to hand its result back.
     */
    private int requestCode;

    @Before
    public void setUp() throws Exception {
        // The selection is shared and outlives an activity destroyed without finishing.
        CloudCache.getInstance().getSelectedItems().clear();
        root = tmp.newFolder("disk");
        File photos = new File(root, "Photos");
        photos.mkdirs();
        // A real 4x4 PNG, so the thumbnail loader has an image to decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "photo.png"));
        for (int i = 1; i <= 24; i++) {
            File doc = new File(photos, String.format(Locale.ENGLISH, "doc%02d.txt", i));
            // doc i holds 1500 times i bytes and was modified on day i of the same month, so name
            // order and date order agree: doc02 is 3000 bytes.
            Files.write(doc.toPath(), new byte[1500 * i]);
            doc.setLastModified(new GregorianCalendar(2024, Calendar.MARCH, i, 12, 0).getTimeInMillis());
        }
        new File(root, "Docs").mkdirs();
        Files.write(new File(root, "Docs/notes.txt").toPath(), new byte[10]);
        new File(root, "Trash").mkdirs();
        // Accepts only alice with secret; launch("wrong") relies on any other password being
        // refused.
        server = new CloudDiskServer(root, "alice", "secret");
        // start returns the domain that launches pass on and that file URLs must begin with.
        domain = server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens the explorer as Dart's showCloudDisk does, through CloudDiskManager. */
    private CloudDiskFileExplorer launch(String password) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        reply = new MethodChannelHost.Reply();
        // "sid=1" is the session string passed along; the reply is filled once the explorer's
        // result is handed back.
        CloudDiskManager.getInstance(host).showCloudDisk(reply, domain, "alice", password, "sid=1");
        // Robolectric does not create a started activity itself, so the test builds the explorer
        // from the intent the manager started for result.
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        requestCode = opened.requestCode;
        controller = Robolectric.buildActivity(CloudDiskFileExplorer.class, opened.intent).setup();
        return controller.get();
    }

    /** Opens the explorer as the React Native side's CloudDiskLangActivity. */
    private CloudDiskFileExplorer launchFromReactNative() {
        // setClass keeps the extras from createIntent but targets CloudDiskLangActivity, a
        // subclass of the explorer, as the React Native side starts it.
        Intent intent = CloudDiskFileExplorer.createIntent(app, domain, "alice", "secret", "sid=1",
                CloudDiskFileExplorer.AppType.MAIL).setClass(app, CloudDiskLangActivity.class);
        controller = Robolectric.buildActivity(CloudDiskLangActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (10 s at most), as Volley's answers come in. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep, which lets Volley's background threads finish, then
        // 50 ms of looper time to deliver their answers.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Fragment top() {
        List<Fragment> fragments = new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        // Keeps only explorer fragments, dropping dialogs; the last one added is the folder
        // currently shown.
        fragments.removeIf(f -> !(f instanceof CloudDiskFileExplorerFragment));
        return fragments.get(fragments.size() - 1);
    }

    private LoadMoreListViewOptimize list() {
        return top().getView().findViewById(ViewIds.list_view);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        // A list with no adapter yet counts as having no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((CloudItem) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private void waitForRows(int count) throws InterruptedException {
        waitFor(() -> names().size() == count);
    }

    private View row(String name) {
        ListView list = list();
        // Only children on screen are searched, so a row scrolled out of view makes this throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(ViewIds.text_name);
            if (text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private void openPhotos() throws InterruptedException {
        launch("secret");
        waitForRows(3);
        row("Photos").performClick();
        // The first page of a folder holds 20 rows, photo.png and doc01 to doc19. Checking the
        // folder argument makes sure the Photos fragment is on top, not the root.
        waitFor(() -> top().getArguments().getString("BUNDLE_DIRECTORY_KEY").equals("Photos") && names().size() == 20);
    }

    private SwipeRefreshLayout swipe() {
        return top().getView().findViewById(ViewIds.swipe_refresh);
    }

    /** Pulls as the user does: the spinner shows, then the listener runs. */
    private void pull() throws Exception {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is read from the private field and called by hand.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe())).onRefresh();
    }

    private void scrollToEnd() {
        LoadMoreListViewOptimize list = list();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 12 plus 8 visible reaches the total of 20, so the last row is on screen
        // while touch scrolling, which asks for the next page.
        list.onScroll(list, 12, 8, 20);
    }

    private String rowText(String name, int id) {
        return ((TextView) row(name).findViewById(id)).getText().toString();
    }

    @Test
    public void rootListsItsFoldersInTheDefaultOrder() throws Exception {
        CloudDiskFileExplorer activity = launchFromReactNative();
        waitForRows(3);
        assertEquals(List.of("Trash", "Docs", "Photos"), names());
        assertEquals("Cloud disk", activity.getTitle().toString());
        // Folders have no size, so their size text is hidden.
        assertEquals(View.GONE, row("Docs").findViewById(ViewIds.text_size).getVisibility());
    }

    @Test
    public void openingAFolderListsFilesWithSizeDateAndThumbnail() throws Exception {
        openPhotos();
        assertEquals("photo.png", names().get(0));
        // doc02's 3000 bytes are shown as "2 KB", and its modification time as year.month.day.
        assertEquals("2 KB", rowText("doc02.txt", ViewIds.text_size));
        assertEquals("2024.03.02", rowText("doc02.txt", ViewIds.text_date));
        waitFor(() -> ((ImageView) row("photo.png").findViewById(ViewIds.image_thumbnail)).getDrawable() instanceof BitmapDrawable);
        // Only the picture gets a bitmap thumbnail; documents keep a non-bitmap icon.
        assertTrue(!(((ImageView) row("doc01.txt").findViewById(ViewIds.image_thumbnail)).getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void scrollingToTheEndLoadsTheNext20() throws Exception {
        openPhotos();
        scrollToEnd();
        waitForRows(25);
        // Index 24 is the 25th row, photo.png plus all 24 documents.
        assertEquals("doc24.txt", names().get(24));
    }

    @Test
    public void aFailedPageLoadFinishesTheListAndTheNextScrollLoadsThatPage() throws Exception {
        openPhotos();
        File photos = new File(root, "Photos");
        File moved = new File(root, "Moved");
        // With the folder renamed, the request for the second page fails; the footer hides, and
        // once the name is back, the next scroll asks for the same page again.
        assertTrue(photos.renameTo(moved));
        scrollToEnd();
        waitFor(() -> "Could not load the list.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, top().getView().findViewById(ViewIds.load_more_footer).getVisibility());
        assertTrue(moved.renameTo(photos));
        scrollToEnd();
        waitForRows(25);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        launch("secret");
        waitForRows(3);
        new File(root, "Music").mkdirs();
        pull();
        waitForRows(4);
        // Music was made after the first load, so it only shows after the refresh, first in the
        // default order.
        assertEquals("Music", names().get(0));
    }

    @Test
    public void selectingTogglesFilesUpToFive() throws Exception {
        openPhotos();
        CloudDiskFileExplorer activity = controller.get();
        for (int i = 1; i <= 5; i++) row(String.format(Locale.ENGLISH, "doc%02d.txt", i)).performClick();
        // The title counts the selection: five documents give "(5)".
        assertEquals("Cloud disk (5)", activity.getTitle().toString());
        // Idling lets the list rebind its rows so the check boxes show the selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((android.widget.CheckBox) row("doc03.txt").findViewById(ViewIds.check_box)).isChecked());
        row("photo.png").performClick();
        // A sixth file is refused with a toast and the shared selection stays at five.
        assertEquals("You can select up to 5 files.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, CloudCache.getInstance().getSelectedItems().size());
        // Clicking a selected row removes it, and the count drops to four.
        row("doc03.txt").performClick();
        assertEquals("Cloud disk (4)", activity.getTitle().toString());
    }

    private void sort(int field, int direction, int button) throws InterruptedException {
        // Opens the sort dialog from the menu, ticks a field and a direction, then presses save or
        // apply.
        shadowOf(controller.get()).clickMenuItem(ViewIds.action_sort);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SORT_DIALOG")).getView();
        ((android.widget.RadioButton) dialog.findViewById(field)).setChecked(true);
        ((android.widget.RadioButton) dialog.findViewById(direction)).setChecked(true);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void sortSaveKeepsTheOrderAndApplyOnlyForNow() throws Exception {
        openPhotos();
        sort(ViewIds.radio_sort_name, ViewIds.radio_desc, ViewIds.btn_save);
        // Descending by name keeps photo.png first, since "p" sorts after "d", so doc24.txt is
        // second.
        waitFor(() -> names().get(1).equals("doc24.txt"));
        controller.pause().stop().destroy();
        openPhotos();
        // Save stored the order, so a new explorer opens with it.
        assertEquals("doc24.txt", names().get(1));

        sort(ViewIds.radio_sort_date, ViewIds.radio_asc, ViewIds.btn_apply);
        // Ascending by date puts doc01 first; photo.png, written in setUp, is newer than every
        // document.
        waitFor(() -> names().get(0).equals("doc01.txt"));
        // Apply left the saved name order as DESC and wrote no date order.
        assertEquals("DESC", app.getSharedPreferences("cloud_disk_sort", Context.MODE_PRIVATE).getString("nameOrder", ""));
        assertEquals("", app.getSharedPreferences("cloud_disk_sort", Context.MODE_PRIVATE).getString("dateOrder", ""));
    }

    private void pickDate(Calendar date) {
        // The date picker lives in the fragment tagged TimePickerDialogFragment; the positive
        // button confirms the date.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("TimePickerDialogFragment")).getDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneFetchesTheSelectionAndTheExpiryDialogReturnsTheFiles() throws Exception {
        openPhotos();
        CloudDiskFileExplorer activity = controller.get();
        row("doc01.txt").performClick();
        row("doc02.txt").performClick();
        // Back to the root keeps what was selected in the sub-folder.
        activity.onBackPressed();
        waitForRows(3);
        // Done first fetches the selected files from the server, then shows the expiry dialog.
        shadowOf(activity).clickMenuItem(ViewIds.actionDone);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_SET_EXPIRED") != null);
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_DIALOG_SET_EXPIRED")).getDialog();
        TextView days = (TextView) dialog.findViewById(ViewIds.et_day);

        days.setText("0");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Zero days is refused with a toast, and the dialog stays open.
        assertEquals("Enter a number greater than 0.", ShadowToast.getTextOfLatestToast());

        days.setText("3");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -1);
        dialog.findViewById(ViewIds.date_picker_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(date);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Yesterday is refused with a toast.
        assertEquals("Choose today or a later date.", ShadowToast.getTextOfLatestToast());

        // Today, picked early in a second and confirmed late in one, is accepted.
        date.add(Calendar.DAY_OF_MONTH, 1);
        dialog.findViewById(ViewIds.date_picker_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (System.currentTimeMillis() % 1000 > 100) Thread.sleep(1);
        // Picked within the first 100 ms of a second and confirmed once 600 ms are reached, so the
        // check runs at least 500 ms after the date was picked.
        pickDate(date);
        while (System.currentTimeMillis() % 1000 < 600) Thread.sleep(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        List<CloudFile> files = CloudDiskFileExplorer.getResultItems(data);
        assertEquals(List.of("doc01.txt", "doc02.txt"), List.of(files.get(0).name, files.get(1).name));
        // doc02 is 2 times 1500 bytes, and its size is returned as the text "3000".
        assertEquals("3000", files.get(1).size);
        assertTrue(files.get(0).url.startsWith("https://" + domain + "/"));
        // The download count is the number typed in the days field.
        assertEquals("3", CloudDiskFileExplorer.getCountDownload(data));
        String expiry = String.format(Locale.ENGLISH, "%04d/%02d/%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        // The expiry date is returned as year/month/day with zero padding.
        assertEquals(expiry, CloudDiskFileExplorer.getExpiredDate(data));

        // ... and they answer Dart's showCloudDisk.
        CloudDiskManager.getInstance(host).onActivityResult(requestCode, Activity.RESULT_OK, data);
        // The explorer's result becomes a map answer to Dart, with expiredDate and both files.
        assertEquals(expiry, ((Map<?, ?>) reply.value).get("expiredDate"));
        assertEquals(2, ((List<?>) ((Map<?, ?>) reply.value).get("files")).size());
    }

    @Test
    public void aCallWithoutADomainLeavesTheNextOneWorking() throws Exception {
        String served = domain;
        // A launch with a null domain is opened and destroyed, and then a normal launch must still
        // list the root.
        domain = null;
        launch("secret");
        controller.pause().stop().destroy();
        domain = served;
        launch("secret");
        waitForRows(3);
    }

    @Test
    public void serverErrorsShowTheFailureToast() throws Exception {
        launch("wrong");
        // The wrong password is refused by the server, and the explorer shows the login failure
        // toast.
        waitFor(() -> "The ID or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();

        launchFromReactNative();
        waitForRows(3);
        Files.delete(new File(root, "Docs/notes.txt").toPath());
        Files.delete(new File(root, "Docs").toPath());
        // Docs is still listed but deleted on disk, so opening it fails with the list toast and no
        // rows.
        row("Docs").performClick();
        waitFor(() -> "Could not load the list.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, names().size());
    }

    @Test
    public void anExpiredAccessKeyIsFetchedAgain() throws Exception {
        launchFromReactNative();
        waitForRows(3);
        String firstKey = SessionStore.getInstance(app).getAccessKey();
        // The server now refuses the stored key. The first refresh fails, stops the spinner and
        // clears the key; the second fetches a new key and lists Music.
        server.expireAccessKeys();
        new File(root, "Music").mkdirs();
        pull();
        waitFor(() -> "Could not load the list.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe().isRefreshing());
        assertEquals("", SessionStore.getInstance(app).getAccessKey());
        pull();
        waitForRows(4);
        assertNotEquals(firstKey, SessionStore.getInstance(app).getAccessKey());
    }

    private Fragment expiryDialog() {
        return controller.get().getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_SET_EXPIRED");
    }

    @Test
    public void rotationKeepsTheSelectionTheSortTargetAndTheMailFlow() throws Exception {
        openPhotos();
        row("doc01.txt").performClick();
        // recreate rebuilds the activity as a rotation does. Both the root fragment and Photos
        // come back, and the selection of doc01 is kept.
        controller.recreate();
        ListView rootList = controller.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FILE_EXPLORER_")
                .getView().findViewById(ViewIds.list_view);
        waitFor(() -> names().size() == 20 && rootList.getAdapter().getCount() == 3);
        // Sorting after the rebuild must reach the Photos list on top, not the root.
        sort(ViewIds.radio_sort_name, ViewIds.radio_desc, ViewIds.btn_apply);
        waitFor(() -> names().get(1).equals("doc24.txt"));
        shadowOf(controller.get()).clickMenuItem(ViewIds.actionDone);
        waitFor(() -> expiryDialog() != null);
        // The expiry dialog's arguments hold exactly the one file selected before the rebuild.
        List<CloudItem> items = expiryDialog().getArguments().getParcelableArrayList("BUNDLE_KEY_CLOUD_ITEM_LIST");
        assertEquals(1, items.size());
        assertEquals("doc01.txt", items.get(0).name);
    }

    @Test
    public void leavingBeforeTheDoneTaskHandsOverRunsItAgainOnReturn() throws Exception {
        openPhotos();
        row("doc01.txt").performClick();
        CloudDiskFileExplorer activity = controller.get();
        shadowOf(activity).clickMenuItem(ViewIds.actionDone);
        Field task = CloudDiskFileExplorer.class.getDeclaredField("task");
        task.setAccessible(true);
        // Runs the main looper one message at a time until the list answer has started the task.
        for (int i = 0; i < 500 && task.get(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Field thread = task.get(activity).getClass().getDeclaredField("thread");
        thread.setAccessible(true);
        ((Thread) thread.get(task.get(activity))).join();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // While stopped, no expiry dialog is shown; after start and resume the task runs again and
        // the dialog appears.
        assertNull(expiryDialog());
        controller.start().resume();
        waitFor(() -> expiryDialog() != null);
    }
}

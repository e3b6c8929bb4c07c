/*
 * Tests of the note painting activity as the attachment picker opens it, driven through
 * Robolectric. Each test starts the activity with intent extras, such as a folder under "p" or a
 * "file" with "ir", and a granted or denied write-storage permission. It then sends touch events
 * to the first child of the fragment tagged "painting" and checks the drawing by rendering it into
 * a recording canvas. The helpers share the last started activity through a field, and most idle
 * the main looper after acting so dialogs, popups and posted work exist before assertions.
 */
package com.garteno.android.painting;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garteno.android.painting.views.SwipeImageView;
import com.miraria.mailapp.attachment.AcivityNotePaint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import common.PaintingResult;

/** The painter as the attachment picker opens it (AcivityNotePaint with its extras). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPainterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by the permission shadows, the popup lookup and the intent class target.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private AcivityNotePaint activity;

	private AcivityNotePaint start(Intent extras, boolean permission) {
		// The permission is set before the build because setup() runs create, start and resume,
		// which can consult it. The started activity is kept in the field the other helpers read.
		if (permission) {
			shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		} else {
			shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
		}
		activity = Robolectric.buildActivity(AcivityNotePaint.class, extras.setClass(app, AcivityNotePaint.class)).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PaintingFragment painting() {
		return (PaintingFragment) activity.getSupportFragmentManager().findFragmentByTag("painting");
	}

	private View canvasView() {
		// The drawing surface is child 0 of the fragment's root. The memo test reaches the memo
		// text field as child 1.
		return ((ViewGroup) painting().getView()).getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0. The event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void stroke(float x, float y) {
		// A three-point gesture, for example stroke(10, 10) goes 10,10 then 30,30 then 50,20, so
		// the canvas gets a real path to record.
		touch(canvasView(), MotionEvent.ACTION_DOWN, x, y);
		touch(canvasView(), MotionEvent.ACTION_MOVE, x + 20, y + 20);
		touch(canvasView(), MotionEvent.ACTION_UP, x + 40, y + 10);
	}

	/** What the drawing draws now, as Robolectric's canvas records it. */
	private ShadowCanvas drawn() {
		// The bitmap only backs the canvas, and assertions read the recorded draw calls, not
		// pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		canvasView().draw(canvas);
		return shadowOf(canvas);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private View popup() {
		// Content of the most recent popup window the application shows, such as the pen or memo
		// popup.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private static void answer(boolean yes) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails the test if no dialog is up, then presses the positive or negative button and lets
		// the result settle.
		assertTrue(dialog.isShowing());
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	@Test
	public void newDrawingIsTitledByItsFolderAndTouchesDrawStrokes() throws Exception {
		File folder = tmp.newFolder("Sketches");
		start(new Intent().putExtra("p", folder.getPath()), true);

		assertEquals("Sketches", activity.getTitle().toString());
		// Without a file list, the page state label stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_page_state).getVisibility());
		assertFalse(painting().isModified());
		assertTrue(canvasView().getWidth() > 0);

		stroke(10, 10);
		stroke(50, 60);
		// One recorded path paint per completed stroke.
		assertEquals(2, drawn().getPathPaintHistoryCount());
		assertTrue(painting().isModified());
	}

	@Test
	public void penWidthAndColourFromThePopupChangeTheNextStroke() throws Exception {
		start(new Intent().putExtra("p", tmp.newFolder().getPath()), true);
		stroke(10, 10);

		// The pen button both opens the pen popup and becomes the selected tool.
		click(R.id.btBottomPen);
		assertTrue(activity.findViewById(R.id.btBottomPen).isSelected());
		View pen = popup();
		((SeekBar) pen.findViewById(R.id.sb_pen_size)).setProgress(20);
		View picker = pen.findViewById(R.id.popup_color_picker);
		assertTrue(picker.getWidth() > 0);
		// The first cell of the second row is red.
		touch(picker, MotionEvent.ACTION_DOWN, 1, picker.getHeight() - 1);
		// A down and an up at the same point pick the colour under that point.
		touch(picker, MotionEvent.ACTION_UP, 1, picker.getHeight() - 1);
		stroke(30, 30);

		ShadowCanvas canvas = drawn();
		// Paint changes from the popup affect only later strokes. The first stroke keeps width 6
		// and black, while the second uses width 20 and red.
		assertEquals(6f, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0f);
		assertEquals(Color.BLACK, canvas.getDrawnPathPaint(0).getColor());
		assertEquals(20f, canvas.getDrawnPathPaint(1).getStrokeWidth(), 0f);
		assertEquals(Color.RED, canvas.getDrawnPathPaint(1).getColor());
	}

	@Test
	public void memoPlacesTextAndUndoTakesBackTheLastStep() throws Exception {
		start(new Intent().putExtra("p", tmp.newFolder().getPath()), true);
		stroke(10, 10);

		click(R.id.btBottomMemo);
		assertTrue(activity.findViewById(R.id.btBottomMemo).isSelected());
		assertFalse(activity.findViewById(R.id.btBottomPen).isSelected());
		// In memo mode a tap does not draw and instead opens a pending text edit at the tapped
		// point.
		touch(canvasView(), MotionEvent.ACTION_DOWN, 30, 40);
		touch(canvasView(), MotionEvent.ACTION_UP, 30, 40);
		assertTrue(painting().hasPendingEdit());
		((EditText) ((ViewGroup) painting().getView()).getChildAt(1)).setText("call Bob");
		// Applying from the memo popup commits the text to the drawing and closes the pending
		// edit.
		popup().findViewById(R.id.bt_memo_apply).performClick();
		idle();

		assertFalse(painting().hasPendingEdit());
		ShadowCanvas canvas = drawn();
		assertEquals(1, canvas.getPathPaintHistoryCount());
		assertEquals(1, canvas.getTextHistoryCount());
		assertEquals("call Bob", canvas.getDrawnTextEvent(0).text);

		// Undo removes the most recent step first, the text, and a second undo then removes the
		// stroke.
		click(R.id.btBottomUndo);
		assertEquals(0, drawn().getTextHistoryCount());
		assertEquals(1, drawn().getPathPaintHistoryCount());
		click(R.id.btBottomUndo);
		assertEquals(0, drawn().getPathPaintHistoryCount());
	}

	@Test
	public void saveFromAnotherAppWritesThePngAndReturnsItUnderR() throws Exception {
		File folder = tmp.newFolder();
		// With "another_app" the title is the note_name string instead of the folder name, and the
		// file is named from "key_virtual_name".
		start(new Intent().putExtra("p", folder.getPath()).putExtra("another_app", true).putExtra("key_virtual_name", "sketch"), true);
		assertEquals(activity.getString(R.string.note_name), activity.getTitle().toString());
		File png = new File(folder, "sketch.png");

		// Nothing drawn: nothing to save.
		shadowOf(activity).clickMenuItem(R.id.mnu_Save);
		// An unmodified drawing writes no file on save.
		assertFalse(png.exists());

		stroke(10, 10);
		shadowOf(activity).clickMenuItem(R.id.mnu_Save);

		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		assertNotNull(saved);
		// The saved image has the size of the canvas view.
		assertEquals(canvasView().getWidth(), saved.getWidth());
		assertEquals(canvasView().getHeight(), saved.getHeight());
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result carries the saved path in a parcelable under the key "r".
		PaintingResult result = shadow.getResultIntent().getParcelableExtra("r");
		assertEquals(png.getPath(), result.getPath());
	}

	@Test
	public void insertRequestedAsksBeforeReplacingTheOpenedDrawing() throws Exception {
		File folder = tmp.newFolder("Notes");
		File png = new File(folder, "old.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A marker time that shows whether the file was rewritten.
		png.setLastModified(1000);
		// "file" names old.hbr, and the test expects old.png beside it to be the file rewritten.
		// "ir" makes save confirm before replacing it.
		start(new Intent().putExtra("file", new File(folder, "old.hbr").getPath()).putExtra("ir", true), true);
		assertEquals("Notes", activity.getTitle().toString());

		stroke(5, 5);
		shadowOf(activity).clickMenuItem(R.id.mnu_Save);
		idle();
		// Saving first shows a confirmation, and nothing is written until it is answered.
		// Answering no leaves the file untouched.
		assertEquals(1000, png.lastModified());
		answer(false);
		assertEquals(1000, png.lastModified());

		shadowOf(activity).clickMenuItem(R.id.mnu_Save);
		idle();
		answer(true);
		assertTrue(png.lastModified() != 1000);
		// The opened drawing keeps its size.
		assertEquals(40, BitmapFactory.decodeFile(png.getPath()).getWidth());
		// After a confirmed replace, the drawing counts as unmodified and the painter stays open.
		assertFalse(painting().isModified());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backWithChangesAsksToExitAndLeavesOnlyOnYes() throws Exception {
		start(new Intent().putExtra("p", tmp.newFolder().getPath()), true);
		stroke(10, 10);

		activity.onBackPressed();
		// Back with unsaved strokes shows an exit confirmation. Only yes finishes the activity.
		idle();
		answer(false);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		idle();
		answer(true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unchangedDrawingLeavesOnBackAndAPendingMemoIsOfferedFirst() throws Exception {
		start(new Intent().putExtra("p", tmp.newFolder().getPath()), true);
		click(R.id.btBottomMemo);
		// An up event alone in memo mode is enough to start a pending memo.
		touch(canvasView(), MotionEvent.ACTION_UP, 30, 40);
		// A pending memo is offered for applying before any exit question. Yes applies it and
		// keeps the painter open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.painting_apply_msg), message.getText().toString());
		answer(true);
		assertFalse(activity.isFinishing());

		// Undo takes the applied memo back, leaving nothing changed, so back then finishes at once
		// without a dialog.
		click(R.id.btBottomUndo);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutStoragePermissionSaveAndAddImageRequestIt() throws Exception {
		File folder = tmp.newFolder();
		start(new Intent().putExtra("p", folder.getPath()), false);
		stroke(10, 10);

		shadowOf(activity).clickMenuItem(R.id.mnu_Save);
		// Save without permission asks under request code 1 and writes nothing yet.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertEquals(0, folder.list().length);
		// On a denial the painter shows a toast and stays open.
		activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.alert_permission_granted), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		click(R.id.btBottomAddImage);
		// Add-image asks under its own request code, 2.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Granted: add image asks for a picture, and the picture is put on the drawing.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// A grant under code 2 goes on to launch an image picker for a result.
		activity.onRequestPermissionsResult(2, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picture = tmp.newFile("picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Returning a file uri as the picked picture makes the drawing include a bitmap draw.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
		assertTrue(drawn().getDescription().contains("Bitmap"));

		// Granted: save writes the drawing.
		activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// A grant under code 1 completes the pending save, so the folder then holds one PNG.
		assertEquals(1, folder.list().length);
		assertTrue(folder.list()[0].endsWith(".png"));
	}

	@Test
	public void aFileListShowsThePageState() throws Exception {
		File folder = tmp.newFolder();
		ArrayList<String> files = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
		// A list of five names with file_index 2 turns on the page state label.
		start(new Intent().putExtra("p", folder.getPath()).putStringArrayListExtra("file_list", files).putExtra("file_index", 2), true);

		assertEquals("(2/4)", ((TextView) activity.findViewById(R.id.tv_page_state)).getText().toString());
	}

	@Test
	public void aDoubleTapOnThePreviewCallsBackOnce() throws Exception {
		start(new Intent().putExtra("p", tmp.newFolder().getPath()), true);
		// An array, so the anonymous listener can change the count.
		final int[] taps = {0};
		activity.previewImage.setSwipeListener(new SwipeImageView.SwipeListener() {
			public void onSwipeRight() {}
			public void onSwipeLeft() {}
			public void onDoubleTap() { taps[0]++; }
		});
		// Two taps 100 ms apart: {down time, event time, action}.
		long[][] events = {{0, 0, MotionEvent.ACTION_DOWN}, {0, 50, MotionEvent.ACTION_UP},
				{150, 150, MotionEvent.ACTION_DOWN}, {150, 200, MotionEvent.ACTION_UP}};
		for (long[] e : events) {
			// Explicit down and event times make the pair register as two taps.
			MotionEvent event = MotionEvent.obtain(e[0], e[1], (int) e[2], 10, 10, 0);
			activity.previewImage.dispatchTouchEvent(event);
			event.recycle();
		}
		// Two taps produce exactly one double-tap callback.
		assertEquals(1, taps[0]);
	}
}

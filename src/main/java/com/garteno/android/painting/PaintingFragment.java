/*
 * Keeps a drawing as an ordered list of steps over an optional base image, and draws it both on
 * screen and into a PNG. Touches on the inner view either grow a pen stroke or, in memo mode,
 * place a text box that applyPaint turns into a text step. An image picked through the system
 * chooser becomes an image step centred in the view. Adding a step, undo and clear set modified,
 * and only a save that writes without an exception resets it. The hosting activity must implement
 * Callback, because the pen paint is read from it by a cast.
 */
package com.garteno.android.painting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import common.FileInfo;

/**
 * The drawing: pen strokes drawn by touch, memo texts placed by a tap and applied with the memo
 * paint, and added images, over the opened image if any. Each of these is one step that undo
 * takes back. save writes the whole as a PNG.
 */
public class PaintingFragment extends Fragment {

	/** The pen's paint and width, asked when a pen is selected or the first stroke starts. */
	public interface Callback {
		/**
		 * The result becomes the pen's stroke width through setStrokeWidth.
		 */
		int getPenSize();

		Paint getPenPaint();
	}

	/**
	 * Lets onActivityResult tell the image picker's answer from other results.
	 */
	private static final int REQUEST_IMAGE = 3;

	/**
	 * Draw order: later steps are painted over earlier ones, and undo removes from the end.
	 */
	private final ArrayList<Step> steps = new ArrayList<Step>();
	/**
	 * When false, touches pass through without drawing and the Save menu item is hidden.
	 */
	private boolean editable;
	private boolean modified;
	private boolean memoMode;
	/**
	 * Null until a pen is selected; the first stroke then fills it from Callback.
	 */
	private Paint penPaint;
	/**
	 * Drawn at 0,0 under all steps; when present, its size is also the size of the saved PNG.
	 */
	private Bitmap baseImage;
	private FrameLayout frame;
	private DrawingView drawingView;
	/**
	 * The one memo editor lying over the drawing, or null when no memo is being written.
	 */
	private EditText pendingMemo;

	public static PaintingFragment newInstance(String filePath, String virtualName) {
		PaintingFragment fragment = new PaintingFragment();
		Bundle args = new Bundle();
		args.putString("file", filePath);
		args.putString("virtual_name", virtualName);
		fragment.setArguments(args);
		return fragment;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String filePath = getArguments().getString("file");
		// A view recreated for the same fragment keeps the held image instead of decoding it
		// again.
		if (filePath != null && baseImage == null) {
			FileInfo info = new FileInfo(filePath);
			File image = new File(info.getParentPath(), info.getBaseName() + ".png");
			if (image.exists()) {
				baseImage = BitmapFactory.decodeFile(image.getPath());
			}
		}
		// The frame stacks the drawing view and, over it, the memo editor, on a white background.
		frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(Color.WHITE);
		drawingView = new DrawingView(getActivity());
		frame.addView(drawingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return frame;
	}

	public void setPaint(Paint paint) {
		// The paint is copied, so later changes to the caller's Paint do not restyle the pen.
		penPaint = new Paint(paint);
	}

	public void setPaint(Paint paint, int width) {
		penPaint = new Paint(paint);
		penPaint.setStrokeWidth(width);
	}

	/** Places the memo being written as text in the given paint. */
	public void applyPaint(Paint paint) {
		// Nothing happens when no memo editor is open.
		if (pendingMemo == null) {
			return;
		}
		String text = pendingMemo.getText().toString();
		// Empty text adds no step, but the editor is still removed below.
		if (!TextUtils.isEmpty(text)) {
			Step step = new Step(new Paint(paint));
			step.text = text;
			step.x = pendingMemo.getLeft();
			// drawText takes y as the baseline, so adding the text size puts the baseline below
			// the editor's top, for example top 100 and size 40 give 140.
			step.y = pendingMemo.getTop() + paint.getTextSize();
			addStep(step);
		}
		frame.removeView(pendingMemo);
		pendingMemo = null;
	}

	public void selectPen(View view) {
		memoMode = false;
		// Throws ClassCastException if the activity does not implement Callback.
		Callback callback = (Callback) getActivity();
		setPaint(callback.getPenPaint(), callback.getPenSize());
	}

	public void selectMemo(View view) {
		memoMode = true;
	}

	public void undo(View view) {
		// An open memo editor is dropped first, without removing a step or setting modified.
		if (pendingMemo != null) {
			frame.removeView(pendingMemo);
			pendingMemo = null;
		} else if (!steps.isEmpty()) {
			// The base image is not a step, so undo never removes it.
			steps.remove(steps.size() - 1);
			modified = true;
			drawingView.invalidate();
		}
	}

	public void clear() {
		// Also drops the base image, which undo cannot bring back.
		steps.clear();
		baseImage = null;
		modified = true;
		drawingView.invalidate();
	}

	/** Asks for an image to put on the drawing. */
	public void addImage(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick and an answer without a URI are ignored.
		if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap image = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("PaintingFragment", "cannot read image", e);
		}
		// A read error or an undecodable stream adds nothing.
		if (image == null) {
			return;
		}
		// Fits the image into the drawing and centres it.
		float scale = Math.min(1f, Math.min(drawingView.getWidth() / (float) image.getWidth(), drawingView.getHeight() / (float) image.getHeight()));
		// Scale is capped at 1, so small images are not enlarged, and it is 0 before the view is
		// laid out, which keeps the full size. For a 1600x900 image in an 800x600 view, scale is
		// min(0.5, 0.667) = 0.5, giving 800x450.
		if (scale > 0 && scale < 1f) {
			image = Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), true);
		}
		Step step = new Step(null);
		step.image = image;
		// Centres the image: with the example, x = 0 and y = (600-450)/2 = 75.
		step.x = (drawingView.getWidth() - image.getWidth()) / 2f;
		step.y = (drawingView.getHeight() - image.getHeight()) / 2f;
		addStep(step);
	}

	public boolean hasPendingEdit() {
		return pendingMemo != null;
	}

	public boolean isModified() {
		return modified;
	}

	public void prepareMenu(Menu menu) {
		MenuItem save = menu.findItem(R.id.mnu_Save);
		if (save != null) {
			save.setVisible(editable);
		}
	}

	/** Writes the drawing as a PNG to path, creating its folder. */
	public void save(String path) {
		// Without a base image the view's size is used; steps outside these bounds are cut off.
		int width = baseImage != null ? baseImage.getWidth() : drawingView.getWidth();
		int height = baseImage != null ? baseImage.getHeight() : drawingView.getHeight();
		// Math.max(1, …) keeps createBitmap from getting a zero size when the view has not been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// An ARGB bitmap starts transparent, so white is painted first to match the frame's
		// background.
		canvas.drawColor(Color.WHITE);
		// An open memo is not part of the steps, so it is not saved.
		drawSteps(canvas);

		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// Reached only when writing threw no IOException.
			modified = false;
		} catch (IOException e) {
			Log.e("PaintingFragment", "cannot save " + path, e);
		}
	}

	/** The name a new drawing is saved under: the virtual name, else the opened file's name. */
	public String getFileName() {
		String virtualName = getArguments().getString("virtual_name");
		if (!TextUtils.isEmpty(virtualName)) {
			return virtualName;
		}
		String filePath = getArguments().getString("file");
		// Returns null when neither argument is set.
		return filePath != null ? new FileInfo(filePath).getBaseName() : null;
	}

	private void addStep(Step step) {
		steps.add(step);
		modified = true;
		drawingView.invalidate();
	}

	/**
	 * Shared by onDraw and save, so the PNG shows the same steps as the screen.
	 */
	private void drawSteps(Canvas canvas) {
		if (baseImage != null) {
			canvas.drawBitmap(baseImage, 0, 0, null);
		}
		for (Step step : steps) {
			step.draw(canvas);
		}
	}

	private void placeMemo(float x, float y) {
		// A second tap moves the open editor instead of adding another.
		if (pendingMemo == null) {
			pendingMemo = new EditText(getActivity());
			pendingMemo.setHint(R.string.painting_memo_hint);
			frame.addView(pendingMemo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pendingMemo.getLayoutParams();
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		pendingMemo.setLayoutParams(params);
		pendingMemo.requestFocus();
	}

	/** One stroke, text or image, in the order drawn. */
	private static class Step {
		/**
		 * Null for image steps, which draw the bitmap without a paint.
		 */
		final Paint paint;
		Path path;
		String text;
		Bitmap image;
		float x;
		float y;

		Step(Paint paint) {
			this.paint = paint;
		}

		/**
		 * The kind is chosen by the first field that is set: path, then text, then image.
		 */
		void draw(Canvas canvas) {
			if (path != null) {
				canvas.drawPath(path, paint);
			} else if (text != null) {
				canvas.drawText(text, x, y, paint);
			} else {
				canvas.drawBitmap(image, x, y, null);
			}
		}
	}

	private class DrawingView extends View {
		/**
		 * The same Path is held by the last step, so lineTo extends the stored stroke in place.
		 */
		private Path stroke;

		DrawingView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawSteps(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!editable) {
				// Returning false leaves the touch unconsumed.
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			if (memoMode) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					placeMemo(x, y);
				}
				// True on DOWN is needed for the view to receive the UP that places the memo.
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (penPaint == null) {
					Callback callback = (Callback) getActivity();
					setPaint(callback.getPenPaint(), callback.getPenSize());
				}
				stroke = new Path();
				stroke.moveTo(x, y);
				// Each stroke gets its own copy, so changing the pen later leaves earlier strokes
				// as they were.
				Step step = new Step(new Paint(penPaint));
				step.path = stroke;
				// The step is added on DOWN, so even a tap without moving makes one undoable step.
				addStep(step);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Null when the gesture's DOWN was not seen here.
				if (stroke != null) {
					stroke.lineTo(x, y);
					invalidate();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					stroke = null;
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
}

/*
 * Draws a fixed palette as a grid of equal cells and maps touch positions to a cell whose colour
 * becomes the current one. A change redraws the frame around the current cell and notifies the
 * listener. The touching flag lets an enclosing view see whether a gesture is in progress.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of colour cells; touching or dragging over a cell picks its colour. While a finger is
 * down, isTouching() is true, so a surrounding MyScrollView leaves the drag to the picker.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int COLUMNS = 6;
	/**
	 * 12 colours in 6 columns give 2 rows; the row count is derived from this length.
	 */
	private static final int[] COLORS = {
		Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.rgb(128, 64, 0), Color.rgb(255, 128, 0),
		Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW
	};

	private final Paint cellPaint = new Paint();
	private final Paint framePaint = new Paint();
	private int color = Color.BLACK;
	private boolean touching;
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
		framePaint.setColor(Color.LTGRAY);
	}

	public boolean isTouching() {
		return touching;
	}

	public int getColor() {
		return color;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each row is 40 dp high, for example 80 px at density 2, which makes the view 160 px
		// tall.
		int cell = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, cell * (COLORS.length / COLUMNS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		// Cells stretch to fill the measured width and height.
		float cellHeight = getHeight() / (float) (COLORS.length / COLUMNS);
		for (int i = 0; i < COLORS.length; i++) {
			float left = (i % COLUMNS) * cellWidth;
			float top = (i / COLUMNS) * cellHeight;
			cellPaint.setColor(COLORS[i]);
			canvas.drawRect(left, top, left + cellWidth, top + cellHeight, cellPaint);
			if (COLORS[i] == color) {
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, framePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			pick(event.getX(), event.getY());
			break;
		// UP, CANCEL and any other action end touching.
		default:
			touching = false;
			break;
		}
		return true;
	}

	private void pick(float x, float y) {
		// Before layout there is no grid to map to.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int rows = COLORS.length / COLUMNS;
		// Positions are clamped, so a drag outside the view picks the nearest edge cell. For
		// example, x 250 on a 600 px width gives column 2, and y 100 on 160 px gives row 1, which
		// is index 8.
		int column = Math.max(0, Math.min(COLUMNS - 1, (int) (x * COLUMNS / getWidth())));
		int row = Math.max(0, Math.min(rows - 1, (int) (y * rows / getHeight())));
		int picked = COLORS[row * COLUMNS + column];
		// Picking the colour that is already current neither redraws nor notifies.
		if (picked != color) {
			color = picked;
			invalidate();
			if (listener != null) {
				listener.onColorChanged(color);
			}
		}
	}
}

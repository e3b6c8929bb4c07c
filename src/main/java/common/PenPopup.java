/*
 * Sets up the pen popup's paint for round-joined, round-capped strokes and reports changes to a
 * single listener. Colour picks arrive through onColorChanged, the seek bar sets the stroke width,
 * and the clear button asks the listener to wipe the drawing. Every callback passes the popup's
 * own Paint object, so the listener also sees later changes made to it.
 */
package common;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;

/**
 * The pen's width and colour, and a button that clears the drawing.
 */
public class PenPopup extends ToolPopup {

	public interface Listener {
		void onPaintChanged(Paint paint);

		void onPaintWidthChanged(Paint paint, int width);

		void clearPainting();
	}

	private Listener listener;
	/**
	 * Stroke width in pixels; it starts at 6 and also sets the seek bar's first position.
	 */
	private int size = 6;

	public PenPopup(Context context) {
		super(context, R.layout.painter_popup_pen);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(size);

		SeekBar sizeBar = getContentView().findViewById(R.id.sb_pen_size);
		sizeBar.setProgress(size);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Clamps to at least 1, so a progress of 0 still draws a 1-pixel stroke.
				size = Math.max(1, progress);
				paint.setStrokeWidth(size);
				if (listener != null) {
					listener.onPaintWidthChanged(paint, size);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		getContentView().findViewById(R.id.bt_pen_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clearPainting();
				}
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getSize() {
		return size;
	}

	@Override
	protected void onColorChanged() {
		if (listener != null) {
			listener.onPaintChanged(paint);
		}
	}
}

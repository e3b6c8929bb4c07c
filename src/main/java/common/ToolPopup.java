package common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garteno.android.painting.imageview.penstyle.ColorPickerView;
import com.garteno.android.painting.views.MyScrollView;

/**
 * What the painter's popups share: a window shown above the tool button that opened it, holding a
 * colour picker in a MyScrollView, and the paint that the popup edits.
 */
abstract class ToolPopup {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PopupWindow window;
	private View anchor;

	ToolPopup(Context context, int layout) {
		paint.setColor(Color.BLACK);
		View content = LayoutInflater.from(context).inflate(layout, null);
		window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		MyScrollView scroll = content.findViewById(R.id.popup_scroll);
		ColorPickerView picker = content.findViewById(R.id.popup_color_picker);
		scroll.setColorPickerView(picker);
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				paint.setColor(color);
				ToolPopup.this.onColorChanged();
			}
		});
	}

	/** Called after the picker changed the paint's colour. */
	protected void onColorChanged() {
	}

	protected View getContentView() {
		return window.getContentView();
	}

	public void show(View anchor) {
		this.anchor = anchor;
		if (!window.isShowing()) {
			window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset());
		}
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void relayout() {
		if (window.isShowing()) {
			window.update(0, offset(), -1, -1);
		}
	}

	public Paint getPaint() {
		return paint;
	}

	// Distance from the bottom of the screen to the top of the anchor, so the popup sits above it.
	private int offset() {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		return Math.max(0, anchor.getRootView().getHeight() - location[1]);
	}
}

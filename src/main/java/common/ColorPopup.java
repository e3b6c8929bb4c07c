package common;

import android.content.Context;
import android.graphics.Paint;

/**
 * A colour picker alone; each pick is passed on as the new paint.
 */
public class ColorPopup extends ToolPopup {

	public interface Listener {
		void onPaintChanged(Paint paint);
	}

	private Listener listener;

	public ColorPopup(Context context) {
		super(context, R.layout.painter_popup_color);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onColorChanged() {
		if (listener != null) {
			listener.onPaintChanged(paint);
		}
	}
}

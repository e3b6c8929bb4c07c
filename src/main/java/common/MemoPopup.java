/*
 * Backs the memo tool's popup. The shared colour picker sets the paint's colour and the text size
 * is fixed at 20 sp. The Apply button hands that same Paint object to the listener.
 */
package common;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The memo text's colour; Apply hands the paint on, which places the memo being written.
 */
public class MemoPopup extends ToolPopup {

	public interface Listener {
		void onPaintApplied(Paint paint);
	}

	private Listener listener;

	public MemoPopup(Context context) {
		super(context, R.layout.painter_popup_memo);
		// Converts 20 sp to pixels with the display metrics, so the memo text follows the user's
		// font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
		getContentView().findViewById(R.id.bt_memo_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPaintApplied(paint);
				}
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}

/*
 * An AppCompatImageButton that drives a WebEditor with its own touches, while the button's usual
 * click handling still receives every event. A GestureDetector turns drags into step-by-step
 * vertical scrolling of the editor, hands flings to WebViewFlingHelper and reports single taps
 * through the nested TapListener. setWebView must be called before the first drag, because a drag
 * calls the editor directly.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import app.core.WebEditor;
import app.core.WebViewFlingHelper;

public class MyImageButton extends AppCompatImageButton {
    private TapListener tapListener;
    private WebEditor webView;
    private GestureDetector gestureDetector;

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                WebViewFlingHelper.fling(webView, e1, e2, velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Each step scrolls by its own distance, so drags of 4 then 6 scroll by 4 then 6.
                int direction = (int) distanceY;
                boolean canScroll = webView.canScrollVertically(direction);

                if (canScroll) {
                    // Hủy long press để ngăn tranh chấp cử chỉ
                    cancelLongPress();
                } else {
                    // Zero here stops this step.
                    direction = 0;
                }
                // An upward drag gives a positive distanceY, so 6.9 px casts to 6 and scrolls the
                // editor's content down by 6.
                webView.scrollBy(0, direction);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Each single tap is logged at error level with the full MotionEvent before the
                // listener runs.
                Log.e("MyImageButton", "onSingleTapUp: " + e.toString());
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(WebEditor webView) {
        this.webView = webView;
    }

    /**
     * Callback for single taps, also used by MyEditText. onTap runs from onSingleTapUp, so it
     * fires when the finger lifts and does not wait to rule out a double tap.
     */
    public interface TapListener {
        void onTap();
    }

}

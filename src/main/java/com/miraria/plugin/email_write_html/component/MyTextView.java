/*
 * An AppCompatTextView that forwards vertical drags and flings to a WebView given through
 * setWebView, so the text area scrolls the web content. Touches go through a GestureDetector and
 * then to the text view's default handling. Drags scroll one step at a time while the web view can
 * still move, and flings go to WebViewFlingHelper.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.core.WebViewFlingHelper;

public class MyTextView extends AppCompatTextView {
    private TapListener tapListener;
    private WebView webView;
    private GestureDetector gestureDetector;

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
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
                // Each step scrolls by its own distance, so drags of 2 then 5 scroll by 2 then 5.
                int direction = (int) distanceY;
                boolean canScroll = webView.canScrollVertically(direction);

                if (canScroll) {
                    // Hủy long press để ngăn tranh chấp cử chỉ
                    cancelLongPress();
                } else {
                    // At the top or bottom edge nothing scrolls.
                    direction = 0;
                }
                // Upward drags give a positive distanceY, so 2.7 px truncates to 2 and scrolls the
                // content down by 2.
                webView.scrollBy(0, direction);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Later move events reach the detector only if super accepts the down event, which a
        // non-clickable text view may not.
        return super.onTouchEvent(event);
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public interface TapListener {}
}

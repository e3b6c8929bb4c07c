/*
 * An AppCompatImageView that forwards vertical drags and flings to a WebView given through
 * setWebView, so the image area scrolls the web content. Touches go to a GestureDetector first and
 * then to the image view's default handling. Drags scroll step by step, and flings go to
 * WebViewFlingHelper.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.WebViewFlingHelper;

public class MyImageView extends AppCompatImageView {
    private GestureDetector gestureDetector;
    private WebView webView;

    public MyImageView(Context context, AttributeSet attrs) {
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
                // Each step scrolls by its own distance, e.g. 3 then 3 gives 3 then 3.
                int direction = (int) distanceY;
                boolean canScroll = webView.canScrollVertically(direction);

                if (canScroll) {
                    // Hủy long press để ngăn tranh chấp cử chỉ
                    cancelLongPress();
                } else {
                    // The web view cannot move further in this direction, so nothing scrolls.
                    direction = 0;
                }
                // distanceY is the previous Y minus the current Y, so dragging up 3.4 px truncates
                // to 3 and scrolls the content down by 3.
                webView.scrollBy(0, direction);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The result comes from super, so later moves of a gesture reach the detector only if
        // super accepts the down event, which a non-clickable image view does not.
        return super.onTouchEvent(event);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}

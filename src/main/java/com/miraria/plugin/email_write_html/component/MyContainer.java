/*
 * A LinearLayout that consumes every touch and feeds it to a GestureDetector, turning drags and
 * flings on the container into scrolling of a WebEditor given through setWebView. Drags scroll the
 * editor directly one step at a time, while flings are handed to WebViewFlingHelper.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.core.WebEditor;
import app.core.WebViewFlingHelper;

public class MyContainer extends LinearLayout {
    private WebEditor webView;
    private GestureDetector gestureDetector;

    public MyContainer(Context context, @Nullable AttributeSet attrs) {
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
                // Each event scrolls by its own distance, e.g. distances 5, 5, 5 scroll by 5 each.
                int scrollOffset = (int) distanceY;
                boolean canScroll = webView.canScrollVertically(scrollOffset);
                // Nothing scrolls once the web view reaches its top or bottom.
                if (!canScroll) scrollOffset = 0;
                // Positive offsets scroll the content down: distanceY is the previous finger Y
                // minus the current one, so an upward drag of 7.8 px becomes 7 after the int cast,
                // and moves under one pixel scroll nothing.
                webView.scrollBy(0, scrollOffset);
                return true;
            }
        });

    }

    public WebEditor getWebView() {
        return webView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true even for the down event keeps the rest of the gesture coming to this
        // view, so the detector sees every move; webView must be set before then, because onScroll
        // calls it directly.
        return true;
    }

    public void setWebView(WebEditor webView) {
        this.webView = webView;
    }
}

/*
 * An AppCompatEditText that forwards vertical drags and flings to a separate WebView given through
 * setWebView, and reports single taps to a MyImageButton.TapListener. Each touch goes first to a
 * GestureDetector and then to the EditText's own handling, so cursor placement and selection keep
 * working alongside the scrolling.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.core.WebViewFlingHelper;

public class MyEditText extends AppCompatEditText {
    private GestureDetector gestureDetector;
    private WebView webView;
    private MyImageButton.TapListener tapListener;

    public MyEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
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
                int direction = (int) distanceY;
                boolean canScroll = webView.canScrollVertically(direction);

                if (canScroll) {
                    // Hủy long press để ngăn tranh chấp cử chỉ
                    cancelLongPress();
                } else {
                    // At the edge nothing scrolls.
                    direction = 0;
                }
                // distanceY is the previous Y minus the current Y, so an upward drag of 4.6 px
                // truncates to 4 and scrolls the web view's content down by 4.
                webView.scrollBy(0, direction);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener is optional; taps are ignored while none is set.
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
        // The detector's return value is not used; the EditText itself decides the result.
        return super.onTouchEvent(event);
    }

    public void setTapListener(MyImageButton.TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}

/*
 * Layout that turns drags and flings anywhere on its area into scrolling and flinging of a
 * MailWebView, and reports single taps to its own TapListener. Its onTouchEvent always claims the
 * event and never calls super, so the layout's own click handling does not run and the detector
 * receives the whole gesture. The web view must be set before any drag or fling; getWebView
 * returns whatever was last set, or null.
 */
package com.miraria.plugin.view_pager_html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.core.WebViewFlingHelper;
import app.core.MailWebView;

public class MyContainer extends LinearLayout {
    private GestureDetector gestureDetector;
    private MailWebView webView;
    private TapListener tapListener;
    public MyContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener!= null) {
                    tapListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int x = (int)distanceX;
                int y = (int)distanceY;

                // When the web view cannot move horizontally in this direction, that part is
                // dropped and allowParentIntercept is called; vertical movement still goes to
                // scrollBy if the web view can follow it.
                if (!webView.canScrollHorizontally(x)) {
                    x = 0;
                    webView.allowParentIntercept();
                }

                if (!webView.canScrollVertically(y)) {
                    y = 0;
                }

                webView.scrollBy(x,y);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                WebViewFlingHelper.fling(webView, e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public MailWebView getWebView() {
        return webView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true for ACTION_DOWN is what makes Android send the later move and up events
        // to this view; returning false would leave the detector seeing only the first touch.
        return true;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(MailWebView webView) {
        this.webView = webView;
    }


    /**
     * Callback for a single tap that completes without a scroll; MyButton and MyImageView use
     * MyImageButton's copy of this interface, not this one.
     */
    public interface TapListener {
        void onTap();
    }
}

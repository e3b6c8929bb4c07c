/*
 * Image button that turns drags and flings on itself into scrolling and flinging of a MailWebView,
 * and reports single taps to a TapListener. Each touch goes to the GestureDetector first and then
 * to the normal button handling, so clicks and press state still work. A vertical drag the web
 * view can follow cancels the button's pending long press. setWebView must be called before the
 * first drag or fling.
 */
package com.miraria.plugin.view_pager_html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import app.core.WebViewFlingHelper;
import app.core.MailWebView;

public class MyImageButton extends AppCompatImageButton {
    private GestureDetector gestureDetector;
    private MailWebView webView;
    private TapListener tapListener;
    public MyImageButton(Context context, AttributeSet attrs) {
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
                // The distances are the movement since the last scroll callback, cast toward zero,
                // so -2.6 pixels becomes -2.
                int x = (int)distanceX;
                int y = (int)distanceY;

                // A horizontal move the web view cannot follow is zeroed and allowParentIntercept
                // is called, while vertical scrolling still proceeds.
                if (!webView.canScrollHorizontally(x)) {
                    x = 0;
                    webView.allowParentIntercept();
                }

                if (!webView.canScrollVertically(y)) {
                    y = 0;
                }
                else {
                    // The web view takes this vertical movement, so the button's pending long
                    // press is cancelled and a slow vertical drag does not also fire a long click.
                    MyImageButton.this.cancelLongPress();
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // super still runs after the detector, so the button's click and long-click handling sees
        // the same events.
        return super.onTouchEvent(event);
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(MailWebView webView) {
        this.webView = webView;
    }


    public interface TapListener {
        void onTap();
    }
}

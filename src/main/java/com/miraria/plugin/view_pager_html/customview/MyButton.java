/*
 * Button that turns drags and flings on itself into scrolling and flinging of a MailWebView, and
 * reports single taps to a MyImageButton.TapListener. Each touch event goes to the GestureDetector
 * first and then to the normal button handling, so press state and click listeners keep working.
 * setWebView must be called before the first drag or fling reaches the button.
 */
package com.miraria.plugin.view_pager_html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import app.core.WebViewFlingHelper;
import app.core.MailWebView;

public class MyButton extends AppCompatButton {
    /**
     * Created in the field initializer with the GestureDetector constructor that takes no Context,
     * so it already exists when the constructor body runs.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (tapListener!= null) {
                tapListener.onTap();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the movement since the previous scroll callback,
            // truncated toward zero, so 3.7 pixels becomes 3.
            int x = (int)distanceX;
            int y = (int)distanceY;
            // A horizontal move the web view cannot follow is dropped and allowParentIntercept is
            // called; a vertical move it cannot follow is just dropped, so a diagonal drag past an
            // edge still scrolls along the other axis.
            if (!webView.canScrollHorizontally((int)distanceX)) {
                x = 0;
                webView.allowParentIntercept();
            }
            if (!webView.canScrollVertically((int)distanceY)) {
                y = 0;
            }
            webView.scrollBy(x,y);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            WebViewFlingHelper.fling(webView, e1, e2, velocityX, velocityY);
            return false;
        }
    });
    private MailWebView webView;
    private MyImageButton.TapListener tapListener;

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored here; the result of super decides whether the
        // button keeps receiving the gesture.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setTapListener(MyImageButton.TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setWebView(MailWebView webView) {
        this.webView = webView;
    }
}

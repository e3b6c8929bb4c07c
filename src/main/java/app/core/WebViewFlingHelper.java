package app.core;

import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewFlingHelper {


  // Flings vertically in the drag direction at no less than 3000 px/s.
  public static void fling(WebView webView, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Direction comes from the drag itself, not from velocityY's sign. A zero drag counts as
    // downward.
    float vector = e2.getRawY() - e1.getRawY();
    float maxVelocity = Math.max(3000.0F, Math.abs(velocityY));
    // Both axes are negated. Dragging down (positive vector) yields a negative y fling.
    webView.flingScroll((int) -velocityX, -(int) (vector < 0 ? -maxVelocity : maxVelocity));
  }

}

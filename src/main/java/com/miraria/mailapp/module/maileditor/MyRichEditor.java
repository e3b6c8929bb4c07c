/*
 * Rich text editor that keeps horizontal drags in its upper half from being taken by the parent,
 * and blocks vertical over-scroll. The touch listener records where a touch goes down. Once a move
 * goes past the touch slop horizontally while staying within it vertically, the listener asks the
 * parent not to intercept until ACTION_UP. The listener returns false on every event, so the
 * editor still handles them itself.
 */
package com.miraria.mailapp.module.maileditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import jp.wasabeef.richeditor.RichEditor;

public class MyRichEditor extends RichEditor {

    /**
     * Holds the down point in view coordinates; interceptingTouch stays true from the claim until
     * the next ACTION_UP.
     */
    private float downX, downY;
    private boolean interceptingTouch;

    public MyRichEditor(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MyRichEditor(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr);

        // Touch slop in pixels, scaled for the device; it is the distance that separates a drag
        // from a tap.
        final float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches in the upper half are tracked, and only until the claim is made.
                // For height 400, y 150 is tracked and y 250 is ignored.
                if (!interceptingTouch && event.getY() < getHeight() / 2) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            float distanceY = Math.abs(event.getY() - downY);
                            float distanceX = Math.abs(event.getX() - downX);

                            // For example, with a slop of 8, a move of dx 20 and dy 3 claims the
                            // gesture, while dx 20 and dy 10 does not.
                            if (distanceY < touchSlop) {
                                if (distanceX > touchSlop) {
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                    interceptingTouch = true;
                                }
                            }
                            break;
                        }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag resets on any ACTION_UP, wherever it lands, so the next gesture
                    // starts tracking fresh.
                    interceptingTouch = false;
                }

                // Returning false lets the editor's own touch handling run for every event.
                return false;
            }
        });

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Zeroing deltaY blocks vertical over-scroll and keeps scrollY; horizontal values pass
        // through unchanged.
        return super.overScrollBy(deltaX, 0, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}

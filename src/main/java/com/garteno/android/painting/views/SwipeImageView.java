/*
 * An ImageView that reports horizontal swipes and double taps to a single SwipeListener.
 * onTouchEvent stores the x position at finger down and compares it with the x position at finger
 * up to choose a swipe direction. It then passes every event to a GestureDetector, whose listener
 * reports double taps. It returns true for every event, so it keeps receiving the rest of a
 * gesture after ACTION_DOWN.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SwipeImageView extends ImageView {

	private SwipeListener swipeListener;
	
	//Swipe Detecting Variables
    private float downX, upX;

    /**
     * Each callback is skipped while no listener is set.
     */
    public interface SwipeListener {
        abstract void onSwipeRight();
        abstract void onSwipeLeft();
        
        abstract void onDoubleTap();
    }
    
    /**
     * Built in the constructor and fed every event after the swipe check.
     */
    GestureDetector gestureDetector;
	
	public SwipeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initGestureDetector(context);
	}

	private void initGestureDetector(Context context){
		gestureDetector = new GestureDetector(super.getContext(), gestureListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
	    // Only DOWN and UP are handled and moves are ignored, so only the two end points count,
	    // not the path between them.
	    switch (touchevent.getAction())
	    {
	        // when user first touches the screen we get the x coordinate
	        case MotionEvent.ACTION_DOWN:
	        {
	            downX = touchevent.getX();
	            break;
	        }
	        case MotionEvent.ACTION_UP:
	        {
	            upX = touchevent.getX();

	            // Example: down at x=100 and up at x=300 gives deltaX=200, which is over 150, so
	            // onSwipeRight fires; up at x=200 gives 100 and nothing fires.
	            float deltaX = upX - downX;

	            //if swipe distance is bigger than some value (150), we will respond
	            if (Math.abs(deltaX) > 150)
	            {
	                // left or right
	                if (deltaX > 0)
	                {
	                    if (swipeListener != null) swipeListener.onSwipeRight();
	                    break;
	                }
	                else
	                {
	                    if (swipeListener != null) swipeListener.onSwipeLeft();
	                    break;
	                }

	            }            
	            break;
	        }
	    }
	    
	    // Runs after the swipe check, so the UP event of a swipe also reaches the detector.
	    gestureDetector.onTouchEvent(touchevent);
	    
	    // Without true on DOWN, the view would get no UP event and could not detect a swipe.
	    return true;        
	}
	
	public void setSwipeListener(SwipeListener listener)
	{
		swipeListener = listener;
	}
	
	/**
	 * Only onDoubleTap is overridden; the other callbacks keep SimpleOnGestureListener's defaults.
	 */
	GestureDetector.SimpleOnGestureListener gestureListener
	= new GestureDetector.SimpleOnGestureListener(){
		// This runs once per double tap, on the second tap's down event.
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			if (swipeListener != null) swipeListener.onDoubleTap();
			
			return super.onDoubleTap(e);
		}
	};

}

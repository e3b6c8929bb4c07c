/*
 * RecyclerView that keeps an enclosing PagerView from taking over its touch gestures, by asking
 * the pager not to intercept whenever touches reach the list. With no pager set, it behaves like a
 * plain RecyclerView.
 */
package com.miraria.plugin.view_pager_html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.PagerView;

public class MyRecycleView extends RecyclerView {
    public PagerView viewPager;

    public MyRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returned as a ViewPager, so PagerView must extend ViewPager; the public field can also be
     * set directly instead of through setViewPager.
     */
    private ViewPager getViewPager() {
        return viewPager;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        ViewGroup viewPager = getViewPager();
        if (viewPager != null) {
            // The request is passed on to the pager's own parents as well; it is sent again on
            // every intercept check because ViewGroup clears the flag when a new gesture starts
            // with ACTION_DOWN.
            viewPager.requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        ViewGroup viewPager = getViewPager();

        // Only ACTION_DOWN sends the request here; the flag then lasts until the gesture ends.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (viewPager != null) {
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onTouchEvent(e);
    }

    public void setViewPager(PagerView viewPager) {
        this.viewPager = viewPager;
    }
}

/*
 * A ScrollView whose height is capped by a maximum read from its XML attributes when it is built.
 * onMeasure applies that cap on every pass, and scrollToBottom posts a jump to the end so it runs
 * later on the UI thread instead of during the current update.
 */
package com.miraria.plugin.email_write_html.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.core.StyleableIds;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.maxHeightScrollView);
            // When the layout sets no max height, 200 px is used; the attribute value arrives
            // already converted from its dimension unit to pixels.
            maxHeight = attributes.getDimensionPixelSize(StyleableIds.maxHeightScrollViewMaxHeight, 200);
            attributes.recycle();
        }
    }

    public void scrollToBottom() {
        this.post(new Runnable() {
            public void run()
            {
                fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so with maxHeight 200 the view reports at most
        // 200 px even inside an unbounded parent.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}

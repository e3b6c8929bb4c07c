/*
 * A TextView that measures normally and then widens the shorter side to match the longer one, so
 * 80 x 30 becomes 80 x 80.
 */
package com.miraria.plugin.email_write_html.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {
    public SquareTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int side = Math.max(getMeasuredWidth(), getMeasuredHeight());

        // The square size is set directly, so it can exceed what the parent's specs allowed.
        setMeasuredDimension(side, side);
    }
}

/*
 * Forces a text view to be square: the normal text measurement runs first, then the larger
 * measured side is reported as both width and height.
 */
package com.miraria.mailapp.module.maileditor;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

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

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: text measured 40 wide by 24 tall becomes 40 by 40, so only the shorter side
        // grows.
        int newDimen = Math.max(width, height);
        setMeasuredDimension(newDimen, newDimen);
    }
}

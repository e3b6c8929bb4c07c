/*
 * Scroll view whose measured height never exceeds maxHeight. maxHeight is read from the maxHeight
 * styleable attribute, with a default of 200 px.
 */
package com.miraria.mailapp.module.maileditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.miraria.mailapp.R;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyledAttributes(context, attrs);
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs){
        if(attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // The default of 200 is in pixels and applies only when attrs is non-null; with null
            // attrs, maxHeight stays 0.
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 200);
            a.recycle();
        }
    }

    public void scrollToBottom(){
        this.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays the scroll until after pending layout, when the child's new
                // height is known. A direct call could scroll to the old bottom.
                MaxHeightScrollView.this.fullScroll(FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight. With maxHeight 200, content
        // of 120 px measures 120 and content of 500 px measures 200.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

}

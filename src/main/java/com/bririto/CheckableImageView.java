/*
 * An ImageView carrying a checked flag; setChecked stores it and shows record_stop when checked,
 * record_play when not.
 */
package com.bririto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts false, and the constructor sets no image from it.
     */
    private boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(!checked ? R.drawable.record_play : R.drawable.record_stop);
    }

    @Override
    public void toggle() {

    }
}

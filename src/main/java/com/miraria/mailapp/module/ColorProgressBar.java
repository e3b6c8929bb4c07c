/*
 * Progress bar that tints its indeterminate drawable at construction with the color resource
 * ht_common_control_color_default.
 */
package com.miraria.mailapp.module;

import android.content.Context;
import android.graphics.PorterDuff;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.miraria.mailapp.R;

public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs);
        int color = ContextCompat.getColor(context, R.color
                .ht_common_control_color_default);
        // MULTIPLY scales each pixel of the drawable by the color. The drawable's own transparency
        // and shading are kept, while its hue follows the color.
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}

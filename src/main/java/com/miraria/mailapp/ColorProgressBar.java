/*
 * A ProgressBar whose indeterminate spinner is tinted according to device type.
 */
package com.miraria.mailapp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import common.DeviceUtils;

public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Tablets that are not emulators get ht_color_009cf3; all other devices get the
        // launch-screen color. MULTIPLY blends it into the spinner drawable.
        int color = DeviceUtils.isTablet() && !DeviceUtils.isEmulator() ? context.getResources().getColor(R.color.ht_color_009cf3) : context.getResources().getColor(R.color.color_bg_launch_screen);
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}

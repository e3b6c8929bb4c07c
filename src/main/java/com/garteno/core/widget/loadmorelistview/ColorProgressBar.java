/*
 * A ProgressBar whose indeterminate drawable is tinted with the `progress_bar` color in MULTIPLY
 * mode; the two-argument constructor delegates to the three-argument one, which applies it once.
 */
package com.garteno.core.widget.loadmorelistview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.core.ColorIds;

public class ColorProgressBar extends ProgressBar {
	public ColorProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorProgressBar(Context context, AttributeSet attrs, int i) {
		super(context, attrs);

		int color = ContextCompat.getColor(context, ColorIds.progress_bar);
		getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}
}

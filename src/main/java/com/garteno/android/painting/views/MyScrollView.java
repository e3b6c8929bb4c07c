/*
 * A ScrollView that stops intercepting touches while its color picker reports that it is being
 * touched, so a drag inside the picker does not scroll the page.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garteno.android.painting.imageview.penstyle.ColorPickerView;

public class MyScrollView extends ScrollView
{
	/**
	 * Read on every intercepted touch, so it must be set with setColorPickerView before touches
	 * arrive.
	 */
	private ColorPickerView colorPickerView;

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ColorPickerView getColorPickerView()
	{
		return colorPickerView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Let the color picker keep the touch while it is being dragged
		if (colorPickerView.isTouching())
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	public void setColorPickerView(ColorPickerView colorPickerView)
	{
		this.colorPickerView = colorPickerView;
	}

}

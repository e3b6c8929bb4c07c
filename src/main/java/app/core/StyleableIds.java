package app.core;

import com.miraria.mailapp.R;

/** The app's R.styleable under the name the compose code uses. */
public class StyleableIds extends R.styleable {
    public static final int[] maxHeightScrollView = R.styleable.MaxHeightScrollView;
    public static final int maxHeightScrollViewMaxHeight = R.styleable.MaxHeightScrollView_maxHeight;
}

package app.core;

import com.miraria.mailapp.R;

/** The app's R.drawable under the name the explorer and compose code use. */
public class DrawableIds extends R.drawable {
}

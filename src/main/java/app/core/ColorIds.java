package app.core;

import com.miraria.mailapp.R;

/** The app's R.color under the name the explorer and compose code use. */
public class ColorIds extends R.color {
}

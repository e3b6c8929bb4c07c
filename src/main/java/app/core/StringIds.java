package app.core;

import com.miraria.mailapp.R;

/** The app's R.string under the name the explorer and compose code use. */
public class StringIds extends R.string {
}

package app.core;

import com.miraria.mailapp.R;

/** The app's R.id under the name the explorer and compose code use. */
public class ViewIds extends R.id {
}

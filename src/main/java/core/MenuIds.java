package core;

import com.miraria.mailapp.R;

/** The app's R.menu under the name the cloud-disk explorer uses. */
public class MenuIds extends R.menu {
}

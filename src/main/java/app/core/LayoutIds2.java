package app.core;

import com.miraria.mailapp.R;

/** The app's R.layout under the name the explorer and compose code use. */
public class LayoutIds2 extends R.layout {
    public static final int activityCloudDiskExplorer = R.layout.activity_cloud_disk_explorer;
}

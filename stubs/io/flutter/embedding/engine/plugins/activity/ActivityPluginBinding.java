// Stand-in for Flutter's ActivityPluginBinding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
// `z` in the first commit).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

// Stand-in for Flutter's ActivityPluginBinding (io.flutter.embedding.engine.plugins.activity; `z` in the
// project's files): e = getActivity.
package app.core;

import android.app.Activity;

public class z {
    private final Activity activity;

    public z(Activity activity) {
        this.activity = activity;
    }

    public Activity e() {
        return activity;
    }
}

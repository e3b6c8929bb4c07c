// Stand-in for Flutter's ActivityAware (io.flutter.embedding.engine.plugins.activity.ActivityAware; `v` in the
// first commit).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();
}

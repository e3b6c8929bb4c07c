// Stand-in for Flutter's ActivityAware (io.flutter.embedding.engine.plugins.activity.ActivityAware; `v` in the
// project's files): c = onAttachedToActivity, e = onReattachedToActivityForConfigChanges,
// b = onDetachedFromActivity, h = onDetachedFromActivityForConfigChanges.
package app.core;

public interface v {
    void c(z binding);

    void e(z binding);

    void b();

    void h();
}

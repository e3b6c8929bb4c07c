// Stand-in for Flutter's PlatformViewFactory (io.flutter.plugin.platform): makes the native view Dart asks for.
package io.flutter.plugin.platform;

import android.content.Context;

import app.core.PlatformView;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}

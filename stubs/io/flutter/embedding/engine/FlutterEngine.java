// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine; `io.flutter.embedding.engine.a` in the
// first commit): no Dart runs; it holds the messenger, the plug-ins and the platform views.
package io.flutter.embedding.engine;

import android.content.Context;

import app.core.BinaryMessenger;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    public FlutterEngine(Context context) {
        BinaryMessenger messenger = new BinaryMessenger();
        dartExecutor = new DartExecutor(messenger);
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /**
     * Only the platform views are detached and the plug-ins removed; Flutter's destroy also
     * detaches the Dart executor and releases the native engine.
     */
    public void destroy() {
        platformViewsController.detach();
        plugins.removeAll();
    }
}

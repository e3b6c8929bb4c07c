// Stand-in for Flutter's PlatformViewsController (io.flutter.plugin.platform): holds the registered view
// factories and the platform views made from them. createView is the stand-in's way for "Dart" to create a view.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.PlatformView;

public class PlatformViewsController {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new LinkedHashMap<>();
    private final PlatformViewRegistry registry = (viewType, factory) -> {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    };
    private Context context;
    private ViewGroup flutterView;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Called by the activity: the context views are made with and the Flutter view they are shown in. */
    public void attach(Context context, ViewGroup flutterView) {
        this.context = context;
        this.flutterView = flutterView;
    }

    /** Disposes every platform view, as the engine does when it goes. */
    public void detach() {
        for (PlatformView view : views.values()) {
            if (flutterView != null) {
                flutterView.removeView(view.getView());
            }
            view.dispose();
        }
        views.clear();
        context = null;
        flutterView = null;
    }

    /** Creates a platform view of a registered type, as Dart does, and shows it in the Flutter view. */
    public PlatformView createView(String viewType, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (views.containsKey(viewId)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        }
        PlatformView view = factory.create(context, viewId, args);
        views.put(viewId, view);
        if (flutterView != null) {
            flutterView.addView(view.getView());
        }
        return view;
    }
}

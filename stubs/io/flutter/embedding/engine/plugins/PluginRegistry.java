// Stand-in for Flutter's PluginRegistry (io.flutter.embedding.engine.plugins; its activity part is Flutter's
// ActivityControlSurface): plug-ins are attached to the engine when added, and to the activity while there is one.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.rg;
import app.core.v;
import app.core.z;

public class PluginRegistry {
    private final Map<Class<? extends rg>, rg> plugins = new LinkedHashMap<>();
    private final rg.b pluginBinding;
    private z activityBinding;

    public PluginRegistry(rg.b pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    public void add(rg plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.d(pluginBinding);
        if (plugin instanceof v && activityBinding != null) {
            ((v) plugin).c(activityBinding);
        }
    }

    public rg get(Class<? extends rg> c) {
        return plugins.get(c);
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new z(activity);
        for (rg plugin : plugins.values()) {
            if (plugin instanceof v) {
                ((v) plugin).c(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (rg plugin : plugins.values()) {
            if (plugin instanceof v) {
                ((v) plugin).b();
            }
        }
        activityBinding = null;
    }

    public void removeAll() {
        for (rg plugin : plugins.values()) {
            plugin.f(pluginBinding);
        }
        plugins.clear();
    }
}

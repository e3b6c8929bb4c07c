/*
 * Sends start, stop and destroy events to the registered components, iterating over what
 * CollectionUtils.getSnapshot returns rather than over the live set.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleListener {
    /**
     * The set is backed by a WeakHashMap, so registering a component does not keep it reachable,
     * and a collected component drops out of the set on its own.
     */
    private final Set<LifecycleComponent<?>> components =
        Collections.newSetFromMap(new WeakHashMap<LifecycleComponent<?>, Boolean>());

    @Override
    public void onStart() {
        for (LifecycleComponent<?> component : CollectionUtils.getSnapshot(components)) {
            component.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleComponent<?> component : CollectionUtils.getSnapshot(components)) {
            component.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleComponent<?> component : CollectionUtils.getSnapshot(components)) {
            component.onDestroy();
        }
    }

    /**
     * Removes all registrations without sending any event.
     */
    public void clear() {
        components.clear();
    }

    @NonNull
    public List<LifecycleComponent<?>> getComponents() {
        return CollectionUtils.getSnapshot(components);
    }

    public void add(@NonNull LifecycleComponent<?> lifecycleComponent) {
        components.add(lifecycleComponent);
    }

    public void remove(@NonNull LifecycleComponent<?> lifecycleComponent) {
        components.remove(lifecycleComponent);
    }
}

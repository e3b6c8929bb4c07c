package app.core;

/**
 * A lifecycle observer that has no-op implementations of all of the events.
 */
class NoOpLifecycleObserver implements LifecycleCallbacks {
    /**
     * Every callback does nothing, so this can fill a slot where an observer is required.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}

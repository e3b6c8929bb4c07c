/*
 * A task that asks the service for the current screen class and delivers the answer to the
 * callback.
 */
package app.core;

final class ScreenClassTask extends MeasurementService.ScreenTask {
    private final MeasurementService screenTracker;
    private final ResultCallback callback;

    ScreenClassTask(MeasurementService screenTracker, ResultCallback callback) {
        screenTracker.super();
        this.screenTracker = screenTracker;
        this.callback = callback;
    }

    @Override
    final void      run()    { this.screenTracker.service.getCurrentScreenClass(this.callback); }
    /**
     * On error the callback still gets a result, which is null.
     */
    @Override
    protected final void onError() { this.callback.onResult(null); }
}

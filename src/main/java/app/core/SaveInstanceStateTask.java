/*
 * A task that forwards an activity's save-instance-state event to the measurement service,
 * wrapping the activity with ObjectWrapper2 and passing along the callback and the timestamp kept
 * by ScreenTask.
 */
package app.core;

import android.app.Activity;

final class SaveInstanceStateTask extends MeasurementService.ScreenTask {
    private final MeasurementService.ScreenOwner owner;
    private final Activity activity;
    private final ResultCallback callback;

    SaveInstanceStateTask(MeasurementService.ScreenOwner owner, Activity activity, ResultCallback callback) {
        // ScreenTask is an inner class, so its constructor needs the enclosing MeasurementService
        // instance.
        owner.measurementService.super();
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    final void run() {
        this.owner.measurementService.service.onActivitySaveInstanceState(ObjectWrapper2.wrap(this.activity), this.callback, super.timestamp);
    }
}

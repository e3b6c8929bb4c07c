/*
 * A ScreenTask that asks its ScreenTracker's measurementService for user properties by origin and
 * name, passing the includeInternal flag, and hands the result to a callback. On failure the
 * callback receives null instead.
 */
package app.core;

final class UserPropertiesCall extends ScreenTracker. ScreenTask {
	private final String name;

	private final boolean includeInternal;
	private final ScreenCallback callback;
	private final ScreenTracker service;
	private final String origin;
	UserPropertiesCall(ScreenTracker service, String origin, String name, boolean includeInternal, ScreenCallback callback) {
		// Qualified superclass constructor call that makes service the enclosing instance of the
		// inner ScreenTask.
		service.super();
		this.service = service;
		this.origin = origin;
		this.name = name;
		this.includeInternal = includeInternal;
		this.callback = callback;
	}

	@Override
	final void runRequest() {
		service.measurementService.getUserProperties(origin, name, includeInternal, callback);
	}

	@Override
	protected final void onFailure() {
		this.callback.onResult(null);
	}
}

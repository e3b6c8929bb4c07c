/*
 * Wraps one TaskRequest as a Runnable, so that whichever thread runs it passes the request to the
 * TaskScheduler's handleRequest.
 */
package app.core;

final class DispatchRunnable implements Runnable {
	private final TaskScheduler scheduler;
	private final TaskRequest request;

	DispatchRunnable(TaskScheduler scheduler, TaskRequest request) {
		this.scheduler = scheduler;
		this.request = request;
	}

	@Override
	public final void run() {
		scheduler.handleRequest(request);
	}
}

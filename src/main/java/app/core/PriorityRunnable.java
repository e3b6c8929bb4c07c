/*
 * Runs a wrapped task after setting the executing thread's Android priority; the priority is not
 * restored afterwards.
 */
package app.core;

final class PriorityRunnable implements Runnable {
	private final Runnable task;
	private final int priority;

	public PriorityRunnable(Runnable runnable, int priority) {
		this.task = runnable;
		this.priority = priority;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(priority);
		task.run();
	}
}

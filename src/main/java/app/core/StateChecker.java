/*
 * Declares three independent boolean state queries: ready, closed and empty.
 */
package app.core;

public interface StateChecker {

  boolean isReady();

  boolean isClosed();

  boolean isEmpty();
}

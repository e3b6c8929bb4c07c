/*
 * Declares one query, isActive, through which an implementer reports a boolean active state.
 */
package app.core;

public interface Activatable {
  boolean isActive();
}

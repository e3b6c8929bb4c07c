/*
 * Declares one callback, invoke, that takes no arguments and returns nothing.
 */
package app.core;

interface Action {
  void invoke();
}

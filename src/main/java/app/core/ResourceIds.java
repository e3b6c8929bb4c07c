/*
 * Holds one compile-time integer constant, layoutId, for other code to reference.
 */
package app.core;

public final class ResourceIds {
    public static final int layoutId = 2131100204;
}

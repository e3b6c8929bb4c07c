package app.core;

/**
 * Flags for enabling features that are disabled by default.
 */
public class FeatureFlags {
    /**
     * All three flags start false. They are plain static fields with no synchronization.
     */
    public static boolean flagA;

    public static boolean flagB;

    public static boolean flagC;
}

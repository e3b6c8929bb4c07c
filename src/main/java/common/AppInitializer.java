package common;

/**
 * Last step of the application's start.
 */
public class AppInitializer {

    /**
     * The app has started: from here on its logs are written.
     */
    public static void init() {
        AppLogger.enabled = true;
    }
}

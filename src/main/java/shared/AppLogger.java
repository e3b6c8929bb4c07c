package shared;

/**
 * One logger with {@link common.AppLogger}.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        common.AppLogger.log(tag, message);
    }
}

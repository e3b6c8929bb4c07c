package com.garteno.android.painting;

import common.AppLogger;

/**
 * One logger with {@link AppLogger}.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        AppLogger.log(tag, message);
    }
}

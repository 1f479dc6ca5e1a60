package com.cydenia.util;

import android.util.Log;

/**
 * Logs to android.util.Log under the simple name of the calling class.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Class<?> cls, Object message) {
        // String.valueOf makes a null message log as "null" instead of throwing.
        Log.i(cls.getSimpleName(), String.valueOf(message));
    }

    public static void debug(Class<?> cls, String message) {
        Log.d(cls.getSimpleName(), message);
    }

    public static void logError(Class<?> cls, Object message) {
        Log.e(cls.getSimpleName(), String.valueOf(message));
    }

    /**
     * The throwable's stack trace goes to the log along with the message.
     */
    public static void error(Class<?> cls, String message, Throwable e) {
        Log.e(cls.getSimpleName(), message, e);
    }

    public static void logException(Class<?> cls, Throwable e) {
        // The exception's own toString is used as the message, so the caller needs no text.
        error(cls, String.valueOf(e), e);
    }

    public static void logException(Class<?> cls, String message, Throwable e) {
        error(cls, message, e);
    }
}

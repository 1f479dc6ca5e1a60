package com.jallefen.sdk.dlplugin.util.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {

    private static HashMap<String, LogPrinter> printers = new HashMap<String, LogPrinter>();
    private static final LogPrinter defaultPrinter = new AndroidLogPrinter();

    /**
     * Logs at info level, using the simple class name of the given object as tag.
     */
    public static void logByClass(Object object, String message) {
        Class<?> cls = object.getClass();
        String fullName = cls.getName();
        String[] split = fullName.split("\\.");
        int length = split.length;
        String shortName = split[length - 1];
        log(Log.INFO, shortName, message);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        dispatch(defaultPrinter, level, tag, msg);
        for (Map.Entry<String, LogPrinter> entry : printers.entrySet()) {
            LogPrinter printer = entry.getValue();
            if (printer != null) {
                dispatch(printer, level, tag, msg);
            }
        }
    }

    private static void dispatch(LogPrinter printer, int level, String tag, String msg) {
        switch (level) {
            case Log.DEBUG:
                printer.debug(tag, msg);
                break;
            case Log.ERROR:
                printer.error(tag, msg);
                break;
            case Log.INFO:
                printer.info(tag, msg);
                break;
            case Log.VERBOSE:
                printer.verbose(tag, msg);
                break;
            case Log.WARN:
                printer.warn(tag, msg);
                break;
            default:
                break;
        }

    }

}

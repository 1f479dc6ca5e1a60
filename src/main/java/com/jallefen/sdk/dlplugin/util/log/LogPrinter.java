package com.jallefen.sdk.dlplugin.util.log;

public interface LogPrinter {

    void verbose(String tag, String msg);


    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}

package com.jallefen.sdk.dlplugin.util.log;

import android.util.Log;

public final class AndroidLogPrinter implements LogPrinter {

    @Override
    public final void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }


    @Override
    public final void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public final void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public final void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public final void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

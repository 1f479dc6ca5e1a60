package com.cydenia.plugin;

import android.content.Context;

/**
 * A service the core script calls by name through the bridge.
 */
public abstract class BasePlugin {

    /**
     * These go to the script as plain numbers, the second argument of cydenia.callback, so
     * renumbering one changes what the script receives.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_INVALID_ACTION = 4;
    public static final int STATUS_ILLEGAL_ACCESS = 5;
    public static final int STATUS_INSTANTIATION_ERROR = 6;

    protected Context mContext;

    /**
     * mContext is null until init runs and again after destroy.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * args is the raw argument text from the script. The result goes back through callbackContext.
     */
    public abstract void execute(String action, String args, CydeNiaCallbackContext callbackContext);

    /**
     * Whether execute runs on the main thread; else it runs on the plugin worker thread.
     */
    public boolean isExecuteInMainThread() {
        return false;
    }

    public void destroy() {
        mContext = null;
    }
}

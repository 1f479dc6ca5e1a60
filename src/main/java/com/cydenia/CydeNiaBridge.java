package com.cydenia;

import android.webkit.JavascriptInterface;

import com.cydenia.plugin.CydeNiaCallbackContext;

/**
 * The bridge object each MSageWebView carries as "CydeNiaBridge": the script half calls exec.
 */
public final class CydeNiaBridge {

    private final String mWebViewId;

    public CydeNiaBridge(String webViewId) {
        mWebViewId = webViewId;
    }

    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String args) {
        PluginManager.getInstance().exec(service, action, args, new CydeNiaCallbackContext(mWebViewId, callbackId));
    }
}

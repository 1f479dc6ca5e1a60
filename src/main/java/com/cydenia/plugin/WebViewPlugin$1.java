package com.cydenia.plugin;

import com.cydenia.callback.ProcessCallback;

final class WebViewPlugin$1 implements ProcessCallback {
    final WebViewPlugin webViewPlugin;
    private final String url;
    private final CydeNiaCallbackContext callbackContext;

    WebViewPlugin$1(final WebViewPlugin webViewPlugin, final String url, final CydeNiaCallbackContext callbackContext) {
        this.webViewPlugin = webViewPlugin;
        this.url = url;
        this.callbackContext = callbackContext;
    }

    @Override
    public final void onComplete(final boolean success) {
        this.webViewPlugin.releaseWebView(this.url);
        this.callbackContext.sendStatus(success ? BasePlugin.STATUS_OK : BasePlugin.STATUS_ERROR);
    }
}

package com.cydenia.plugin;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * One call of the core script: its answer goes back to the web view that made it, as
 * javascript:cydenia.callback(id, status, value, keepCallback).
 */
public final class CydeNiaCallbackContext implements Serializable {

    /**
     * Serializable so it can travel in Intent extras; JallaTixActivityContent reads it back with
     * getSerializable.
     */
    private static final long serialVersionUID = 1L;

    private final String mWebViewId;
    private final String mCallbackId;

    public CydeNiaCallbackContext(String webViewId, String callbackId) {
        mWebViewId = webViewId;
        mCallbackId = callbackId;
    }

    public String getWebViewId() {
        return mWebViewId;
    }

    public void sendResult(int status, Object value, boolean keepCallback) {
        JSONArray args = new JSONArray();
        // The order id, status, value, keepCallback is the parameter order of cydenia.callback. A
        // null value is put as JSON null.
        args.put(mCallbackId).put(status).put(value).put(keepCallback);
        PluginHelper.loadUrl(mWebViewId, "javascript:cydenia.callback(" + PluginHelper.joinArgs(args) + ")");
    }

    public void sendResult(int status, Object value) {
        sendResult(status, value, false);
    }

    public void sendResult(int status) {
        // With no value, the callback is closed (keepCallback false).
        sendStatusKeepingCallback(status, false);
    }

    public void sendStatus(int status) {
        sendResult(status);
    }

    public void sendStatusKeepingCallback(int status, boolean keepCallback) {
        sendResult(status, null, keepCallback);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CydeNiaCallbackContext)) {
            return false;
        }
        CydeNiaCallbackContext other = (CydeNiaCallbackContext) o;
        // String.valueOf makes a null id compare as the text "null", so two contexts with null ids
        // are equal.
        return String.valueOf(mWebViewId).equals(String.valueOf(other.mWebViewId))
                && String.valueOf(mCallbackId).equals(String.valueOf(other.mCallbackId));
    }

    @Override
    public int hashCode() {
        // Built from the same two ids as equals, so equal contexts hash alike. A null id becomes
        // "null" here too.
        return (mWebViewId + "/" + mCallbackId).hashCode();
    }
}

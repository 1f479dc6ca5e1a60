package com.cydenia.http;

/**
 * Hears how a request ended: the answer (a JSONObject) or why it failed.
 */
public interface ResponseListener {

    /**
     * Both results arrive as Object, so a listener checks the type before casting.
     */
    void onResponseSuccess(HttpRequestUtil request, Object response);

    void onResponseFail(HttpRequestUtil request, Object reason);
}

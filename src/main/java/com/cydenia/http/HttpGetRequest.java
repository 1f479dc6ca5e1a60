package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * A plain GET of the url. send adds the headers and timeouts.
 */
public class HttpGetRequest extends HttpRequestUtil {

    public HttpGetRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, int priorityLevel,
            boolean isNeedResponse, int timeOut, HashMap<String, String> responseHeaders, String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
    }

    @Override
    protected HttpRequestBase createRequest() {
        return new HttpGet(mUrl);
    }
}

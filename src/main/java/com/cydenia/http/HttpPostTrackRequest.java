package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.util.HashMap;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * A track posting data as the body.
 */
public class HttpPostTrackRequest extends HttpTrackRequest {

    private String mData;

    public HttpPostTrackRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, String data,
            int priorityLevel, boolean isNeedResponse, int timeOut, boolean needCache,
            HashMap<String, String> responseHeaders, int retryNumber, String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, needCache, responseHeaders,
                retryNumber, charset);
        mData = data;
    }

    @Override
    protected HttpRequestBase createRequest() {
        // The body is built as in HttpPostRequest, in mCharset.
        return HttpPostRequest.createPost(mUrl, mData, mCharset);
    }
}

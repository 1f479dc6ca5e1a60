package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Posts data, in the charset, as the body.
 */
public class HttpPostRequest extends HttpRequestUtil {

    protected String mData;

    public HttpPostRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, String data,
            int priorityLevel, boolean isNeedResponse, int timeOut, HashMap<String, String> responseHeaders,
            String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
        mData = data;
    }

    @Override
    protected HttpRequestBase createRequest() {
        return createPost(mUrl, mData, mCharset);
    }

    /** A POST of url with data as its body in charset. */
    static HttpPost createPost(String url, String data, String charset) {
        HttpPost post = new HttpPost(url);
        // A null data makes StringEntity throw. send catches that, and the request ends with
        // STATUS_ERROR.
        post.setEntity(new StringEntity(data, charset));
        return post;
    }
}

package com.cydenia.http;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every request, run by PriorityTaskExecutor: it sends the request and hands the
 * response (null when the connection failed) to handleResponse, which answers the listener and
 * the callback with {"stateCode": code, "response": body, <asked header>: value, ...}.
 */
public abstract class HttpRequestUtil implements Runnable {

    protected CydeNiaCallbackContext mCallbackContext;
    protected String mUrl;
    protected JSONObject mHeaders;
    protected int mPriorityLevel;
    protected boolean mIsNeedResponse;
    protected int mTimeOut;
    protected HashMap<String, String> mResponseHeaders;
    protected String mCharset;
    private ResponseListener mListener;

    protected HttpRequestUtil(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, int priorityLevel,
            boolean isNeedResponse, int timeOut, HashMap<String, String> responseHeaders, String charset) {
        mCallbackContext = callbackContext;
        mUrl = url;
        mHeaders = headers;
        mPriorityLevel = priorityLevel;
        mIsNeedResponse = isNeedResponse;
        mTimeOut = timeOut;
        mResponseHeaders = responseHeaders;
        // A null charset becomes UTF-8, so subclasses can pass mCharset straight to decoding and
        // StringEntity.
        mCharset = charset == null ? "UTF-8" : charset;
    }

    public static HashMap<String, String> getResponseHeader(JSONArray names) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; names != null && i < names.length(); i++) {
            // Each name starts as "" and putResponseHeaders fills it in. Duplicate names collapse
            // to one key. A null array gives an empty map.
            map.put(names.optString(i), "");
        }
        return map;
    }

    public void setOnResponseListener(ResponseListener listener) {
        mListener = listener;
    }

    /**
     * PriorityTaskExecutor reads this once, when the request is queued.
     */
    public int getPriorityLevel() {
        return mPriorityLevel;
    }

    /** The request to send, without headers or timeouts. */
    protected abstract HttpRequestBase createRequest() throws Exception;

    @Override
    public void run() {
        // Each run makes a new client with a single-connection manager and closes it afterwards.
        CloseableHttpClient client = createClient();
        try {
            // handleResponse runs before the client closes, so the entity stream can still be
            // read. DownloadRequest depends on this.
            handleResponse(send(client));
        } finally {
            CallbackUtils.closeQuietly(client);
        }
    }

    // The SSL factory is touched only for https: under Robolectric, android-all's legacy
    // org.apache.http.conn.ssl classes hide HttpClient's and break its static init.
    protected CloseableHttpClient createClient() {
        RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory());
        // The match is case-sensitive. A URL whose scheme is neither "http" nor "https" has no
        // socket factory and fails in send.
        if (mUrl.startsWith("https")) {
            registry.register("https", SSLConnectionSocketFactory.getSocketFactory());
        }
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(registry.build())).build();
    }

    /** Sends the request with client; null when it could not be sent. */
    protected HttpResponse send(CloseableHttpClient client) {
        try {
            HttpRequestBase request = createRequest();
            // Seconds to milliseconds, e.g. 30 gives 30000. For HttpClient a 0 means no timeout.
            int millis = mTimeOut * 1000;
            request.setConfig(RequestConfig.custom().setConnectTimeout(millis).setSocketTimeout(millis).build());
            // A null mHeaders skips the loop. optString turns values that are not strings into
            // text.
            for (Iterator<String> it = mHeaders == null ? null : mHeaders.keys(); it != null && it.hasNext(); ) {
                String name = it.next();
                request.addHeader(name, mHeaders.optString(name));
            }
            // Any exception, including one from createRequest, is logged and gives null.
            // handleResponse then reports STATUS_ERROR.
            return client.execute(request);
        } catch (Exception e) {
            ErrorLogger.logException(getClass(), "send " + mUrl, e);
            return null;
        }
    }

    public void handleResponse(HttpResponse httpResponse) {
        if (httpResponse == null) {
            onFail(BasePlugin.STATUS_ERROR, "no connection to " + mUrl);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Every status, 4xx and 5xx included, is answered as success. Callers have to check
            // stateCode.
            json.put("stateCode", httpResponse.getStatusLine().getStatusCode());
            HttpEntity entity = httpResponse.getEntity();
            // The whole body is read into memory and decoded in mCharset.
            json.put("response", entity == null ? "" : new String(EntityUtils.toByteArray(entity), mCharset));
            onSuccess(putResponseHeaders(json, httpResponse));
        } catch (Exception e) {
            onFail(BasePlugin.STATUS_ERROR, e.toString());
        }
    }

    /** Fills the asked response headers and adds them to json. */
    protected JSONObject putResponseHeaders(JSONObject json, HttpResponse httpResponse) throws JSONException {
        if (mResponseHeaders != null) {
            for (Map.Entry<String, String> entry : mResponseHeaders.entrySet()) {
                Header header = httpResponse.getFirstHeader(entry.getKey());
                // The map is written in place, so after the call the request's map holds the
                // received values. A header that was not received gives "".
                entry.setValue(header == null ? "" : header.getValue());
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    /**
     * The listener is told before the callback, on the worker thread.
     */
    protected void onSuccess(JSONObject json) {
        if (mListener != null) {
            mListener.onResponseSuccess(this, json);
        }
        if (mCallbackContext != null) {
            if (mIsNeedResponse) {
                mCallbackContext.sendResult(BasePlugin.STATUS_OK, json);
            } else {
                // Without isNeedResponse the callback gets only the status, no body.
                mCallbackContext.sendStatus(BasePlugin.STATUS_OK);
            }
        }
    }

    /**
     * The listener gets the reason; the callback gets only the status.
     */
    protected void onFail(int status, Object reason) {
        if (mListener != null) {
            mListener.onResponseFail(this, reason);
        }
        if (mCallbackContext != null) {
            mCallbackContext.sendStatus(status);
        }
    }
}

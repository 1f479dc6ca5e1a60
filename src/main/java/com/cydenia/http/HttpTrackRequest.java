package com.cydenia.http;

import com.cydenia.TaskManager;
import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.CallbackUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONObject;

/**
 * A GET track, tried up to retryNumber times. One that still fails is kept by TaskManager when
 * needCache (it answers its callback once); a track that succeeds has the kept ones sent again.
 */
public class HttpTrackRequest extends HttpRequestUtil {

    /**
     * Kept for the failure path only: when true, a track that used up its tries is handed to
     * TaskManager.
     */
    private boolean mNeedCache;
    private int mRetryNumber;

    public HttpTrackRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, int priorityLevel,
            boolean isNeedResponse, int timeOut, boolean needCache, HashMap<String, String> responseHeaders,
            int retryNumber, String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
        mNeedCache = needCache;
        mRetryNumber = retryNumber;
    }

    @Override
    protected HttpRequestBase createRequest() {
        return new HttpGet(mUrl);
    }

    @Override
    public void run() {
        // At least one try is made, even when retryNumber is zero or negative. Each try gets its
        // own client, which is closed in the finally.
        for (int i = 0; i < Math.max(mRetryNumber, 1); i++) {
            CloseableHttpClient client = createClient();
            try {
                HttpResponse response = send(client);
                // Any status below 400 counts as delivered, redirects included. A null response or
                // a 4xx/5xx answer falls through to the next try.
                if (response != null && response.getStatusLine().getStatusCode() < 400) {
                    handleResponse(response);
                    // A track that gets through has TaskManager resend the tracks it kept earlier.
                    TaskManager.getInstance().submitFailedTasks();
                    return;
                }
            } finally {
                CallbackUtils.closeQuietly(client);
            }
        }
        onFail(BasePlugin.STATUS_FAIL, "track failed: " + mUrl);
        // Cleared after onFail has answered and before the task is kept, so a kept task holds no
        // callback context.
        mCallbackContext = null;
        if (mNeedCache) {
            TaskManager.getInstance().addFailedTask(this);
        }
    }
}

package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

/**
 * Posts a file as the body; the file is deleted after a success when asked.
 */
public class HttpUploadRequest extends HttpRequestUtil {

    private File mFile;
    private boolean mIsDeleteOriginal;

    public HttpUploadRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, int priorityLevel,
            boolean isNeedResponse, int timeOut, HashMap<String, String> responseHeaders, File file,
            boolean isDeleteOriginal, String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
        mFile = file;
        mIsDeleteOriginal = isDeleteOriginal;
    }

    @Override
    protected HttpRequestBase createRequest() {
        HttpPost post = new HttpPost(mUrl);
        // The file itself is the body and is read when the request is sent, so it must still exist
        // then.
        post.setEntity(new FileEntity(mFile));
        return post;
    }

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        // Only a 2xx answer removes the file. Redirects, errors and a null response keep it.
        if (mIsDeleteOriginal && httpResponse != null && httpResponse.getStatusLine().getStatusCode() < 300) {
            mFile.delete();
        }
        // The file is removed before the parent handles the response.
        super.handleResponse(httpResponse);
    }
}

package com.cydenia.http;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Saves the body at a path through a ".tmp" file beside it (resumed with a Range header when
 * isNeedRange), checks the md5 when one is given, and answers with the saved path.
 */
public class DownloadRequest extends HttpRequestUtil {

    protected File mSaveFile;
    protected boolean mIsNeedRange;
    private File mTempFile;
    private String mMd5;
    private int mExtra;

    public DownloadRequest(CydeNiaCallbackContext callbackContext, String url, JSONObject headers, String localPath,
            int priorityLevel, boolean isNeedResponse, int timeOut, int extra, HashMap<String, String> responseHeaders,
            String md5, String charset) {
        super(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
        mSaveFile = new File(localPath);
        mTempFile = new File(localPath + ".tmp");
        mExtra = extra;
        mMd5 = md5;
    }

    public DownloadRequest(String url, String localPath, String md5, boolean isNeedRange) {
        // No callback, priority 0, response wanted, 30 s timeout, extra 0, UTF-8.
        this(null, url, null, localPath, 0, true, 30, 0, null, md5, "UTF-8");
        mIsNeedRange = isNeedRange;
    }

    public DownloadRequest(String url, String localPath) {
        this(url, localPath, null, false);
    }

    @Override
    protected HttpRequestBase createRequest() {
        HttpGet get = new HttpGet(mUrl);
        // The Range header is added only when resuming a partial temp file. Example: 1000 bytes on
        // disk asks for "bytes=1000-".
        if (mIsNeedRange && mTempFile.length() > 0) {
            get.addHeader("Range", "bytes=" + mTempFile.length() + "-");
        }
        return get;
    }

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        // A null response becomes code 0 and STATUS_ERROR. Any status but 200 or 206 becomes
        // STATUS_FAIL.
        int code = httpResponse == null ? 0 : httpResponse.getStatusLine().getStatusCode();
        if (code != 200 && code != 206) {
            onFail(code == 0 ? BasePlugin.STATUS_ERROR : BasePlugin.STATUS_FAIL, "download failed: " + code);
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Parent directories are made so the temp file can be opened.
            mSaveFile.getAbsoluteFile().getParentFile().mkdirs();
            in = httpResponse.getEntity().getContent();
            // Only a 206 appends to the temp file. A 200 carries the whole body, so the file is
            // rewritten from the start.
            out = new FileOutputStream(mTempFile, code == 206);
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // Closed before hashing so every byte is on disk. The close in finally then does
            // nothing harmful.
            out.close();
            // A null or empty md5 skips the check, and the compare ignores case. On a mismatch the
            // temp file is deleted, so the next attempt starts from zero.
            if (mMd5 != null && mMd5.length() > 0 && !mMd5.equalsIgnoreCase(FileUtils.getFileMd5(mTempFile.getPath()))) {
                mTempFile.delete();
                onFail(BasePlugin.STATUS_FAIL, "md5 mismatch: " + mUrl);
                return;
            }
            // The old file is removed first so the rename does not meet an existing target. If the
            // rename fails, the temp file stays.
            mSaveFile.delete();
            if (!mTempFile.renameTo(mSaveFile)) {
                onFail(BasePlugin.STATUS_FAIL, "cannot save " + mSaveFile);
                return;
            }
            JSONObject json = new JSONObject();
            json.put("stateCode", code);
            json.put("response", mSaveFile.getAbsolutePath());
            json.put("extra", mExtra);
            onSuccess(putResponseHeaders(json, httpResponse));
        } catch (Exception e) {
            onFail(BasePlugin.STATUS_ERROR, e.toString());
        } finally {
            CallbackUtils.closeQuietly(in);
            CallbackUtils.closeQuietly(out);
        }
    }
}

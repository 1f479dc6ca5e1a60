package com.jallatix.android;

import com.cydenia.http.DownloadRequest;
import com.cydenia.util.CallbackUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

final class JallaTixResQueueRequest extends DownloadRequest {

    private JallaTixResQueue mQueue;

    public JallaTixResQueueRequest(JallaTixResQueue queue, String url, String localPath) {
        super(url, localPath);
        mQueue = queue;
    }

    @Override
    public final void run() {
        if (mSaveFile.exists()) {
            mSaveFile.setLastModified(System.currentTimeMillis());
            mQueue.setQueueItem(mUrl, true);
            return;
        }
        super.run();
    }

    @Override
    public final void handleResponse(HttpResponse httpResponse) {
        boolean success = false;
        if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)) {
            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                if (!mSaveFile.exists()) {
                    mSaveFile.createNewFile();
                }
                if ((this.mIsNeedRange) && (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_PARTIAL)) {
                    mSaveFile.delete();
                    mSaveFile.createNewFile();
                }
                inputStream = entity.getContent();
                outputStream = new FileOutputStream(mSaveFile);

                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                success = true;
            } catch (Exception ex) {
            } finally {
                CallbackUtils.closeQuietly(inputStream);
                CallbackUtils.closeQuietly(outputStream);
            }
        }

        mQueue.setQueueItem(mUrl, success);
        if (!success && mSaveFile.exists()) {
            mSaveFile.delete();
        }
    }
}

package com.jallatix.android;

import com.cydenia.PriorityTaskExecutor;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.BasePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JallaTixResQueue {

    private String mSlotId;
    private CydeNiaCallbackContext mCallbackContext;
    private ArrayList<QueueItem> mQueue = new ArrayList<QueueItem>(8);
    private Object mLockObject = new Object();

    private final static class QueueItem {

        public QueueItem(String urlStr, String localPath) {
            mUrl = urlStr;
            mLocal = localPath;
            File localFile = new File(localPath);
            if (localFile.exists()) {
                mSuccess = true;
                localFile.setLastModified(System.currentTimeMillis());
            }
        }

        public Boolean mSuccess;
        public String mUrl;
        public String mLocal;
    }

    public JallaTixResQueue(CydeNiaCallbackContext callbackContext, String slotId, JSONObject resList) throws JSONException {
        mCallbackContext = callbackContext;
        mSlotId = slotId;
        for (Iterator<?> it = resList.keys(); it.hasNext(); ) {
            String urlStr = it.next().toString();
            mQueue.add(new QueueItem(urlStr, resList.getString(urlStr)));
        }
    }

    public final void start() {

        boolean allFinished = true;
        for (QueueItem item : mQueue) {
            if (item.mSuccess != null && item.mSuccess == true) {
                continue;
            }
            allFinished = false;
            JallaTixResQueueRequest req = new JallaTixResQueueRequest(this, item.mUrl, item.mLocal);
            PriorityTaskExecutor.getInstance().submit(req);
        }

        if (allFinished) {
            sendResult();
        }
    }

    private void sendResult() {
        JSONArray arr = new JSONArray();
        JSONObject resList = new JSONObject();
        try {
            for (QueueItem item : mQueue) {
                resList.put(item.mUrl, item.mSuccess);
            }
            arr.put(mSlotId);
            arr.put(resList);
        } catch (JSONException e) {
            mCallbackContext.sendStatus(BasePlugin.STATUS_ERROR);
        }
        mCallbackContext.sendResult(BasePlugin.STATUS_OK, arr);
    }

    public final void setQueueItem(String urlStr, boolean success) {
        synchronized (mLockObject) {
            boolean allFinished = true;
            for (QueueItem item : mQueue) {
                if (item.mUrl.equals(urlStr)) {
                    item.mSuccess = success;
                }
                allFinished &= item.mSuccess != null;
            }
            if (allFinished) {
                sendResult();
            }
        }
    }
}

/*
 * Turns bridge actions into network tasks. Each send action parses a JSON object of request
 * options, builds a request object that is given the callback context, and submits it to the
 * shared PriorityTaskExecutor singleton. This method answers directly only when submission is
 * refused (STATUS_ILLEGAL_ACCESS). Two other actions resize the executor's pool and its wait
 * queue. Required fields are read with get*, so a missing field throws and gives STATUS_ERROR.
 * Optional fields are read with opt* and fall back to defaults.
 */
package com.cydenia.plugin;

import android.content.Context;

import com.cydenia.http.HttpGetRequest;
import com.cydenia.http.HttpPostRequest;
import com.cydenia.http.HttpPostTrackRequest;
import com.cydenia.http.HttpRequestUtil;
import com.cydenia.http.HttpTrackRequest;
import com.cydenia.http.DownloadRequest;
import com.cydenia.http.HttpUploadRequest;
import com.cydenia.PriorityTaskExecutor;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpPlugin extends BasePlugin {

	@Override
	public final void init(Context context) {
		super.init(context);
	}

	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext callbackContext) {
		try {
			if ("sendHttpGet".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				String url = jsonData.getString("url");
				// "head" must be present and must be a JSON object; url, priorityLevel,
				// isNeedResponse and timeOut are required as well.
				JSONObject headers = jsonData.getJSONObject("head");
				int priorityLevel = jsonData.getInt("priorityLevel");
				boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
				int timeOut = jsonData.getInt("timeOut");
				// optJSONArray yields null when "responseHeaders" is absent or is not an array,
				// and that null is what getResponseHeader receives.
				HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(jsonData.optJSONArray("responseHeaders"));
				// The charset falls back to "UTF-8" when the key is absent.
				String charset = jsonData.optString("charset", "UTF-8");
				HttpGetRequest httpGetRequest = new HttpGetRequest(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, mapResponseHeaders, charset);
				// submit returns false when the executor does not take the task; only in that case
				// is a status sent from here.
				boolean result = PriorityTaskExecutor.getInstance().submit(httpGetRequest);
				if (!result) {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("sendHttpPost".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				String url = jsonData.getString("url");
				JSONObject headers = jsonData.getJSONObject("head");
				// The POST body "data" is required and is read as a string.
				String pData = jsonData.getString("data");
				int priorityLevel = jsonData.getInt("priorityLevel");
				boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
				int timeOut = jsonData.getInt("timeOut");
				JSONArray array = jsonData.optJSONArray("responseHeaders");
				HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(array);
				String charset = jsonData.optString("charset", "UTF-8");
				HttpPostRequest httpPostRequest = new HttpPostRequest(callbackContext, url, headers, pData, priorityLevel, isNeedResponse, timeOut, mapResponseHeaders, charset);
				boolean result = PriorityTaskExecutor.getInstance().submit(httpPostRequest);
				if (!result) {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("sendHttpPostTrack".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				String url = jsonData.getString("url");
				JSONObject headers = jsonData.getJSONObject("head");
				String pData = jsonData.getString("data");
				int priorityLevel = jsonData.getInt("priorityLevel");
				boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
				int timeOut = jsonData.getInt("timeOut");
				// The tracking variants add needCache, which defaults to true, and retryNumber,
				// which defaults to 1 when absent.
				boolean needCache = jsonData.optBoolean("needCache", true);
				HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(jsonData.optJSONArray("responseHeaders"));
				int retryNumber = jsonData.optInt("retryNumber", 1);
				String charset = jsonData.optString("charset", "UTF-8");
				HttpPostTrackRequest httpPostTrackRequest = new HttpPostTrackRequest(callbackContext, url, headers, pData, priorityLevel, isNeedResponse, timeOut, needCache, mapResponseHeaders, retryNumber, charset);
				boolean result = PriorityTaskExecutor.getInstance().submit(httpPostTrackRequest);
				if (!result) {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("sendHttpTrack".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				String url = jsonData.getString("url");
				JSONObject headers = jsonData.getJSONObject("head");
				int priorityLevel = jsonData.getInt("priorityLevel");
				boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
				int timeOut = jsonData.getInt("timeOut");
				boolean needCache = jsonData.optBoolean("needCache", true);
				HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(jsonData.optJSONArray("responseHeaders"));
				int retryNumber = jsonData.optInt("retryNumber", 1);
				String charset = jsonData.optString("charset", "UTF-8");
				// This branch takes the same options as sendHttpPostTrack but has no request body.
				HttpTrackRequest httpTrackRequest = new HttpTrackRequest(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, needCache, mapResponseHeaders, retryNumber, charset);
				boolean result = PriorityTaskExecutor.getInstance().submit(httpTrackRequest);
				if (!result) {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("sendHttpRes".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				String url = jsonData.getString("url");
				JSONObject headers = jsonData.getJSONObject("head");
				String localPath = jsonData.getString("localPath");
				int priorityLevel = jsonData.getInt("priorityLevel");
				boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
				int timeOut = jsonData.getInt("timeOut");
				// extra defaults to 0 when absent, and the download request receives null for the
				// argument after the response headers.
				int extra = jsonData.optInt("extra", 0);
				HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(jsonData.optJSONArray("responseHeaders"));
				String charset = jsonData.optString("charset", "UTF-8");
				DownloadRequest downRequest = new DownloadRequest(callbackContext, url, headers, localPath, priorityLevel, isNeedResponse, timeOut, extra, mapResponseHeaders, null, charset);
				boolean result = PriorityTaskExecutor.getInstance().submit(downRequest);
				if (!result) {
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
				}
			} else if ("setWorkListMaxSize".equals(action)) {
				// Unlike the send actions, this branch and the next take a JSON array whose first
				// element is the new size, and they report OK or ILLEGAL_ACCESS at once from the
				// executor's boolean result.
				JSONArray jsonArray = new JSONArray(data);
				int size = jsonArray.getInt(0);
				boolean result = PriorityTaskExecutor.getInstance().setMaxPoolSize(size);
				callbackContext.sendStatus(result ? STATUS_OK : STATUS_ILLEGAL_ACCESS);
			} else if ("setWaitListMaxSize".equals(action)) {
				JSONArray jsonArray = new JSONArray(data);
				int size = jsonArray.getInt(0);
				boolean result = PriorityTaskExecutor.getInstance().setQueueCapacity(size);
				callbackContext.sendStatus(result ? STATUS_OK : STATUS_ILLEGAL_ACCESS);
			} else if ("sendHttpUpload".equals(action)) {
				JSONObject jsonData = new JSONObject(data);
				// The file's existence is checked before any other field is read, so a missing
				// file gives STATUS_FAIL even when other required fields are also absent;
				// "localPath" itself is required.
				File fUpData = new File(jsonData.getString("localPath"));
				if (fUpData.exists()) {
					String url = jsonData.getString("url");
					JSONObject headers = jsonData.getJSONObject("head");
					int priorityLevel = jsonData.getInt("priorityLevel");
					boolean isNeedResponse = jsonData.getBoolean("isNeedResponse");
					int timeOut = jsonData.getInt("timeOut");
					HashMap<String, String> mapResponseHeaders = HttpRequestUtil.getResponseHeader(jsonData.optJSONArray("responseHeaders"));
					// optBoolean without a default returns false when "deletion" is absent, so the
					// original file is kept unless the caller sets it to true.
					boolean isDeleteOriginal = jsonData.optBoolean("deletion");
					String charset = jsonData.optString("charset", "UTF-8");
					HttpUploadRequest httpUpload = new HttpUploadRequest(callbackContext, url, headers, priorityLevel, isNeedResponse, timeOut, mapResponseHeaders, fUpData, isDeleteOriginal, charset);
					boolean result = PriorityTaskExecutor.getInstance().submit(httpUpload);
					if (!result) {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					}
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else {
				callbackContext.sendStatus(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			// Errors from JSON parsing or from building a request all collapse into STATUS_ERROR.
			callbackContext.sendStatus(STATUS_ERROR);
		}
	}

}

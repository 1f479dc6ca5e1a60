package com.jallatix.android;

import com.cydenia.http.HttpPostRequest;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.ErrorLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad request of one slot: the answer also carries its "slotId".
 */
final class JallaTixAdvRequest extends HttpPostRequest {

	private String mSlotId;

	JallaTixAdvRequest(CydeNiaCallbackContext cb, String slotId, String url, JSONObject headers, String data,
			int priorityLevel, boolean isNeedResponse, int timeOut, HashMap<String, String> responseHeaders,
			String charset) {
		super(cb, url, headers, data, priorityLevel, isNeedResponse, timeOut, responseHeaders, charset);
		mSlotId = slotId;
	}

	@Override
	protected void onSuccess(JSONObject json) {
		try {
			// The slot id is added before the base class passes the answer on, so its handler can
			// tell which slot answered. A failed put is only logged, and the answer still goes on.
			json.put("slotId", mSlotId);
		} catch (JSONException e) {
			ErrorLogger.error(JallaTixAdvRequest.class, "onSuccess", e);
		}
		super.onSuccess(json);
	}
}

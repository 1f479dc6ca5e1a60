package com.jallatix.stub;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the ad network's core script (the network's, not part of this project). Once
 * installed for a Robolectric test's application, it plays the script of the core page on the
 * "core" web view: it reports the core loaded (VersionPlugin loadResult [true]), then answers the
 * SDK's notices by calling the bridges as the network's script would, its ads coming from the
 * stand-in server (StandInServer's POST /ad):
 * - "advSlot": sendAdvRequest; an ad gets a web view (createWebView, id the slot id, mode 1, frame
 *   the ad's size), its creative page (loadWebView), bindAdView [slot, web view] and eventTrigger
 *   [slot, code, ""] (banner and splash 21, poster 11, native 11 and noticeAdContent with the ad);
 *   no ad: eventTrigger [slot, 10, error]. A native ad of a group (its slot carries the group's
 *   "data") needs no request: eventTrigger [slot, 11, ""].
 * - "advRequest" (native group): sendAdvRequest, then noticeSDK {"command":"noticeAdvResponse",
 *   "params":{slotId, success, count, data, adContent}} (or success false with the error).
 * - "showAdv": openWebView of the slot's web view. "destroyAdv": removeWebView.
 * Other notices are heard and left unanswered.
 */
public final class StandInCoreScript {

	private static final int DISPLAY_POSTER = 1;
	private static final int DISPLAY_NATIVE = 8;

	private static volatile Object sApplication;
	private static volatile String sServerUrl;
	// what to do with the answer to a call, by callback id
	private static final Map<String, Answer> sPending = new ConcurrentHashMap<String, Answer>();

	private interface Answer {
		void on(int status, Object value) throws Exception;
	}

	private StandInCoreScript() {
	}

	/** From now on, for this test's application, the core page runs this script. */
	public static void install() {
		sApplication = RuntimeEnvironment.getApplication();
	}

	/** The base url of the stand-in server (as StandInServer.start() returns it). */
	public static void setServerUrl(String baseUrl) {
		sServerUrl = baseUrl;
	}

	/** Called by ScriptHost when the core page is loaded on the "core" web view. */
	static void onCorePageLoaded(ScriptHost core) {
		if (sApplication != RuntimeEnvironment.getApplication()) {
			return;
		}
		core.setNoticeListener(StandInCoreScript::onNotice);
		core.setAnswerListener((host, callbackId, status, value) -> {
			Answer answer = sPending.remove(callbackId);
			if (answer != null) {
				answer.on(status, value);
			}
		});
		core.exec("VersionPlugin", "loadResult", new JSONArray().put(true));
	}

	private static void onNotice(ScriptHost core, String name, Object data) throws Exception {
		if ("advSlot".equals(name) || "advRequest".equals(name)) {
			JSONObject slots = (JSONObject) data;
			for (Iterator<String> it = slots.keys(); it.hasNext();) {
				String slotId = it.next();
				request(core, slotId, slots.getJSONObject(slotId), "advRequest".equals(name));
			}
		} else if ("showAdv".equals(name)) {
			core.exec("WebViewPlugin", "openWebView", new JSONObject().put("webViewId", data));
		} else if ("destroyAdv".equals(name)) {
			core.exec("WebViewPlugin", "removeWebView", new JSONArray().put(data));
		}
	}

	private static void request(final ScriptHost core, final String slotId, JSONObject slot,
			final boolean group) throws Exception {
		if (slot.has("data")) {
			trigger(core, slotId, 11, "");
			return;
		}
		final int displayType = slot.getInt("displayType");
		JSONObject body = new JSONObject().put("slotToken", slot.getString("slotToken"))
				.put("displayType", displayType).put("adsMaxCount", slot.getInt("adsMaxCount"));
		JSONObject params = new JSONObject().put("slotId", slotId).put("url", sServerUrl + "/ad")
				.put("head", new JSONObject().put("Content-Type", "application/json"))
				.put("data", body.toString()).put("priorityLevel", 1).put("isNeedResponse", true)
				.put("timeOut", 10);
		String callbackId = core.exec("JallaTixJSAdPlugin", "sendAdvRequest", params);
		sPending.put(callbackId, (status, value) -> {
			JSONObject ads = status == 1 ? new JSONObject(((JSONObject) value).getString("response"))
					: new JSONObject().put("success", false).put("error", "ad request failed: " + status);
			if (group) {
				respond(core, slotId, ads);
			} else if (ads.optBoolean("success")) {
				show(core, slotId, displayType, ads.getJSONArray("adContent").getJSONObject(0));
			} else {
				trigger(core, slotId, 10, ads.optString("error"));
			}
		});
	}

	private static void respond(ScriptHost core, String slotId, JSONObject ads) throws Exception {
		JSONObject params = new JSONObject().put("slotId", slotId).put("success", ads.optBoolean("success"));
		if (ads.optBoolean("success")) {
			params.put("count", ads.getInt("count")).put("data", ads.toString())
					.put("adContent", ads.getJSONArray("adContent"));
		} else {
			params.put("error", ads.optString("error"));
		}
		core.exec("JallaTixJSAdPlugin", "noticeSDK",
				new JSONObject().put("command", "noticeAdvResponse").put("params", params));
	}

	private static void show(ScriptHost core, String slotId, int displayType, JSONObject ad) throws Exception {
		JSONObject frame = new JSONObject().put("top", 0).put("left", 0).put("width", ad.getInt("width"))
				.put("height", ad.getInt("height"));
		core.exec("WebViewPlugin", "createWebView",
				new JSONObject().put("webViewId", slotId).put("mode", 1).put("frame", frame));
		core.exec("WebViewPlugin", "loadWebView",
				new JSONObject().put("webViewId", slotId).put("url", ad.getString("creative")));
		core.exec("JallaTixJSAdPlugin", "bindAdView", new JSONArray().put(slotId).put(slotId));
		if (displayType == DISPLAY_NATIVE) {
			trigger(core, slotId, 11, "");
			core.exec("JallaTixJSAdPlugin", "noticeAdContent", new JSONArray().put(slotId).put(ad));
		} else {
			trigger(core, slotId, displayType == DISPLAY_POSTER ? 11 : 21, "");
		}
	}

	private static void trigger(ScriptHost core, String slotId, int code, String message) {
		core.exec("JallaTixJSAdPlugin", "eventTrigger", new JSONArray().put(slotId).put(code).put(message));
	}
}

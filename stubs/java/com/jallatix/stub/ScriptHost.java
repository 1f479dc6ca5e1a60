package com.jallatix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cydenia.CydeNiaBridge;
import com.cydenia.MSageWebView;
import com.cydenia.PluginManager;
import com.cydenia.WebViewManager;
import com.jallatix.android.JallaTixResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the script half of the bridge in one web view under Robolectric: it calls the web
 * view's CydeNiaBridge as the page's script would, and keeps what the SDK runs in the page
 * (answers through cydenia.callback, notices through cydenia.notice, pages loaded).
 */
public final class ScriptHost {

	private static final HashMap<String, ScriptHost> sHosts = new HashMap<String, ScriptHost>();
	private static int sNextCallbackId = 1;

	private final String mWebViewId;
	private final List<String> mUrls = new ArrayList<String>();
	private final List<JSONArray> mAnswers = new ArrayList<JSONArray>();
	private final List<JSONArray> mNotices = new ArrayList<JSONArray>();
	private NoticeListener mNoticeListener;
	private AnswerListener mAnswerListener;

	public interface NoticeListener {
		void onNotice(ScriptHost host, String name, Object data) throws Exception;
	}

	public interface AnswerListener {
		void onAnswer(ScriptHost host, String callbackId, int status, Object value) throws Exception;
	}

	private ScriptHost(String webViewId) {
		mWebViewId = webViewId;
	}

	/** The host of a web view, made on demand (with the web view and the SDK's core). */
	public static synchronized ScriptHost of(String webViewId) {
		Context app = RuntimeEnvironment.getApplication();
		if (PluginManager.getInstance().getContext() != app) {
			// a new test's application: the core starts again with it
			if (PluginManager.getInstance().getContext() != null) {
				PluginManager.getInstance().destroy();
			}
			sHosts.clear();
			PluginManager.getInstance().init(app, new JallaTixResources(app));
		}
		ScriptHost host = sHosts.get(webViewId);
		if (host == null) {
			host = new ScriptHost(webViewId);
			sHosts.put(webViewId, host);
		}
		if (!WebViewManager.exists(webViewId)) {
			WebViewManager.createWebView(webViewId, 1);
		}
		return host;
	}

	public static synchronized void reset() {
		sHosts.clear();
	}

	static void onLoadUrl(String webViewId, String url) {
		ScriptHost host;
		synchronized (ScriptHost.class) {
			host = sHosts.get(webViewId);
			if (host == null) {
				host = new ScriptHost(webViewId);
				sHosts.put(webViewId, host);
			}
		}
		host.handle(url);
	}

	private void handle(String url) {
		synchronized (this) {
			mUrls.add(url);
		}
		try {
			if (url.startsWith("javascript:cydenia.callback(")) {
				JSONArray answer = args(url, "javascript:cydenia.callback(");
				synchronized (this) {
					mAnswers.add(answer);
				}
				if (mAnswerListener != null) {
					mAnswerListener.onAnswer(this, answer.getString(0), answer.getInt(1), answer.opt(2));
				}
			} else if (url.startsWith("javascript:cydenia.notice(")) {
				JSONArray notice = args(url, "javascript:cydenia.notice(");
				synchronized (this) {
					mNotices.add(notice);
				}
				if (mNoticeListener != null) {
					mNoticeListener.onNotice(this, notice.getString(0), notice.opt(1));
				}
			} else if (!url.startsWith("javascript:") && "core".equals(mWebViewId)) {
				StandInCoreScript.onCorePageLoaded(this);
			}
		} catch (Exception e) {
			throw new IllegalStateException("script error on " + url, e);
		}
	}

	private static JSONArray args(String url, String prefix) throws JSONException {
		return new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
	}

	public String getWebViewId() {
		return mWebViewId;
	}

	public void setNoticeListener(NoticeListener listener) {
		mNoticeListener = listener;
	}

	public void setAnswerListener(AnswerListener listener) {
		mAnswerListener = listener;
	}

	/** Calls the web view's bridge; args is a JSON value or its text. Returns the callback id. */
	public String exec(String service, String action, Object args) {
		String callbackId;
		synchronized (ScriptHost.class) {
			callbackId = mWebViewId + "-" + (sNextCallbackId++);
		}
		MSageWebView webView = WebViewManager.getWebView(mWebViewId);
		CydeNiaBridge bridge = (CydeNiaBridge) shadowOf(webView).getJavascriptInterface("CydeNiaBridge");
		// Here the bridge runs on the caller's thread, while a real WebView calls JavaScript
		// interfaces on its own background thread.
		bridge.exec(service, action, callbackId, String.valueOf(args));
		return callbackId;
	}

	/** exec, then the first answer [id, status, value, keepCallback]. */
	public JSONArray call(String service, String action, Object args) {
		return awaitAnswer(exec(service, action, args));
	}

	public synchronized List<JSONArray> answers(String callbackId) {
		List<JSONArray> result = new ArrayList<JSONArray>();
		for (JSONArray answer : mAnswers) {
			if (callbackId.equals(answer.optString(0))) {
				result.add(answer);
			}
		}
		return result;
	}

	public JSONArray awaitAnswer(final String callbackId) {
		await(() -> !answers(callbackId).isEmpty(), 10000);
		return answers(callbackId).get(0);
	}

	public synchronized List<JSONArray> notices() {
		return new ArrayList<JSONArray>(mNotices);
	}

	/** The data of each notice of that name, in order. */
	public synchronized List<Object> notices(String name) {
		List<Object> data = new ArrayList<Object>();
		for (JSONArray notice : mNotices) {
			if (name.equals(notice.optString(0))) {
				data.add(notice.opt(1));
			}
		}
		return data;
	}

	/** The last notice of that name, waited for. */
	public JSONArray awaitNotice(final String name) {
		await(() -> lastNotice(name) != null, 10000);
		return lastNotice(name);
	}

	private synchronized JSONArray lastNotice(String name) {
		for (int i = mNotices.size() - 1; i >= 0; i--) {
			if (name.equals(mNotices.get(i).optString(0))) {
				return mNotices.get(i);
			}
		}
		return null;
	}

	public synchronized List<String> urls() {
		return new ArrayList<String>(mUrls);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after ms. */
	public static void await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

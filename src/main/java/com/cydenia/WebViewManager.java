package com.cydenia;

import android.content.Context;
import android.view.ViewGroup;

import com.cydenia.MSageWebView.MSageWebViewController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web views and the contexts bound to them, by id.
 */
public final class WebViewManager {

	/**
	 * The activity that runs the SDK's own screens (the image picker).
	 */
	public static Class<?> activityClass;

	private static final Map<String, MSageWebViewController> sControllers = new ConcurrentHashMap<String, MSageWebViewController>();
	private static final Map<String, Context> sContexts = new ConcurrentHashMap<String, Context>();
	// the application context of the last bound context: web views without a bound context use it
	private static Context sAppContext;

	private WebViewManager() {
	}

	/**
	 * Made with the context bound to the id, else with the application context.
	 */
	public static MSageWebViewController createWebView(String webViewId, int mode) {
		// sAppContext stays null until some bindSlot has run.
		Context context = hasContext(webViewId) ? getContext(webViewId) : sAppContext;
		MSageWebViewController controller = new MSageWebViewController(new MSageWebView(context, webViewId));
		// An existing controller for the id is replaced, not closed or destroyed. Only
		// removeWebView disposes of one.
		sControllers.put(webViewId, controller);
		return controller;
	}

	public static boolean exists(String webViewId) {
		// Null ids are checked first because ConcurrentHashMap throws on a null key.
		return webViewId != null && sControllers.containsKey(webViewId);
	}

	public static boolean hasWebView(String webViewId) {
		return exists(webViewId);
	}

	public static MSageWebViewController getController(String webViewId) {
		return webViewId == null ? null : sControllers.get(webViewId);
	}

	public static MSageWebView getWebView(String webViewId) {
		MSageWebViewController controller = getController(webViewId);
		return controller == null ? null : controller.getWebView();
	}

	public static void openWebView(Context context, String webViewId) {
		MSageWebViewController controller = getController(webViewId);
		if (controller != null) {
			controller.open(context);
		}
	}

	/**
	 * Off the screen; the web view is kept.
	 */
	public static void closeWebView(String webViewId) {
		MSageWebViewController controller = getController(webViewId);
		if (controller != null) {
			controller.close();
		}
	}

	/**
	 * Closed, destroyed and forgotten.
	 */
	public static void removeWebView(String webViewId) {
		// The entry leaves the map before teardown, so lookups stop finding it.
		MSageWebViewController controller = webViewId == null ? null : sControllers.remove(webViewId);
		if (controller != null) {
			controller.close();
			MSageWebView webView = controller.getWebView();
			// The view is taken out of its parent before destroy, so no layout keeps a destroyed
			// view.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
		}
	}

	public static void remove(String webViewId) {
		removeWebView(webViewId);
	}

	public static void bindSlot(Context context, String webViewId) {
		// Every bind replaces sAppContext. Unbound ids then get the application of the latest
		// bind. A null webViewId throws on put.
		sAppContext = context.getApplicationContext();
		sContexts.put(webViewId, context);
	}

	public static void attach(Context context, String webViewId) {
		bindSlot(context, webViewId);
	}

	public static boolean hasContext(String webViewId) {
		return webViewId != null && sContexts.containsKey(webViewId);
	}

	public static Context getContext(String webViewId) {
		return webViewId == null ? null : sContexts.get(webViewId);
	}

	/**
	 * Lets the context bound to the id go.
	 */
	public static void release(String webViewId) {
		if (webViewId != null) {
			// Only the context goes; the web view stays registered.
			sContexts.remove(webViewId);
		}
	}
}

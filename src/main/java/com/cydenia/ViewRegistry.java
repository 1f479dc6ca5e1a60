package com.cydenia;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera overlays, by the id of the web view they belong to.
 */
public final class ViewRegistry {

	private static final Map<String, CaptureOverlay> sOverlays = new ConcurrentHashMap<String, CaptureOverlay>();

	private ViewRegistry() {
	}

	/**
	 * The overlay takes FrameLayout params with top and left as margins, so it has to go into a
	 * FrameLayout.
	 */
	public static CaptureOverlay createOverlay(Context context, String webViewId, int top, int left, int width, int height) {
		CaptureOverlay overlay = new CaptureOverlay(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.topMargin = top;
		params.leftMargin = left;
		overlay.setLayoutParams(params);
		// A second overlay for the same id replaces the first here; the first view is not
		// detached.
		sOverlays.put(webViewId, overlay);
		return overlay;
	}

	public static CaptureOverlay getOverlay(String webViewId) {
		return sOverlays.get(webViewId);
	}

	public static void removeOverlay(String webViewId) {
		sOverlays.remove(webViewId);
	}
}

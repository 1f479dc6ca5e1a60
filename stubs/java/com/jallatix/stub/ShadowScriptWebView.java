package com.jallatix.stub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydenia.MSageWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the web view's renderer under Robolectric: each loadUrl of an MSageWebView goes to
 * ScriptHost (the script half of the bridge), and a page load finishes at once, telling the web
 * view's client.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

	@RealObject
	private WebView mRealWebView;

	@Implementation
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		if (!(mRealWebView instanceof MSageWebView)) {
			return;
		}
		ScriptHost.onLoadUrl(((MSageWebView) mRealWebView).getWebViewId(), url);
		if (!url.startsWith("javascript:")) {
			// Unlike a real WebView, nothing is fetched, and both callbacks come at once.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WebViewClient client = getWebViewClient();
					if (client != null) {
						client.onPageStarted(mRealWebView, url, null);
						client.onPageFinished(mRealWebView, url);
					}
				}
			});
		}
	}
}

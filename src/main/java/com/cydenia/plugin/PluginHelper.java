package com.cydenia.plugin;

import android.os.Handler;
import android.os.Looper;

import com.cydenia.MSageWebView;
import com.cydenia.WebViewManager;

import org.json.JSONArray;

/**
 * Runs plugin work on the main thread.
 */
public final class PluginHelper {

    private static Handler sHandler;

    private PluginHelper() {
    }

    /**
     * Synchronized so that two threads racing on first use create only one Handler.
     */
    public static synchronized void init() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Whether the caller is already on the main thread.
     */
    public static boolean isReady() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getHandler() {
        init();
        return sHandler;
    }

    /**
     * The values of a JSON array as the argument list of a script call.
     */
    public static String joinArgs(JSONArray args) {
        String text = args.toString();
        // Strips the outer brackets: ["7",1,null,false] becomes "7",1,null,false.
        return text.substring(1, text.length() - 1);
    }

    /**
     * Runs url (a page or javascript:) in the web view of that id, on the main thread.
     */
    public static void loadUrl(final String webViewId, final String url) {
        // Always posted, even from the main thread, so the load runs after the caller returns.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MSageWebView webView = WebViewManager.getWebView(webViewId);
                // If the web view is gone by the time this runs, the load is skipped and the
                // result is lost.
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }
}

package com.cydenia;

import android.content.Context;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CryptoPlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.DisplayPlugin;
import com.cydenia.plugin.FileSystemPlugin;
import com.cydenia.plugin.HttpPlugin;
import com.cydenia.plugin.LocationPlugin;
import com.cydenia.plugin.PluginHelper;
import com.cydenia.plugin.PreferencesPlugin;
import com.cydenia.plugin.SensorPlugin;
import com.cydenia.plugin.StoragePlugin;
import com.cydenia.plugin.SystemSettingsPlugin;
import com.cydenia.plugin.VersionPlugin;
import com.cydenia.plugin.WebViewPlugin;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.NoticeCenter;
import com.jallatix.android.JallaTixResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Hands the core script's calls to the plugins by service name, and sends notices to the core web
 * view once the core has reported that it loaded.
 */
public final class PluginManager {

    private static final String CORE_WEBVIEW_ID = "core";
    private static final String NOTICE_LOAD_RESULT = "CydeNiaPluginManager";
    private static final HashMap<String, Class<?>> sServiceClasses = new HashMap<String, Class<?>>();
    private static PluginManager sInstance;

    static {
        Class<?>[] builtIn = { CryptoPlugin.class, DisplayPlugin.class, FileSystemPlugin.class, HttpPlugin.class,
                LocationPlugin.class, PreferencesPlugin.class, SensorPlugin.class, StoragePlugin.class,
                SystemSettingsPlugin.class, VersionPlugin.class, WebViewPlugin.class };
        for (Class<?> cls : builtIn) {
            registerServiceClass(cls.getSimpleName(), cls);
        }
    }

    private final HashMap<String, BasePlugin> mPlugins = new HashMap<String, BasePlugin>();
    private final ArrayList<String> mHeldNotices = new ArrayList<String>();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Context mContext;
    private boolean mCoreLoaded = false;

    private final NoticeCenter.Observer mLoadObserver = new NoticeCenter.Observer() {
        @Override
        public void update(String name, Object data) {
            if (Boolean.TRUE.equals(data)) {
                ArrayList<String> held;
                synchronized (PluginManager.this) {
                    mCoreLoaded = true;
                    held = new ArrayList<String>(mHeldNotices);
                    mHeldNotices.clear();
                }
                for (String url : held) {
                    PluginHelper.loadUrl(CORE_WEBVIEW_ID, url);
                }
            } else {
                VersionManager.getInstance().markNewestFailed();
            }
        }
    };

    private PluginManager() {
    }

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public static void registerServiceClass(String name, Class<?> cls) {
        synchronized (sServiceClasses) {
            sServiceClasses.put(name, cls);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Creates the core web view and loads the core page in it.
     */
    public void init(Context context, JallaTixResources res) {
        mContext = context.getApplicationContext();
        PluginHelper.init();
        NoticeCenter.getInstance().addObserver(NOTICE_LOAD_RESULT, mLoadObserver);
        WebViewManager.bindSlot(mContext, CORE_WEBVIEW_ID);
        final String page = res.getCorePageUrl();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!WebViewManager.exists(CORE_WEBVIEW_ID)) {
                    WebViewManager.createWebView(CORE_WEBVIEW_ID, 1).loadUrl(page);
                }
            }
        });
    }

    /**
     * Runs javascript:cydenia.notice(name, data) on the core web view; held until the core loaded.
     */
    public void noticeJs(String name, Object data) {
        String url = "javascript:cydenia.notice(" + PluginHelper.joinArgs(new JSONArray().put(name).put(data)) + ")";
        synchronized (this) {
            if (!mCoreLoaded) {
                mHeldNotices.add(url);
                return;
            }
        }
        PluginHelper.loadUrl(CORE_WEBVIEW_ID, url);
    }

    private void runOnMain(Runnable task) {
        if (PluginHelper.isReady()) {
            task.run();
        } else {
            PluginHelper.getHandler().post(task);
        }
    }

    /**
     * One call of the core script: the plugin is made and initialised on the main thread at first
     * use, then runs the action on the main thread or on the worker thread.
     */
    public void exec(final String service, final String action, final String args,
            final CydeNiaCallbackContext callbackContext) {
        PluginHelper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final BasePlugin plugin;
                try {
                    plugin = getPlugin(service);
                } catch (Exception e) {
                    ErrorLogger.logException(PluginManager.class, e);
                    callbackContext.sendStatus(BasePlugin.STATUS_INSTANTIATION_ERROR);
                    return;
                }
                if (plugin == null) {
                    callbackContext.sendStatus(BasePlugin.STATUS_INVALID_ACTION);
                    return;
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            plugin.execute(action, args, callbackContext);
                        } catch (Exception e) {
                            ErrorLogger.logException(PluginManager.class, e);
                            callbackContext.sendStatus(BasePlugin.STATUS_ERROR);
                        }
                    }
                };
                if (plugin.isExecuteInMainThread()) {
                    task.run();
                } else {
                    mWorker.execute(task);
                }
            }
        });
    }

    private synchronized BasePlugin getPlugin(String service) throws Exception {
        BasePlugin plugin = mPlugins.get(service);
        if (plugin == null) {
            Class<?> cls;
            synchronized (sServiceClasses) {
                cls = sServiceClasses.get(service);
            }
            if (cls == null) {
                return null;
            }
            plugin = (BasePlugin) cls.newInstance();
            plugin.init(mContext);
            mPlugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Destroys the plugins and removes the core web view.
     */
    public void destroy() {
        synchronized (this) {
            for (BasePlugin plugin : mPlugins.values()) {
                try {
                    plugin.destroy();
                } catch (Exception e) {
                    ErrorLogger.logException(PluginManager.class, e);
                }
            }
            mPlugins.clear();
            mHeldNotices.clear();
            mCoreLoaded = false;
        }
        NoticeCenter.getInstance().removeObserver(NOTICE_LOAD_RESULT, mLoadObserver);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebViewManager.removeWebView(CORE_WEBVIEW_ID);
                WebViewManager.release(CORE_WEBVIEW_ID);
            }
        });
    }
}

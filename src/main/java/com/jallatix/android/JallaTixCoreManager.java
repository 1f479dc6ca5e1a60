/*
 * Wraps the shared core as a lazily created singleton that sets up the plugin layer once and
 * forwards app events to script code as notices. The two public initJallaTixManager overloads save
 * a non-empty pid to the "JallaTix" preferences, store the keys in JallaTixAppInfo and then call
 * the one-argument form. That form does its work only until destroy: it loads app info, registers
 * the service classes, initializes PluginManager and sends the "business" and
 * "networkStateChanged" notices. trackSystemEvent and trackCustomEvent run that init before firing
 * document events. getTrackData assembles a query-string style report of device and SDK details,
 * and destroy tears down the shared managers and drops the singleton.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import com.cydenia.CoreInitializer;
import com.cydenia.PluginManager;
import com.cydenia.TaskManager;
import com.cydenia.WebViewManager;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.NoticeCenter;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core的封装
 * 
 */
final class JallaTixCoreManager
{

    private NoticeCenter.Observer mJallaTixManagerObserver;
    /**
     * Set by the first one-argument init and cleared by destroy, so repeated ad views and track
     * calls do not send the "business" notice again.
     */
    private boolean mIsInit = false;
    private static JallaTixCoreManager sInstance;
    private Context mContext;
    /**
     * Set only by the three-argument init and sent as "pid" in getTrackData.
     */
    private String mPid;

    private JallaTixCoreManager()
    {
    }

    /**
     * Creates the instance on first use with a plain null check, and again after destroy clears
     * sInstance.
     */
    public static JallaTixCoreManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new JallaTixCoreManager();
        }
        return sInstance;
    }

    /**
     * The keys are updated on every call, but once mIsInit is set the one-argument call returns at
     * once. A changed pid or audit key therefore updates JallaTixAppInfo without a new "business"
     * notice. An empty or null pid sets sAppKey to "" while the stored preference keeps its old
     * value.
     */
    public final void initJallaTixManager(Context context, String pid, String auditKey)
    {
        // The new pid is saved to preferences, so it can be restored in a later process.
        if (!TextUtils.isEmpty(pid))
        {
            SharedPreferences prefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
            prefs.edit().putString("pid", pid.trim()).commit();
        }
        mContext = context;
        mPid = pid;
        // Trimmed like the stored copy, so " abc " becomes "abc".
        JallaTixAppInfo.sAppKey = (TextUtils.isEmpty(pid) ? "" : pid.trim());
        JallaTixAppInfo.sAuditKey = (TextUtils.isEmpty(auditKey) ? "" : auditKey.trim());
        initJallaTixManager(context);
    }

    /**
     * Like the three-argument form, but sAuditKey, mContext and mPid stay untouched.
     */
    public final void initJallaTixManager(Context context, String pid)
    {
        if (!TextUtils.isEmpty(pid))
        {
            SharedPreferences prefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
            prefs.edit().putString("pid", pid.trim()).commit();
        }
        JallaTixAppInfo.sAppKey = (TextUtils.isEmpty(pid) ? "" : pid.trim());
        initJallaTixManager(context);
    }

    final void initJallaTixManager(Context context)
    {
        if (mIsInit)
        {
            return;
        }
        // Marked before the setup runs, so if a step below throws, the manager stays marked and
        // later calls do not retry.
        mIsInit = true;
        // App info must load first because the business data below reads sAppName, sAppVersion,
        // sChannel and sPackageName, which are "" until then.
        JallaTixAppInfo.initJallaTixInfo(context.getApplicationContext());
        // 初始化资源
        JallaTixResources res = new JallaTixResources(context.getApplicationContext());
        loadPluginClassList();
        PluginManager.getInstance().init(context, res);
        WebViewManager.activityClass = JallaTixActivity.class;
        JSONObject data = new JSONObject();
        try
        {
            data.put("cydeNiaVersion", "");
            data.put("appKey", JallaTixAppInfo.sAppKey);
            data.put("auditKey", JallaTixAppInfo.sAuditKey);
            data.put("sdkVersion", JallaTixEnviroment.SDK_Version);
            data.put("baseVersion", "");
            data.put("platform", JallaTixEnviroment.SDK_PLATFORM);
            data.put("appName", JallaTixAppInfo.sAppName);
            data.put("clientType", JallaTixEnviroment.SDK_CLIENTTYPE);
            data.put("oemId", JallaTixEnviroment.SDK_OEM_ID);
            data.put("currentVersion", JallaTixAppInfo.sAppVersion);
            data.put("channel", JallaTixAppInfo.sChannel);
            data.put("appUniqueId", JallaTixAppInfo.sPackageName);
            data.put("appDisplayName", JallaTixAppInfo.sAppName);
            data.put("language", Locale.getDefault().getLanguage());
        }
        catch (JSONException e)
        {
        }
        // Because the catch is empty, a failed put still sends the fields added up to that point.
        PluginManager.getInstance().noticeJs("business", data);
        PluginManager.getInstance().noticeJs("networkStateChanged", CoreInitializer.getInstance().getNetworkState());
    }

    /**
     * Wraps getTrackData's result with method "post" and sends it as a "sendTrack" notice; a null
     * exception yields ils=1 and an empty err.
     */
    private void sendFailTrack(Exception e)
    {

        JSONObject arg = new JSONObject();
        try
        {
            arg.put("data", getTrackData(e));
            arg.put("method", "post");
        }
        catch (JSONException e1)
        {
        }
        PluginManager.getInstance().noticeJs("sendTrack", arg);
    }

    /**
     * Joins fields as key=value pairs with &, appending values as they are, without URL encoding,
     * and returns them under "data" with type 1. A null from any getter, including mPid when only
     * the two-argument init ran, appears as the text "null".
     */
    private JSONObject getTrackData(Exception e)
    {
        JSONObject trackData = new JSONObject();
        StringBuilder builder = new StringBuilder();
        builder.append("ver=M10_02");
        builder.append("&devt=" + Build.MODEL);
        // The platform code, matching "platform" in the business notice.
        builder.append("&pf=" + JallaTixEnviroment.SDK_PLATFORM);
        builder.append("&ijb=");
        if (CoreInitializer.isIjb())
        {
            builder.append(1);
        }
        else
        {
            builder.append(0);
        }
        builder.append("&mid=" + CoreInitializer.getInstance().getMid());
        builder.append("&uid=" + CoreInitializer.getInstance().getUid());
        builder.append("&ssn=" + CoreInitializer.getInstance().getSsn());
        builder.append("&adrid=" + CoreInitializer.getInstance().getAdrid());
        // Build.SERIAL is only read from Gingerbread, where it first exists; older devices send an
        // empty value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            builder.append("&srn=" + Build.SERIAL);
        }
        else
        {
            builder.append("&srn=");
        }
        builder.append("&imei=" + CoreInitializer.getInstance().getImei());
        builder.append("&devn=");// 设备名称
        builder.append("&uidt=3");// 用户身份类型
        builder.append("&midt=1");
        builder.append("&mac=" + CoreInitializer.getInstance().getMid());
        builder.append("&osv=" + CoreInitializer.getInstance().getOsv());
        builder.append("&nws=");
        String state = CoreInitializer.getInstance().getNetworkState();
        // Maps the state to a digit: "none" or "unknown" gives 0, "wifi" 1, "2g" 2, "3g" 3 and
        // "4g" 4; any other string leaves nws empty.
        if ("none".equals(state) || "unknown".equals(state))
        {
            builder.append(0);
        }
        else if ("wifi".equals(state))
        {
            builder.append(1);
        }
        else if ("2g".equals(state))
        {
            builder.append(2);
        }
        else if ("3g".equals(state))
        {
            builder.append(3);
        }
        else if ("4g".equals(state))
        {
            builder.append(4);
        }
        builder.append("&opers=" + CoreInitializer.getInstance().getOpers());
        builder.append("&pid=" + mPid);
        builder.append("&sid=" + JallaTixEntryService.getInstance(mContext).getSid());
        Time t = new Time();
        t.setToNow();
        // Local time as fourteen digits, from year down to seconds.
        builder.append("&time=" + t.format("%Y%m%d%H%M%S"));
        builder.append("&sdkv=" + JallaTixEnviroment.SDK_Version);
        builder.append("&lsdkv=" + JallaTixEntryService.getInstance(mContext).getVersion());
        builder.append("&ils=");
        builder.append(e == null ? 1 : 0);
        StringBuilder errMsg = new StringBuilder();
        if (e != null)
        {
            // err holds the message, then one CRLF-separated line per stack frame; a null message
            // is written as "null".
            errMsg.append(e.getMessage());
            for (StackTraceElement traceElement : e.getStackTrace())
            {
                errMsg.append("\r\n").append(traceElement.toString());
            }
        }
        builder.append("&err=" + errMsg.toString());

        try
        {
            trackData.put("type", 1);
            trackData.put("data", builder);
        }
        catch (JSONException e2)
        {
            ErrorLogger.log(this.getClass(), e2.getMessage() + "");
        }
        return trackData;
    }

    /**
     * 加载core工程中pluginManager列表
     */
    private static void loadPluginClassList()
    {
        // Registers the two service classes under fixed names; the one-argument init calls this
        // before PluginManager.init.
        PluginManager.registerServiceClass("JallaTixConfig", JallaTixConfig.class);
        PluginManager.registerServiceClass("JallaTixJSAdPlugin", JallaTixJSAdPlugin.class);
    }

    /**
     * 资源释放
     */
    final void destroy()
    {
        // Tears down PluginManager, the notice observers and TaskManager, then drops the
        // singleton, so the next getInstance builds a fresh instance whose first init runs the
        // setup again. JallaTixAppInfo keeps its own isInited flag, so app info is not re-read
        // during that second setup.
        PluginManager.getInstance().destroy();
        NoticeCenter.getInstance().removeObserver("cydenia_download", mJallaTixManagerObserver);
        NoticeCenter.getInstance().clearObservers();
        TaskManager.getInstance().destroy();
        sInstance = null;
        mIsInit = false;
    }

    /**
     * 跟踪应用系统活动
     */
    final void trackSystemEvent(Activity context, String pid, int msgType)
    {
        // Passes the current sAuditKey so it is kept; the given pid replaces sAppKey, and an empty
        // pid clears it.
        initJallaTixManager(context, pid, JallaTixAppInfo.sAuditKey);
        switch (msgType)
        {
            // Launching sends "active" and terminating sends "resign"; other values send nothing.
            case JallaTixEnviroment.App_Launching_Event:
                PluginManager.getInstance().noticeJs("fireDocumentEvent", "active");
                break;
            case JallaTixEnviroment.App_Terminating_Event:
                PluginManager.getInstance().noticeJs("fireDocumentEvent", "resign");
                break;
            default:
                break;
        }
    }

    /**
     * 跟踪应用自定义活动
     */
    final void trackCustomEvent(Activity context, String pid, String event, String eventInfo)
    {
        // Same init step as trackSystemEvent. The notice is sent inside the try, so if a put
        // throws, the event is dropped without any log.
        initJallaTixManager(context, pid, JallaTixAppInfo.sAuditKey);
        JSONObject data = new JSONObject();
        try
        {
            data.put("event", "custom");
            data.put("name", event);
            data.put("data", eventInfo);
            PluginManager.getInstance().noticeJs("fireDocumentEvent", data);
        }
        catch (Exception e)
        {
        }
    }

}

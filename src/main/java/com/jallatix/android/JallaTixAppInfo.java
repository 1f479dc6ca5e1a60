/*
 * Holds process-wide application details in static fields. initJallaTixInfo fills them from the
 * package manager on its first call, and the core manager reads them when it builds its "business"
 * notice. sAppKey and sAuditKey are not set here; the core manager and the ad view write them.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

final class JallaTixAppInfo
{

    public static String sAppKey = "";
    public static String sAuditKey = "";
    public static String sChannel = "";
    public static String sAppVersion = "";
    public static String sAppName = "";
    public static String sPackageName = "";
    public static Context sAppContext = null;
    public static String packageCacheDir = null;
    public static String packageDataDir = null;
    // 激活时间
    public static long activeTime = 0;
    /**
     * Guards initJallaTixInfo so the fields below are filled at most once per process.
     */
    private static boolean isInited = false; // 只需要初始化一次

    public final static void initJallaTixInfo(Context context)
    {
        if (isInited)
        {
            return;
        }
        else
        {
            // The flag is set before any lookup, so a call that fails part way is never retried
            // and every later call returns at once.
            isInited = true;
        }
        sAppContext = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try
        {
            sPackageName = context.getPackageName();
            ApplicationInfo appInfo = pm.getApplicationInfo(sPackageName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            PackageInfo pi = pm.getPackageInfo(sPackageName, 0);
            sAppName = appInfo.loadLabel(pm).toString();
            // The version code as text, for example versionCode 12 gives "12".
            sAppVersion = String.valueOf(pi.versionCode);
            // If the manifest has no meta-data, bundle is null and the default channel is used.
            sChannel = bundle == null ? null : bundle.getString("Jallatix_channel");
            if (TextUtils.isEmpty(sChannel))
            {
                // 没有指定渠道号，给默认
                sChannel = "jallaTixSDK";
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        catch (Exception e)
        {
        }
    }

}

package com.cydenia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;

/**
 * Fills AppInfo and reads the device's state for the core.
 */
public final class CoreInitializer {

    private static CoreInitializer sInstance;
    private Context mContext;

    private CoreInitializer(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        sInstance = new CoreInitializer(app);
        AppInfo.packageName = app.getPackageName();
        AppInfo.external = new File(Environment.getExternalStorageDirectory(), "cydenia").getAbsolutePath() + "/";
        CrashHandler.getInstance();
    }

    public static synchronized CoreInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new CoreInitializer(PluginManager.getInstance().getContext());
        }
        return sInstance;
    }

    public boolean hasStatusBar(Context context) {
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        }
        return true;
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public String getNetworkState() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Whether the device is rooted: an su binary on the usual paths.
     */
    public static boolean isIjb() {
        for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" }) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Wi-Fi MAC address.
     */
    public String getMid() {
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public String getUid() {
        String imei = getImei();
        return imei.length() > 0 ? imei : getAdrid();
    }

    public String getSsn() {
        try {
            return orEmpty(telephony().getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public String getAdrid() {
        try {
            return orEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public String getImei() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getOsv() {
        return Build.VERSION.RELEASE;
    }

    public String getOpers() {
        try {
            return orEmpty(telephony().getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}

/*
 * Reads and writes system-wide values in Settings.System by key through the app's ContentResolver.
 * Each execute first checks that the package named by AppInfo.packageName holds WRITE_SETTINGS.
 * Without it the caller gets STATUS_OK and no value for every action, reads included. Only
 * JSONException is caught, so any other exception propagates out of execute.
 */
package com.cydenia.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import com.cydenia.AppInfo;

/**
 * 系统设置菜单封装，直接操作系统设置。区别于PreferencesPlugin，此处为Settings.System.putString。
 * 需要 android.permission.WRITE_SETTINGS
 */
public final class SystemSettingsPlugin extends BasePlugin {

    private ContentResolver resolver;

    @Override
    public final void init(Context context) {
        super.init(context);
        resolver = context.getContentResolver();
    }

    @Override
    public final void execute(String action, String json, CydeNiaCallbackContext callbackContext) {
        try {
            int hasPermi = mContext.getPackageManager().checkPermission(
                    "android.permission.WRITE_SETTINGS",
                    AppInfo.packageName);
            // This check gates reads as well as writes.
            if (hasPermi != PackageManager.PERMISSION_GRANTED) {
                // no result
                callbackContext.sendResult(STATUS_OK);
                return;
            }
            JSONArray args = new JSONArray(json);
            if ("writeKeyValue".equals(action)) {
                boolean writeSucceed = writeSetting(args.getString(0), args.getString(1));
                if (writeSucceed) {
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("readValueByKey".equals(action)) {// 根据key读取
                String value = Settings.System.getString(resolver, args.getString(0));
                // A missing key is sent as an empty string, never null.
                callbackContext.sendResult(STATUS_OK, value == null ? "" : value);
            } else if ("resetValueByKey".equals(action)) {// 根据key复位
                // Reset writes a null value through the same putString call rather than deleting
                // the entry.
                boolean writeSucceed = writeSetting(args.getString(0), null);
                if (writeSucceed) {
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else {// not exist action
                callbackContext.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (JSONException e) {
            callbackContext.sendResult(STATUS_ERROR);
        }
    }

    /**
     * putString's own success flag decides OK or FAIL for both write and reset.
     */
    private boolean writeSetting(String key, String value) {
        return Settings.System.putString(resolver, key, value);
    }
}

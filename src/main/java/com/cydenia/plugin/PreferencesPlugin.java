/*
 * Stores string key-value pairs for callers in a SharedPreferences file private to the app and
 * named after this class. writeKeyValue commits synchronously and answers with commit's success
 * flag. readValueByKey answers null for an absent key.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Android SharedPreferences封装
 */
public final class PreferencesPlugin extends BasePlugin {

    private SharedPreferences preferences;

    @Override
    public final void init(Context context) {
        super.init(context);
        // 每个插件单独的配置文件
        preferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    @Override
    public final void destroy() {
        // After destroy, an execute call hits the null field inside the try and is answered with
        // STATUS_ERROR.
        preferences = null;
        super.destroy();
    }

    @Override
    public final void execute(String action, String json, CydeNiaCallbackContext callbackContext) {
        try {
            JSONArray args = new JSONArray(json);
            if ("writeKeyValue".equals(action)) {
                String key = args.getString(0);
                String value = args.getString(1);
                boolean writeSucceed = preferences.edit().putString(key, value).commit();
                if (writeSucceed) {
                    callbackContext.sendResult(STATUS_OK);
                } else {
                    callbackContext.sendResult(STATUS_FAIL);
                }
            } else if ("readValueByKey".equals(action)) {
                String key = args.getString(0);
                callbackContext.sendResult(STATUS_OK, preferences.getString(key, null));
            } else {// not exist action
                callbackContext.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callbackContext.sendResult(STATUS_ERROR);
        }
    }
}

/*
 * Exposes the shared VersionManager to callers. It triggers an update from two arguments, answers
 * blacklist checks, and lists or describes known versions. It also forwards a plugin load result
 * to NoticeCenter. Arguments come as a positional JSON array, and a JSONException from parsing or
 * from reading manager data becomes STATUS_ERROR.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.VersionManager;
import com.cydenia.util.NoticeCenter;

public class VersionPlugin extends BasePlugin {

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void execute(String action, String json, CydeNiaCallbackContext callbackContext) {
        try {
            JSONArray args = new JSONArray(json);
            if ("versionUpdate".equals(action)) {
                // Both strings go straight to VersionManager.update; OK is sent once that call
                // returns.
                VersionManager.getInstance().update(args.getString(0), args.getString(1));
                callbackContext.sendResult(STATUS_OK);
            } else if ("loadResult".equals(action)) {
                boolean loadResult = args.getBoolean(0);
                // Posts the boolean under the name CydeNiaPluginManager so anything observing that
                // name learns the load outcome.
                NoticeCenter.getInstance().post("CydeNiaPluginManager", loadResult);
                callbackContext.sendResult(STATUS_OK);
            } else if ("inBlackList".equals(action)) {// 是否在黑名单里
                // Blacklisted is reported as the negation of isAllowed.
                callbackContext.sendResult(STATUS_OK, !VersionManager.getInstance().isAllowed(args.getString(0)));
            } else if ("getVersionList".equals(action)) {// 获取版本列表
                JSONArray result = new JSONArray();
                JSONArray versions = VersionManager.getInstance().getVersions();
                if (versions != null && versions.length() > 0) {
                    JSONObject temp;
                    for (int i = 0, count = versions.length(); i < count; i++) {
                        // Each manager entry is an array of version string and integer state,
                        // reshaped into {ver, state}; a null or empty list yields an empty array.
                        JSONArray item = versions.getJSONArray(i);
                        temp = new JSONObject();
                        temp.put("ver", item.getString(0));
                        temp.put("state", item.getInt(1));
                        result.put(temp);
                    }
                }
                callbackContext.sendResult(STATUS_OK, result);
            } else if ("getVersionInfo".equals(action)) {// 获取版本信息
                String version = args.getString(0);
                String url = VersionManager.getInstance().getUrl(version);
                // An absent or empty URL yields FAIL; otherwise the state is looked up separately
                // and sent with the version and URL.
                if (TextUtils.isEmpty(url)) {
                    callbackContext.sendResult(STATUS_FAIL);
                } else {
                    int state = VersionManager.getInstance().getState(version);
                    JSONObject result = new JSONObject();
                    result.put("ver", version);
                    result.put("url", url);
                    result.put("state", state);
                    callbackContext.sendResult(STATUS_OK, result);
                }
            } else {// not exist action
                callbackContext.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (JSONException e) {
            callbackContext.sendResult(STATUS_ERROR);
        }
    }
}

package com.cydenia;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The core script's versions, kept in the app's preferences as [[ver, state, url], ...], newest
 * last. A version whose load failed is not allowed.
 */
public final class VersionManager {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOAD_FAILED = 1;

    private static final String KEY_VERSIONS = "versions";
    private static VersionManager sInstance;

    public static synchronized VersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new VersionManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return PluginManager.getInstance().getContext().getSharedPreferences("CydeNiaVersions", Context.MODE_PRIVATE);
    }

    private JSONArray load() {
        try {
            // A missing key reads as "[]". Unparsable text counts as no versions and is
            // overwritten by the next update.
            return new JSONArray(prefs().getString(KEY_VERSIONS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONArray find(JSONArray versions, String ver) {
        for (int i = 0; i < versions.length(); i++) {
            JSONArray item = versions.optJSONArray(i);
            if (item != null && item.optString(0).equals(ver)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Records ver with its url as the newest version.
     */
    public synchronized void update(String ver, String url) {
        JSONArray versions = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < versions.length(); i++) {
            // An earlier entry for ver is dropped, so ver moves to the end with STATE_NORMAL. This
            // clears a recorded load failure.
            if (!versions.optJSONArray(i).optString(0).equals(ver)) {
                kept.put(versions.opt(i));
            }
        }
        // Each entry is [ver, state, url].
        kept.put(new JSONArray().put(ver).put(STATE_NORMAL).put(url));
        prefs().edit().putString(KEY_VERSIONS, kept.toString()).commit();
    }

    /**
     * The versions as [[ver, state], ...].
     */
    public synchronized JSONArray getVersions() {
        JSONArray versions = load();
        JSONArray result = new JSONArray();
        for (int i = 0; i < versions.length(); i++) {
            JSONArray item = versions.optJSONArray(i);
            // The url at index 2 is left out.
            result.put(new JSONArray().put(item.optString(0)).put(item.optInt(1)));
        }
        return result;
    }

    public synchronized String getUrl(String ver) {
        JSONArray item = find(load(), ver);
        return item == null ? null : item.optString(2);
    }

    public synchronized int getState(String ver) {
        JSONArray item = find(load(), ver);
        // An unknown version counts as normal, so isAllowed is true for it.
        return item == null ? STATE_NORMAL : item.optInt(1);
    }

    public synchronized boolean isAllowed(String ver) {
        return getState(ver) != STATE_LOAD_FAILED;
    }

    /**
     * Marks the newest version as failed to load.
     */
    synchronized void markNewestFailed() {
        JSONArray versions = load();
        if (versions.length() > 0) {
            try {
                // Index 1 is the state, and only the last entry is marked. Entries are newest
                // last.
                versions.optJSONArray(versions.length() - 1).put(1, STATE_LOAD_FAILED);
            } catch (JSONException e) {
            }
            // commit writes before returning, so a read right after sees the change.
            prefs().edit().putString(KEY_VERSIONS, versions.toString()).commit();
        }
    }
}

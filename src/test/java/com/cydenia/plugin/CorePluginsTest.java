package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cydenia.CoreInitializer;
import com.jallatix.stub.ScriptHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CorePluginsTest {

    private Application app;
    private ScriptHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreInitializer.init(app);
        host = ScriptHost.of("page");
    }

    /**
     * Asserts STATUS_OK and returns the value at index 2 of the answer.
     */
    private Object value(String service, String action, String args) {
        JSONArray answer = host.call(service, action, args);
        assertEquals(BasePlugin.STATUS_OK, answer.optInt(1));
        return answer.opt(2);
    }

    @Test
    public void displayPluginReadsTheScreen() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The resolution is "width,height" in pixels, e.g. "1080,1920".
        assertEquals(dm.widthPixels + "," + dm.heightPixels, value("DisplayPlugin", "GetResolution", "[]"));
        assertEquals(String.valueOf(dm.density), value("DisplayPlugin", "GetDensity", "[]"));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals("120", value("DisplayPlugin", "GetBrightness", "[]"));
        // Robolectric's default configuration is portrait.
        assertEquals("portrait", value("DisplayPlugin", "GetOrientation", "[]"));
    }

    @Test
    public void preferencesPluginWritesAndReads() {
        value("PreferencesPlugin", "writeKeyValue", "[\"k\",\"v\"]");
        assertEquals("v", value("PreferencesPlugin", "readValueByKey", "[\"k\"]"));
        // An unknown key reads as JSON null.
        assertEquals(JSONObject.NULL, value("PreferencesPlugin", "readValueByKey", "[\"unknown\"]"));
    }

    @Test
    public void systemSettingsPluginWritesOnlyWithPermission() {
        // Without WRITE_SETTINGS the write is dropped, though the call still answers STATUS_OK.
        value("SystemSettingsPlugin", "writeKeyValue", "[\"sk\",\"denied\"]");
        assertEquals(null, Settings.System.getString(app.getContentResolver(), "sk"));

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The permission is marked both requested and granted in the package info.
        info.requestedPermissions = new String[] { "android.permission.WRITE_SETTINGS" };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        value("SystemSettingsPlugin", "writeKeyValue", "[\"sk\",\"sv\"]");
        assertEquals("sv", value("SystemSettingsPlugin", "readValueByKey", "[\"sk\"]"));
        value("SystemSettingsPlugin", "resetValueByKey", "[\"sk\"]");
        // After reset the key reads as an empty string, unlike the preferences plugin's null.
        assertEquals("", value("SystemSettingsPlugin", "readValueByKey", "[\"sk\"]"));
    }

    @Test
    public void versionPluginKeepsVersionsAndBlacklistsAFailedLoad() throws Exception {
        value("VersionPlugin", "versionUpdate", "[\"1.0\",\"http://v/1\"]");
        value("VersionPlugin", "versionUpdate", "[\"1.1\",\"http://v/2\"]");
        JSONArray list = (JSONArray) value("VersionPlugin", "getVersionList", "[]");
        // Versions are listed in the order given: the second, 1.1, is at index 1.
        assertEquals("1.1", list.getJSONObject(1).getString("ver"));
        JSONObject info = (JSONObject) value("VersionPlugin", "getVersionInfo", "[\"1.1\"]");
        assertEquals("http://v/2", info.getString("url"));
        // An unknown version answers STATUS_FAIL.
        assertEquals(BasePlugin.STATUS_FAIL, host.call("VersionPlugin", "getVersionInfo", "[\"9\"]").getInt(1));

        assertEquals(false, value("VersionPlugin", "inBlackList", "[\"1.1\"]"));
        // A failed load blacklists only the version given last, 1.1; 1.0 stays clear.
        value("VersionPlugin", "loadResult", "[false]");
        assertEquals(true, value("VersionPlugin", "inBlackList", "[\"1.1\"]"));
        assertEquals(false, value("VersionPlugin", "inBlackList", "[\"1.0\"]"));
        // The failed version's state becomes non-zero.
        assertTrue(((JSONArray) value("VersionPlugin", "getVersionList", "[]")).getJSONObject(1).getInt("state") != 0);
    }
}

package com.cydenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.jallatix.stub.ScriptHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Written on whichever thread ran the plugin, read on the test thread, so it is volatile.
     */
    static volatile Thread sLastThread;

    public static class ProbePlugin extends BasePlugin {
        @Override
        public void execute(String action, String args, CydeNiaCallbackContext cb) {
            sLastThread = Thread.currentThread();
            try {
                cb.sendResult(STATUS_OK, new JSONArray(args));
            } catch (Exception e) {
                cb.sendStatus(STATUS_ERROR);
            }
        }
    }

    /**
     * The same echo, but it asks for the main thread, so the thread choice can be checked.
     */
    public static class MainProbePlugin extends ProbePlugin {
        @Override
        public boolean isExecuteInMainThread() {
            return true;
        }
    }

    @Test
    public void callRunsOnItsThreadAndAnswersTheCallingWebView() throws Exception {
        PluginManager.registerServiceClass("Probe", ProbePlugin.class);
        PluginManager.registerServiceClass("MainProbe", MainProbePlugin.class);
        ScriptHost host = ScriptHost.of("caller");

        // The answer reaches the calling web view as a javascript: URL holding the callback id,
        // status 1 and the echoed array.
        String id = host.exec("MainProbe", "echo", "[\"x\",{\"k\":1}]");
        JSONArray answer = host.awaitAnswer(id);
        assertEquals(Looper.getMainLooper().getThread(), sLastThread);
        assertTrue(host.urls().contains(
                "javascript:cydenia.callback(\"" + id + "\",1,[\"x\",{\"k\":1}],false)"));
        // The echoed args come back as JSON, not as text: the nested object reads as an object.
        assertEquals(1, answer.getJSONArray(2).getJSONObject(1).getInt("k"));

        assertEquals(2, host.call("Probe", "echo", "[2]").getJSONArray(2).getInt(0));
        // A plugin that does not ask for the main thread runs off it.
        assertNotEquals(Looper.getMainLooper().getThread(), sLastThread);

        // An unknown service, and an unknown action on a known one, both answer
        // STATUS_INVALID_ACTION.
        assertEquals(BasePlugin.STATUS_INVALID_ACTION, host.call("NoSuchPlugin", "x", "[]").getInt(1));
        assertEquals(BasePlugin.STATUS_INVALID_ACTION, host.call("CryptoPlugin", "noSuchAction", "[]").getInt(1));
    }

    @Test
    public void noticesAreHeldUntilTheCoreReportsLoaded() throws Exception {
        ScriptHost core = ScriptHost.of("core");
        // Sent before the core reports loaded, so it is held, not delivered.
        PluginManager.getInstance().noticeJs("held", new JSONObject().put("a", "b"));
        ScriptHost.idle();
        assertTrue(core.notices().isEmpty());

        // loadResult true from the core counts as loaded and releases the held notice.
        assertEquals(BasePlugin.STATUS_OK, core.call("VersionPlugin", "loadResult", "[true]").getInt(1));
        assertEquals("b", core.awaitNotice("held").getJSONObject(1).getString("a"));

        // After loading, a notice goes out at once.
        PluginManager.getInstance().noticeJs("later", "text");
        assertEquals("text", core.awaitNotice("later").getString(1));
    }
}

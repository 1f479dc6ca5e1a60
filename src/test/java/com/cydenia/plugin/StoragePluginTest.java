package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.jallatix.stub.ScriptHost;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {

    @Test
    public void valueSetIsReadByAnotherInstance() throws Exception {
        ScriptHost host = ScriptHost.of("st1");
        assertEquals(1, host.call("StoragePlugin", "setValueWithKey", new JSONObject().put("k", "v")).getInt(1));
        // A separate instance sees the value, so it is not held in the instance.
        StoragePlugin other = new StoragePlugin();
        other.init(RuntimeEnvironment.getApplication());
        // execute is called directly with a new callback id, and the answer still reaches host
        // st1.
        other.execute("getValueWithKey", "[\"k\",\"never\"]", new CydeNiaCallbackContext("st1", "st1-other"));
        JSONObject values = host.awaitAnswer("st1-other").getJSONObject(2);
        assertEquals("v", values.getString("k"));
        // A key never stored is left out of the answer rather than set to null.
        assertFalse(values.has("never"));
        // kept in the app's own files, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "system.rc").exists());
    }
}

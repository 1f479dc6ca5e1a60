package com.jallatix.android;

import static org.junit.Assert.assertEquals;

import com.cydenia.plugin.BasePlugin;
import com.jallatix.stub.ScriptHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JallaTixConfigTest {

	@Test
	public void getConfigAnswersTheStartedSdksSettings() throws Exception {
		System.setProperty("jallatix.entry.url", "http://127.0.0.1:9/d/");
		// The app key is trimmed: " pid-7 " answers "pid-7".
		JallaTixManager.getInstance().initJallaTixManager(RuntimeEnvironment.getApplication(), " pid-7 ");
		ScriptHost host = ScriptHost.of("config");
		JSONObject config = host.call("JallaTixConfig", "getConfig", "[]").getJSONObject(2);
		assertEquals("pid-7", config.getString("appKey"));
		assertEquals("6.4.3", config.getString("sdkVersion"));
		// An unknown action answers STATUS_INVALID_ACTION in the second element.
		assertEquals(BasePlugin.STATUS_INVALID_ACTION, host.call("JallaTixConfig", "other", "[]").getInt(1));
	}
}

package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydenia.PluginManager;
import com.cydenia.util.FileUtils;
import com.jallatix.stub.ScriptHost;
import com.jallatix.stub.StandInServer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JallaTixAdRequestsTest {

	/**
	 * The server here gives no core jar; only ad and resource urls are used.
	 */
	private final StandInServer mServer = new StandInServer("1", null);

	@Before
	public void setUp() throws Exception {
		mServer.start();
		PluginManager.registerServiceClass("JallaTixJSAdPlugin", JallaTixJSAdPlugin.class);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void sendAdvRequest() throws Exception {
		JSONObject args = new JSONObject().put("slotId", "s1").put("url", mServer.url("/ad")).put("head", new JSONObject())
				.put("data", new JSONObject().put("slotToken", "native-token").put("adsMaxCount", 1).toString())
				.put("priorityLevel", 1).put("isNeedResponse", true).put("timeOut", 5);
		// The answer array holds the value in its third element.
		JSONObject value = ScriptHost.of("adv").call("JallaTixJSAdPlugin", "sendAdvRequest", args).getJSONObject(2);
		JSONArray ads = new JSONObject(value.getString("response")).getJSONArray("adContent");
		assertEquals("s1 1 Native one", value.getString("slotId") + " " + ads.length() + " " + ads.getJSONObject(0).getString("title"));
	}

	@Test
	public void sendResQueue() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File kept = new File(dir, "kept");
		File fetched = new File(dir, "fetched");
		File missing = new File(dir, "missing");
		// A file already present is answered true without a download: it keeps "old" and /res/kept
		// gets no hits.
		FileUtils.writeFile(kept, "old", false);
		JSONObject res = new JSONObject().put(mServer.url("/res/kept"), kept.getPath())
				.put(mServer.url("/res/new"), fetched.getPath()).put(mServer.url("/res/missing"), missing.getPath());
		ScriptHost host = ScriptHost.of("resq");
		// exec returns at once, since the queue answers only after its downloads end.
		String id = host.exec("JallaTixJSAdPlugin", "sendResQueue", new JSONArray().put("s2").put(res));
		JSONArray value = host.awaitAnswer(id).getJSONArray(2);
		JSONObject done = value.getJSONObject(1);
		assertEquals("s2 true true false", value.getString(0) + " " + done.get(mServer.url("/res/kept")) + " "
				+ done.get(mServer.url("/res/new")) + " " + done.get(mServer.url("/res/missing")));
		assertEquals("old resource new []", FileUtils.readFile(kept) + " " + FileUtils.readFile(fetched) + " "
				+ mServer.hits("/res/kept"));
		// A failed download leaves no file behind.
		assertFalse(missing.exists());
		ScriptHost.idle();
		// Even after idling, the queue answers exactly once.
		assertEquals(1, host.answers(id).size());
	}
}

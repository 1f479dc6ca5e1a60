package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydenia.PriorityTaskExecutor;
import com.cydenia.TaskManager;
import com.cydenia.http.DownloadRequest;
import com.cydenia.http.HttpRequestUtil;
import com.cydenia.http.ResponseListener;
import com.cydenia.util.FileUtils;
import com.jallatix.stub.ScriptHost;
import com.jallatix.stub.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPluginTest {

	/**
	 * A counter gives each test its own host id, so answers left over from one test never reach
	 * the next one's host.
	 */
	private static int sRun;
	private final StandInServer mServer = new StandInServer("1", null);
	private final File mDir = RuntimeEnvironment.getApplication().getFilesDir();
	private ScriptHost mHost;

	@Before
	public void setUp() throws Exception {
		mServer.start();
		mHost = ScriptHost.of("http" + sRun++);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private JSONObject args(String path) throws Exception {
		// Shared args: priority 1, a 5 timeout and the form body a=1.
		return new JSONObject().put("url", mServer.url(path)).put("head", new JSONObject()).put("priorityLevel", 1)
				.put("isNeedResponse", true).put("timeOut", 5).put("data", "a=1");
	}

	private JSONArray call(String action, Object args) {
		return mHost.call("HttpPlugin", action, args);
	}

	@Test
	public void getAndPost() throws Exception {
		// Response headers asked for by name come back as keys of the answer value.
		JSONArray answer = call("sendHttpGet", args("/res/a.txt").put("responseHeaders", new JSONArray().put("Content-Type")));
		JSONObject value = answer.getJSONObject(2);
		// Reads as: status 1, HTTP 200, the body, then the Content-Type header.
		assertEquals("1 200 resource a.txt text/plain", answer.getInt(1) + " " + value.getInt("stateCode") + " "
				+ value.getString("response") + " " + value.getString("Content-Type"));
		// The server echoes the posted body for paths under /track.
		assertEquals("a=1", call("sendHttpPost", args("/track/post")).getJSONObject(2).getString("response"));
	}

	@Test
	public void failedTracksRetriedAndKept() throws Exception {
		// retryNumber 2 gives two tries in all, both failing, then STATUS_FAIL.
		JSONArray answer = call("sendHttpPostTrack", args("/track/p?fail=1").put("retryNumber", 2));
		assertEquals(BasePlugin.STATUS_FAIL, answer.getInt(1));
		assertEquals(2, mServer.hits("/track/p").size());
		// With needCache false this failed track is not kept, so /track/g is hit only once.
		call("sendHttpTrack", args("/track/g?fail=1").put("needCache", false));
		assertEquals(BasePlugin.STATUS_OK, call("sendHttpTrack", args("/track/ok").put("isNeedResponse", false)).getInt(1));
		// The failed post track is kept and sent again later, until /track/p has 4 hits.
		ScriptHost.await(() -> mServer.hits("/track/p").size() == 4, 5000);
		assertEquals(1, mServer.hits("/track/g").size());
		TaskManager.getInstance().destroy();
	}

	@Test
	public void resSavedAndMd5Checked() throws Exception {
		String path = new File(mDir, "res/b.txt").getPath();
		// extra is handed back unchanged; response holds the local path.
		JSONObject value = call("sendHttpRes", args("/res/b.txt").put("localPath", path).put("extra", 7)).getJSONObject(2);
		assertEquals(path + " 7", value.getString("response") + " " + value.getInt("extra"));
		assertEquals("resource b.txt", FileUtils.readFile(new File(path)));
		final List<Object> fails = new ArrayList<Object>();
		// "00" can never equal a real MD5, so the check must fail.
		DownloadRequest request = new DownloadRequest(mServer.url("/res/c.txt"), path + "2", "00", false);
		request.setOnResponseListener(new ResponseListener() {
			public void onResponseSuccess(HttpRequestUtil request, Object response) {
			}

			public void onResponseFail(HttpRequestUtil request, Object reason) {
				fails.add(reason);
			}
		});
		// run() is called on the test thread, so the listener has been called once it returns.
		request.run();
		assertEquals(1, fails.size());
		// A failed check leaves neither the file nor its .tmp part.
		assertFalse(new File(path + "2").exists() || new File(path + "2.tmp").exists());
	}

	@Test
	public void upload() throws Exception {
		File file = new File(mDir, "up.txt");
		JSONObject args = args("/track/up").put("localPath", file.getPath()).put("deletion", true);
		// Uploading a file that does not exist answers STATUS_FAIL.
		assertEquals(BasePlugin.STATUS_FAIL, call("sendHttpUpload", args).getInt(1));
		FileUtils.writeFile(file, "file body", false);
		assertEquals(BasePlugin.STATUS_OK, call("sendHttpUpload", args).getInt(1));
		assertEquals("[file body]", mServer.hits("/track/up").toString());
		// With deletion true the file is removed after a successful upload.
		assertFalse(file.exists());
	}

	@Test
	public void fullQueueRefused() throws Exception {
		// A wait list of 0 is refused.
		assertEquals(BasePlugin.STATUS_ILLEGAL_ACCESS, call("setWaitListMaxSize", "[0]").getInt(1));
		assertEquals(BasePlugin.STATUS_OK, call("setWorkListMaxSize", "[1]").getInt(1));
		assertEquals(BasePlugin.STATUS_OK, call("setWaitListMaxSize", "[1]").getInt(1));
		Semaphore gate = new Semaphore(0);
		// This task holds the one worker until it is released, so the next request has to wait.
		PriorityTaskExecutor.getInstance().submit(gate::acquireUninterruptibly);
		// Wait until the worker is really blocked, or the next request could take the worker
		// itself.
		ScriptHost.await(gate::hasQueuedThreads, 5000);
		String waiting = mHost.exec("HttpPlugin", "sendHttpGet", args("/res/w"));
		// One worker busy and one request waiting fill both lists, so a third request is refused.
		assertEquals(BasePlugin.STATUS_ILLEGAL_ACCESS, call("sendHttpGet", args("/res/x")).getInt(1));
		gate.release();
		assertEquals(BasePlugin.STATUS_OK, mHost.awaitAnswer(waiting).getInt(1));
		// The executor is a shared singleton: its limits are put back for later tests.
		PriorityTaskExecutor.getInstance().setMaxPoolSize(4);
		PriorityTaskExecutor.getInstance().setQueueCapacity(64);
	}
}

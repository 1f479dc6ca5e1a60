package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.jallatix.stub.ScriptHost;
import com.jallatix.stub.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's start and event tracking, against the stand-in server; the core's side played
 * through the bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class JallaTixManagerTest {

	private Activity mActivity;
	private StandInServer mServer;
	private ScriptHost mCore;

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void startAndTrack() throws Exception {
		start("6.4.3");
		JallaTixManager manager = JallaTixManager.getInstance();
		manager.initJallaTixManager(mActivity, " pid-1 ", "audit-1");
		// A second init sends no second business notice; the first key and audit key stay, yet
		// sAppKey becomes pid-2.
		manager.initJallaTixManager(mActivity, "pid-2");
		JSONObject business = mCore.awaitNotice("business").getJSONObject(1);
		ScriptHost.await(() -> mServer.hits("/d/").size() == 1, 10000);
		assertEquals("pid-1 audit-1 " + mActivity.getPackageName() + " pid-2", business.get("appKey") + " "
				+ business.get("auditKey") + " " + business.get("appUniqueId") + " " + JallaTixAppInfo.sAppKey);
		assertTrue(business.has("appName") && business.has("currentVersion") && business.has("channel"));
		// Events 1 and 2 fire active and resign; event 3 fires no document event.
		manager.trackSystemEvent(mActivity, "pid-2", 1);
		manager.trackSystemEvent(mActivity, "pid-2", 2);
		manager.trackSystemEvent(mActivity, "pid-2", 3);
		manager.trackCustomEvent(mActivity, "pid-2", "buy", "x");
		ScriptHost.idle();
		// One init pair gives one business notice and one networkStateChanged.
		assertEquals("[active, resign, {\"event\":\"custom\",\"name\":\"buy\",\"data\":\"x\"}] 1 1", mCore.notices("fireDocumentEvent")
				+ " " + mCore.notices("business").size() + " " + mCore.notices("networkStateChanged").size());
	}

	@Test
	public void coreJarThatCannotLoadFallsBack() throws Exception {
		start("6.5.0");
		JallaTixManager.getInstance().initJallaTixManager(mActivity, "pid-3");
		// the update check downloads the newer core jar
		ScriptHost.await(() -> "6.5.0".equals(JallaTixEntryService.getInstance(mActivity).getVersion()), 10000);
		assertTrue(new File(JallaTixEntryService.getInstance(mActivity).getJarPath()).exists());
		newProcess();
		JallaTixManager.getInstance().initJallaTixManager(mActivity, "pid-3");
		String track = mCore.awaitNotice("sendTrack").getJSONObject(1).getJSONObject("data").getString("data");
		assertTrue(track, track.contains("&pid=pid-3&") && track.contains("&ils=0&err="));
		// mCore is kept across the reset, so this counts one business notice per process.
		assertEquals(2, mCore.notices("business").size());
	}

	/** A content class whose constructor throws, as one of a broken core jar may. */
	static class FailingContent {
		FailingContent(Bundle bundle) {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * The constructor's IllegalStateException must come out as InstantiationException.
	 */
	@Test(expected = InstantiationException.class)
	public void constructorThatThrowsIsReported() throws Exception {
		// so that JallaTixActivity falls back to its bundled content instead of getting none
		AsauClass.getInstance(RuntimeEnvironment.getApplication()).getCoreClass(FailingContent.class.getName())
				.newInstance(new Class[] { Bundle.class }, new Object[] { null });
	}

	/** The stand-in server with a core jar of that version, the SDK as in a new process, and its core. */
	private void start(String coreVersion) throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		File jar = new File(mActivity.getCacheDir(), "core.jar");
		// These bytes are no valid jar, so the downloaded core cannot load and the SDK falls back.
		Files.write(jar.toPath(), ("not a core " + coreVersion).getBytes("UTF-8"));
		mServer = new StandInServer(coreVersion, jar);
		mServer.start();
		newProcess();
		mCore = ScriptHost.of("core");
		mCore.call("VersionPlugin", "loadResult", "[true]");
	}

	private void newProcess() throws Exception {
		Object[][] singletons = {{JallaTixManager.class, "ourInstance"}, {JallaTixCoreManager.class, "sInstance"},
				{JallaTixEntryService.class, "sInstance"}, {AsauLoadConfiguer.class, "ourInstance"},
				{AsauClass.class, "instance"}, {JallaTixAppInfo.class, "isInited"}};
		for (Object[] singleton : singletons) {
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			// Boolean flags go back to false, instance fields to null, as at a fresh start.
			field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
		}
		// Set after the reset, since that dropped the configuration instance.
		AsauLoadConfiguer.getInstance(mActivity).setCanLoad(true);
	}
}

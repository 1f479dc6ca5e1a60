package com.jallatix.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydenia.util.FileUtils;
import com.jallatix.stub.ScriptHost;
import com.jallatix.stub.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JallaTixEntryServiceTest {

	private final List<String> mResults = new ArrayList<String>();

	@Test
	public void maxVer() {
		// A trailing ".0" part does not make a version newer: the answer is "-1".
		assertEquals("-1", JallaTixEntryService.maxVer("6.4.3.0", "6.4.3"));
	}

	@Test
	public void update() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File jar = new File(app.getCacheDir(), "core.jar");
		FileUtils.writeFile(jar, "core classes", false);
		StandInServer server = new StandInServer("6.5.0", jar);
		server.start();
		// a service made in an earlier test holds that test's application and entry url
		Field instance = JallaTixEntryService.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		JallaTixEntryService service = JallaTixEntryService.getInstance(app);
		service.setOnResultListener(new JallaTixEntryService.OnResultListener() {
			public void onSuccess() {
				mResults.add("success");
			}

			public void onFail() {
				mResults.add("fail");
			}

			public void onNoChange() {
				mResults.add("nochange");
			}
		});
		update(service, "[success]");
		SharedPreferences prefs = app.getSharedPreferences("JallaTixEntryService", Context.MODE_PRIVATE);
		assertEquals(FileUtils.getFileMd5(jar.getPath()), FileUtils.getFileMd5(service.getJarPath()));
		assertEquals(service.getMD5(), FileUtils.getFileMd5(jar.getPath()));
		// The sid is the stored did followed by "-1".
		assertEquals("6.5.0 6.5.0 true " + prefs.getString("did", "") + "-1", service.getVersion() + " "
				+ prefs.getString("v", "") + " " + prefs.contains("bannerswitch") + " " + service.getSid());
		// The same version served again is reported as no change.
		update(service, "[success, nochange]");
		// With uswitch set to "2" the update fails.
		server.uswitch = "2";
		update(service, "[success, nochange, fail]");
		server.stop();
		// An unreachable server also fails rather than answering no change.
		update(service, "[success, nochange, fail, fail]");
	}

	private void update(JallaTixEntryService service, String expected) {
		// Each update must add exactly one result before the list is checked.
		int count = mResults.size() + 1;
		service.update();
		ScriptHost.await(() -> mResults.size() == count, 10000);
		assertEquals(expected, mResults.toString());
	}
}

package com.jallatix.example;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydenia.MSageWebView;
import com.jallatix.stub.ScriptHost;
import com.jallatix.stub.StandInCoreScript;
import com.jallatix.stub.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad network (its server and core
 * script) and prints what the app got. Not a test (its name does not match surefire's patterns):
 * mvn -B -q test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File coreJar = new File(app.getCacheDir(), "core.jar");
		Files.write(coreJar.toPath(), "the network's core classes".getBytes("UTF-8"));
		// the network serves the core this SDK already has: the SDK keeps its own
		StandInServer server = new StandInServer("6.4.3", coreJar);
		StandInCoreScript.setServerUrl(server.start());
		StandInCoreScript.install();
		try {
			final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			final ViewGroup content = activity.findViewById(android.R.id.content);
			// until the listeners heard the ads and the poster, shown when ready, is open over the app
			ScriptHost.await(() -> heard(activity, "banner shown") != null && heard(activity, "native content") != null
					&& heard(activity, "missing-token") != null && content.getChildCount() == 2, 20000);
			View bound = ((ViewGroup) activity.banner.getAdView()).getChildAt(0);
			System.out.println("banner shown, its web view bound in the banner: " + describe(bound));
			View opened = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
			System.out.println("poster pre-shown; after show(), its web view open in the activity: "
					+ describe(opened));
			System.out.println("native ad content: " + activity.nativeAd.getContent());
			System.out.println(heard(activity, "missing-token"));
		} finally {
			server.stop();
		}
	}

	private static String heard(ExampleActivity activity, String prefix) {
		for (String heard : activity.heard) {
			if (heard.startsWith(prefix)) {
				return heard;
			}
		}
		return null;
	}

	private static String describe(View view) {
		ViewGroup.LayoutParams size = view.getLayoutParams();
		return view instanceof MSageWebView ? "web view " + ((MSageWebView) view).getWebViewId() + ", " + size.width
				+ "x" + size.height + ", showing " + ((WebView) view).getUrl() : String.valueOf(view);
	}
}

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
			ScriptHost.await(() -> activity.heard.contains("banner shown") && content.getChildCount() == 2
					&& activity.nativeAd.getAdWidth() > 0
					&& activity.heard.stream().anyMatch(s -> s.startsWith("missing-token banner error")), 20000);
			View bound = ((ViewGroup) activity.banner.getAdView()).getChildAt(0);
			System.out.println("banner shown, its web view bound in the banner: " + describe(bound));
			View opened = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
			System.out.println("poster pre-shown; after show(), its web view open in the activity: "
					+ describe(opened));
			System.out.println("native ad content: " + activity.nativeAd.getContent());
			for (String heard : activity.heard) {
				if (heard.startsWith("missing-token")) {
					System.out.println(heard);
				}
			}
		} finally {
			server.stop();
		}
	}

	private static String describe(View view) {
		return view instanceof MSageWebView ? view.getWidth() + "x" + view.getHeight() + " web view "
				+ ((MSageWebView) view).getWebViewId() + " showing " + ((WebView) view).getUrl() : String.valueOf(view);
	}
}

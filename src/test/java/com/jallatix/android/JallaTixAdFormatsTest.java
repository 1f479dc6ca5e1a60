package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.MSageWebView;
import com.cydenia.WebViewManager;
import com.jallatix.stub.ScriptHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each ad format from its public class, the core script's side played through the bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class JallaTixAdFormatsTest {

	/**
	 * Listener calls may arrive on any thread (record marks those off the main one), so the list
	 * must take concurrent adds.
	 */
	private final List<String> mHeard = new CopyOnWriteArrayList<String>();
	private Activity mActivity;
	private ScriptHost mCore;
	private JSONObject mSlot;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mCore = ScriptHost.of("core");
		mCore.call("VersionPlugin", "loadResult", "[true]");
	}

	@Test
	public void banner() throws Exception {
		JallaTixAdBanner banner = new JallaTixAdBanner(mActivity, "banner-1");
		banner.setJallaTixAdBannerListener(record(JallaTixAdBannerListener.class));
		String slot = slot("advSlot", "banner-1");
		MSageWebView web = bind(slot, 320, 50);
		ViewGroup view = (ViewGroup) banner.getAdView();
		assertEquals(view + " 320x50", web.getParent() + " " + web.getLayoutParams().width + "x" + web.getLayoutParams().height);
		// Each code yields one listener call in order: 21 show, 31 click, 10 and 20 error (20 with
		// no message), 40 hide window, 41 popup window.
		events(slot, 21, 31, 10, 20, 40, 41);
		assertEquals("[BannerShow, BannerClick, BannerError e10, BannerError null, BannerHideWindow, BannerPopupWindow]",
				heard());
		banner.setAdRefreshInterval(5);
		banner.setAnimeType(2);
		// Setters reach the core asynchronously; idle lets their notices arrive before they are
		// read.
		ScriptHost.idle();
		// An interval of 5 reaches the core as 60 while the getter still answers 5.
		assertEquals("5 2 [{\"" + slot + "\":{\"intervaltime\":60}}, {\"" + slot + "\":{\"adanimation\":2}}]",
				banner.getAdRefreshInterval() + " " + banner.getAnimeType() + " " + mCore.notices("updateAdvSlot"));
		banner.destroyAdView();
		ScriptHost.idle();
		// Destroying sends one destroyAdv, empties the banner's view and drops the slot's web view
		// context.
		assertEquals("[" + slot + "] 0 false", mCore.notices("destroyAdv") + " " + view.getChildCount() + " " + WebViewManager.hasContext(slot));
	}

	@Test
	public void poster() throws Exception {
		JallaTixAdPoster sized = new JallaTixAdPoster(mActivity, "poster-1", JallaTixAdPoster.SIZE_FULL_SCREEN);
		sized.setJallaTixAdPosterListener(record(JallaTixAdPosterListener.class));
		String first = slot("advSlot", "poster-1");
		// A full-screen poster is sent as displayType 1 with adSize 3.
		assertEquals("1 3", mSlot.get("displayType") + " " + mSlot.get("adSize"));
		// an error ends the poster
		events(first, 11, 31, 10, 20);
		JallaTixAdPoster poster = new JallaTixAdPoster(mActivity, "poster-2");
		poster.setJallaTixAdPosterListener(record(JallaTixAdPosterListener.class));
		String second = slot("advSlot", "poster-2");
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		poster.show();
		// Each show sends its own showAdv; the later one moves the slot's context to the other
		// activity.
		poster.show(other);
		ScriptHost.idle();
		assertEquals("[" + second + ", " + second + "]", mCore.notices("showAdv").toString());
		assertSame(other, WebViewManager.getContext(second));
		// so does a close
		events(second, 30, 11);
		// Neither the 20 after the error nor the 11 after the close reaches the listener.
		assertEquals("[PosterPreShow, PosterClick, PosterError e10, PosterClose]", heard());
	}

	@Test
	public void nativeAd() throws Exception {
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("disableToLoad", true);
		HashMap<String, Object> customTag = new HashMap<String, Object>();
		customTag.put("k", "v");
		JallaTixAdNative ad = new JallaTixAdNative(mActivity, "native-1", 300, 200, options, new String[] {"a", "b"}, 1, customTag);
		ad.setJallaTixAdNativeListener(record(JallaTixAdNativeListener.class));
		ad.setJallaTixAdStatusListener(record(JallaTixAdStatusListener.class));
		// An ad with ten tags sends no slot at all, as the assertNull below checks.
		new JallaTixAdNative(mActivity, "native-10-tags", 1, 1, null, new String[10], 0, null);
		String slot = slot("advSlot", "native-1");
		assertEquals("{\"disableToLoad\":true} [\"a\",\"b\"] 1 {\"k\":\"v\"} 300", mSlot.get("options") + " " + mSlot.get("adtag")
				+ " " + mSlot.get("inverse") + " " + mSlot.get("customtag") + " " + mSlot.get("width"));
		assertNull(find("advSlot", "native-10-tags"));
		// 11 is success and 50 a content failure heard by the status listener; the rest map as for
		// the banner.
		events(slot, 11, 21, 31, 10, 40, 41, 50);
		js("noticeAdContent", new JSONArray().put(slot).put(new JSONObject().put("id", 7).put("width", 640).put("height", 320).put("title", "T")));
		// A downloadStatus for the content's id becomes updateAdStatus and the content's adStatus.
		mCore.call("WebViewPlugin", "sendNotice", new JSONArray().put("downloadStatus").put(new JSONObject().put("adId", 7).put("event", 2)));
		assertEquals("[NativeSuccess, NativeShow, NativeClick, NativeError e10, NativeHideWindow, NativePopupWindow, "
				+ "ContentFailed e50, ContentSuccess, updateAdStatus 7 2]", heard());
		assertEquals("T 640x320 2", ad.getContent().get("title") + " " + ad.getAdWidth() + "x" + ad.getAdHeight() + " "
				+ ad.getContent().get("adStatus"));
		FrameLayout box = new FrameLayout(mActivity);
		ad.attachToView(box);
		int attached = box.getChildCount();
		// (Robolectric's windows never report visible: the change is dispatched here)
		View view = ad.getAdView();
		// Visible, gone, visible again still sends only one adShowEvent.
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		view.dispatchWindowVisibilityChanged(View.GONE);
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		ad.handleClick();
		ad.detachFromView();
		ad.destroyAdView();
		ScriptHost.idle();
		assertEquals("1 [{\"slotId\":\"" + slot + "\",\"id\":7}] 1 0 [" + slot + "]", mCore.notices("adShowEvent").size() + " "
				+ mCore.notices("adClickEvent") + " " + attached + " " + box.getChildCount() + " " + mCore.notices("destroyAdv"));
	}

	@Test
	public void nativeFactory() throws Exception {
		JallaTixAdNativeFactory factory = new JallaTixAdNativeFactory(mActivity, "group-1", 2, 0, 0, null);
		factory.setJallaTixAdNativeGroupListener(record(JallaTixAdNativeFactoryListener.class));
		String slot = slot("advRequest", "group-1");
		assertEquals(2, mSlot.getInt("adsMaxCount"));
		JSONArray ads = new JSONArray().put(new JSONObject().put("id", 1).put("title", "A")).put(new JSONObject().put("id", 2).put("title", "B"));
		JSONObject response = new JSONObject().put("slotId", slot).put("success", true).put("count", 2).put("data", "d").put("adContent", ads);
		respond(response);
		// put changes response in place, so this reply is the first plus isSlide; it yields one ad
		// holding the list under "contents".
		respond(response.put("isSlide", true));
		respond(new JSONObject().put("slotId", slot).put("success", false).put("error", "none"));
		// A success with no adContent is reported as "json error".
		respond(new JSONObject().put("slotId", slot).put("success", true));
		List<Object> contents = new ArrayList<Object>();
		for (JallaTixAdNative ad : factory.getAdNatives()) {
			contents.add(ad.getContent().containsKey("contents") ? "contents" : ad.getContent().get("title"));
		}
		assertEquals("[A, B, contents] [NativeGroupSuccess, NativeGroupSuccess, NativeGroupError none, NativeGroupError json error]",
				contents + " " + heard());
	}

	@Test
	public void splashes() throws Exception {
		FrameLayout layout = new FrameLayout(mActivity);
		JallaTixAdSplash splash = new JallaTixAdSplash(mActivity, "splash-1", layout, JallaTixAdSplash.ORIENTATION_PORTRAIT);
		splash.setJallaTixAdSplashListener(record(JallaTixAdSplashListener.class));
		JallaTixAdRTSplash rtSplash = new JallaTixAdRTSplash(mActivity, "rt-1", layout, JallaTixAdRTSplash.ORIENTATION_LANDSCAPE);
		rtSplash.setJallaTixAdRTSplashListener(record(JallaTixAdRTSplashListener.class));
		String first = slot("advSlot", "splash-1");
		// Read now, since the next slot() call replaces mSlot; portrait goes as orientation 1,
		// landscape as 2.
		String cached = mSlot.get("cached") + " " + mSlot.get("orientation") + " " + mSlot.get("displayType");
		String second = slot("advSlot", "rt-1");
		assertEquals("true 1 2 false 2", cached + " " + mSlot.get("cached") + " " + mSlot.get("orientation"));
		MSageWebView web = bind(first, 720, 1280);
		// The web view sits in a container that is itself added to the layout.
		assertSame(layout, ((View) web.getParent()).getParent());
		// close and error end a splash: it leaves the layout, its listener hears no more
		events(first, 21, 30, 21);
		events(second, 21, 10, 30);
		assertEquals("[SplashShow, SplashClose, RTSplashShow, RTSplashError e10] 0", heard() + " " + layout.getChildCount());
		JallaTixAdSplash destroyed = new JallaTixAdSplash(mActivity, "splash-2", layout, JallaTixAdSplash.ORIENTATION_PORTRAIT);
		String third = slot("advSlot", "splash-2");
		destroyed.destroyAdView();
		// No idle follows destroy here, so the notice is awaited.
		assertEquals(third, mCore.awaitNotice("destroyAdv").getString(1));
	}

	/** A listener that notes each call (with its text and number arguments) and whether it ran off the main thread. */
	private <T> T record(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName().replace("onJallaTix", ""));
			for (Object arg : args == null ? new Object[0] : args) {
				// Ad objects are left out so the text does not depend on their toString.
				if (!(arg instanceof AsauAdBase)) {
					call.append(' ').append(arg);
				}
			}
			// The suffix makes any call off the main thread fail the expected text.
			mHeard.add(Looper.myLooper() == Looper.getMainLooper() ? call.toString() : call + " off the main thread");
			return null;
		}));
	}

	private String heard() {
		String heard = mHeard.toString();
		// Clearing means each assertion sees only the calls made since the last one.
		mHeard.clear();
		return heard;
	}

	/** The id of the slot the SDK sent for the token in that notice; its settings go to mSlot. */
	private String slot(String notice, String token) {
		// The SDK sends its slot after construction, so this waits for the notice.
		ScriptHost.await(() -> find(notice, token) != null, 10000);
		return find(notice, token);
	}

	private String find(String notice, String token) {
		for (JSONArray sent : mCore.notices()) {
			JSONObject slots = sent.optJSONObject(1);
			// Only the first key is read: each slot notice is taken to carry one slot.
			String id = slots == null || !notice.equals(sent.optString(0)) ? null : slots.keys().next();
			if (id != null && token.equals(slots.optJSONObject(id).optString("slotToken"))) {
				mSlot = slots.optJSONObject(id);
				return id;
			}
		}
		return null;
	}

	private JSONArray js(String action, Object args) {
		return mCore.call("JallaTixJSAdPlugin", action, args);
	}

	private void events(String slot, int... codes) {
		for (int code : codes) {
			// The message "e" plus the code is what error listeners echo back.
			js("eventTrigger", new JSONArray().put(slot).put(code).put("e" + code));
		}
	}

	private void respond(JSONObject params) throws Exception {
		js("noticeSDK", new JSONObject().put("command", "noticeAdvResponse").put("params", params));
	}

	/** A web view made by the script at that size, bound to the slot. */
	private MSageWebView bind(String slot, int width, int height) throws Exception {
		String id = "web-" + slot;
		mCore.call("WebViewPlugin", "createWebView", new JSONObject().put("webViewId", id).put("mode", 1)
				.put("frame", new JSONObject().put("top", 0).put("left", 0).put("width", width).put("height", height)));
		js("bindAdView", new JSONArray().put(slot).put(id));
		// Binding lands asynchronously; idle lets the web view reach its parent first.
		ScriptHost.idle();
		return WebViewManager.getWebView(id);
	}
}

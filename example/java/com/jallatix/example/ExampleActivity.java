package com.jallatix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdNative;
import com.jallatix.android.JallaTixAdNativeListener;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app screen that starts the SDK with its publisher id and shows a banner, a poster (shown as
 * soon as it is ready) and a native ad, plus a banner whose slot token has no ad; its listeners
 * print what they hear.
 */
public class ExampleActivity extends Activity {

	public static final String PUBLISHER_ID = "example-publisher";

	/** What the listeners heard, in order. */
	public final List<String> heard = new CopyOnWriteArrayList<String>();
	public JallaTixAdBanner banner;
	public JallaTixAdPoster poster;
	public JallaTixAdNative nativeAd;
	public JallaTixAdBanner missing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		JallaTixManager.getInstance().initJallaTixManager(this, PUBLISHER_ID);

		banner = new JallaTixAdBanner(this, "banner-token");
		banner.setJallaTixAdBannerListener(new BannerListener("banner"));
		layout.addView(banner.getAdView());

		poster = new JallaTixAdPoster(this, "poster-token");
		poster.setJallaTixAdPosterListener(new JallaTixAdPosterListener() {
			public void onJallaTixPosterPreShow() {
				hear("poster ready");
				poster.show();
			}

			public void onJallaTixPosterError(String msg) {
				hear("poster error: " + msg);
			}

			public void onJallaTixPosterClick() {
				hear("poster clicked");
			}

			public void onJallaTixPosterClose() {
				hear("poster closed");
			}
		});

		nativeAd = new JallaTixAdNative(this, "native-token", 640, 320);
		nativeAd.setJallaTixAdNativeListener(new JallaTixAdNativeListener() {
			public void onJallaTixContentSuccess(JallaTixAdNative ad) {
				hear("native content: " + ad.getContent().get("title") + " " + ad.getAdWidth() + "x" + ad.getAdHeight());
			}

			public void onJallaTixContentFailed(JallaTixAdNative ad, String msg) {
				hear("native content failed: " + msg);
			}

			public void onJallaTixNativeShow(JallaTixAdNative ad) {
				hear("native shown");
			}

			public void onJallaTixNativeSuccess(JallaTixAdNative ad) {
				hear("native ready");
			}

			public void onJallaTixNativeError(JallaTixAdNative ad, String msg) {
				hear("native error: " + msg);
			}

			public void onJallaTixNativeClick(JallaTixAdNative ad) {
				hear("native clicked");
			}

			public void onJallaTixNativePopupWindow(JallaTixAdNative ad) {
				hear("native window popped up");
			}

			public void onJallaTixNativeHideWindow(JallaTixAdNative ad) {
				hear("native window hidden");
			}
		});
		layout.addView(nativeAd.getAdView());

		missing = new JallaTixAdBanner(this, "missing-token");
		missing.setJallaTixAdBannerListener(new BannerListener("missing-token banner"));
		layout.addView(missing.getAdView());
	}

	void hear(String what) {
		heard.add(what);
		System.out.println("heard: " + what);
	}

	private class BannerListener implements JallaTixAdBannerListener {
		private final String mName;

		BannerListener(String name) {
			mName = name;
		}

		public void onJallaTixBannerShow(JallaTixAdBanner adView) {
			hear(mName + " shown");
		}

		public void onJallaTixBannerError(JallaTixAdBanner adView, String msg) {
			hear(mName + " error: " + msg);
		}

		public void onJallaTixBannerClick(JallaTixAdBanner adView) {
			hear(mName + " clicked");
		}

		public void onJallaTixBannerPopupWindow(JallaTixAdBanner adView) {
			hear(mName + " window popped up");
		}

		public void onJallaTixBannerHideWindow(JallaTixAdBanner adView) {
			hear(mName + " window hidden");
		}
	}
}

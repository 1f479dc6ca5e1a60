package com.jallatix.android;

/**
 * Hears the events of a JallaTixAdBanner, on the main thread.
 */
public interface JallaTixAdBannerListener {

	/**
	 * Show, click and the two window events are separate calls a listener handles one by one.
	 */
	void onJallaTixBannerShow(JallaTixAdBanner adView);

	/**
	 * msg is the text reason for the error.
	 */
	void onJallaTixBannerError(JallaTixAdBanner adView, String msg);

	void onJallaTixBannerClick(JallaTixAdBanner adView);

	void onJallaTixBannerPopupWindow(JallaTixAdBanner adView);

	void onJallaTixBannerHideWindow(JallaTixAdBanner adView);
}

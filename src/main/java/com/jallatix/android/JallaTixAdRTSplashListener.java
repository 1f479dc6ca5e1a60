package com.jallatix.android;

/**
 * Hears the events of a JallaTixAdRTSplash, on the main thread; error and close end the splash.
 */
public interface JallaTixAdRTSplashListener {

	/**
	 * Called once the splash is on screen.
	 */
	void onJallaTixRTSplashShow();

	/**
	 * msg describes the failure; the splash ends with it.
	 */
	void onJallaTixRTSplashError(String msg);

	void onJallaTixRTSplashClose();
}

package com.jallatix.android;

/**
 * Hears the events of a JallaTixAdSplash, on the main thread; error and close end the splash.
 */
public interface JallaTixAdSplashListener {

	/**
	 * Called once the splash is on screen.
	 */
	void onJallaTixSplashShow();

	/**
	 * msg describes the failure; the splash ends with it.
	 */
	void onJallaTixSplashError(String msg);

	void onJallaTixSplashClose();
}

package com.jallatix.android;

/**
 * Hears the events of a JallaTixAdPoster, on the main thread; after an error or close it hears no more.
 */
public interface JallaTixAdPosterListener {

	/**
	 * Called before the poster is shown, ahead of any click or close.
	 */
	void onJallaTixPosterPreShow();

	/**
	 * msg describes the failure; no event follows it.
	 */
	void onJallaTixPosterError(String msg);

	void onJallaTixPosterClick();

	void onJallaTixPosterClose();
}

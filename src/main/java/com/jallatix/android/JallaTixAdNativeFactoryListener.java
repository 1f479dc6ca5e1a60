package com.jallatix.android;

/**
 * Hears whether a JallaTixAdNativeFactory got its group of native ads.
 */
public interface JallaTixAdNativeFactoryListener {

	void onJallaTixNativeGroupSuccess(JallaTixAdNativeFactory factory);

	/**
	 * msg is the text reason the group could not be had.
	 */
	void onJallaTixNativeGroupError(JallaTixAdNativeFactory factory, String msg);
}

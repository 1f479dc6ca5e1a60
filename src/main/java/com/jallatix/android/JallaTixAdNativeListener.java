package com.jallatix.android;

/**
 * Hears the events of a JallaTixAdNative, on the main thread.
 */
public interface JallaTixAdNativeListener {

	void onJallaTixContentSuccess(JallaTixAdNative adNative);

	/**
	 * Content and native each have their own success and failure calls, each with msg as the
	 * reason.
	 */
	void onJallaTixContentFailed(JallaTixAdNative adNative, String msg);

	void onJallaTixNativeShow(JallaTixAdNative adNative);

	void onJallaTixNativeSuccess(JallaTixAdNative adNative);

	void onJallaTixNativeError(JallaTixAdNative adNative, String msg);

	void onJallaTixNativeClick(JallaTixAdNative adNative);

	void onJallaTixNativePopupWindow(JallaTixAdNative adNative);

	void onJallaTixNativeHideWindow(JallaTixAdNative adNative);
}

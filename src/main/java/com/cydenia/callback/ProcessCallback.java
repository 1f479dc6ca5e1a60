package com.cydenia.callback;

/**
 * Told once when a piece of work has ended.
 */
public interface ProcessCallback {
	/**
	 * success is false when the work failed.
	 */
	void onComplete(boolean success);
}

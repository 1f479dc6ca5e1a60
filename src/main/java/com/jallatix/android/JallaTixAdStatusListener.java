package com.jallatix.android;

/**
 * Hears the download status of native ads: the ad's id and the download event.
 */
public interface JallaTixAdStatusListener {

	/**
	 * id tells apart several native ads downloading at once.
	 */
	void updateAdStatus(int id, int status);
}

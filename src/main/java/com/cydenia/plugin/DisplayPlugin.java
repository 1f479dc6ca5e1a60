/*
 * Answers screen queries from the plugin's context: the resolution as "width,height" in pixels,
 * the density as a float string, the system brightness setting, and the orientation. The data
 * argument is never read. Any failure, such as a missing brightness setting, gives STATUS_ERROR.
 */
package com.cydenia.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

public final class DisplayPlugin extends BasePlugin {

	@Override
	public final void init(Context context) {
		super.init(context);
	}

	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext callbackContext) {
		try {
			if ("GetResolution".equals(action)) {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				// For example, a 1080 by 1920 display gives "1080,1920".
				callbackContext.sendResult(STATUS_OK, dm.widthPixels + "," + dm.heightPixels);
			} else if ("GetDensity".equals(action)) {
				float density = mContext.getResources().getDisplayMetrics().density;
				callbackContext.sendResult(STATUS_OK, String.valueOf(density));
			} else if ("GetBrightness".equals(action)) {
				ContentResolver cr = mContext.getContentResolver();
				// getInt without a default throws SettingNotFoundException when the setting is
				// absent, and the catch turns that into STATUS_ERROR.
				int light = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
				callbackContext.sendResult(STATUS_OK, String.valueOf(light));
			} else if ("GetOrientation".equals(action)) {
				int keyboardState = mContext.getResources().getConfiguration().orientation;
				// Any value other than landscape, including undefined or square, is reported as
				// "portrait".
				callbackContext.sendResult(STATUS_OK, keyboardState == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
			} else {
				callbackContext.sendStatus(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			callbackContext.sendStatus(STATUS_ERROR);
		}
	}

}

/*
 * Public real-time splash that builds a JallaTixAdCoreRTSplash through initAd and reaches it by
 * method name. The core casts the context to Activity, so a non-Activity context fails at
 * construction. The listener is wrapped in an adapter whose three method names match the names the
 * core's getters return. The load switch is the splash flag shared with JallaTixAdSplash.
 */
package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * Public real-time splash wrapper; calls go by reflection to JallaTixAdCoreRTSplash.
 */
public final class JallaTixAdRTSplash extends AsauAdBase {

	/**
	 * Orientation is passed as a byte, matching byte.class in the constructor's Class array.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;

	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreRTSplash";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreRTSplash";
	}
	
	public JallaTixAdRTSplash(final Context context,
			final String cid, final View layoutView, final byte orientation) {
		
		// The context must be an Activity, because the core casts it during construction.
		initAd(context, new Class[] { Context.class, String.class, View.class, 
				byte.class }, new Object[] { context, cid, layoutView, orientation });
		
	}

	/**
	 * 销毁广告容器。清理该容器中使用的空间
	 */
	public final void destroyAdView(){
		
		invokeMethod("destroyAdView",null);
		
	}
	
	public final void setJallaTixAdRTSplashListener(final JallaTixAdRTSplashListener listener) {
		
		invokeMethod("setJallaTixAdRTSplashListener",
				new Class[] { Object.class }, new MyCoreRTSplashListener(
						listener));
	}
	
	/**
	 * Method names must equal the strings from the core's getShowMethodName, getErrorMethodName
	 * and getCloseMethodName.
	 */
	private class MyCoreRTSplashListener {
		private JallaTixAdRTSplashListener listener;

		public MyCoreRTSplashListener(JallaTixAdRTSplashListener listener) {
			this.listener = listener;
		}

		public void onJallaTixRTSplashShow() {
			this.listener.onJallaTixRTSplashShow();
		}

		public void onJallaTixRTSplashError(String msg) {
			this.listener.onJallaTixRTSplashError(msg);
		}

		public void onJallaTixRTSplashClose() {
			this.listener.onJallaTixRTSplashClose();
		}
	}

	/**
	 * The same splash flag backs JallaTixAdSplash, so setting it here affects both splash types.
	 */
	@Override
	protected final boolean getCanLoad(Context context) {
		return AsauLoadConfiguer.getInstance(context).splashCanLoad();
	}

	@Override
	protected final void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setsplashCanLoad(canLoad);
	}
	
}

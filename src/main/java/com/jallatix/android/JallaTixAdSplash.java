/*
 * Public splash that creates a JallaTixAdCoreSplash through initAd with a (Context, String, View,
 * byte) signature and then calls it by method name. The core casts the context to Activity, so
 * only an Activity context works. The listener reaches the core as an untyped adapter whose
 * callbacks the core dispatches by name. The orientation constants are bytes, matching the
 * byte.class entry in the Class array.
 */
package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * Public splash wrapper; shares the splash load switch with JallaTixAdRTSplash.
 */
public final class JallaTixAdSplash extends AsauAdBase {

	public static final byte ORIENTATION_PORTRAIT = 1;

	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}
	
	public JallaTixAdSplash(final Context context,
			final String cid, final View layoutView, final byte orientation) {
		
		// The Class array must match the core's public four-argument constructor exactly,
		// including byte.class for orientation.
		initAd(context, new Class[] { Context.class, String.class, View.class, 
				byte.class }, new Object[] { context, cid, layoutView, orientation });
		
	}

	/**
	 * 销毁广告容器。清理该容器中使用的空间
	 */
	public final void destroyAdView(){
		
		invokeMethod("destroyAdView",null);
		
	}
	
	public final void setJallaTixAdSplashListener(final JallaTixAdSplashListener listener) {
		// The adapter is passed as Object, because the core's setter takes Object and looks up
		// callbacks on it by name.
		invokeMethod("setJallaTixAdSplashListener",
				new Class[] { Object.class }, new MyCoreSplashListener(
						listener));
	}
	
	/**
	 * Callback names must match those returned by JallaTixAdCoreSplash.
	 */
	private class MyCoreSplashListener {
		private JallaTixAdSplashListener listener;

		public MyCoreSplashListener(JallaTixAdSplashListener listener) {
			this.listener = listener;
		}

		public void onJallaTixSplashShow() {
			this.listener.onJallaTixSplashShow();
		}

		public void onJallaTixSplashError(String msg) {
			this.listener.onJallaTixSplashError(msg);
		}

		public void onJallaTixSplashClose() {
			this.listener.onJallaTixSplashClose();
		}
	}

	@Override
	protected final boolean getCanLoad(Context context) {
		return AsauLoadConfiguer.getInstance(context).splashCanLoad();
	}

	@Override
	protected final void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setsplashCanLoad(canLoad);
	}
	
}

/*
 * Shows a banner ad to the app while a core object, reached by reflection, does the real work. The
 * constructor passes the context and slot token to initAd. Every setter and getter passes a method
 * name, parameter types and arguments to invokeMethod. Listener callbacks come back through a
 * private wrapper whose methods the core calls by name, and the wrapper forwards them with this
 * banner as the source. getCanLoad and setCanLoad read and write a banner-only load flag in
 * AsauLoadConfiguer.
 */
package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * JallaTixAdBanner
 * 横幅广告控件
 */
public class JallaTixAdBanner extends AsauAdBase{
	/**
	 *  Returns adView instance.
	 * @return bannerAdInstance
	 */
	public View getAdView() {
		// The cast assumes that the ad instance initAd produced is a View.
		return (View) this.getAdInstance();
	}
	
	@Override
	String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreBanner";
	}
	
	@Override
	String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreBanner";
	}
	/**
	 * @param context
	 * @param slotToken identifier of the ad slot
	 */
	public JallaTixAdBanner(Context context, String slotToken) {
		super();
		// The types Context and String, in this order, match the core class's public constructor
		// (context, slotToken).
		Class[] classTypes = new Class[2];
		classTypes[0] = Context.class;
		classTypes[1] = String.class;
		Object[] classEntitys = new Object[2];
		classEntitys[0] = context;
		classEntitys[1] = slotToken;
		initAd(context, classTypes, classEntitys);
    }
	
	/**
	 * Sets the interval on which the AdView requests an advertisement automatically.
	 * @param adRefreshInterval
	 */
	public void setAdRefreshInterval(Integer adRefreshInterval) {
		// Integer.class, not int.class, matches the boxed parameter of the core's
		// setAdRefreshInterval.
		Class[] classTypes = new Class[1];
		classTypes[0] = Integer.class;
		Object[] classEntitys = new Object[1];
		classEntitys[0] = adRefreshInterval;
		invokeMethod("setAdRefreshInterval", classTypes, classEntitys);
	}
	
	/**
	 * Get current interval time of slot.
	 * @return the interval, or -1 if it is not available
	 */
	public Integer getAdRefreshInterval(){
		// The result is parsed from its text, so a result of 30 gives 30, while null or
		// non-numeric text gives -1.
		Object rint = invokeMethod("getAdRefreshInterval", null);
		try {
			if (rint != null) {
				return Integer.valueOf(rint.toString());
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Sets display animation style.
	 * @param animeType
	 */
	public void setAnimeType(int animeType) {
		// int.class matches the primitive parameter of the core's setAnimeType.
		Class[] classTypes = new Class[1];
		classTypes[0] = int.class;
		Object[] classEntitys = new Object[1];
		classEntitys[0] = animeType;
		invokeMethod("setAnimeType", classTypes, classEntitys);
	}
	
	/**
	 *  Get current animation style on display.
	 */
	public int getAnimeType(){
		// This uses the same parsing as getAdRefreshInterval, so null or unparseable results give
		// -1.
		Object rint = invokeMethod("getAnimeType", null);
		try {
			if (rint != null) {
				return Integer.valueOf(rint.toString());
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Sets the listener notified of banner ad events.
	 * @param listener
	 */
	public void setJallaTixAdBannerListener(JallaTixAdBannerListener listener) {		
		Class[] classTypes = new Class[1];
		// The parameter is declared as Object, so the core only ever holds the wrapper and calls
		// its methods by name.
		classTypes[0] = Object.class;
		Object[] classEntitys = new Object[1];
		classEntitys[0] = new MyCoreBannerListener(listener);
		invokeMethod("setJallaTixAdBannerListener", classTypes, classEntitys);
	}
	
	public void destroyAdView() {
		invokeMethod("destroyAdView", null);
	}
	
	/**
	 * The core receives this wrapper as its listener, and each method forwards to the app's
	 * listener with this banner, not the core, as the source.
	 */
	private class MyCoreBannerListener{
		private JallaTixAdBannerListener listener;
		
		public MyCoreBannerListener(JallaTixAdBannerListener listener){
			this.listener = listener;
		}
		
		public void onJallaTixBannerShow() {
			listener.onJallaTixBannerShow(JallaTixAdBanner.this);
		}
		
		public void onJallaTixBannerError(String msg) {
			listener.onJallaTixBannerError(JallaTixAdBanner.this, msg);
		}
		
		public void onJallaTixBannerClick() {
			listener.onJallaTixBannerClick(JallaTixAdBanner.this);
		}
		
		public void onJallaTixBannerPopupWindow(){
			listener.onJallaTixBannerPopupWindow(JallaTixAdBanner.this);
		}
		
		public void onJallaTixBannerHideWindow(){
			listener.onJallaTixBannerHideWindow(JallaTixAdBanner.this);
		}
	}

	@Override
	protected boolean getCanLoad(Context context) {
		// This reads the banner's own flag, not the general canLoad flag used by the activity.
		return AsauLoadConfiguer.getInstance(context).bannerCanLoad();
	}

	@Override
	protected void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setbannerCanLoad(canLoad);
	}
}

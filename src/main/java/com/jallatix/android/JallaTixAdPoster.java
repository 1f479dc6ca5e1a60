/*
 * Public poster ad that creates a JallaTixAdCorePoster through initAd and forwards each call to it
 * by method name. The constructors choose the core constructor by Class array, with or without a
 * size. The listener goes in as a private adapter whose four method names match the strings the
 * core's main-looper handler invokes. Error and close are the last callbacks, because the core
 * destroys itself after sending either. The load switch is the poster flag.
 */
package com.jallatix.android;

import android.content.Context;

/**
 * Public poster ad; the actual work is done by JallaTixAdCorePoster, loaded by reflection.
 */
public final class JallaTixAdPoster extends AsauAdBase {


	/**
	 * Size codes passed as the core's size argument; the two-argument constructor makes the core
	 * use 0, the same as SIZE_300X250.
	 */
	public static final int SIZE_300X250 = 0;
	
	public static final int SIZE_FULL_SCREEN = 3;
	
	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}
	
	/**
	 * 创建插屏广告的容器。
	 * 
	 * @param context
	 *            当前的Context
	 * @param cid
	 *            广告位ID
	 */
	public JallaTixAdPoster(Context context, String cid,int size) {
		
		// The Class array selects the core's public (Context, String, int) constructor.
		initAd(context, new Class[] { Context.class, String.class, int.class }, new Object[] {
				context, cid ,size});
		
	}
	
	public JallaTixAdPoster(Context context, String cid) {
		
		initAd(context, new Class[] { Context.class, String.class }, new Object[] {
				context, cid });
		
	}
	
	/**
	 * 显示插屏广告。
	 */
	public final void show() {
		
		invokeMethod("show", null);
		
	}

	/**
	 * 在指定的Context中显示插屏广告
	 * 
	 * @param context
	 */
	public final void show(final Context context) {
		
		// Passing Context.class selects the core's show(Context), which attaches the web view
		// before asking the script side to show.
		invokeMethod("show", new Class[] { Context.class }, context);
		
	}

	/**
	 * 设定插屏的监听事件
	 * 
	 * @param listener
	 */
	public final void setJallaTixAdPosterListener(JallaTixAdPosterListener listener) {
		invokeMethod("setJallaTixAdPosterListener",
				new Class[] { Object.class }, new MyCorePosterListener(
						listener));
	}
	
	/**
	 * 销毁广告容器。清理该容器中使用的空间
	 */
	public final void destroyAdView(){
		
		invokeMethod("destroyAdView",null);
		
	}
	
	private class MyCorePosterListener {
		/**
		 * The method names in this adapter must match the strings the core invokes, such as
		 * "onJallaTixPosterPreShow", or those callbacks are lost.
		 */
		private JallaTixAdPosterListener listener;

		public MyCorePosterListener(JallaTixAdPosterListener listener) {
			this.listener = listener;
		}

		/**
		 * 表明插屏广告即将显示
		 */
		public void onJallaTixPosterPreShow() {
			this.listener.onJallaTixPosterPreShow();
		}

		/**
		 * 表明插屏广告对象出现错误
		 */
		public void onJallaTixPosterError(String msg) {
			this.listener.onJallaTixPosterError(msg);
		}

		/**
		 * 表明插屏广告对象出现点击事件
		 */
		public void onJallaTixPosterClick() {
			this.listener.onJallaTixPosterClick();
		}

		/**
		 * 表明插屏广告对象进入关闭的状态
		 */
		public void onJallaTixPosterClose() {
			this.listener.onJallaTixPosterClose();
		}

	}

	/**
	 * The poster flag is separate from the splash and native flags.
	 */
	@Override
	protected final boolean getCanLoad(Context context) {
		return AsauLoadConfiguer.getInstance(context).posterCanLoad();
	}

	@Override
	protected final void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setposterCanLoad(canLoad);
	}
	
}

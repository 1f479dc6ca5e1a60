/*
 * Public native ad that forwards every call by reflection to a core instance of
 * JallaTixAdCoreNativeFlow. The core is built by the full constructor through initAdClass and
 * newInstance, or is injected through setInstance by JallaTixAdNativeFactory. Listeners are
 * wrapped in private adapters passed as Object, so the core calls adapter methods by name and the
 * adapters add this wrapper as the ad argument. The getters turn a null or wrongly typed core
 * result into 0 or null instead of throwing. The load switch is the native flag it shares with the
 * factory.
 */
package com.jallatix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class JallaTixAdNative extends AsauAdBase {

	/**
	 * Flow style passed by every public constructor; the factory also passes it as its default
	 * showIndex.
	 */
	public static final int NONE = 0;
	
	@Override
	String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFlow";
	}

	@Override
	String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFlow";
	}
	
	/**
	 * Used only by JallaTixAdNativeFactory, which injects an already-created core instance through
	 * setInstance.
	 */
	JallaTixAdNative(){
		
	}
	
	/**
	 * Sets the core object directly, without initAdClass or newInstance, so a wrapper made this
	 * way relies entirely on the object it is given.
	 */
	void setInstance(Object obj){
		
		this.mAdInstance = obj;
		
	}
	
	public JallaTixAdNative(Context context, String cid, int adWidth,
			int adHeight, HashMap<String, Object> customParams, String[] showBy,
			int showIndex, HashMap<String, Object> showCard) {
		// Public constructors always pass a null deData and NONE as flow style; the shorter ones
		// also pass null showBy, 0 showIndex and null showCard.
		this(context, cid, adWidth, adHeight, customParams, null, NONE, showBy, showIndex, showCard);
	}
	
	public JallaTixAdNative(Context context, String cid, int adWidth,
			int adHeight, HashMap<String, Object> customParams) {
		this(context, cid, adWidth, adHeight, customParams, null, NONE, null, 0, null);
		
	}
	
	public JallaTixAdNative(Context context, String cid, int adWidth,
			int adHeight) {
		this(context, cid, adWidth, adHeight, null, null, NONE, null, 0, null);
		
	}
	
	JallaTixAdNative(Context context, String cid, int adWidth,
			int adHeight, HashMap<String, Object> customParams, String deData,
			int flowStyle, String[] showBy, int showIndex, HashMap<String, Object> showCard) {
		this.mContext = context;
		// initAdClass must run before newInstance, and the ten Class entries must match the core
		// constructor one for one, with int.class for the boxed int arguments.
		initAdClass(context);
		newInstance(
				context,
				new Class[] { 
						Context.class, 
						String.class,
						int.class,
						int.class,
						HashMap.class,
						String.class,
						int.class,
						String[].class,
						int.class,
						HashMap.class
						},
				new Object[] { 
						context, 
						cid,
						adWidth,
						adHeight,
						customParams,
						deData,
						flowStyle,
						showBy,
						showIndex,
						showCard
						});
	}


	public void setJallaTixAdStatusListener(JallaTixAdStatusListener listener) {
		invokeMethod("setJallaTixAdStatusListener",
				new Class[] { Object.class }, new MyCoreDownLoadListener(
						listener));
	}
	
	public void setJallaTixAdNativeListener(JallaTixAdNativeListener listener) {
		invokeMethod("setJallaTixAdNativeListener",
				new Class[] { Object.class }, new MyCoreNativeListener(
						listener));
	}
	
	public void destroyAdView() {
		
		invokeMethod("destroyAdView", null);
		
	}
	
	/**
	 * A null result gives 0, and a non-Integer result gives 0 through the caught
	 * ClassCastException.
	 */
	public int getAdWidth(){
		
		Object o = invokeMethod("getAdWidth", null);

		if(o==null){
			return 0;
		}else{
			try{
				return (Integer)o;
			}catch(Exception e){
				return 0;
			}
		}
		
	}
	
	public int getAdHeight(){
		
		Object o = invokeMethod("getAdHeight", null);

		if(o==null){
			return 0;
		}else{
			try{
				return (Integer)o;
			}catch(Exception e){
				return 0;
			}
		}
		
	}
	
	/**
	 * 返回广告的View
	 */
	public View getAdView(){
		
		// The core instance must be a View; a non-View instance throws ClassCastException here,
		// while a null instance returns null.
		return (View) getAdInstance();
		
	}
	
	public void handleClick(){
		
		invokeMethod("handleClick",null);
		
	}
	
	/**
	 * Get content from the core ad instance
	 */
	public HashMap<String, Object> getContent(){
		Object o = invokeMethod("getContent", null);
		if(o==null){
			return null;
		}else{
			HashMap<String, Object> ro = null;
			try{
				// The cast is unchecked, so only a non-HashMap result is turned into null; a
				// HashMap with other key or value types passes through unchanged.
				ro = (HashMap<String, Object>)o;
			}catch(Exception e){}
			
			return ro;
		}
	}

	public void attachToView(ViewGroup view){
		
		invokeMethod("attachToView", new Class[]{ViewGroup.class},view);
		
	}
	
	public void detachFromView(){
		
		invokeMethod("detachFromView", null);
		
	}
	
	/**
	 * Passed to the core as a plain Object; the core reaches updateAdStatus by name, so the method
	 * name and int parameters must stay as they are.
	 */
	private class MyCoreDownLoadListener {
		private JallaTixAdStatusListener mListener;

		public MyCoreDownLoadListener(JallaTixAdStatusListener listener) {
			mListener = listener;
		}

		public void updateAdStatus(int id, int status) {
			// A null listener makes each forwarded call throw NullPointerException.
			mListener.updateAdStatus(id, status);
		}
	}
	
	/**
	 * Each callback adds this wrapper as the ad argument, so the developer can tell which native
	 * ad fired when several share one listener.
	 */
	private class MyCoreNativeListener {
		private JallaTixAdNativeListener mListener;

		public MyCoreNativeListener(JallaTixAdNativeListener listener) {
			mListener = listener;
		}

		public void onJallaTixContentSuccess() {
			mListener.onJallaTixContentSuccess(JallaTixAdNative.this);
		}

		public void onJallaTixContentFailed(String msg) {
			mListener.onJallaTixContentFailed(JallaTixAdNative.this,msg);
		}

		public void onJallaTixNativeShow() {
			mListener.onJallaTixNativeShow(JallaTixAdNative.this);
		}

		public void onJallaTixNativeSuccess() {
			mListener.onJallaTixNativeSuccess(JallaTixAdNative.this);
		}

		public void onJallaTixNativeError(String msg) {
			mListener.onJallaTixNativeError(JallaTixAdNative.this,msg);
		}

		public void onJallaTixNativeClick() {
			mListener.onJallaTixNativeClick(JallaTixAdNative.this);
		}

		public void onJallaTixNativePopupWindow() {
			mListener.onJallaTixNativePopupWindow(JallaTixAdNative.this);
		}

		public void onJallaTixNativeHideWindow() {
			mListener.onJallaTixNativeHideWindow(JallaTixAdNative.this);
		}

	}

	/**
	 * The same native flag is read and written by JallaTixAdNativeFactory, so changing it here
	 * affects both.
	 */
	@Override
	protected boolean getCanLoad(Context context) {
		return AsauLoadConfiguer.getInstance(context).nativeCanLoad();
	}

	@Override
	protected void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setnativeCanLoad(canLoad);
	}
	
}

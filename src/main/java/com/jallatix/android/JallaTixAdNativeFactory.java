/*
 * Creates a group of native ads through a JallaTixAdCoreNativeFlowFactory core loaded by
 * reflection, and returns each core item wrapped as a JallaTixAdNative. The constructor builds the
 * core with nine arguments, and later calls reach it by method name. The group listener is wrapped
 * in an adapter that adds this factory as the first argument. The load switch is the native flag
 * shared with JallaTixAdNative.
 */
package com.jallatix.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class JallaTixAdNativeFactory extends AsauAdBase {

	
	@Override
	final String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFlowFactory";
	}

	@Override
	final String getCoreClassPath() {
		return "com.jallatix.android.JallaTixAdCoreNativeFlowFactory";
	}

	public JallaTixAdNativeFactory(Context context, String cid, int adCount, int adWidth, int adHeight,
			HashMap<String, Object> customParams) {
		// The shorter constructor passes null showBy, JallaTixAdNative.NONE (0) as showIndex and
		// null showCard.
		this(context, cid, adCount, adWidth, adHeight, customParams, null, JallaTixAdNative.NONE, null);
	}
	
	public JallaTixAdNativeFactory(Context context, String cid, int adCount, int adWidth, int adHeight,
			HashMap<String, Object> customParams, String[] showBy,
			int showIndex, HashMap<String, Object> showCard) {
		super();
		this.mContext = context;
		initAdClass(context);
		// The nine Class entries must match the core factory constructor one for one, or
		// newInstance finds no constructor.
		newInstance(
				context,
				new Class[] {
						Context.class, //
						String.class, //
						int.class, //
						int.class, //
						int.class, //
						HashMap.class, //
						String[].class,
						int.class,
						HashMap.class }, //
				new Object[] { 
						context, //
						cid, //
						adCount, //
						adWidth, //
						adHeight, //
						customParams,
						showBy,
						showIndex,
						showCard});
		
	}
	
	public final void setJallaTixAdNativeGroupListener(JallaTixAdNativeFactoryListener listener) {
		invokeMethod("setJallaTixAdNativeGroupListener",
				new Class[] { Object.class }, new MyCoreNativeGroupListener(
						listener));
	}
	
	public final void destroyAdView(){
		
		invokeMethod("destroyAdView",null);
		
	}

	/**
	 * Each core native object is wrapped in a new JallaTixAdNative, so every call returns fresh
	 * wrappers. A null result from the core makes the loop throw NullPointerException.
	 */
	public final ArrayList<JallaTixAdNative> getAdNatives(){
		ArrayList<JallaTixAdNative> list = new ArrayList<JallaTixAdNative>();
		ArrayList<Object> factoryList = (ArrayList<Object>) invokeMethod("getAdNatives",null);
		for(Object obj : factoryList){
			JallaTixAdNative ad = new JallaTixAdNative();
			ad.setInstance(obj);
			list.add(ad);
		}
		
		return list;
	}
	
	/**
	 * Passed as Object, so the core calls onJallaTixNativeGroupSuccess and
	 * onJallaTixNativeGroupError by name; renaming either breaks the callback.
	 */
	private class MyCoreNativeGroupListener {
		private JallaTixAdNativeFactoryListener mListener;

		public MyCoreNativeGroupListener(JallaTixAdNativeFactoryListener listener) {
			mListener = listener;
		}

		public void onJallaTixNativeGroupSuccess() {
			mListener.onJallaTixNativeGroupSuccess(JallaTixAdNativeFactory.this);
		}

		public void onJallaTixNativeGroupError(String msg) {
			mListener.onJallaTixNativeGroupError(JallaTixAdNativeFactory.this, msg);
		}
	}

	/**
	 * Reads the same native flag as JallaTixAdNative, so one switch controls both single and
	 * grouped native ads.
	 */
	@Override
	protected final boolean getCanLoad(Context context) {
		return AsauLoadConfiguer.getInstance(context).nativeCanLoad();
	}

	@Override
	protected final void setCanLoad(Context context, boolean canLoad) {
		AsauLoadConfiguer.getInstance(context).setnativeCanLoad(canLoad);
	}
	
}

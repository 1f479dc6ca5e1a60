/*
 * Requests a group of native ads for one slot and splits the response into one
 * JallaTixAdCoreNativeFlow per ad. The constructor sends an advRequest. The observer registered in
 * initJallaTixAdView waits for a noticeAdvResponse on this slot, builds the child views from its
 * adContent array, and posts success or error to the group listener through the main-thread
 * Handler. Children stay in mAdCoreNatives until onDestroy destroys and releases them.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cydenia.PluginManager;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.NoticeCenter;
import com.cydenia.util.ParamEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests up to mAdsMaxCount native ads at once, then wraps each returned ad in its own
 * JallaTixAdCoreNativeFlow.
 */
final class JallaTixAdCoreNativeFlowFactory extends JallaTixAdView {
	private static final int MSG_NOTICE_CONTENT_SUCCESS = 1;
	private static final int MSG_NOTICE_CONTENT_ERROR = 2;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private HashMap<String, Object> mOptions = null;
	/**
	 * Sent as adsMaxCount; the response's count, not this value, decides how many children are
	 * built.
	 */
	private int mAdsMaxCount;
	/**
	 * Grows with each successful response; nothing here removes entries before onDestroy.
	 */
	private ArrayList<JallaTixAdCoreNativeFlow> mAdCoreNatives = new ArrayList<JallaTixAdCoreNativeFlow>(
			10);
	private String[] mAdTag = null;
	private int mInverse = 0;
	private HashMap<String, Object> mCustomTag = null;
	
	private Object mDevListener;
	/**
	 * Runs group callbacks on the main looper, whatever thread the observer is called on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_CONTENT_SUCCESS:
				if (null != mDevListener) {
					invokeMethod(mDevListener,
							"onJallaTixNativeGroupSuccess");
				}
				break;
			case MSG_NOTICE_CONTENT_ERROR:
				if (null != mDevListener) {
					invokeMethod(mDevListener,
							"onJallaTixNativeGroupError",
							(String) msg.obj);
				}
				break;
			}
		};
	};

	public JallaTixAdCoreNativeFlowFactory(Context context, String slotToken,
			int adsMaxCount, int width, int height,
			HashMap<String, Object> options, String[] adtag, int inverse, HashMap<String, Object> customtag) {
		// No refresh, animation 1, and the default affiliate id and source type.
		this(context, slotToken, adsMaxCount, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1,
				JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
		// More than nine tags stops construction before any field is set, so no request is sent.
		if (adtag != null && adtag.length > 9) {
			Log.e("", "tag长度过长");
			return;
		}
		mWidth = width;
		mHeight = height;
		mOptions = options;
		mAdTag = adtag;
		mInverse = inverse;
		mCustomTag = customtag;
		sendAdvInfo();
	}

	private JallaTixAdCoreNativeFlowFactory(Context context, String slotToken,
			int adsMaxCount, int intervalTime, int anime, int affiliateId,
			int affiliateSourceType) {
		super(context, slotToken, DISPLAY_TYPE_NATIVE, intervalTime, anime, affiliateId,
				affiliateSourceType, ORIENTATION_NONE);
		mAdsMaxCount = adsMaxCount;
	}

	private NoticeCenter.Observer mNativeObserver;

	@SuppressWarnings("unchecked")
	@Override
	protected final void initJallaTixAdView() {
		mNativeObserver = new NoticeCenter.Observer() {

			@Override
			public void update(String slotToken, Object extra) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) extra;
				try {
					// Only advEvent items whose JSON command is noticeAdvResponse are handled;
					// other items are ignored without a callback.
					if ("advEvent".equals(item.mAction) &&
							item.mJsonData != null &&
							"noticeAdvResponse".equals(item.mJsonData.getString("command"))) {
						JSONObject json = item.mJsonData
								.getJSONObject("params");
						if (json.getBoolean("success")) {
							boolean isSlide=json.optBoolean("isSlide",false);
							// count, data and adContent are required: getInt, getString and
							// getJSONArray throw when a key is absent, and the catch below reports
							// "json error".
							int count = json.getInt("count");
							final String data = json.getString("data");
							JSONArray jsonArray = json
									.getJSONArray("adContent");
							// Example: isSlide false with count 3 builds three children from
							// adContent[0..2]. A count above the array length throws partway,
							// leaves the children built so far in the list, and reports "json
							// error".
							if(!isSlide){
								JallaTixAdCoreNativeFlow jallaTixAdCoreNative = null;
								for (int i = 0; i < count; i++) {
									JSONObject adJson = jsonArray.getJSONObject(i);
									final int width = adJson.optInt("width");
									final int height = adJson.optInt("height");
									// Each child shares the response data string, with position 0
									// and no tags, so it sends an advSlot carrying that data; an
									// empty data string makes it send a plain request instead.
									jallaTixAdCoreNative = new JallaTixAdCoreNativeFlow(
											mContext, mSlotToken, width, height,
											mOptions, data, 0, null, 0, null);
									HashMap<String, Object> map = new HashMap<String, Object>(
											8);
									Iterator<String> iter = adJson.keys();
									String key;
									while (iter.hasNext()) {
										key = iter.next();
										map.put(key, adJson.opt(key));
									}
									// The child's content is replaced by a copy of every key in
									// this ad's JSON.
									jallaTixAdCoreNative.saveAdContent(map);
									mAdCoreNatives.add(jallaTixAdCoreNative);
								}
							}else{
								// Slide responses use only adContent[0], kept whole under
								// "contents", and count is ignored.
								JallaTixAdCoreNativeFlow jallaTixAdCoreNative = null;
								JSONObject adJson = jsonArray.getJSONObject(0);
								final int width = adJson.optInt("width");
								final int height = adJson.optInt("height");
								jallaTixAdCoreNative = new JallaTixAdCoreNativeFlow(
										mContext, mSlotToken, width, height,
										mOptions, data, 0, null, 0, null);
								HashMap<String, Object> map = new HashMap<String, Object>(
										8);
								map.put("contents", adJson);
								jallaTixAdCoreNative.saveAdContent(map);
								mAdCoreNatives.add(jallaTixAdCoreNative);
							}
							
							sendMessage(MSG_NOTICE_CONTENT_SUCCESS);

						} else {
							// getString throws when error is missing, which leads to the "json
							// error" callback instead.
							sendMessage(MSG_NOTICE_CONTENT_ERROR,
									json.getString("error"));
						}
					}
				} catch (Exception e) {
					// Any failure, including a wrong type for extra, becomes the generic "json
					// error" callback.
					ErrorLogger.logException(getClass(), e);
					sendMessage(MSG_NOTICE_CONTENT_ERROR, "json error");
				}
			}

			private void sendMessage(int what) {
				sendMessage(what, null);
			}

			private void sendMessage(final int what, final Object obj) {
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(what, obj));
				}
			}
		};
		NoticeCenter.getInstance().addObserver(mSlotId, mNativeObserver);
		super.initJallaTixAdView();
	}

	@Override
	protected final void sendAdvInfo() {
		JSONObject obj = new JSONObject();
		JSONObject target = new JSONObject();
		try {

			if (mWidth != 0) {
				obj.put("width", mWidth);
			}
			if (mHeight != 0) {
				obj.put("height", mHeight);
			}
			obj.put("options", ParamEncoder.encode(mOptions));
			obj.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			obj.put("adanimation", mAnimeType);
			obj.put("displayType", mDisplayType);
			obj.put("slotToken", mSlotToken);
			obj.put("adsMaxCount", mAdsMaxCount);
			obj.put("affiliateId", mAffiliateId);
			obj.put("affiliateSourceType", mAffiliateSourceType);
			obj.put("orientation", mScreenOrientation);
			
			JSONArray adTagJA = new JSONArray();
			if (mAdTag != null) {
				for (String tag : mAdTag) {
					adTagJA.put(tag);
				}
			}
			obj.put("adtag", adTagJA);
			obj.put("inverse", mInverse);
			obj.put("customtag",ParamEncoder.encode(mCustomTag));
			target.put(mSlotId, obj);
		} catch (JSONException e) {
		}
		PluginManager.getInstance().noticeJs(
				"advRequest", target);
	}

	/**
	 * 用于SDK完全释放掉所有资源
	 */
	@Override
	final void onDestroy() {
		mDevListener = null;
		NoticeCenter.getInstance().removeObserver(mSlotId, mNativeObserver);
		// Children are destroyed before the list is released, so each one also removes its own
		// observers.
		for (JallaTixAdCoreNativeFlow adCoreNative : mAdCoreNatives) {
			adCoreNative.destroyAdView();
		}
		CallbackUtils.release(mAdCoreNatives);
		CallbackUtils.release(mOptions);
		super.onDestroy();
	}

	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}

	// --------------------------public method----------------------------------
	public final ArrayList<JallaTixAdCoreNativeFlow> getAdNatives() {
		// Returns the list itself, which grows when later responses arrive.
		return mAdCoreNatives;
	}

	public final void setJallaTixAdNativeGroupListener(Object listener) {
		mDevListener = listener;
	}

}

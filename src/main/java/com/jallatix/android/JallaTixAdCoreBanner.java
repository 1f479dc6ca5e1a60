/*
 * Builds the banner view that shows the ad and links it to the rest of the SDK. initJallaTixAdView
 * registers an observer under mSlotId in NoticeCenter before the base setup and sendAdvInfo run.
 * The observer turns "advEvent" codes into Handler messages and turns "advBind" into attaching a
 * web view from WebViewManager to this layout. The Handler runs on the main looper and calls
 * mDevListener's methods by name. The setters store the new value in a field and send a per-slot
 * JSON update through PluginManager.noticeJs. onDestroy drops the listener and unregisters the
 * observer.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.MSageWebView;
import com.cydenia.PluginManager;
import com.cydenia.WebViewManager;
import com.cydenia.util.NoticeCenter;
import com.cydenia.plugin.PluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JallaTixAdCoreBanner
 * 横幅广告控件。
 */
final class JallaTixAdCoreBanner extends JallaTixAdView {

	/**
	 * The listener is called by method name. It is null until set and again after onDestroy, and
	 * while it is null advEvent notifications are dropped.
	 */
	private Object mDevListener;
	
	/**
	 * 设置Bannner监听回调接口
	 * @param listener
	 */
	public final void setJallaTixAdBannerListener(Object listener) {
		mDevListener = listener;
	}
	
	private static final int MSG_NOTICE_SHOW = 0;
	private static final int MSG_NOTICE_CLICK = 1;
	private static final int MSG_NOTICE_ERROR = 2;
	private static final int MSG_NOTICE_POPUP_WINDOW = 3;
	private static final int MSG_NOTICE_HIDE_WINDOW = 4;
	/**
	 * The handler is bound to the main looper, so listener methods run on the UI thread whatever
	 * thread posts the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_SHOW:{
				invokeMethod(mDevListener, "onJallaTixBannerShow");
				break;
			}
			case MSG_NOTICE_CLICK:{
				invokeMethod(mDevListener, "onJallaTixBannerClick");
				break;
			}
			case MSG_NOTICE_ERROR:{
				// For request failures msg.obj is the failure message, and for show failures it is
				// null, since those are sent as empty messages.
				invokeMethod(mDevListener, "onJallaTixBannerError", (String) msg.obj);
				break;
			}
			case MSG_NOTICE_POPUP_WINDOW:{
				invokeMethod(mDevListener, "onJallaTixBannerPopupWindow");
				break;
			}
			case MSG_NOTICE_HIDE_WINDOW:{
				invokeMethod(mDevListener, "onJallaTixBannerHideWindow");
				break;
			}
			default:
				break;
			}
		}
	};
	
	private NoticeCenter.Observer mBannerObserver;
	
	/**
	 * The display type and orientation are fixed for every banner built here.
	 */
	private JallaTixAdCoreBanner(Context context, String slotToken,
			int intervalTime, int animeType, int affiliateId,
			int affiliateSourceType) {
		super(context, slotToken, DISPLAY_TYPE_BANNER, intervalTime, animeType,
				affiliateId, affiliateSourceType, ORIENTATION_NONE);
		Log.e("class", context.getClass().getClassLoader().toString());
	}	
	
	/**
	 * 构造方法
	 * @param context
	 * @param slotToken 广告位标识（SlotToken）
	 */
	public JallaTixAdCoreBanner(Context context, String slotToken) {
		// Public construction always uses the 30 second refresh, anime type 1 and the default
		// affiliate id and source type.
		this(context, slotToken, JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_30,
				1, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
    }
	
	@Override
	final void onDestroy() {
		// Clearing the listener and removing this slot's observer stops new notifications before
		// the base teardown runs.
		mDevListener = null;
		NoticeCenter.getInstance().removeObserver(mSlotId, mBannerObserver);
		super.onDestroy();
	}

	@Override
	public final void destroyAdView(){
		super.destroyAdView();
		// The base teardown runs first, then this class's cleanup of the listener and observer.
		onDestroy();
	}	
	
	
	@Override
	protected final void initJallaTixAdView() {
		mBannerObserver = new NoticeCenter.Observer() {
			@Override
			public void update(String name, Object data) {
				// The data is cast to AdvItem, and its mAction chooses between event notifications
				// and web view binding.
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) data;
				if ("advEvent".equals(item.mAction)) {
					if (mDevListener != null) {
						Message message = new Message();
						// mData must be numeric text holding an event code, or parseInt throws
						// inside the observer.
						int type = Integer.parseInt(item.mData.toString());
						// map ad event codes to listener notifications
						switch (type) {
						case JallaTixEnviroment.ADEvent.EVENT_REQUEST_SUCCESS: {
							// A successful request alone gives no callback, and
							// onJallaTixBannerShow waits for EVENT_SHOW_SUCCESS.
							break;
						}
						case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED: {
							message.what = MSG_NOTICE_ERROR;
							message.obj = item.mMessage;
							mHandler.sendMessage(message);
							break;
						}
						case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED: {
							mHandler.sendEmptyMessage(MSG_NOTICE_ERROR);
							break;
						}
						case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS: {
							mHandler.sendEmptyMessage(MSG_NOTICE_SHOW);
							break;
						}

						case JallaTixEnviroment.ADEvent.EVENT_CLICK: {
							mHandler.sendEmptyMessage(MSG_NOTICE_CLICK);
							break;
						}
						case JallaTixEnviroment.ADEvent.EVENT_WINDOW_HIDE:{
							mHandler.sendEmptyMessage(MSG_NOTICE_HIDE_WINDOW);
							break;
						}
						case JallaTixEnviroment.ADEvent.EVENT_WINDOW_POPUP:{
							mHandler.sendEmptyMessage(MSG_NOTICE_POPUP_WINDOW);
							break;
						}
						default:
							break;
						}
					}
				}else if("advBind".equals(item.mAction)){
					PluginHelper.init();
					// When the plugin is not ready, binding is posted to PluginHelper's handler
					// instead of running at once.
					if (PluginHelper.isReady()) {
						bindWebview(String.valueOf(item.mData));
					}else {
						PluginHelper.init();
						PluginHelper.getHandler().post(new Runnable() {
							@Override
							public void run() {
								bindWebview(String.valueOf(item.mData));								
							}
						});
					}
				}
			}
		};
		// Registration comes before super.initJallaTixAdView and sendAdvInfo, so the observer is
		// in place before either runs.
		NoticeCenter.getInstance().addObserver(mSlotId,mBannerObserver);
		super.initJallaTixAdView();
		sendAdvInfo();
	}
	
	private void bindWebview(String params){
		// params is the key of a web view held by WebViewManager, and unknown keys are ignored.
		if(WebViewManager.hasWebView(params)){
			MSageWebView view = WebViewManager.getWebView(params);
			// A view can have only one parent, so it is detached from any old one before being
			// added here.
			if (view.getParent() != null) {			
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
			Rect rect = view.getViewRect();
			// The size comes from the view's own rect; it is centred and clipped.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(),rect.height(),
					Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
			addView(view,layoutParams);
		}
	}
	
	/**
	 * Get current interval time of slot.
	 * @return the current interval time
	 */
	public final Integer getAdRefreshInterval() {
		// This returns the raw stored value, not the converted time sent in the update.
		return mIntervalTime;
	}
	
	/**
	 * Sets the interval on which the AdView requests an advertisement automatically.
	 * @param adRefreshInterval
	 */
	public final void setAdRefreshInterval(Integer adRefreshInterval) {
		// The update is {slotId: {intervaltime: getAdRefreshTime(value)}}. On a JSONException the
		// trace is printed and the partial object is still sent.
		mIntervalTime = adRefreshInterval;
		JSONObject json = new JSONObject();
		JSONObject tempjson = new JSONObject();
		try {
			tempjson.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			json.put(mSlotId, tempjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setChange(json);
	}


	/**
	 * Get current animation style on display.
	 */
	public final int getAnimeType() {
		return mAnimeType;
	}

	/**
	 * Sets display animation style.	 
	 * @param animeType
	 */
	public final void setAnimeType(int animeType) {
		// For animeType 2 the update sent is {slotId: {adanimation: 2}}.
		mAnimeType = animeType;
		JSONObject json = new JSONObject();
		JSONObject tempjson = new JSONObject();
		try {
			tempjson.put("adanimation", animeType);
			json.put(mSlotId, tempjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setChange(json);
	}
	
	/**
	 * The object is passed unchanged as the "updateAdvSlot" notice, keyed by slot id so only that
	 * slot is affected.
	 */
	public final void setChange(JSONObject set) {
		PluginManager manager = PluginManager.getInstance();
		manager.noticeJs("updateAdvSlot",set);
	}
}

/*
 * Wraps a single native ad slot as a view. It sends the slot request to the script side through
 * PluginManager, listens on NoticeCenter for replies, and relays them to a developer listener on
 * the main thread. Two observers registered in initJallaTixAdView turn slot events and
 * download-status updates into Handler messages, and handleMessage calls the listener by method
 * name through invokeMethod. Ad content is merged into mContent under the lock on this, which the
 * handler, the content observer and showAD share. A show event goes out once, and only after the
 * request has succeeded and the window is visible, whichever happens second.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.MSageWebView;
import com.cydenia.PluginManager;
import com.cydenia.WebViewManager;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.NoticeCenter;
import com.cydenia.util.ParamEncoder;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JallaTixAdCoreNativeFlow extends JallaTixAdView {
	/**
	 * Message codes for mHandler, posted from the observers built in initJallaTixAdView.
	 */
	private static final int MSG_NOTICE_SUCCESS = 0;
	private static final int MSG_NOTICE_SHOW = 1;
	private static final int MSG_NOTICE_CLICK = 2;
	private static final int MSG_NOTICE_ERROR = 3;
	private static final int MSG_NOTICE_CONTENT_SUCCESS = 4;
	private static final int MSG_NOTICE_CONTENT_ERROR = 5;
	private static final int MSG_NOTICE_POPUP_WINDOW = 6;
	private static final int MSG_NOTICE_HIDE_WINDOW = 7;
	private static final int MSG_NOTICE_BINDVIEW = 8;
	
	/**
	 * Set by onWindowVisibilityChanged and true only while the window is VISIBLE.
	 */
	private boolean mIsShowed = false;
	/**
	 * Set when EVENT_REQUEST_SUCCESS arrives and never reset in this class.
	 */
	private boolean mIsRequestSuccess = false;
	/**
	 * Comes from the disableToLoad option. When true, advBind web views are not bound and
	 * attachToView and detachFromView move this view; otherwise those two do nothing.
	 */
	private boolean mIsSenior = false;
	/**
	 * Lets showAD send the impression event at most once per instance.
	 */
	private boolean mIsSendImpTrack = false;
	
	/**
	 * Ad fields keyed by name. advContent items merge into this map and saveAdContent replaces it
	 * whole; the handler and the observer touch it under the lock on this.
	 */
	private HashMap<String, Object> mContent = new HashMap<String, Object>(8);
	private HashMap<String, Object> mOptions = null;
	
	private int mWidth = 0;
	private int mHeight = 0;

	private String[] mAdTag = null;
	private int mInverse = 0;
	private HashMap<String, Object> mCustomTag = null;
	
	private Object mDevListener;
	private Object mDownLoadListener;
	/**
	 * Runs on the main looper, so listener callbacks and bindWebview's view changes happen on the
	 * UI thread whatever thread the observers are called on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_EVENT:
				if (null != mDownLoadListener) {
					JSONObject jsonObj = (JSONObject) msg.obj;
					final int event = jsonObj.optInt("event");
					final int adId = jsonObj.optInt("adId");
					synchronized (JallaTixAdCoreNativeFlow.this) {
						// Example: {"event":2,"adId":42} with a content id of 42 stores adStatus
						// 2. Any other id leaves mContent alone, but the status listener is still
						// told.
						if (mContent != null&&mContent.containsKey("id") &&(Integer)mContent.get("id")==adId) {
							mContent.put("adStatus", event);
						}
					}
					invokeMethod(mDownLoadListener, "updateAdStatus",adId,event);

				}
				break;
			case MSG_NOTICE_HIDE_WINDOW:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativeHideWindow");
				}
				break;
			case MSG_NOTICE_POPUP_WINDOW:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativePopupWindow");
				}
				break;
			case MSG_NOTICE_SUCCESS:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativeSuccess");
				}
				break;
			case MSG_NOTICE_SHOW:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativeShow");
				}
				break;
			case MSG_NOTICE_CLICK:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativeClick");
				}
				break;
			case MSG_NOTICE_ERROR:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixNativeError",
							(String) msg.obj);
				}
				break;
			case MSG_NOTICE_CONTENT_SUCCESS:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixContentSuccess");
				}
				break;
			case MSG_NOTICE_CONTENT_ERROR:
				if (null != mDevListener) {
					invokeMethod(mDevListener, "onJallaTixContentFailed",
							(String) msg.obj);
				}
				break;
			case MSG_NOTICE_BINDVIEW:
				// The message object is the web view id taken from the advBind data.
				bindWebview(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};


	@SuppressWarnings("unchecked")
	public JallaTixAdCoreNativeFlow(Context context, String slotToken,
			int width, int height, HashMap<String, Object> options,
			String deData, int position, String[] adtag, int inverse, HashMap<String, Object> customtag) {
		// The affiliate id and source type are the defaults. The superclass constructor runs
		// first, so initJallaTixAdView may run before the fields below are set.
		this(context, slotToken, JallaTixEnviroment.AFFILIATE_ID_DEFAULT,
				JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
		mWidth = width;
		mHeight = height;
		mOptions = options;

		// More than nine tags ends the constructor here: mIsSenior, mAdTag, mInverse and
		// mCustomTag keep their defaults and no slot request is sent.
		if (adtag != null && adtag.length > 9) {
			Log.e("", "tag长度过长");
			return;
		}
		// A null map or a missing option gives false; a present value must be a Boolean or the
		// cast fails.
		mIsSenior = null != mOptions && mOptions.containsKey("disableToLoad") ? (Boolean) mOptions
				.get("disableToLoad") : false;

		mAdTag = adtag;
		mInverse = inverse;
		mCustomTag = customtag;
		// Without pre-fetched data the slot requests its own ad with tags. With data, as the
		// factory passes it, the data and position are sent instead.
		if (TextUtils.isEmpty(deData)) {
			sendAdvInfo();
		} else {
			sendAdvInfo(deData, position);
			// Covers the case where both flags are already true at this point; showAD ignores
			// repeat calls.
			if (mIsShowed && mIsRequestSuccess) {
				showAD();
			}
		}
	}

	/**
	 * Every instance gets native display type, no refresh, animation 1 and no orientation.
	 */
	private JallaTixAdCoreNativeFlow(Context context, String slotToken,
			int affiliateId, int affiliateSourceType) {
		super(context, slotToken, DISPLAY_TYPE_NATIVE, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1,
				affiliateId, affiliateSourceType, ORIENTATION_NONE);
	}

	private NoticeCenter.Observer mNativeObserver;
	private NoticeCenter.Observer mDownloadObserver;

	@Override
	protected final void initJallaTixAdView() {
		// Receives each item for this slot id and maps it to a handler message or a state change.
		mNativeObserver = new NoticeCenter.Observer() {

			@Override
			public void update(String slotToken, Object extra) {
				JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) extra;
				if ("advEvent".equals(item.mAction)) {
					// mData carries the event code as text; a non-numeric value throws
					// NumberFormatException out of update.
					switch (Integer.parseInt(item.mData.toString())) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_SUCCESS:
						// The listener message is queued before the flag is set, and showAD then
						// runs on the observer's calling thread rather than the main thread.
						sendMessage(MSG_NOTICE_SUCCESS);
						mIsRequestSuccess = true;
						if (mIsShowed) {
							showAD();
						}
						break;
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS:
						sendMessage(MSG_NOTICE_SHOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CLICK:
						sendMessage(MSG_NOTICE_CLICK);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						sendMessage(MSG_NOTICE_ERROR, item.mMessage);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_WINDOW_HIDE:
						sendMessage(MSG_NOTICE_HIDE_WINDOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_WINDOW_POPUP:
						sendMessage(MSG_NOTICE_POPUP_WINDOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CONTENT_FAILED:
						sendMessage(MSG_NOTICE_CONTENT_ERROR, item.mMessage);
						break;
					default:
						break;
					}
				} else if ("advBind".equals(item.mAction) && !mIsSenior) {
					sendMessage(MSG_NOTICE_BINDVIEW, item.mData);
				} else if ("advContent".equals(item.mAction)) {
					JSONObject obj = (JSONObject) item.mData;
					// A missing width or height becomes 0, which sendAdvInfo treats as unset.
					// Every key is then merged into mContent: same-named keys are overwritten and
					// the others are kept.
					mWidth = obj.optInt("width");
					mHeight = obj.optInt("height");
					Iterator<String> iter = obj.keys();
					String key;
					synchronized (JallaTixAdCoreNativeFlow.this) {
						while (iter.hasNext()){
							key = iter.next();
							mContent.put(key, obj.opt(key));
						}
					}
					// 发送通知
					if (null != mDevListener) {
						// Unlike the other events, the listener is checked here at post time, so a
						// listener set afterwards misses this callback.
						mHandler.sendEmptyMessage(MSG_NOTICE_CONTENT_SUCCESS);
					}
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
		// Forwards every download-status item, for any ad, to the handler, which filters by ad id.
		mDownloadObserver = new NoticeCenter.Observer() {
			
			@Override
			public void update(String slotToken, Object extra) {
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_EVENT, extra));
				}
				
			}
		};
		// The observers are registered before super.initJallaTixAdView. onDestroy must remove
		// both, or NoticeCenter keeps this view reachable.
		NoticeCenter.getInstance().addObserver(mSlotId, mNativeObserver);
		NoticeCenter.getInstance().addObserver(
				"downloadStatus", mDownloadObserver);
		super.initJallaTixAdView();
	}

	/**
	 * 用于SDK完全释放掉所有资源
	 */
	@Override
	final void onDestroy() {
		// Notice messages still queued find no listener after this; the status listener is kept.
		mDevListener = null;
		NoticeCenter.getInstance().removeObserver(mSlotId, mNativeObserver);
		NoticeCenter.getInstance().removeObserver(
				"downloadStatus", mDownloadObserver);
		detachFromView();
		CallbackUtils.release(mContent);
		CallbackUtils.release(mOptions);
		super.onDestroy();
	}

	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		// super.destroyAdView runs before the local cleanup in onDestroy.
		onDestroy();
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		// INVISIBLE or GONE clears the flag, but an impression already sent is not sent again.
		mIsShowed = visibility == VISIBLE;
		if (mIsShowed && mIsRequestSuccess) {
			showAD();
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	/**
	 * Builds the advSlot payload for pre-fetched content: the same base fields as sendAdvInfo(),
	 * plus position and data under "data", and no tag fields.
	 */
	private void sendAdvInfo(String data, int position) {
		JSONObject obj = new JSONObject();
		JSONObject target = new JSONObject();
		JSONObject extra = new JSONObject();
		try {
			// Width and height go out only when nonzero; for example, 0 by 250 sends only height.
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
			// A single ad is always requested per slot. Groups go through
			// JallaTixAdCoreNativeFlowFactory.
			obj.put("adsMaxCount", 1);
			obj.put("affiliateId", mAffiliateId);
			obj.put("affiliateSourceType", mAffiliateSourceType);
			obj.put("orientation", mScreenOrientation);
			extra.put("position", position);
			extra.put("data", data);
			obj.put("data", extra);
			
			target.put(mSlotId, obj);
		} catch (JSONException e) {
		}
		PluginManager.getInstance().noticeJs(
				"advSlot", target);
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
			obj.put("adsMaxCount", 1);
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
				"advSlot", target);
	}

	// --------------------------------public method-------------------------
	public final void setJallaTixAdNativeListener(Object listener) {
		mDevListener = listener;
	}
	public final void setJallaTixAdStatusListener(Object listener) {
		mDownLoadListener = listener;
	}

	/**
	 * Replaces mContent whole, without the lock; later advContent merges go into this new map.
	 */
	final void saveAdContent(HashMap<String, Object> data) {
		mContent = data;
	}

	/**
	 * Returns the map itself rather than a copy, so callers see later merges.
	 */
	public final HashMap<String, Object> getContent() {
		if(mContent==null){
			Log.e("空", "内部为空");
		}
		Log.e("空", "内部不为空");
		return mContent;
	}

	/**
	 * 用于获取广告未经缩放的宽
	 */
	public final int getAdWidth() {
		// Holds the constructor width until an advContent item overwrites it.
		return mWidth;
	}

	/**
	 * 用于获取广告未经缩放的高
	 */
	public final int getAdHeight() {
		return mHeight;
	}

	private void bindWebview(String webviewId) {
		// Unknown ids are ignored.
		if (WebViewManager.hasWebView(webviewId)) {
			final MSageWebView webView = WebViewManager
					.getWebView(webviewId);
			// A view can have only one parent, so the web view is removed from its old one before
			// addView.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}

			// The size comes from the web view's own rect; the view is centered and clipped within
			// this frame.
			Rect rect = webView.getViewRect();
			addView(
					webView,
					new FrameLayout.LayoutParams(rect.width(),
							rect.height(), Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL));
		}
	}

	/**
	 * 不建议使用自定义布局的UI能力时用来进行粘贴的方法
	 * 
	 * @param container
	 */
	final void attachToView(ViewGroup container) {
		// Does nothing unless mIsSenior.
		if(mIsSenior){
			ViewGroup selfParent = (ViewGroup) getParent();
			// Already attached here, so there is no remove and re-add.
			if (selfParent == container)
				return;
			if (selfParent != null) {
				selfParent.removeView(this);
			}
			container.addView(this);
		}
	}

	/**
	 * 资源释放时释放自己
	 */
	final void detachFromView() {
		// Only mIsSenior instances are removed from their parent.
		if(mIsSenior){
			ViewGroup selfParent = (ViewGroup) getParent();
			if (selfParent != null) {
				selfParent.removeView(this);
			}
		}
	}

	/**
	 * 用于SDK回传事件
	 */
	final void handleClick() {
		// A click is reported only when the ad has loaded and is visible; otherwise it is dropped,
		// not queued.
		if (mIsRequestSuccess) {
			if (mIsShowed) {
				JSONObject clickEvent = new JSONObject();
				try {
					clickEvent.put("slotId", mSlotId);
					// With no id in mContent, the key is left out, because JSONObject.put with a
					// null value removes it.
					clickEvent.put("id", mContent.get("id"));
				} catch (JSONException e1) {
					ErrorLogger.logException(getClass(), e1);
				}
				PluginManager.getInstance().noticeJs(
						"adClickEvent", clickEvent);
			}
		}
	}
	/**
	 * 用于SDK回传事件
	 */
	final synchronized void showAD() {
		if (mIsRequestSuccess ){
			if(mIsShowed && !mIsSendImpTrack){
				JSONObject frame = new JSONObject();
				JSONObject showEvent = new JSONObject();
				try {
					// The frame is always sent as all zeros.
					frame.put("top", 0);
					frame.put("left", 0);
					frame.put("width", 0);
					frame.put("height", 0);
					showEvent.put("slotId", mSlotId);
					showEvent.put("frame", frame);
					showEvent.put("id", mContent.get("id"));
					PluginManager.getInstance().noticeJs(
							"adShowEvent", showEvent);
					// Set only after noticeJs returns. If a put throws, the flag stays false and a
					// later call tries again.
					mIsSendImpTrack=true;
				} catch (JSONException e1) {
					ErrorLogger.logException(getClass(), e1);
				}
			}
		}
	}
}

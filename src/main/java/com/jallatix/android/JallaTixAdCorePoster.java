/*
 * Links notice-center ad events for one slot to a developer listener whose callbacks are called by
 * name on the main thread. initJallaTixAdView registers an observer keyed by mSlotId before
 * running the superclass init and sendAdvInfo. The observer turns each ADEvent code into a private
 * handler message code, and the main-looper handler invokes the matching listener method. Error
 * and close messages then call onDestroy, which clears the listener and unregisters the observer,
 * so nothing more is forwarded for that slot. show asks the script side to display the slot, and
 * can first attach the web view to a given context.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydenia.PluginManager;
import com.cydenia.WebViewManager;
import com.cydenia.util.NoticeCenter;

/**
 * Core poster ad loaded by reflection from the public JallaTixAdPoster wrapper; it turns
 * notice-center ad events into calls on an untyped developer listener.
 */
final class JallaTixAdCorePoster extends JallaTixAdView {

	/**
	 * Handler message codes used only inside this class; the observer maps raw ADEvent codes onto
	 * them, so the handler switch never sees event codes directly.
	 */
	private static final int MSG_NOTICE_PRESHOW = 0;
	private static final int MSG_NOTICE_CLICK = 1;
	private static final int MSG_NOTICE_ERROR = 2;
	private static final int MSG_NOTICE_CLOSE = 3;
	
	/**
	 * Untyped listener whose callbacks are found by method name through invokeMethod, so any
	 * object with matching method names works; while it is null the observer forwards no events.
	 */
	private Object mDevListener;
	private NoticeCenter.Observer mPosterObserver;
	
	
	/**
	 * The display type, refresh, animation and orientation are fixed; only size, at and afat
	 * vary between the public constructors.
	 */
	private JallaTixAdCorePoster(Context context, String cid, int size,int at,int afat) {
		
		super(context, cid, DISPLAY_TYPE_FLOAT_WINDOW, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1,
				at, afat, ORIENTATION_NONE, size);
		
	}
	
	// 在主线程中回调开发者的监听器
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_PRESHOW:
				invokeMethod(mDevListener, "onJallaTixPosterPreShow");
				break;
			case MSG_NOTICE_CLICK:
				invokeMethod(mDevListener, "onJallaTixPosterClick");
				break;
			case MSG_NOTICE_ERROR:
				// msg.obj is null when the error came from EVENT_SHOW_FAILED, because that path
				// sends an empty message, so the listener then receives a null message string.
				invokeMethod(mDevListener, "onJallaTixPosterError", (String) msg.obj);
				// Destroying after an error stops observation for this slot, so no close or click
				// callback can follow the error.
				onDestroy();
				break;
			case MSG_NOTICE_CLOSE:
				invokeMethod(mDevListener, "onJallaTixPosterClose");
				onDestroy();
				break;
			default:
				break;
			}
		}

	};
	
	public JallaTixAdCorePoster(Context context, String cid) {
		
		this(context, cid, 0, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
		
	}
	
	public JallaTixAdCorePoster(Context context, String cid, int size) {
		this(context, cid, size, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
	}
	
	public final void setJallaTixAdPosterListener(Object listener) {
		
		mDevListener = listener;

	}
	
	/**
	 * 初始化AdView
	 */
	@Override
	protected final void initJallaTixAdView() {
		mPosterObserver = new NoticeCenter.Observer() {

			@Override
			public void update(String key, Object obj) {
				JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) obj;
				if ("advEvent".equals(item.mAction) && mDevListener!=null) {
					// mData must hold a decimal event code; a non-numeric value makes parseInt
					// throw NumberFormatException out of update.
					int type = Integer.parseInt(item.mData.toString());
					
					Message message = new Message();
					// 广告事件码
					switch (type) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						message.what = MSG_NOTICE_ERROR;
						message.obj = item.mMessage;
						
						mHandler.sendMessage(message);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_SUCCESS:
						mHandler
								.sendEmptyMessage(MSG_NOTICE_PRESHOW);
						break;
						
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED:
						mHandler
						.sendEmptyMessage(MSG_NOTICE_ERROR);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CLICK:
						mHandler
								.sendEmptyMessage(MSG_NOTICE_CLICK);
						break;
	
					case JallaTixEnviroment.ADEvent.EVENT_CLOSE:
						mHandler
								.sendEmptyMessage(MSG_NOTICE_CLOSE);
						break;
	
					default:
						// An unknown event code returns without posting anything, so the listener
						// never hears of it.
						return;
					}
				}

			}

		};
		
		// The observer is registered before the superclass init and sendAdvInfo run, so it is
		// already in place while they execute.
		NoticeCenter.getInstance().addObserver(mSlotId, mPosterObserver);
		super.initJallaTixAdView();
		
		sendAdvInfo();
		
	}
	
	@Override
	final void onDestroy(){
		
		// Clearing the listener first makes the observer's null check drop any event that arrives
		// before the removal below.
		mDevListener = null;
		
		NoticeCenter.getInstance().removeObserver(mSlotId, mPosterObserver);

		super.onDestroy();
	}
	
	@Override
	public final void destroyAdView() {

	}
	
	public final void show() {
		
		PluginManager.getInstance().noticeJs("showAdv", mSlotId);
		
	}

	/**
	 * The web view is attached to the given context before showAdv is sent, so the script side
	 * sees the slot already attached.
	 */
	public final void show(Context context) {
		
		WebViewManager.attach(context, mSlotId);
		
		PluginManager.getInstance().noticeJs("showAdv", mSlotId);
		
	}
}

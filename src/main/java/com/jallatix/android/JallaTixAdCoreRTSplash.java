/*
 * Real-time splash core that feeds notice-center events for its slot into the superclass handler
 * and binds a web view on request. The superclass holds mHandler, mDevListener and the callback
 * dispatch; this class gives it three callback names and the observer. An "advEvent" item is
 * forwarded only while a listener is set and becomes handler code 1, 2 or 3. An "advBind" item
 * binds the web view at once when the plugin helper is ready, and otherwise posts the bind to the
 * helper's handler.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.cydenia.util.NoticeCenter;
import com.cydenia.plugin.PluginHelper;

/**
 * Core real-time splash; differs from JallaTixAdCoreSplash only in the false flag passed to the
 * superclass and the listener method names.
 */
final class JallaTixAdCoreRTSplash extends JallaTixAdBaseSplash {

	private JallaTixAdCoreRTSplash(Context context,
			String cid, View layoutView, byte orientation,int at, int afat) {
		
		super(context, cid, layoutView, orientation, false,at,afat);
		
		// The cast requires an Activity; any other Context makes construction throw
		// ClassCastException.
		mActivity = (Activity) context;
		mLayoutView = layoutView;
		
	}

	public JallaTixAdCoreRTSplash(Context context,
			String cid, View layoutView, byte orientation) {

		this(context,cid,layoutView, orientation, JallaTixEnviroment.AFFILIATE_ID_DEFAULT,
				JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);

	}

	public final void setJallaTixAdRTSplashListener(final Object listener) {
		
		mDevListener = listener;
	}

	@Override
	final String getShowMethodName() {
		return "onJallaTixRTSplashShow";
	}

	@Override
	final String getErrorMethodName() {
		return "onJallaTixRTSplashError";
	}

	@Override
	final String getCloseMethodName() {
		return "onJallaTixRTSplashClose";
	}

	@Override
	final NoticeCenter.Observer getObserver() {
		return new NoticeCenter.Observer() {

			@Override
			public void update(String key, Object obj) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) obj;

				if ("advEvent".equals(item.mAction) && mDevListener!=null) {
					
					// mData must be a decimal event code; anything else throws
					// NumberFormatException out of update.
					int type = Integer.parseInt(item.mData.toString());
					
					Message message = new Message();
					// 广告事件码转换为mHandler的消息码
					switch (type) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						// Code 1 is shared by request and show failures, and only the request
						// failure carries text in msg.obj; the show failure sends an empty
						// message.
						message.what = 1;
						message.obj = item.mMessage;
						
						mHandler.sendMessage(message);
						break;
					
					
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED:
						mHandler
						.sendEmptyMessage(1);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS:
						mHandler
								.sendEmptyMessage(2);
						break;
	
					case JallaTixEnviroment.ADEvent.EVENT_CLOSE:
						mHandler
								.sendEmptyMessage(3);
						break;
	
					default:
						return;
					}
					
				}else if ("advBind".equals(item.mAction)) {
					
					// init runs before isReady is checked; when the helper is not ready, the bind
					// is posted to its handler so it runs later on that handler's thread instead
					// of inside this callback.
					PluginHelper.init();
					if (PluginHelper.isReady()) {
						bindWebview(String.valueOf(item.mData));
					} else {
						PluginHelper.init();
						PluginHelper.getHandler().post(new Runnable() {
							public void run() {
								bindWebview(String.valueOf(item.mData));
							}
						});
					}
					
				}

			}

		};
	}
	
}

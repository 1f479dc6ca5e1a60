/*
 * Splash core that turns notice-center events for its slot into superclass handler messages and
 * binds a web view on request. It passes true where JallaTixAdCoreRTSplash passes false, and it
 * returns the onJallaTixSplash callback names. Events are forwarded only while mDevListener is
 * set: a request failure becomes code 1 with text, a show failure code 1 without text, a show
 * success 2 and a close 3. Any other event code is dropped.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.cydenia.util.NoticeCenter;
import com.cydenia.plugin.PluginHelper;

/**
 * Core splash; shares the event mapping of JallaTixAdCoreRTSplash but passes true to the
 * superclass.
 */
final class JallaTixAdCoreSplash extends JallaTixAdBaseSplash {

	private JallaTixAdCoreSplash(Context context,
			String cid, View layoutView, byte orientation,int at, int afat) {

		super(context, cid, layoutView, orientation, true,at,afat);
		
		// The context must be an Activity, otherwise this cast throws ClassCastException during
		// construction.
		mActivity = (Activity) context;
		mLayoutView = layoutView;
		
	}

	public JallaTixAdCoreSplash(Context context,
			String cid, View layoutView, byte orientation) {

		this(context, cid,layoutView, orientation, JallaTixEnviroment.AFFILIATE_ID_DEFAULT,
				JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);

	}

	public final void setJallaTixAdSplashListener(final Object listener) {
		
		mDevListener = listener;
	}

	@Override
	final String getShowMethodName() {
		return "onJallaTixSplashShow";
	}

	@Override
	final String getErrorMethodName() {
		return "onJallaTixSplashError";
	}

	@Override
	final String getCloseMethodName() {
		return "onJallaTixSplashClose";
	}

	@Override
	final NoticeCenter.Observer getObserver() {
		return new NoticeCenter.Observer() {

			@Override
			public void update(String key, Object obj) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) obj;

				if ("advEvent".equals(item.mAction) && mDevListener!=null) {
					
					// parseInt needs a decimal code in mData and throws NumberFormatException
					// otherwise.
					int type = Integer.parseInt(item.mData.toString());
					
					Message message = new Message();
					// 广告事件码转换为mHandler的消息码
					switch (type) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						// Only this path attaches item.mMessage; the show-failure path below sends
						// code 1 with a null obj.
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
					// When the helper is not yet ready, the bind is queued on its handler instead
					// of running here, so it happens after the helper's queued work.
					PluginHelper.init();
					if(PluginHelper.isReady()){
						bindWebview(String.valueOf(item.mData));
					}else{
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

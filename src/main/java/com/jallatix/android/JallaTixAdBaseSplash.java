package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.MSageWebView;
import com.cydenia.WebViewManager;
import com.cydenia.util.NoticeCenter;

/**
 * Splash ad over JallaTixAdView: the subclasses name the listener's methods and give the observer
 * of their slot; this class sends the slot, calls the listener on the main thread and puts the
 * bound web view in the splash and the splash in the app's layout view.
 */
abstract class JallaTixAdBaseSplash extends JallaTixAdView {

	protected Activity mActivity;
	protected View mLayoutView;
	protected Object mDevListener;
	private NoticeCenter.Observer mSplashObserver;

	/**
	 * 1 error (msg.obj the message), 2 show, 3 close; error and close end the splash.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Listener calls run on the main looper whatever thread sent the message; unknown
			// codes are ignored.
			switch (msg.what) {
			case 1:
				// onDestroy clears mDevListener, so any later message for this splash finds no
				// listener.
				invokeMethod(mDevListener, getErrorMethodName(), (String) msg.obj);
				onDestroy();
				break;
			case 2:
				invokeMethod(mDevListener, getShowMethodName());
				break;
			case 3:
				invokeMethod(mDevListener, getCloseMethodName());
				onDestroy();
				break;
			default:
				break;
			}
		}
	};

	JallaTixAdBaseSplash(Context context, String cid, View layoutView, byte orientation,
			boolean cached, int at, int afat) {
		// A splash never refreshes.
		super(context, cid, DISPLAY_TYPE_SPLASH_SCREEN, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1, at, afat,
				orientation, cached);
	}

	/**
	 * Method names on mDevListener, called by name through invokeMethod, so they must match the
	 * listener's declared methods.
	 */
	abstract String getShowMethodName();

	abstract String getErrorMethodName();

	abstract String getCloseMethodName();

	abstract NoticeCenter.Observer getObserver();

	@Override
	protected final void initJallaTixAdView() {
		// Runs inside JallaTixAdView's constructor: the observer is registered before the slot is
		// sent, so no event of this slot is missed.
		mSplashObserver = getObserver();
		NoticeCenter.getInstance().addObserver(mSlotId, mSplashObserver);
		super.initJallaTixAdView();
		sendAdvInfo();
	}

	@Override
	void onDestroy() {
		mDevListener = null;
		// Removed by the same slot and observer it was added with; NoticeCenter drops the slot's
		// entry once its last observer is removed.
		NoticeCenter.getInstance().removeObserver(mSlotId, mSplashObserver);
		super.onDestroy();
	}

	@Override
	public void destroyAdView() {
		// Running onDestroy again after an error or close does nothing more: the listener is
		// already null and the observer already removed.
		super.destroyAdView();
		onDestroy();
	}

	protected void bindWebview(String params) {
		// params is the id of the web view to show; an unknown id does nothing.
		if (WebViewManager.hasWebView(params)) {
			MSageWebView view = WebViewManager.getWebView(params);
			// A view can have only one parent, so the web view leaves its old one before addView,
			// which would otherwise throw IllegalStateException.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Sized to the web view's own rect and centered in the splash.
			Rect rect = view.getViewRect();
			addView(view, new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER));
			// The splash joins mLayoutView only once; a later bind leaves it where it is.
			if (getParent() == null) {
				((ViewGroup) mLayoutView).addView(this, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}
}

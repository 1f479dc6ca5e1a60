package com.cydenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;

/**
 * A WebView known by its id, carrying the bridge object "CydeNiaBridge".
 */
public class MSageWebView extends WebView {

	private final String mWebViewId;
	// the frame the script gave it (left, top, right, bottom)
	private final Rect mViewRect = new Rect();

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public MSageWebView(Context context, String webViewId) {
		super(context);
		mWebViewId = webViewId;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new CydeNiaBridge(webViewId), "CydeNiaBridge");
	}

	public String getWebViewId() {
		return mWebViewId;
	}

	public Rect getViewRect() {
		return mViewRect;
	}

	public boolean isWebViewVisible() {
		return isShown();
	}

	/**
	 * Shows a web view in an activity's window and applies the style the script sets.
	 */
	public static class MSageWebViewController {
		private final MSageWebView mWebView;
		private FrameLayout mContainer;
		private ProgressBar mProgressBar;
		private Activity mActivity;
		private int mOldOrientation;
		private boolean mOrientationChanged;
		private CydeNiaCallbackContext mLoadedCallback;
		private int mRotateMode;
		private int mBackgroundColor;
		private Rect mCloseButtonRect;
		private String[] mToolBarItems;
		private boolean mShowProgress;
		private String mCloseFunction;
		private int mContentWidth;

		public MSageWebViewController(MSageWebView webView) {
			mWebView = webView;
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
					// answered once: the call that asked for it is then done
					CydeNiaCallbackContext callback = mLoadedCallback;
					mLoadedCallback = null;
					if (callback != null) {
						callback.sendStatus(BasePlugin.STATUS_OK);
					}
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (mProgressBar != null) {
						mProgressBar.setProgress(newProgress);
					}
				}
			});
		}

		public MSageWebView getWebView() {
			return mWebView;
		}

		public void loadUrl(String url) {
			mWebView.loadUrl(url);
		}

		public void setLoadedCallback(boolean loadedCallback, CydeNiaCallbackContext callbackContext) {
			mLoadedCallback = loadedCallback ? callbackContext : null;
		}

		/**
		 * Shows the web view in the activity's window: a full-window container holding the web view at
		 * its frame, the close button, the tool bar and the progress bar.
		 */
		public void open(Context context) {
			if (!(context instanceof Activity)) {
				return;
			}
			close();
			mActivity = (Activity) context;
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mContainer = new FrameLayout(mActivity);
			mContainer.setBackgroundColor(mBackgroundColor);
			mContainer.addView(mWebView, frameParams(mWebView.getViewRect()));
			if (mShowProgress) {
				mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
				mProgressBar.setMax(100);
				mProgressBar.setProgress(mWebView.getProgress());
				mProgressBar.setVisibility(mWebView.getProgress() < 100 ? View.VISIBLE : View.GONE);
				Rect rect = mWebView.getViewRect();
				FrameLayout.LayoutParams params = frameParams(rect);
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mContainer.addView(mProgressBar, params);
			}
			if (mCloseButtonRect != null) {
				Button closeButton = new Button(mActivity);
				closeButton.setText("Close");
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClosePressed();
					}
				});
				mContainer.addView(closeButton, frameParams(mCloseButtonRect));
			}
			if (mToolBarItems != null) {
				mContainer.addView(createToolBar(), new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
			((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mContainer,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			applyRotateMode();
		}

		/**
		 * Takes the web view off the screen; it is kept.
		 */
		public void close() {
			if (mContainer == null) {
				return;
			}
			if (mContainer.getParent() != null) {
				((ViewGroup) mContainer.getParent()).removeView(mContainer);
			}
			mContainer.removeAllViews();
			restoreOrientation();
			mContainer = null;
			mProgressBar = null;
			mActivity = null;
		}

		/**
		 * 1 portrait, 2 landscape, else the activity's own orientation.
		 */
		public void setRotateMode(int rotateMode) {
			mRotateMode = rotateMode;
			applyRotateMode();
		}

		public void setBackgroundColor(int color) {
			mBackgroundColor = color;
			if (mContainer != null) {
				mContainer.setBackgroundColor(color);
			}
		}

		public void setFrame(int top, int left, int width, int height) {
			mWebView.getViewRect().set(left, top, left + width, top + height);
			if (mContainer != null) {
				mWebView.setLayoutParams(frameParams(mWebView.getViewRect()));
			}
			applyScale();
		}

		/**
		 * The page content is scaled so that its width fills the frame.
		 */
		public void setContentSize(int width, int height) {
			mContentWidth = width;
			applyScale();
		}

		public void setCloseButtonFrame(int top, int left, int width, int height) {
			mCloseButtonRect = new Rect(left, top, left + width, top + height);
		}

		/**
		 * Items "back", "forward", "refresh" and "close" act on the web view.
		 */
		public void setToolBar(String[] items) {
			mToolBarItems = items;
		}

		@SuppressLint("ClickableViewAccessibility")
		public void setCanScroll(int canScroll) {
			final boolean scroll = canScroll != 0;
			mWebView.setVerticalScrollBarEnabled(scroll);
			mWebView.setHorizontalScrollBarEnabled(scroll);
			mWebView.setOnTouchListener(scroll ? null : new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
		}

		public void setShowProgress(boolean showProgress) {
			mShowProgress = showProgress;
		}

		/**
		 * The script run in the page when the close button is pressed.
		 */
		public void setCloseFunction(String closeFunction) {
			mCloseFunction = closeFunction;
		}

		private void onClosePressed() {
			if (mCloseFunction != null && mCloseFunction.length() > 0) {
				mWebView.loadUrl("javascript:" + mCloseFunction);
			} else {
				close();
			}
		}

		private void applyRotateMode() {
			if (mActivity == null) {
				return;
			}
			if (mRotateMode != 1 && mRotateMode != 2) {
				restoreOrientation();
				return;
			}
			if (!mOrientationChanged) {
				mOldOrientation = mActivity.getRequestedOrientation();
				mOrientationChanged = true;
			}
			mActivity.setRequestedOrientation(mRotateMode == 1
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		/**
		 * The activity's own orientation back.
		 */
		private void restoreOrientation() {
			if (mOrientationChanged) {
				mActivity.setRequestedOrientation(mOldOrientation);
				mOrientationChanged = false;
			}
		}

		private void applyScale() {
			int frameWidth = mWebView.getViewRect().width();
			if (mContentWidth > 0 && frameWidth > 0) {
				mWebView.setInitialScale(frameWidth * 100 / mContentWidth);
			}
		}

		private LinearLayout createToolBar() {
			LinearLayout toolBar = new LinearLayout(mActivity);
			toolBar.setOrientation(LinearLayout.HORIZONTAL);
			for (final String item : mToolBarItems) {
				Button button = new Button(mActivity);
				button.setText(item);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("back".equals(item)) {
							mWebView.goBack();
						} else if ("forward".equals(item)) {
							mWebView.goForward();
						} else if ("refresh".equals(item)) {
							mWebView.reload();
						} else if ("close".equals(item)) {
							onClosePressed();
						}
					}
				});
				toolBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return toolBar;
		}

		private static FrameLayout.LayoutParams frameParams(Rect rect) {
			if (rect.isEmpty()) {
				return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			return params;
		}
	}
}

package com.cydenia;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A camera preview shown next to a web view; it takes a picture and saves it at a path.
 */
@SuppressWarnings("deprecation")
public class CaptureOverlay extends SurfaceView implements SurfaceHolder.Callback {

	public interface CaptureCallback {
		void onCaptured(boolean isSuccessful);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Camera mCamera;
	private boolean mSurfaceReady;
	private String mSavePath;
	private CaptureCallback mCaptureCallback;

	public CaptureOverlay(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * Whether the preview can be drawn above the web view (as a media overlay).
	 */
	public static boolean isAboveSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	/**
	 * 1 above the web view, else below it.
	 */
	public void setPosition(int position) {
		setZOrderMediaOverlay(position == 1);
	}

	public void start() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		startPreview();
	}

	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void setSavePath(String savePath) {
		mSavePath = savePath;
	}

	public void setCaptureCallback(CaptureCallback captureCallback) {
		mCaptureCallback = captureCallback;
	}

	/**
	 * Takes a picture and saves it at the save path; the capture callback is told afterwards on the
	 * main thread, so it may be set after this call.
	 */
	public void capture() {
		if (mCamera == null) {
			notifyCaptured(false);
			return;
		}
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					notifyCaptured(save(data));
				}
			});
		} catch (RuntimeException e) {
			ErrorLogger.logException(CaptureOverlay.class, e);
			notifyCaptured(false);
		}
	}

	private boolean save(byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mSavePath);
			out.write(data);
			return true;
		} catch (IOException e) {
			ErrorLogger.logException(CaptureOverlay.class, e);
			return false;
		} finally {
			CallbackUtils.closeQuietly(out);
		}
	}

	private void notifyCaptured(final boolean isSuccessful) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCaptureCallback != null) {
					mCaptureCallback.onCaptured(isSuccessful);
				}
			}
		});
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			ErrorLogger.logException(CaptureOverlay.class, e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}

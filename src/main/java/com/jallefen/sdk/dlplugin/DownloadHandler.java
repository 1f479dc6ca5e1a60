package com.jallefen.sdk.dlplugin;

import android.os.Handler;
import android.os.Message;

/**
 * Bridges download events onto this handler's thread: the send* methods post a message holding an
 * Object[] payload, and handleMessage unpacks that array by position and calls the matching on*
 * hook.
 */
public class DownloadHandler extends Handler {
	
	 private static final int MSG_WHAT_START = 0;
	   
	    private static final int MSG_WHAT_FINISH = 1;

	    private static final int MSG_WHAT_PROGRESS = 2;

	    private static final int MSG_WHAT_ERROR = 3;

	    private static final int MSG_WHAT_RETRY = 4;

	    private static final int MSG_WHAT_CANCEL = 8;
	    
	    private static final int MSG_WHAT_PAUSE = 5;
	    
	    private static final int MSG_WHAT_WAITING = 10;
	    
	    private static final int MSG_WHAT_QUEUED = 9;

	    private static final int MSG_WHAT_RESUME = 11;
	

    public void onStart(long id, String url) {
	
	}

	public void onFinish(long id, String url, Boolean byCheck) {
	
	}

	public void onError(long id, String url) {
	
	}

    public void onResume(long id, String url) {
	
	}

	public void onPause(long id, String savePath) {
		
	}

	public void onQueued(long id, String url) {
		
	}

	public void onRetry(long id, String url, int retryCount) {
		
	}

	public void onProgress(long id, String url, int progress) {
		
	}

	@Override
	public void handleMessage(Message msg) {

		Object[] obj;
		super.handleMessage(msg);
		// Each case casts payload slots by index, so the order must match the array built by the
		// corresponding send* method; a mismatch surfaces here as ClassCastException or
		// ArrayIndexOutOfBoundsException.
		switch (msg.what) {
		case MSG_WHAT_START:
			obj = (Object[]) msg.obj;
			long idStart = (Long) obj[0];
			onStart(idStart, (String) obj[1]);
			break;

		case MSG_WHAT_FINISH:
			obj = (Object[]) msg.obj;
			long idFinish = (Long) obj[0];
			onFinish(idFinish, (String) obj[1], (Boolean) obj[2]);
			break;

		// Payload from sendProgress is {id, url, dlSize, totalSize, speed, progress}; only id, url
		// and progress (index 5) reach onProgress.
		case MSG_WHAT_PROGRESS:
			obj = (Object[]) msg.obj;
			long idProgress = (Long) obj[0];
			String urlProgress = (String) obj[1];
			long dlSize = (Long) obj[2];
			long totalSize = (Long) obj[3];
			long speed = (Long) obj[4];
			int progress = (Integer) obj[5];

			onProgress(idProgress, urlProgress, progress);
			break;

		case MSG_WHAT_ERROR:
			obj = (Object[]) msg.obj;
			long idError = (Long) obj[0];
			onError(idError, (String) obj[1]);
			break;

		// Payload is {id, url, max}; the max passed to sendRetry arrives in onRetry as retryCount.
		case MSG_WHAT_RETRY:
			obj = (Object[]) msg.obj;
			long idRetry = (Long) obj[0];
			String urlRetry = (String) obj[1];
			int max = (Integer) obj[2];
			onRetry(idRetry, urlRetry, max);
			break;
		case MSG_WHAT_CANCEL:
			break;
		case MSG_WHAT_PAUSE:
			obj = (Object[]) msg.obj;
			long idPause = (Long) obj[0];
			String filePath = (String) obj[1];
			onPause(idPause, filePath);
			break;
		// obj[1] goes through toString(), so a null path from sendQueued throws
		// NullPointerException here rather than reaching onQueued as null.
		case MSG_WHAT_QUEUED:
			obj = (Object[]) msg.obj;
			long idQueued = (Long) obj[0];
			String urlQueued = obj[1].toString();
			onQueued(idQueued, urlQueued);
			break;
		case MSG_WHAT_WAITING:
			break;
		// With no break, this case falls into default, which only breaks, so nothing further runs.
		case MSG_WHAT_RESUME:
			obj = (Object[]) msg.obj;
			long idResume = (Long) obj[0];
			String urlResume = obj[1].toString();
			onResume(idResume, urlResume);
		default:
			break;
		}
		
		
		
	}
	protected final void sendError(long id, String url) {
		sendMessage(obtainMessage(MSG_WHAT_ERROR, new Object[] { id, url }));
		
	}
	
	protected final void sendProgress(long id, String url, long dlSize,
			long totalSize, long speed, int progress) {
		
		sendMessage(obtainMessage(MSG_WHAT_PROGRESS, new Object[] { id, url, dlSize, totalSize, speed, progress }));
	}
	
	protected final void sendFinish(long id, String url, Boolean byCheck) {

		sendMessage(obtainMessage(MSG_WHAT_FINISH, new Object[] { id, url, byCheck }));
	}

	protected final void sendRetry(long id, String url, int max) {
		
		sendMessage(obtainMessage(MSG_WHAT_RETRY,
				new Object[] { id, url, max }));
	}

	protected final void sendStart(long id, String url) {
		
		sendMessage(obtainMessage(MSG_WHAT_START, new Object[] { id, url  }));
	}

	/**
	 * Sends a null obj; the CANCEL case never reads it, so no cast is attempted.
	 */
	protected final void sendCancel() {
		sendMessage(obtainMessage(MSG_WHAT_CANCEL, null));
	}
	
	protected final void sendPause(long id,String filePath){
		sendMessage(obtainMessage(MSG_WHAT_PAUSE, new Object[] { id, filePath }));
	}
	
	protected final void sendQueued(long id,String filePath){
		sendMessage(obtainMessage(MSG_WHAT_QUEUED, new Object[] { id, filePath }));
	}
	protected final void sendResume(long id,String url){
		sendMessage(obtainMessage(MSG_WHAT_RESUME, new Object[] { id, url }));
	}
	
}

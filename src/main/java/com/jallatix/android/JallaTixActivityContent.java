package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The work of JallaTixActivity. For operation_type "picker_picture" the user picks an image, which
 * is copied to photo_path; the callback is answered and the activity finishes.
 */
public class JallaTixActivityContent {

	/**
	 * The picker result is matched on this code; other results pass through untouched.
	 */
	private static final int REQUEST_PICK = 1;

	private final Bundle mBundle;

	public JallaTixActivityContent(Bundle bundle) {
		mBundle = bundle;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// made again while the picker was open: the picker is already asked
			return;
		}
		// A missing bundle or any other operation closes the activity at once without answering a
		// callback.
		if (mBundle == null || !"picker_picture".equals(mBundle.getString("operation_type"))) {
			activity.finish();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image type is accepted. Its bytes are copied as they are, so the format is
		// unchanged.
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK) {
			return;
		}
		// Cancel, a missing intent or a missing Uri count as failure, and copy runs only when
		// those checks pass.
		boolean copied = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
				&& copy(activity, data.getData(), mBundle.getString("photo_path"));
		// The callback arrives in the extras and is answered exactly once, then the activity
		// finishes.
		CydeNiaCallbackContext callbackContext = (CydeNiaCallbackContext) mBundle.getSerializable("callback");
		callbackContext.sendStatus(copied ? BasePlugin.STATUS_OK : BasePlugin.STATUS_FAIL);
		activity.finish();
	}

	private static boolean copy(Activity activity, Uri uri, String path) {
		// Starts as null so the finally can close it whichever step failed.
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			FileUtils.writeStream(in, new File(path));
			return true;
		} catch (IOException e) {
			ErrorLogger.logException(JallaTixActivityContent.class, e);
			return false;
		} finally {
			CallbackUtils.closeQuietly(in);
		}
	}
}

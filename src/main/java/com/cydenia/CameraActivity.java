package com.cydenia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.CallbackUtils;
import com.cydenia.util.ErrorLogger;
import com.cydenia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the system camera, saves it at the extra "photo_path" and answers the extra
 * "callback". The camera writes into a media store entry, which is copied and then deleted.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;
	private static final String KEY_OUTPUT = "output";

	private CydeNiaCallbackContext mCallbackContext;
	private String mPhotoPath;
	private Uri mOutputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mCallbackContext = (CydeNiaCallbackContext) intent.getSerializableExtra("callback");
		mPhotoPath = intent.getStringExtra("photo_path");
		if (savedInstanceState != null) {
			// made again while the camera was open: the camera is already asked
			mOutputUri = savedInstanceState.getParcelable(KEY_OUTPUT);
			return;
		}
		if (!"capture_picture".equals(intent.getStringExtra("operation_type"))) {
			answer(false);
			return;
		}
		mOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		if (mOutputUri == null) {
			answer(false);
			return;
		}
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(capture, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			ErrorLogger.logException(CameraActivity.class, e);
			answer(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_OUTPUT, mOutputUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		answer(resultCode == RESULT_OK && copyPicture());
	}

	private boolean copyPicture() {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(mOutputUri);
			FileUtils.writeStream(in, new File(mPhotoPath));
			return true;
		} catch (IOException e) {
			ErrorLogger.logException(CameraActivity.class, e);
			return false;
		} finally {
			CallbackUtils.closeQuietly(in);
		}
	}

	private void answer(boolean saved) {
		if (mOutputUri != null) {
			getContentResolver().delete(mOutputUri, null, null);
		}
		mCallbackContext.sendStatus(saved ? BasePlugin.STATUS_OK : BasePlugin.STATUS_FAIL);
		finish();
	}
}

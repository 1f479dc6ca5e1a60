package com.cydenia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cydenia.plugin.BasePlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.ErrorLogger;

/**
 * Reads the microphone for an interval and answers once whether the loudness (in decibels above
 * one sample step) reached a level.
 */
public class AudioRecorder implements Runnable {

	private static final int SAMPLE_RATE = 8000;

	private final int mIntervalMs;
	private final double mLevel;
	private final CydeNiaCallbackContext mCallbackContext;

	public AudioRecorder(int intervalMs, double level, CydeNiaCallbackContext callbackContext) {
		mIntervalMs = intervalMs;
		mLevel = level;
		mCallbackContext = callbackContext;
	}

	public void start() {
		new Thread(this, "AudioRecorder").start();
	}

	@Override
	public void run() {
		AudioRecord record = null;
		try {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				mCallbackContext.sendStatus(BasePlugin.STATUS_ERROR);
				return;
			}
			record.startRecording();
			short[] buffer = new short[bufferSize / 2];
			double loudest = 0;
			long end = System.currentTimeMillis() + mIntervalMs;
			while (System.currentTimeMillis() < end) {
				int read = record.read(buffer, 0, buffer.length);
				if (read < 0) {
					mCallbackContext.sendStatus(BasePlugin.STATUS_ERROR);
					return;
				}
				double sum = 0;
				for (int i = 0; i < read; i++) {
					sum += buffer[i] * buffer[i];
				}
				if (sum > 0) {
					loudest = Math.max(loudest, 10 * Math.log10(sum / read));
				}
			}
			mCallbackContext.sendResult(BasePlugin.STATUS_OK, Boolean.valueOf(loudest >= mLevel));
		} catch (RuntimeException e) {
			// no microphone, or it is in use
			ErrorLogger.logException(AudioRecorder.class, e);
			mCallbackContext.sendStatus(BasePlugin.STATUS_ERROR);
		} finally {
			if (record != null) {
				record.release();
			}
		}
	}
}

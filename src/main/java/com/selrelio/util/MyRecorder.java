/*
 * Records microphone audio to one fixed AMR file per name. start creates the folder and runs a
 * MediaRecorder, and stop ends and releases it. getAmplitude can be polled in between. All three
 * share the recorder under the object lock.
 */
package com.selrelio.util;

import android.media.MediaRecorder;

import com.galvino.config.PreConf;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音，AMR 格式存放于 DEFAULT_SAVE_PATH/Voice/<名称>.amr
 */
public class MyRecorder {

	private MediaRecorder mRecorder;
	private final String mPath;
	private boolean mRecording = false;

	public MyRecorder(String name) {
		mPath = PreConf.DEFAULT_SAVE_PATH + "Voice/" + name + ".amr";
	}

	public synchronized void start() throws IOException {
		File dir = new File(mPath).getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		mRecorder.prepare();
		mRecorder.start();
		mRecording = true;
	}

	public synchronized void stop() {
		if (mRecorder == null) {
			return;
		}
		mRecording = false;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 未开始或时间过短，没有有效数据
			new File(mPath).delete();
		}
		// Release runs whether or not stop succeeded, and clearing the field makes a second stop
		// return early.
		mRecorder.release();
		mRecorder = null;
	}

	/** 上次取值以来的最大振幅 0 ~ 32767，未录音时为 0 */
	public synchronized double getAmplitude() {
		return mRecording ? mRecorder.getMaxAmplitude() : 0;
	}

	public String getVocePath() {
		return mPath;
	}
}

/*
 * Builds paths and files on external storage for audio recording and reports file sizes. Each path
 * helper first checks that external storage is mounted and leaves the path as an empty string when
 * it is not.
 */
package com.weltavia.wheat.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioFileFunc {
	public static final int AUDIO_INPUT = 1;
	public static final int AUDIO_SAMPLE_RATE = 44100;
	public static final String AUDIO_AMR = ".amr";
	public static final String AUDIO_AAC = ".aac";
	public static final String AUDIO_AMR_FILENAME = "AmrAudio";
	private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";
	private static final String AUDIO_WAV_FILENAME = "WavAudio.wav";

	// 判断是否有外部存储设备sdcard
	public static boolean isSdcardExit() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public static String getRawFilePath() {
		String mAudioRawPath = "";
		if (isSdcardExit()) {
			String fileBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mAudioRawPath = fileBasePath + "/steel/" + AUDIO_RAW_FILENAME;
		}
		return mAudioRawPath;
	}

	public static String getWavFilePath() {
		String mAudioWavPath = "";
		if (isSdcardExit()) {
			String fileBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mAudioWavPath = fileBasePath + "/steel/" + AUDIO_WAV_FILENAME;
		}
		return mAudioWavPath;
	}

	/**
	 * Makes sure the audioRecord directory exists, then creates a uniquely named file there with
	 * the prefix "record_" plus fileExtension plus the current time in milliseconds. The suffix is
	 * ".aac" whatever extension is passed, and an IOException makes the method return null.
	 */
	public static File createAudioFile(String fileExtension) {

		String mAudioAMRPath = "";
		if (isSdcardExit()) {
			mAudioAMRPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/linker/audioRecord";
		}

		File file = new File(mAudioAMRPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File mAudioFile = null;
		try {
			// 创建用于存储录音的文件
			mAudioFile = File.createTempFile("record_" + fileExtension + System.currentTimeMillis(), ".aac",
					file);
		} catch (IOException e) {
		}
		return mAudioFile;
	}

	public static long getFileSize(String filePath) {
		File mFile = new File(filePath);
		// A missing file gives -1, so callers can tell it apart from an empty file, which gives 0.
		if (!mFile.exists())
			return -1;
		return mFile.length();
	}
}

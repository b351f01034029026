/*
 * Keeps one shared recorder that captures microphone audio to the file at songName as AAC in ADTS
 * at 8 kHz. startRecordAndFile checks for storage, creates and starts the recorder, polls
 * amplitude every 200 ms and starts a 60-second countdown. The countdown reports the last ten
 * seconds and the finish through MediaRecordListener. stopRecordAndFile releases the recorder and
 * measures the duration; cancleRecord also deletes the file. Errors reach RecordCallBack only
 * after the output file is deleted. setSongName must be called before the first start, because
 * createMediaRecord builds its File from it.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;

import com.weltavia.wheat.R;

import java.io.File;
import java.io.IOException;

public class MediaRecordFunc 
{
	private Handler handler = new Handler();
	/**
	 * Milliseconds between start and stop, written only by stopRecordAndFile.
	 */
	private int recordTime;
	CountDownTimer timer;
	String songName;
	long startRecordTime;


		public void setSongName(String songName) {
		this.songName = songName;
	}

	public interface RecordCallBack {

		/**
		 * 操作错误回调方法
		 * 
		 * @param errorType
		 */
		public void onError(EErrorType errorType);


	}

	public enum EErrorType {
		AUTHORITY_LIMIT(0), TIME_SHORT(1);

		private int value;

		EErrorType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Any unknown value maps to AUTHORITY_LIMIT.
		 */
		public static EErrorType getErrorType(int value) {
			if (value == EErrorType.AUTHORITY_LIMIT.getValue())
				return EErrorType.AUTHORITY_LIMIT;
			if (value == EErrorType.TIME_SHORT.getValue())
				return EErrorType.TIME_SHORT;
			return EErrorType.AUTHORITY_LIMIT;
		}
	}

	private MediaRecorder mMediaRecorder;
	private File audioFile;
	private RecordCallBack mCallback;

	private static MediaRecordFunc mInstance;

	private MediaRecordFunc() {

	}

	public static synchronized MediaRecordFunc getInstance() {
		if (mInstance == null)
			mInstance = new MediaRecordFunc();
		return mInstance;
	}

	public void setRecordCallBack(RecordCallBack recordCallBack) {
		mCallback = recordCallBack;
	}

	boolean isRecording;

	/**
	 * 开始录音并保存录音文件
	 * 
	 * @param context
	 */
	public void startRecordAndFile(Context context) {
		if (AudioFileFunc.isSdcardExit()) {
			// A start while already recording is ignored.
			if (!isRecording) {
				isRecording = true;
				// Taken only when a new recording begins.
				startRecordTime = System.currentTimeMillis();
				try {
					// close() nulls the recorder, so each new recording normally builds a fresh
					// one and deletes any old file at that path.
					if (mMediaRecorder == null)
						createMediaRecord();
					// If createMediaRecord failed, the recorder is null here and the exception
					// lands in the last catch.
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					voiceMaxProgress();
					timer = getTimer();
					timer.start();
				} catch (IOException ex) {
					// Each catch clears the state so the next start retries with a new recorder.
					isRecording = false;
					if (mMediaRecorder != null) {
	        	        mMediaRecorder.reset();
	        	        mMediaRecorder.release();  
	        	        mMediaRecorder = null;  
	        	    }
					onError(EErrorType.AUTHORITY_LIMIT);
					ex.printStackTrace();
				} catch (IllegalStateException e) {
					isRecording = false;
					if (mMediaRecorder != null) {
	        	        mMediaRecorder.reset();
	        	        mMediaRecorder.release();  
	        	        mMediaRecorder = null;  
	        	    }
					onError(EErrorType.AUTHORITY_LIMIT);
					e.printStackTrace();
				} catch (Exception e) {
					isRecording = false;
					if (mMediaRecorder != null) {
	        	        mMediaRecorder.reset();
	        	        mMediaRecorder.release();  
	        	        mMediaRecorder = null;  
	        	    }
					onError(EErrorType.AUTHORITY_LIMIT);
					e.printStackTrace();
				}
			}
		} else {
			ToastUtils.getInstance().showToast(context,
					context.getString(R.string.music_download_no_sdcard));
		}
	}

	public void pauseRecord() {
		if (mMediaRecorder != null) {
		}
	}

	/**
	 * 取消录音并删除录音文件
	 * 
	 */
	public void cancleRecord()
	{
		// Acts only while recording; the file is deleted before the recorder is closed.
		if(isRecording)
		{
			isRecording = false;
			if(timer!=null)
				timer.cancel();
			deleteFile();
			close();
		}
	}
	
	/**
	 * 停止录音并保存录音文件
	 * 
	 */
	public void stopRecordAndFile(Context context)
	{
		if(isRecording)
		{
			isRecording = false;
			if(timer!=null)
				timer.cancel();
			close();
			long endTime = System.currentTimeMillis();
			recordTime =(int)(endTime-startRecordTime);
			// Whole seconds are compared, so 800 ms gives 0 and reports TIME_SHORT, which also
			// deletes the file, while 1500 ms passes; recordTime is set either way.
			if ((endTime-startRecordTime)/ 1000< 1) {
				onError(EErrorType.TIME_SHORT);
			}
		}
	}
	private CountDownTimer getTimer(){
		// Ticks each second for 60 s. Only ticks with at most 10 s left are reported, e.g. 9500 ms
		// becomes 9. onFinish only notifies the listener and leaves stopping to it.
		CountDownTimer ct=new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if(millisUntilFinished<=10000){
					if(listener!=null){
						listener.TimeDown((int)(millisUntilFinished/1000));
					}
				}
			}
			
			@Override
			public void onFinish() {
				if(listener!=null){
					listener.TimeFinish();
				}
			}
		};
		return ct;
	}
	public int getRecordTime() {
		return recordTime;
	}
	public String getRecordFilePath() {
		// Null when no file was created or it has been deleted.
		return (audioFile != null && audioFile.exists()) ? audioFile.getPath()
				: null;
	}
	public long getRecordFileSize() {
		return AudioFileFunc.getFileSize(audioFile.getPath());
	}

	private void createMediaRecord()
	{
		try {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setAudioSamplingRate(8000);
			mMediaRecorder.setAudioEncodingBitRate(67000);
			audioFile = new File(songName);
			// Any earlier file at the same path is removed before recording into it.
			deleteFile();
			 
			mMediaRecorder.setOutputFile(songName);
		} catch (IllegalStateException e) {
			if (mMediaRecorder != null) {
   	        mMediaRecorder.reset();
   	        mMediaRecorder.release();  
   	        mMediaRecorder = null;  
   	    }
			onError(EErrorType.AUTHORITY_LIMIT);
		}
	}
	private void close() {
		// Amplitude polling is stopped first so it never reads a released recorder.
		handler.removeCallbacks(runnable);
		// 先停止,再释放
		try {
			if (mMediaRecorder != null) {
				// stop throws a RuntimeException when no valid audio was captured; the recorder is
				// then released and AUTHORITY_LIMIT is reported.
				mMediaRecorder.stop();
				mMediaRecorder.release();  
				mMediaRecorder = null;
			} 
		} catch (RuntimeException e) {
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			onError(EErrorType.AUTHORITY_LIMIT);
			e.printStackTrace();
		}
	}
	private Runnable runnable=new Runnable() {
		public void run() {
			// Reposts itself every 200 ms until close removes it.
			int maxAmplitude= mMediaRecorder.getMaxAmplitude();
			if (listener != null) {
				listener.voiceMaxChange(maxAmplitude);
			}
			handler.postDelayed(this, 200);
		}
	};
	public int  getAmplitude(){
		int maxAmplitude=0;
		// Returns 0 when no recorder exists or the read fails.
		if(mMediaRecorder!=null)
		try{
		maxAmplitude=mMediaRecorder.getMaxAmplitude();
		}catch(Exception e){
			e.printStackTrace();
		}
		return maxAmplitude;
	}
	public boolean isRecording(){
		return isRecording;
	}

	int time=0;
	private void recordTime(){
		handler.postDelayed(timeRun, 1000);
	}
	Runnable timeRun=new Runnable() {
		public void run() {
				time+=1000;
				listener.recordTime(time);
				if(isRecording)
				handler.postDelayed(this, 1000);
		}
	};
	private void voiceMaxProgress(){
		handler.post(runnable);
	}

	MediaRecordListener listener;
	public void setMedirecordListener(MediaRecordListener listener) {
		this.listener=listener;
	}

	private void onError(EErrorType errorType) {
		// Deleting first means getRecordFilePath returns null once a callback has seen an error.
		deleteFile();
		if (mCallback != null) {
			mCallback.onError(errorType);
		}
	}

	private void deleteFile(){
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
	}

}

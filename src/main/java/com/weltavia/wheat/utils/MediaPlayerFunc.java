/*
 * Keeps one shared MediaPlayer that streams a source and reports its states through
 * MediaPlayerListener. startMedia creates the player only when none exists and prepares it
 * asynchronously. onPrepared then sets hasInit, starts playback, optionally seeks to the
 * MusicTimeHelper position and may start timeRun, a once-a-second tick that adds up elapsed
 * milliseconds. stopMedia releases the player and sets desotry, which stops the tick from
 * rescheduling. Most controls do nothing until hasInit is true. The Handler binds to the looper of
 * the thread that first calls getInstance.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

public class MediaPlayerFunc {
	
	MediaPlayer mediaPlayer;
	
	/**
	 * True from onPrepared until stopMedia; it guards calls that need a prepared player.
	 */
	public boolean hasInit;
	Handler handler = new Handler();
	MediaPlayerListener listener;
	
	boolean isBgMusic;
	MusicTimeHelper musicPlayTimeListener;
	public void setIsSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

	boolean isSyn=false;
	/**
	 * While true, timeRun runs once more at most and does not post itself again.
	 */
	boolean desotry;
	private static MediaPlayerFunc mediaPlayerFunc;
	
	public static MediaPlayerFunc getInstance() {
		if(	mediaPlayerFunc==null){
			mediaPlayerFunc=new  MediaPlayerFunc();
		}
		return mediaPlayerFunc;
	}
	public void setIsBgMusic(boolean isBgMusic) {
		this.isBgMusic = isBgMusic;
	}

	public void setMusicPlayTimeListener(MusicTimeHelper musicPlayTimeListener) {
		this.musicPlayTimeListener = musicPlayTimeListener;
	}

	public int getMaxDuration(){
		int duration=0;
		if(mediaPlayer!=null){
			duration=mediaPlayer.getDuration();
		}
		 return duration;
	}
	  
	 public boolean isStart(){
		 return mediaPlayer!=null?true:false;
	 }
	public void startMedia(final Context context, String media) {
		try {
			// A call made while a player exists is ignored, so stopMedia must come first when
			// switching sources.
			if (mediaPlayer == null) {
				if (listener != null) {
					listener.stateStart();
				}
				// A blank source reports an error without creating a player; a null source throws
				// here and is reported through the catch.
				if (TextUtils.isEmpty(media.toString().trim())) {
					if (listener != null) {
						listener.stateError();
					}
				} else {
					desotry=false;
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(media.toString().trim());
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepareAsync();
					
					if (listener != null) {
						listener.stateLoading();
					}

					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mediaPlayer) {
									hasInit=true;
									if(listener!=null){
										listener.stateLoaded(MediaPlayerFunc.this);
									}
									// The elapsed-time tick starts only if the listener asks for
									// it.
									if(listener!=null&&listener.hasInit()){
										recordTime();
									}
									mediaPlayer.start();
									if (musicPlayTimeListener != null) {
										// Resumes from a position the helper supplies after
										// playback begins.
										mediaPlayer.seekTo(musicPlayTimeListener.getTime());
									}
									
								}
							});

					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									if (listener != null) {
										listener.stateCompleted();
									}
								}
							});

					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,int extra) {
							if (listener != null) {
								listener.stateError();
							}
							// Returning false means the error is not handled, which makes
							// MediaPlayer also invoke the completion listener.
							return false;
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing the half-built player lets a later startMedia create a new one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (listener != null) {
				listener.stateError();
			}
		}
	}

	public void stopMedia(Context context) {
		// timeRun stops rescheduling until startMedia plays a source again.
		desotry=true;
		handler.removeCallbacks(timeRun);
		hasInit=false;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	public void completed() {
		if (mediaPlayer != null) {
			// Rewinds and pauses, leaving the player prepared for another start.
			mediaPlayer.seekTo(0);
			mediaPlayer.pause();
		}
	}
	/**
	 * Accumulated milliseconds; only stopRecordTime resets it.
	 */
	int time=0;
	Runnable timeRun=new Runnable() {
		public void run() {
			if(!desotry){
			// Reposts before counting, so the first tick adds 1000 about 0.1 s after recordTime
			// and the next adds 2000 one second later.
			handler.postDelayed(this, 1000);
			time+=1000;
			if(listener!=null){
				listener.stateTime(time);
			}
		}
		}
	};
	public void recordTime(){
		handler.postDelayed(timeRun, 100);
	}
	public void stopRecordTime(){
		time=0;
		if(listener!=null){
			listener.stateTime(time);
		}
	}
	public void setPlayTime(int time){
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()&&hasInit)
		mediaPlayer.seekTo(time);
	}
	/**
	 * A time of -1 resumes from the current position; the tick is removed before reposting so only
	 * one chain runs.
	 */
	public void pauseOrPlayMedia(int time){
		if(!hasInit){
			return;
		}
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			handler.removeCallbacks(timeRun);
		}else{
			handler.removeCallbacks(timeRun);
			handler.postDelayed(timeRun, 1000);
			if(mediaPlayer!=null){
				if(time!=-1) mediaPlayer.seekTo(time);
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Same toggle as pauseOrPlayMedia but leaves the elapsed-time tick untouched.
	 */
	public void pauseOrPlayMediaWithNoPause(int time){
		if(!hasInit){
			return;
		}
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}else{
			if(mediaPlayer!=null){
				if(time!=-1) mediaPlayer.seekTo(time);
				mediaPlayer.start();
			}
		}
	}

	/**
	 * False restarts the tick one second later; true stops it.
	 */
	public void pauseOrPlayRecord(boolean isPraise){
		if(!isPraise){
			handler.removeCallbacks(timeRun);
			handler.postDelayed(timeRun, 1000);
		}else{
			handler.removeCallbacks(timeRun);
		}
	}
	public void setMediaListener(MediaPlayerListener listener) {
		this.listener=listener;
	}
	public boolean isPlaying(){
		// Reports false until the player is prepared.
		return mediaPlayer!=null&&hasInit?mediaPlayer.isPlaying():false;
	}

	public void pausePlaying() {
		if(mediaPlayer!=null&&hasInit){
			mediaPlayer.pause();
		}
	}
	public void reStartPlaying() {
		if(mediaPlayer!=null&&hasInit){
			// Pauses and rewinds without starting again.
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}
	public int getPlayTime() {
		try{
		// Any exception from a player in a bad state yields 0.
		return mediaPlayer!=null&&hasInit?mediaPlayer.getCurrentPosition():0;
		}catch(Exception e){
			return 0;
		}
	}
	public void setVoice(float vol) {
		if(mediaPlayer!=null){
			mediaPlayer.setVolume(vol, vol);
		}
	}
	public int getSessionId() {
		return mediaPlayer!=null&&hasInit?mediaPlayer.getAudioSessionId():0;
	}

}

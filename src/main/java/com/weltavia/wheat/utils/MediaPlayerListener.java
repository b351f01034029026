/*
 * Callbacks MediaPlayerFunc uses to report playback state and timer ticks.
 */
package com.weltavia.wheat.utils;

public interface MediaPlayerListener {
	void stateStart();
	void stateLoading();
	void stateLoaded(MediaPlayerFunc mediaPlayerFunc);
	void stateCompleted();
	void stateError();
	void stateTime(int time);
	boolean hasInit();
}

/*
 * Callbacks from MediaRecordFunc for amplitude, elapsed time and countdown.
 */
package com.weltavia.wheat.utils;

public interface
MediaRecordListener  {
	void  voiceMaxChange(int maxAmplitude);
void recordTime(int nowTime);
	void TimeDown(int time);
	void TimeFinish();
}

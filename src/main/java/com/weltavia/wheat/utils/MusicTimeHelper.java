/*
 * Supplies the millisecond position MediaPlayerFunc seeks to once playback starts.
 */
package com.weltavia.wheat.utils;

public interface MusicTimeHelper {
	int getTime();
}

/*
 * Wraps a single SingerSongModel in the public field song_info.
 */
package com.weltavia.wheat.model;

public class SongInfo  {
    public SingerSongModel song_info;
}

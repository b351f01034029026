/*
 * Holds one file string; with no setter, nothing here ever assigns it.
 */
package com.weltavia.wheat.model;

/**
 * 歌曲信息（KtvSong/sing），下载歌曲用
 */
public class SongModel {
    private String file;

    public String getFile() {
        return file;
    }
}

/*
 * One page of SingerSongModel items with int total and start values.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class SingerSongModels {
    public int total;
    public int start;
    public List<SingerSongModel> list;
}

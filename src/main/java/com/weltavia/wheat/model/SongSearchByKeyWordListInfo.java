/*
 * One page of SearchSongInfo items with int total, page and start values.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class SongSearchByKeyWordListInfo {
    public int total;
    public int page;
    public int start;
    public List<SearchSongInfo> list;
}

/*
 * One page of SearchSongInfo items with page, total_page, total and limit ints.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class RecordSongInfo {
    public int page;
    public int total_page;
    public int total;
    public int limit;
    public List<SearchSongInfo> list;
}

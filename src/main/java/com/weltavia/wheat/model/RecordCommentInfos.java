/*
 * One page of RecordCommentInfo items with int start, total, limit and page values.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class RecordCommentInfos {
    public int start;
    public int total;
    public int limit;
    public int page;
    public List<RecordCommentInfo> list;
}

/*
 * One page of RecordInfo items with int start, total and limit values.
 */
package com.weltavia.wheat.model;

import java.util.List;

public class RecordInfos {
    public int start;
    public int total;
    public int limit;
    public List<RecordInfo> list;
}

/*
 * Bundles a RecordUserInfo, a RecordDetailInfo and a RecordCommentInfos page in public fields.
 */
package com.weltavia.wheat.model;

public class RcordMusicDetailInfo {
    public RecordUserInfo user_info;
    public RecordDetailInfo record_info;
    public RecordCommentInfos comment_list;
}

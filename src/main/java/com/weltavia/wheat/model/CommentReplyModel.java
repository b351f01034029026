/*
 * Wraps the replies to a comment as one list of CommentDetailReplyModel, null until set.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 评论的回复列表
 */
public class CommentReplyModel {
    private ArrayList<CommentDetailReplyModel> list;

    public ArrayList<CommentDetailReplyModel> getList() {
        return list;
    }

    public void setList(ArrayList<CommentDetailReplyModel> list) {
        this.list = list;
    }
}

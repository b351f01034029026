/*
 * Wraps a list of MessageModel entries under the field name lists, which stays null until set.
 */
package com.weltavia.wheat.model;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageInfos {
    private ArrayList<MessageModel> lists;

    public ArrayList<MessageModel> getLists() {
        return lists;
    }

    public void setLists(ArrayList<MessageModel> lists) {
        this.lists = lists;
    }
}

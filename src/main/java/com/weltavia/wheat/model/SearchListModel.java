package com.weltavia.wheat.model;

/**
 * 搜索到的用户, under the name SearchListAdapter uses; the fields are SearchModel's.
 */
public class SearchListModel extends SearchModel {
}

/*
 * Serializable bean for one gallery image with id, name, absolute path, size in bytes and a
 * mutable selected flag. SelectPhotoAdapter reads the path and the flag when binding a cell.
 */
package com.albetia.utils.model;

import java.io.Serializable;

/**
 * 系统相册中的一张图片. Serializable, 选中的图片会放进 Intent 返回
 */
public class SystemPhotoModel implements Serializable {
    private String id;
    private String name;
    /**
     * 图片文件的绝对路径
     */
    private String filePath;
    /**
     * 文件大小, 字节
     */
    private long size;
    /**
     * 多选模式下是否已选中
     */
    private boolean select;

    /**
     * Leaves every field at its default: null strings, size 0 and not selected.
     */
    public SystemPhotoModel() {
    }

    /**
     * Does not take a selection state, so a new model always starts unselected.
     */
    public SystemPhotoModel(String id, String name, String filePath, long size) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        // Changing this does not redraw anything by itself; the adapter shows it on its next bind.
        this.select = select;
    }
}

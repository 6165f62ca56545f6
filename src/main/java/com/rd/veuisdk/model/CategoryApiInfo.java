/*
 * Extends the shared resource record with a category, a layer and a sort order. Constructors
 * without a category leave it at -1. Those that take a local path but no update time pass 0 as the
 * time, and the one taking only an update time leaves the local path unset. Arguments are
 * reordered on the way up, since the parent takes the name first.
 */
package com.rd.veuisdk.model;

public class CategoryApiInfo extends IApiInfo {

    private int category = -1;

    public CategoryApiInfo(String filePaht, String coverPath, String name, long updateTime) {
        super(name, filePaht, coverPath, updateTime);
    }

    public CategoryApiInfo(String filePaht, String coverPath, String name, String localPath) {
        super(name, filePaht, coverPath, localPath, 0);
    }

    public CategoryApiInfo(int category, String filePaht, String coverPath, String name, String localPath) {
        super(name, filePaht, coverPath, localPath, 0);
        setCategory(category);
    }

    public CategoryApiInfo(int category, String filePaht, String coverPath, String name, String localPath, long updateTime) {
        super(name, filePaht, coverPath, localPath, updateTime);
        setCategory(category);
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    private int layer = 0;
    private int sortOrder = 0;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}

/*
 * Describes one filter list entry: id, icon and name are fixed at construction, while path and
 * checked can change later.
 */
package com.rd.veuisdk.model;

/**
 * An entry of a filter list: the filter's id, its icon and name, the lookup image file it
 * needs (null for none) and whether it is the checked one.
 */
public class FilterInfo {
    private final int id;
    private final int iconRes;
    private final String name;
    private String path;
    private boolean checked;

    public FilterInfo(int id, int iconRes, String name) {
        this.id = id;
        this.iconRes = iconRes;
        this.name = name;
    }

    /**
     * Takes the same fields in another argument order and forwards to the first constructor, so
     * both build the same entry.
     */
    public FilterInfo(int iconRes, String name, int id) {
        this(id, iconRes, name);
    }

    public int getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

package com.rd.veuisdk.ui;

/**
 * Events of a ThumbNailLine showing sticker ranges.
 */
public interface ThumbNailLineListener {
    /**
     * The finger left the line.
     */
    void onStop();

    /**
     * A handle of the item being edited moved its range, in ms.
     */
    void onRangeChanged(int id, int start, int end);

    /**
     * An item was tapped; reload is true when it was not the one already being edited.
     */
    void onItemSelected(boolean reload, int id);
}

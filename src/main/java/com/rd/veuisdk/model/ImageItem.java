/*
 * Wraps one gallery image or video for the media grid.
 */
package com.rd.veuisdk.model;

/**
 * One cell of the media grid: the gallery image or video it shows.
 */
public class ImageItem {
    /**
     * A gallery entry; a video entry also implements com.rd.gallery.IVideo.
     */
    public interface Image {
        /**
         * Whether the file can still be shown.
         */
        boolean isValid();
    }

    /**
     * Final, so an item keeps the same gallery entry for its whole life.
     */
    public final Image image;

    public ImageItem(Image image) {
        this.image = image;
    }
}

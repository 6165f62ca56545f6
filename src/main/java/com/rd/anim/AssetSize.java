/*
 * Reports an image asset's width and height in pixels to callers that size it.
 */
package com.rd.anim;

/**
 * The pixel size of an image asset.
 */
public interface AssetSize {
    int getWidth();

    int getHeight();
}

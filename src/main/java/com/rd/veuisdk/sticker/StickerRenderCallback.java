/*
 * Lets a caller wait for sticker frame rendering to finish.
 */
package com.rd.veuisdk.sticker;

/**
 * Told when the stickers' frames have been rendered.
 */
public interface StickerRenderCallback {
    void onComplete();
}

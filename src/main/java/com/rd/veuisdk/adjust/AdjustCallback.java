/*
 * AdjustStickersTask posts this to the main looper once the sticker sizes are set.
 */
package com.rd.veuisdk.adjust;

/**
 * Told on the main thread once the stickers fit the new video size.
 */
public interface AdjustCallback {
    void onComplete();
}

/*
 * Sets the new sizes synchronously on the caller's thread, then posts the callback to the main
 * thread.
 */
package com.rd.veuisdk.adjust;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rd.veuisdk.model.StickerInfo;

import java.util.ArrayList;

/**
 * Fits the stickers to a new video size: each one marked by beforeResize gets its pixel size
 * from its width and height ratios at the new size. The callback then runs on the main thread.
 */
public class AdjustStickersTask {
    private final ArrayList<StickerInfo> stickers;
    private final int width, height;

    public AdjustStickersTask(Context context, ArrayList<StickerInfo> stickers, int width, int height) {
        // Copies the list, so later changes to the caller's list do not reach the task. The
        // stickers themselves are shared and changed in place.
        this.stickers = new ArrayList<>(stickers);
        this.width = width;
        this.height = height;
    }

    public void start(final AdjustCallback callback) {
        for (StickerInfo sticker : stickers) {
            if (sticker.isSizeChanged()) {
                // The ratio times the size, truncated: 0.25 at a width of 1080 gives 270, and
                // 0.333 gives 359.
                sticker.setWidth((int) (sticker.getWidthRatio() * width));
                sticker.setHeight((int) (sticker.getHeightRatio() * height));
            }
        }
        // The callback is posted even when start runs on the main thread, so onComplete always
        // runs after start returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }
}

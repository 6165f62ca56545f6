package com.rd.lib.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * This class extends {@link BitmapDrawable} so it can keep count of how
 * many times the {@link Bitmap} is used (being displayed) and cached. It
 * recycles the {@link Bitmap} once it has been displayed and both counts
 * have dropped to 0.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int cacheCount = 0;
    private int displayCount = 0;
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * hasBeenDisplayed keeps a bitmap that was cached but never shown from being recycled. Counts
     * at or below 0 count as unused.
     */
    private synchronized void recycleIfUnused() {
        if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed
                && isBitmapValid()) {
            // After this the drawable can no longer draw its bitmap. isBitmapValid prevents a
            // second recycle.
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheCount++;
            } else {
                cacheCount--;
            }
        }
        recycleIfUnused();
    }

    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayCount++;
                hasBeenDisplayed = true;
            } else {
                displayCount--;
            }
        }
        recycleIfUnused();
    }

}

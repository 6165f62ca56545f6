/*
 * Decodes a file on a shared worker pool and posts the bitmap to the main thread for the
 * ImageView. processBitmap first reads only the image bounds. It then picks a power-of-two sample
 * size that keeps both sides at or above the requested size, and decodes at that size. Subclasses
 * override processBitmap to change how the bitmap is produced.
 */
package com.rd.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rd.lib.utils.ThreadPoolUtils;

/**
 * Decodes local image files on a worker thread, subsampled to the size given at construction,
 * and shows them in an ImageView.
 */
public class ImageResizer {
    /**
     * Bound to the main looper, so setImageBitmap always runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int reqWidth;
    private final int reqHeight;

    public ImageResizer(int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    public void loadImage(String url, ImageView imageView) {
        // The cast to Object selects the protected overload instead of recursing.
        loadImage((Object) url, imageView);
    }

    protected void loadImage(final Object data, final ImageView imageView) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the main thread.
                final Bitmap bitmap = processBitmap(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode leaves the view as it was.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread. data is a file path (String.valueOf is applied).
     */
    protected Bitmap processBitmap(Object data) {
        String path = String.valueOf(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while a halving still meets both requested sides: a 4000x3000 file at 1000x700
        // goes 2, then 4, and stops because 4000/8 = 500 is below 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

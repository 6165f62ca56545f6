/*
 * Writes bitmaps to files as PNG or JPEG and resizes them, either cropping to fill a target size
 * or stretching to it. The target path goes through FileUtils.buildFile before the stream is
 * opened.
 */
package com.rd.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(FileUtils.buildFile(path, false));
        try {
            // quality is a hint to Bitmap.compress, which ignores it for lossless PNG.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws, and the
            // exception still reaches the caller.
            out.close();
        }
    }

    /**
     * Saves as JPEG.
     */
    public static void saveBitmapToFile(Bitmap bitmap, int quality, String path) throws IOException {
        saveBitmapToFile(bitmap, false, quality, path);
    }

    /**
     * Scales the bitmap to cover width x height, keeping its aspect ratio, and crops the centre.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
        // Taking the larger ratio makes the image cover both sides: a 100x50 bitmap into 200x200
        // gives max(2, 4) = 4, so it is drawn at 400x200.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // This centres the scaled image; in that example x shifts by (200 - 400) / 2 = -100 and y
        // by 0, so 100 px is cut from each side.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the resampling.
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Stretches the bitmap to width x height.
     */
    public static Bitmap getZoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

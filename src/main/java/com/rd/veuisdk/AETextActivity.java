/*
 * Turns a string into a white, anti-aliased text picture for a template text layer and writes it
 * to a uniquely named PNG under the temp folder. One Paint carries the font, size and colour
 * through both measuring and drawing, so the bitmap's size always matches the text drawn into it.
 */
package com.rd.veuisdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.rd.veuisdk.ae.model.AETextLayerInfo;
import com.rd.veuisdk.utils.PathUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The text of a template's replaceable text layer, drawn into a picture the layer shows.
 */
public class AETextActivity {
    private static final float TEXT_SIZE = 64;

    /**
     * Draws the text in the font (the default one when fontPath is null) on a transparent
     * picture just large enough for it, saved as PNG in the temp folder. Returns its path, or
     * null when it cannot be written.
     */
    public static String createTextImage(AETextLayerInfo info, String text, String fontPath) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE);
        if (fontPath != null) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the advance of the whole string, rounded up. Math.max keeps it at least 1, so
        // an empty text still gives a 1-pixel-wide bitmap, because createBitmap rejects a zero
        // width.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // Height spans the negative ascent above the baseline down to the descent below it. For
        // example, ascent -59.4 and descent 15.6 give ceil(75.0) = 75 pixels.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the baseline at -ascent puts the top of the tallest glyphs at y 0, so nothing is
        // clipped at the top.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        // nanoTime in the name keeps repeated calls for the same layer from overwriting each
        // other's file.
        String path = PathUtils.getTempFilePath("text_" + info.getName() + "_" + System.nanoTime(), "png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on both the success and failure paths; what the caller keeps
            // is the PNG on disk.
            bitmap.recycle();
        }
    }
}

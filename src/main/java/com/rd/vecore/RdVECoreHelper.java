/*
 * Static helper that loads the native libraries when the class loads and offers two services: a
 * shared M3U8 downloader created on first use, and bitmap operations. imageTransform sends a
 * bitmap, a source rectangle and four points to native code, which returns raw pixel bytes and the
 * bounds of the result. Those bytes are then wrapped in a new ARGB_8888 bitmap. mergeBitmap draws
 * one bitmap over a copy of another, entirely in Java.
 */
package com.rd.vecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * auxiliary SDK
 *
 */
public class RdVECoreHelper {
     static {
        // Both libraries load the first time the class is used; a missing library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("m3u8downloader");
        System.loadLibrary("RdVECoreHelper");
     }

    private static M3U8Downloader downloader;

    private RdVECoreHelper() {
    }

    /**
     * Download listener interface .
     */
    public interface DownloadListener {
        void onDownload(int progress);
    }

    /**
     * m3u8 downloader interface.
     */
    public interface M3U8Downloader {

        /**
         * close the M3U8Downloader.
         */
        void CloseM3U8();

        /**
         * get the duration at the given index.
         *
         * @param nIndex
         * @return
         */
        double Duration(int nIndex);

        /**
         * check if M3U8Downloader is opened.
         *
         * @return
         */
        boolean IsOpened();

        boolean OpenM3U8(String strFilePath);

        boolean PlaylistEof();

        /**
         * 开始下载m3u8.
         *
         * @param strPath m3u8 path.
         * @param dStart
         * @param dEnd
         * @return
         */
        boolean StartDownload(String strPath, double dStart, double dEnd);

        void setOnDownloadListener(DownloadListener listener);

        /**
         * cancel download m3u8.
         */
        void StopDownload();
    }

    /**
     * get m3u8 Downloader .
     *
     * @return
     */
    public static M3U8Downloader getDownloader() {
        // Every caller receives the same instance, so a listener set by one caller replaces a
        // listener set by another.
        if (downloader == null) {
            downloader = new M3U8DownloaderImpl();
        }
        return downloader;
    }

    public static Bitmap imageTransform(Bitmap srcbmp, Rect rec, Point l, Point t, Point r, Point b, Rect newRect) {
        // Native code fills this with the left, top, right and bottom of the transformed image, as
        // inclusive bounds.
        float[] nRect = new float[4];
        byte[] b1 = apiImageTransform(srcbmp,
                rec.left * 1.0f, rec.top * 1.0f, rec.right * 1.0f,
                rec.bottom * 1.0f,
                l.x * 1.0f, l.y * 1.0f, t.x * 1.0f, t.y * 1.0f, r.x *
                        1.0f, r.y * 1.0f, b.x * 1.0f, b.y * 1.0f, nRect);

        // The bounds are inclusive, hence the +1: a box from 10 to 109 is 100 pixels wide.
        int width = (int) (nRect[2] - nRect[0] + 1.0f);
        int height = (int) (nRect[3] - nRect[1] + 1.0f);
        //在对象中赋值
        if (newRect != null) {
            newRect.left = (int) nRect[0];
            newRect.top = (int) nRect[1];
            // Right and bottom are stored as exclusive values, following Rect's convention; left
            // and top are truncated.
            newRect.right = (int) nRect[2] + 1;
            newRect.bottom = (int) nRect[3] + 1;
        }

        //返回新的实例
        Bitmap newBmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        ByteBuffer bf = ByteBuffer.wrap(b1);
        // The byte array must hold width*height*4 bytes, or copyPixelsFromBuffer throws.
        newBmp.copyPixelsFromBuffer(bf);
        return newBmp;
    }

    public static Bitmap mergeBitmap(Bitmap bmp1, Bitmap bmp2, Rect rec) {

        // Returns null when either bitmap is null or recycled, before anything is allocated.
        if (null == bmp1 || bmp1.isRecycled())
            return null;
        if (null == bmp2 || bmp2.isRecycled())
            return null;

        // 创建一个新的和BMP相同大小的图片
        Bitmap bmp = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 创建一个新的画布
        Canvas canvas = new Canvas(bmp);
        // The result is the size of bmp1. bmp1 fills it, and bmp2 is scaled into rec on top; any
        // part of rec outside the canvas is clipped.
        canvas.drawBitmap(bmp1, null, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), null);
        canvas.drawBitmap(bmp2, null, rec, null);
        return bmp;
    }

    private static native byte[] apiImageTransform(Bitmap srcbmp,
                                                   float l, float t, float r, float b, float pl, float pt, float pr,
                                                   float pb, float pr2, float pt2, float pr3, float pb3, float[] nRect);
}

/*
 * Adds a decoded bitmap to a clip rectangle record; recycle frees that bitmap at most once and
 * clears the reference.
 */
package com.rd.veuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapRectInfo extends ClipRectInfo {

    /**
     * 图片解码bitmap
     */
    public Bitmap bitmap;

    public BitmapRectInfo(int index, Rect srcRect, Rect dstRect, boolean dark,boolean show) {
        super(index,srcRect,dstRect,dark,show);
    }

    public void recycle() {
        if (bitmap!=null && !bitmap.isRecycled()){bitmap.recycle();}
        bitmap=null;
    }
}

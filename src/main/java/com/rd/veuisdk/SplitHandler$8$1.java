package com.rd.veuisdk;

import android.graphics.Bitmap;

/**
 * Shows the dragged segment's bitmap on trashView; lifted by one thumb height it is deleted on
 * release. The right and bottom edges are the offsets plus the bitmap's width and height.
 */
class SplitHandler$8$1 implements Runnable
{
    
    final SplitHandler outer;
    final int height;
    final Bitmap bitmap;
    final int left;
    final int top;
    final int offsetX;
    final int offsetY;

    SplitHandler$8$1(SplitHandler outer1, int height1, Bitmap bitmap1, int left1, int top1, int offsetX1, int offsetY1)
    {
        outer = outer1;
        height = height1;
        bitmap = bitmap1;
        left = left1;
        top = top1;
        offsetX = offsetX1;
        offsetY = offsetY1;
    }

    public void run()
    {
        outer.trashView.setVisibility(android.view.View.VISIBLE);
        outer.trashView.setTargetLine(top - height / 2);
        outer.trashView.beginDrag(bitmap, left, top, offsetX + bitmap.getWidth(), offsetY + bitmap.getHeight());
    }
}

/*
 * A view that paints a bitmap into a slightly inset rectangle and, while selected, covers that
 * rectangle with a translucent orange fill. setBitmap stores the bitmap and redraws at once.
 * onLayout sets the inset from the border width. onDraw draws the bitmap, unless it is missing or
 * recycled, and then the fill on top. setSelected stores the flag but defers the redraw by 100 ms.
 * getDrawingBitmap returns the view's drawing cache.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import status.deovi.statusvideo.maker.R;

/**
 * 控件一项
 *
 */
public class ExtListItemView extends View {

    private Paint borderPaint = new Paint();

    private Paint strokePaint = new Paint();

    private Paint fillPaint = new Paint();

    private Rect bounds = new Rect();

    private Rect contentRect = new Rect();

    public boolean selected = false;

    private int borderWidth = 2;
    private Bitmap bitmap;

    public ExtListItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        borderWidth = getResources().getDimensionPixelSize(R.dimen.borderline_width2);
        borderPaint.setColor(getResources().getColor(R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        strokePaint.setColor(getResources().getColor(R.color.border_no_checked));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);

        fillPaint.setColor(getResources().getColor(R.color.transparent_orange));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public Bitmap getDrawingBitmap() {
        // Builds the cache first so the returned bitmap reflects the view's current drawing.
        buildDrawingCache();
        return super.getDrawingCache();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // A recycled bitmap cannot be drawn, so it is skipped and only the selection fill, if any,
        // is painted.
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, null, contentRect, null);
        // The fill is drawn after the bitmap, so selection tints the image instead of sitting
        // beneath it.
        if (selected) {
            canvas.drawRect(contentRect, fillPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(
                0,
                0,
                getWidth(),
                getHeight()
        );
        // The inset is two pixels less than the border width: a 4 px border gives a 2 px inset, so
        // a 100x100 view draws into (2, 2, 98, 98), while a 2 px border gives no inset.
        int v = borderWidth - 2;
        contentRect.set(
                bounds.left + v,
                bounds.top + v,
                bounds.right - v,
                bounds.bottom - v
        );
    }

    @Override
    public void setSelected(boolean selected) {
        // isSelected reflects the new value at once, while the visible tint changes only when the
        // runnable redraws 100 ms later.
        this.selected = selected;
        postDelayed(new Runnable() {
            public void run() {
                invalidate();
            }
        }, 100);
    }
}

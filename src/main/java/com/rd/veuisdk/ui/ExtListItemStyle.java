/*
 * An image view that strokes a rounded outline while selected and paints a bitmap or drawable
 * inset inside that outline. The constructor reads the drawable, stroke width and corner radius
 * from the ExtImage styleable. onLayout derives two nested rectangles from the stroke width.
 * onDraw strokes the outer rectangle while selected and fills the inner one with the bitmap when
 * it exists and is not recycled, otherwise with the drawable. setSelected redraws at once.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import status.deovi.statusvideo.maker.R;


public class ExtListItemStyle extends ImageView {
    private Paint strokePaint = new Paint();

    private Rect bounds = new Rect();
    private Rect contentRect = new Rect();

    public boolean selected = false;
    private int strokeWidth = 2;
    private Bitmap bitmap;
    private Drawable drawable;
    private int cornerRadius = 6;

    public ExtListItemStyle(Context context) {
        this(context, null, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Styleable indexes 0, 1 and 2 give the stroke width (default 2 px), the corner radius
        // (default 6 px) and the drawable.
        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.ExtImage);
        if (arr != null) {
            drawable = arr.getDrawable(2);
            strokeWidth = arr.getDimensionPixelSize(0, 2);
            cornerRadius = arr.getDimensionPixelSize(1, 6);
            arr.recycle();
        } else {
            // This fallback width is used only when no typed array is returned.
            strokeWidth = getResources().getDimensionPixelSize(R.dimen.borderline_width2);
        }

        strokePaint.setColor(getResources().getColor(R.color.main_orange));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both the outline and the content are drawn after super.onDraw, so they paint over
        // whatever the ImageView itself renders.
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (selected) {
            canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius, strokePaint);
        }
        // The bitmap takes precedence over the drawable; a recycled bitmap cannot be drawn, so it
        // is skipped and the drawable is used instead.
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, null, contentRect, null);
        else if (drawable != null) {
            drawable.setBounds(contentRect);
            drawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Outer rectangle inset by one stroke width from each edge, e.g. a 100x80 view with stroke
        // 2 gives (2, 2, 98, 78); the stroke is centred on this line, so it covers 1 to 3 px from
        // the edge.
        bounds.set(
                strokeWidth,
                strokeWidth,
                getWidth() - strokeWidth,
                getHeight() - strokeWidth
        );
        // Content rectangle inset by a further stroke width, giving (4, 4, 96, 76) in that
        // example, which keeps the image clear of the outline.
        contentRect.set(
                bounds.left + strokeWidth,
                bounds.top + strokeWidth,
                bounds.right - strokeWidth,
                bounds.bottom - strokeWidth
        );
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}

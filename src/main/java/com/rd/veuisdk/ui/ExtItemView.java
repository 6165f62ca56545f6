/*
 * A plain view that draws nothing of its own except, while selected, a fixed icon pinned to its
 * top-right corner. The constructor loads the icon and its intrinsic size. onLayout turns that
 * size into the icon rectangle, and onDraw paints the icon into it only while the selected flag is
 * set. setSelected stores the flag but schedules the redraw 200 ms later.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import status.deovi.statusvideo.maker.R;

/**
 * 控件一项
 *
 */
public class ExtItemView extends View {

    private Paint paint = new Paint();

    private Rect viewRect = new Rect();
    private Rect selectRect = new Rect();

    private boolean selected = false;
    private int borderWidth = 5;
    private Drawable selectedIcon;
    /**
     * Intrinsic width and height of the icon, read once in the constructor and used by onLayout to
     * size the icon rectangle.
     */
    private int[] iconSize = new int[2];

    public ExtItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExtItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        borderWidth = getResources().getDimensionPixelSize(R.dimen.borderline_width4);
        paint.setColor(getResources().getColor(R.color.transparent_black80));

        paint.setAntiAlias(true);

        selectedIcon = getResources().getDrawable(R.drawable.media_item_selected);

        iconSize[0] = selectedIcon.getIntrinsicWidth();
        iconSize[1] = selectedIcon.getIntrinsicHeight();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter clears no paint flags and adds anti-aliasing and bitmap filtering to
        // everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (selected) {
            selectedIcon.setBounds(selectRect);
            selectedIcon.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout box in the view's own coordinates; after layout getLeft() and getTop() match left
        // and top, so it starts at (0, 0).
        viewRect.set(left - getLeft(), top - getTop(), right - getLeft(), bottom - getTop());
        int padding = 8;
        // Pins the icon to the top-right with an 8 px margin, e.g. width 300 and a 40x40 icon give
        // (252, 8, 292, 48).
        selectRect.set((right - left) - iconSize[0] - padding, padding, (right - left) - padding, padding + iconSize[1]);
    }

    @Override
    public void setSelected(boolean selected) {
        // isSelected reports the new value at once, but the icon appears or disappears only when
        // the posted runnable redraws, 200 ms later.
        this.selected = selected;
        postDelayed(new Runnable() {
            public void run() {
                invalidate();
            }
        }, 200);
    }
}

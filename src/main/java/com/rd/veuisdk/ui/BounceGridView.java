/*
 * GridView that turns off fading edges, always allows over-scroll and caps vertical over-scroll
 * with a limit that grows more slowly the further the grid is already pulled past its edge. It
 * also converts a child's requested rectangle into this grid's coordinates before handing it on.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BounceGridView extends GridView {
    public BounceGridView(Context context) {
        super(context);
        init();
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BounceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        this.setFadingEdgeLength(0);
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @SuppressLint("NewApi")
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }


    @Override
    @SuppressLint("NewApi")
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Integer arithmetic: the limit is |scrollY| + 20 / ((|scrollY| + 20) / 20). At scrollY 0
        // it is 0 + 20/1 = 20, at 20 it is 20 + 10 = 30, at 100 it is 100 + 3 = 103, so each
        // further pull allows a smaller extra distance.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, Math.abs(scrollY) + 20 / ((Math.abs(scrollY) + 20) / 20),
                isTouchEvent);

    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        // Shifts the rectangle by the child's position minus its scroll, turning child coordinates
        // into this view's coordinates.
        rect.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }
}

/*
 * A HorizontalScrollView whose drag-to-scroll can be switched off. When scrollable is false it
 * never intercepts, so moves pass to the child under the finger. Touches that no child consumes
 * still reach the inherited onTouchEvent.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可以控制滚动的scrollview
 * 
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {
    String tag = HorizontalScrollViewEx.class.getSimpleName();
    private boolean scrollable = true;

    public HorizontalScrollViewEx(Context context) {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置横向scrollview在ontouchevent时，是否允许滚动
     * 
     * @param scrollable true-允许
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the gesture with the children instead of turning it into a scroll.
        if (scrollable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

}

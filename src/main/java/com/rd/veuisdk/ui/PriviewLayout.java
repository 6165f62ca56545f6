/*
 * A frame layout that, while intercepting is on, hands every touch event straight to its second
 * child when that child is a DraggedTrashLayout. This bypasses normal dispatch to the other
 * children. Otherwise touches are dispatched as usual.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PriviewLayout extends FrameLayout {

    public PriviewLayout(Context context) {
        this(context, null, 0);
    }

    public PriviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置传递给DraggedTrashLayout拦截
     *
     * @param intercepting
     */

    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    private boolean intercepting = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拦截时把触摸事件交给DraggedTrashLayout处理
        if (intercepting) {
            // Index 1 is the second child in layout order. If it is absent or of another type, the
            // event falls through to normal dispatch.
            View v = getChildAt(1);
            if (v instanceof DraggedTrashLayout) {
                return ((DraggedTrashLayout) v).dispatchTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}

/*
 * A LinearLayout that, when scrollable is false, intercepts every touch and then refuses it in
 * onTouchEvent. The gesture is withheld from the children and left to views above. When scrollable
 * is true, both methods defer to LinearLayout.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PriviewLinearLayout extends LinearLayout {
    private final String label = "控制scroll";

    public PriviewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollable = true;

    /**
     * 可[不可]以srccoll
     *
     * @param scrollable true:可以
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable)
            return super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable)
            return super.onTouchEvent(event);
        return false;
    }

}

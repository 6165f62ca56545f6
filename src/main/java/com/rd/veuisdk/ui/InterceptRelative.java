/*
 * A rotatable relative layout that never steals touches from its children. It consumes a touch
 * itself only in a bottom band as tall as the visible part of its first child.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.CoreUtils;

public class InterceptRelative extends RotateRelativeLayout {

    private int screenHeight = CoreUtils.getMetrics().heightPixels;

    private Rect visibleRect = new Rect();

    private View child;

    public InterceptRelative(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // super is called only for its side effects; its result is discarded so that children
        // always receive the events.
        super.onInterceptTouchEvent(event);
	return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	super.onTouchEvent(event);

	child = getChildAt(0);
	if (child != null) {
	    child.getLocalVisibleRect(visibleRect);

	}
	// event.getY() is relative to this view, while screenHeight is the full screen. With a 1920 px
	// screen and a visible child height of 400, events with y > 1520 are consumed. With no child,
	// the last measured rectangle is reused.
	return event.getY() > screenHeight - visibleRect.height();
    }
}

/*
 * A ViewPager whose swiping is off by default. While disabled, both touch hooks return false and
 * pass touches on. After setScrollEnabled(true), both hand touches back to the normal ViewPager
 * handling.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Viewpager控制滑动.
 *
 */
public class ExtViewPagerNoScroll extends ViewPager {

	private boolean scrollEnabled = false;

	private int halfScreenHeight = 300;

	public ExtViewPagerNoScroll(Context context) {
		super(context);
		init(context);
	}

	public ExtViewPagerNoScroll(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
		halfScreenHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// Returning false leaves the events with the child pages instead of intercepting them for
		// a page swipe.
		if (scrollEnabled) {
			return super.onInterceptTouchEvent(motionEvent);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Returning false reports the event as unhandled, so the pager never starts a drag while
		// disabled.
		if (scrollEnabled) {
			return super.onTouchEvent(motionEvent);
		} else {
			return false;
		}
	}
}

/*
 * A base for progress bars. It holds max (1000 by default), progress and secondary progress, maps
 * values to pixel widths, and sets anti-aliased, bitmap-filtered drawing for subclasses to build
 * on.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class IProgressBar extends View {
	protected int defaultMax = 10 * 100;
	protected int max = defaultMax;
	protected int progress = 0;
	protected int secondaryProgress = 0;

	public IProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Float division avoids truncating to zero. With width 200, max 1000 and value 250, the result
	 * is 50 px.
	 */
	public int valueToWidth(int value) {
		return (int) (getWidth() * ((value + 0.0f) / max));
	}

	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	@Override
	public void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
	}

}

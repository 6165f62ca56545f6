/*
 * A SeekBar that also draws a filled circle at each tick position, on the vertical center of the
 * view and over the normal bar; the positions use the same units as getMax.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import status.deovi.statusvideo.maker.R;

public class RdSeekBar extends SeekBar {

    private int[] tickPositions;
    private Paint tickPaint;
    private int tickRadius = 8;

    public RdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        Resources res = getResources();
        tickPaint.setColor(res.getColor(R.color.trim_point_color));
        tickRadius = res.getDimensionPixelSize(R.dimen.highlight_width_preview);
    }

    /**
     * Keeps the given array itself and redraws; null removes the ticks.
     */
    public void setTickPositions(int[] ticks) {
        tickPositions = ticks;
        invalidate();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tickPositions != null) {
            int y = getHeight() / 2;
            int padLeft = getPaddingLeft();
            int padRight = getPaddingRight();
            int totalWidth = getWidth();
            for (int tick : tickPositions) {
                // Each tick maps linearly across the width between the paddings and is truncated:
                // max 100, tick 25, width 440 and 20 px padding on each side give 20 + 0.25 * 400
                // = 120.
                float x = (int) (padLeft + ((tick + 0.0) / getMax())
                        * ((totalWidth - padLeft - padRight) + 0.0));
                canvas.drawCircle(x, y, tickRadius, tickPaint);
                canvas.drawCircle(x, y, tickRadius, tickPaint);
            }
        }
    }
}

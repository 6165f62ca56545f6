/*
 * Draws a ruler of ticks for values 16 to 35, with each unit split into 100 steps, and converts
 * between a horizontal position, a tick value and a size from 1 to 2.5. buildTicks lays the ticks
 * end to end on every size change, so getTickInfo and xForSize depend on onSizeChanged having run;
 * until then the tick list is empty. onDraw paints only ticks at steps 0, 33 and 67, and
 * getTickInfo keeps the last matched index in cursor between calls.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SizePicker extends View {
    private final int majorWidth = 5;
    private final int minValue = 16;
    private final int maxValue = 35;
    private final int spacing = 1;
    private final int stepsPerUnit = 100;
    /**
     * Output size range that getTickInfo and valueToSize map onto.
     */
    private float minSize = 1f;
    private float maxSize = 2.5f;
    private Paint paint = new Paint();
    /**
     * Index of the tick last matched by getTickInfo, kept between calls.
     */
    private int cursor = 0;
    private ArrayList<Tick> ticks = new ArrayList<Tick>();
    public SizePicker(Context context) {
        this(context, null);
    }

    public SizePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }
    private void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#6B6A70"));
    }
    /**
     * Produces 19 units of 100 ticks plus a final tick for 35, 1901 ticks in all. Step 0 ticks are
     * 5 px wide and 150 px tall, steps 33 and 67 are 5 px wide and 100 px tall, and the rest are 3
     * px by 100 px; all end at the bottom. Step s of unit v gets value v + s / 100, for example
     * 16.33.
     */
    private void buildTicks() {
        ticks.clear();
        Rect r;
        int l = 0;
        int r_;
        int t = getHeight() - 150;
        int t2 = getHeight() - 100;
        double value;
        for (int v = minValue; v <= maxValue; v++) {
            for (int s = 0; s < stepsPerUnit; s++) {
                if (s == 0) {
                    // the last unit only gets its major tick
                    if (v == maxValue)
                        s = stepsPerUnit;
                    r_ = l + majorWidth;
                    r = new Rect(l, t, r_, getHeight());
                    ticks.add(new Tick(r, v));
                } else {
                    if (s == 33 || s == 67)
                        r_ = l + majorWidth;
                    else
                        r_ = l + 3;
                    r = new Rect(l, t2, r_, getHeight());
                    value = v + s * 1.0 / stepsPerUnit;
                    ticks.add(new Tick(r, value));
                }
                l = r_;
            }
        }
    }
    /**
     * Sums the widths buildTicks uses, without needing a view size: 19 units of 5 + 2 * 5 + 97 * 3
     * = 306 px, plus the final 5 px, give 5819.
     */
    public int computeTotalWidth() {
        int totalWidth = 0;
        for (int v = minValue; v <= maxValue; v++) {
            for (int s = 0; s < stepsPerUnit; s++) {
                if (s == 0) {
                    if (v == maxValue)
                        s = stepsPerUnit;
                    totalWidth = totalWidth + majorWidth;
                } else {
                    if (s == 33 || s == 67)
                        totalWidth = totalWidth + majorWidth;
                    else
                        totalWidth = totalWidth + 3;
                }
            }
        }
        return totalWidth;
    }

    /**
     * Scales the size to a tick index and returns that tick's center: size 1.75 with 1901 ticks
     * gives 0.75 / (1.5 / 1901) ≈ 950.5, so tick 950. An index at or past the last tick returns
     * the view width, as does any size while there are no ticks. A size at least one step below
     * minSize returns 0.
     */
    public int xForSize(float size) {
        float d = (size - minSize);
        int len = ticks.size();
        int k = (int) (d / ((maxSize - minSize) / len));
        if (k >= len - 1) {
            return this.getWidth();
        }
        for (int i = 0; i < len; i++) {
            if (i == k) {
                return ticks.get(i).bounds.centerX();
            }
        }
        return 0;
    }

    /**
     * The result depends on cursor: the tick under x, or 0 for an x of 0 or less; an x beyond every
     * tick keeps the cursor as it was. With cursor 950 and 1901 ticks, rs[0] = 1 + 1.5 * 950 / 1901 ≈ 1.75.
     */
    public double[] getTickInfo(final int x) {
        if (x > 0) {

            for (int i = 0, size = ticks.size(); i < size; i++) {
                final Tick tick = ticks.get(i);
                if (tick.bounds.left <= x && x <= tick.bounds.right) {
                    cursor = i;
                    break;
                }
            }
        } else {
            cursor = 0;

        }
        double[] rs = new double[2];
        if (ticks.size() > 0) {
            rs[0] = minSize + ((maxSize - minSize)) * ((cursor + 0.0) / ticks.size());
        } else {
            rs[0] = 0;
        }
        double value = 0;
        // With no ticks the value stays 0.
        if (cursor < ticks.size()) {
            Tick t = ticks.get(cursor);
            value = t.value;
        }
        rs[1] = value;
        return rs;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        for (int i = 0, size = ticks.size(); i < size; i++) {
            // The tick index modulo 100 equals the step within its unit, because every unit except
            // the last holds exactly 100 ticks.
            int s = i % stepsPerUnit;
            if (s == 0 || s == 33 || s == 67) {
                canvas.drawRect(ticks.get(i).bounds, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tick rectangles depend on the height, so they are rebuilt on every size change.
        buildTicks();
    }

    /**
     * Clamps to 16..35 and maps linearly onto minSize..maxSize: 25 gives 1 + 9 * 1.5 / 19 ≈ 1.71.
     */
    public float valueToSize(int value) {
        value = Math.min(maxValue, Math.max(minValue, value));
        return minSize + (value - minValue) * (maxSize - minSize) / (maxValue - minValue);
    }

    class Tick {
        Rect bounds;
        double value;

        public Tick(Rect r, double value) {
            bounds = r;
            this.value = value;
        }
    }
}

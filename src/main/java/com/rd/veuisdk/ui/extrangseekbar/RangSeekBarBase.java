/*
 * Base view that holds shared constants and RangeListener, through which two-handle seekbars
 * report the selected handle, the live time and the final range.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RangSeekBarBase extends View {
    public interface RangeListener {
        boolean onHandleSelected(int h);

        void onPositionChanged(long time);

        void onRangeChanged(long startTime, long endTime, long primaryTime);
    }

    protected final int defaultWidth = 120;

    protected final int defaultGap = 5;

    protected int padding = 5;

    /**
     * True when the two values differ by less than 50.
     */
    public boolean isNear(float primaryTime, int time) {
        return Math.abs(primaryTime - time) < 50;
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * padding starts at 5, but every constructor path sets it to 30.
     */
    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int paddingVal = 30;
        padding = paddingVal;
    }

    public int getPadding() {
        return padding;
    }

}

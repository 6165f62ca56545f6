/*
 * Measures text for a Paint in whole pixels, rounding each float metric up.
 */
package com.rd.lib.utils;

import android.graphics.Paint;
import android.text.TextUtils;

public final class PaintUtils {

    // 渲染大小
    public static int[] getHeight(Paint aPaint) {
        // Returns {line height, descent}, both rounded up, and {0, 0} for a null Paint. With top
        // -30.2, bottom 7.9 and descent 6.3, the result is {39, 7}.
        int[] result = new int[] {
            0, 0
        };
        if (aPaint == null) {
            return result;
        }
        // 渲染大小
        Paint.FontMetrics fontMetrics = aPaint.getFontMetrics();
        float h = fontMetrics.bottom - fontMetrics.top;
        result[0] = (int)Math.ceil(h);
        result[1] = (int)Math.ceil(fontMetrics.descent);
        return result;
    }

    public static int getWidth(Paint aPaint, String aString) {
        int width = 0;
        if (aPaint == null || TextUtils.isEmpty(aString)) {
            return width;
        }
        // Each character's width is rounded up before summing, so the total can exceed the
        // unrounded width. Two widths of 5.2 give 12, not 10.4.
        float[] widths = new float[aString.length()];
        aPaint.getTextWidths(aString, widths);
        for (int i = 0; i < widths.length; i++) {
            width += (int)Math.ceil(widths[i]);
        }
        return width;
    }
}

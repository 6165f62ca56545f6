/*
 * Measures a FrameLayout normally, then remeasures it with exact sizes so its shape matches a
 * requested width/height ratio, following one of four resize modes. Both setters trigger a new
 * layout only when the value actually changes.
 */
package com.rd.veuisdk.ui.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio;


    /**
     * 0 fits by shrinking one side, 1 keeps the width, 2 keeps the height, and 3 disables
     * resizing.
     */
    private int resizeMode = 0;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The negated comparison treats 0 and NaN alike as an unset ratio.
        if (resizeMode == 3 || !(aspectRatio > 0)) {
            // Resizing disabled or aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // A positive value means the wanted shape is wider than the measured one. For 1000x1000
        // with a ratio of 16/9, the deformation is 1.778 - 1 = 0.778, so mode 0 keeps the width
        // and sets the height to 1000 / 1.778 = 562. Deviations within 1% are left alone.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (!(Math.abs(aspectDeformation) > 0.01f)) {
            // We're within the allowed tolerance.
            return;
        }

        switch (resizeMode) {
            case 1:
                // Fixed width, adjust height.
                height = (int) (width / aspectRatio);
                break;
            case 2:
                // Fixed height, adjust width.
                width = (int) (height * aspectRatio);
                break;
            case 0:
            default:
                // Either adjust width or height to accommodate aspect ratio.
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}

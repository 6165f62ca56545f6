/*
 * Measures a RelativeLayout so that its content box keeps width/height equal to aspectRatio, then
 * makes children fit that box exactly. onMeasure shrinks whichever side is too long. With
 * parentLimit set, it can instead grow to the offered width or to the parent's height. Padding is
 * removed before fitting and added back afterwards.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

    /**
     * Static and shared. Changing it affects only layouts created afterwards, because it is read
     * only in the constructor.
     */
    private static double defaultAspectRatio = 0.75;
    private double aspectRatio;
    private boolean parentLimit = false;
    private OnSizeChangedListener sizeChangedListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatio(defaultAspectRatio);
    }

    public static void setDefaultAspectRatio(double ratio) {
        defaultAspectRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A ratio of 0 turns off aspect fitting and measures like a plain RelativeLayout.
        if (aspectRatio <= 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        int pHeight = 0;
        if (getParent() != null) {
            // Reads the parent's size from its last layout, which is 0 before the first one. In
            // that case the portrait branch below cannot fire.
            pHeight = ((View) getParent()).getHeight();
        }

        // Get the padding of the border background.
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Resize the preview frame with correct aspect ratio.
        width -= hPadding;
        height -= vPadding;

        if (height > 0) {
            // Example with no padding and ratio 0.75: 1080x1000 needs a width of 750, so the width
            // is cut to 750. For 1080x1920 the width is not longer, so the height becomes
            // 1080/0.75 = 1440.
            boolean widthLonger = (width > (int) (height * aspectRatio + 0.5));
            if (widthLonger) {
                width = (int) (height * aspectRatio + 0.5);
                // Instead of shrinking, a landscape ratio widens back to the full offered width,
                // and a portrait ratio stretches to the parent's full height. Either result may
                // exceed the offered space.
                if (parentLimit) {
                    if (aspectRatio >= 1
                            && width < MeasureSpec.getSize(widthSpec)) {
                        width = MeasureSpec.getSize(widthSpec);
                        height = (int) (width / aspectRatio);
                    } else if (aspectRatio < 1
                            && width <= MeasureSpec.getSize(widthSpec)
                            && height < pHeight) {
                        width = (int) (aspectRatio * pHeight + 0.5);
                        height = pHeight;
                    }
                }
            } else {
                height = (int) (width / aspectRatio + 0.5);
            }
        } else {
            // A height of 0 or less, e.g. an unconstrained spec of size 0, derives the height from
            // the width alone.
            height = (int) (width / aspectRatio);
        }

        // Add the padding of the border.
        width += hPadding;
        height += vPadding;

        // Ask children to follow the new preview dimension.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h);
        }
    }

    public boolean setAspectRatio(double ratio) {
        // !(ratio >= 0) also rejects NaN. An unchanged ratio returns false without requesting
        // another layout pass.
        if (!(ratio >= 0) || aspectRatio == ratio) {
            return false;
        }

        aspectRatio = ratio;
        requestLayout();
        return true;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    /**
     * Triggers a new layout only when the flag actually flips.
     */
    public void setParentLimit(boolean l) {
        if (l != parentLimit) {
            parentLimit = l;
            requestLayout();
        }
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int width, int height);
    }
}

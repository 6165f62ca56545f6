/*
 * RotateImageView that replaces normal image drawing with a round bitmap rendered by
 * ImageShapeUtils, passing the checked state so the helper can draw it differently. It implements
 * Checkable: setChecked stores the flag and redraws, and isChecked reads it back.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.rd.lib.ui.RotateImageView;
import com.rd.veuisdk.utils.ImageShapeUtils;

public class CircleImageView extends RotateImageView implements Checkable {
    private int backgroundColor;
    private int defaultSize = 40;
    private int defaultBorderColor;
    private int savedBackgroundColor = Color.TRANSPARENT;
    private boolean checked = false;
    private int borderColor = Color.GRAY;
    private int borderWidth = 3;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public void toggle() {

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Each draw converts the drawable to a temporary bitmap, uses half the view width as the
     * radius and recycles the bitmap afterwards. Only a missing drawable falls back to normal
     * drawing; any exception is swallowed, leaving that frame without the image.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        try {
            Bitmap b = ImageShapeUtils.drawableToBitmap(drawable);

            if (b != null) {
                int width = this.getWidth();
                int height = this.getHeight();
                int radius = width / 2;
                ImageShapeUtils.drawRoundBitmap(canvas, width, height, b, radius, borderWidth, backgroundColor, defaultBorderColor, isChecked(),
                        100);
                b.recycle();
            }
        } catch (Exception localException) {
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Both fields get the colour, but only backgroundColor is passed to the round-bitmap drawing.
     */
    public void setCircleBackgroundColor(int color) {
        savedBackgroundColor = color;
        backgroundColor = color;
    }
}

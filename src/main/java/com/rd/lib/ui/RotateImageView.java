/*
 * Keeps an orientation normalized to 0..359 degrees. When it is non-zero, onDraw rotates the
 * canvas back by that angle around the view center before the normal image draw.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image turned back by the orientation, so it stays upright when the device turns.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private int orientation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // Normalizes negative and large values: -90 becomes 270, and 450 becomes 90.
        orientation = (orientation % 360 + 360) % 360;
        // Redraws only on a real change.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips the save and restore when no rotation is needed.
        if (orientation == 0) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.rotate(-orientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Restoring to the saved count keeps the rotation from reaching later drawing.
        canvas.restoreToCount(save);
    }
}

/*
 * Paints a checked ring and a download arc over a round image, after the image itself has drawn.
 * Both shapes use one stroke paint, which is recoloured before each is drawn.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A round list image: a border ring when checked, and a download progress arc (0..100) over
 * the image while the progress is between 1 and 99.
 */
public class ExtCircleSimpleDraweeView extends SimpleDraweeView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int borderWidth;
    private boolean checked;
    /**
     * Starts at 100, which draws no arc, so nothing shows until a download reports progress.
     */
    private int progress = 100;

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; e.g. 150 becomes 100 and hides the arc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least 2 px wide. The oval is inset by half the stroke so the ring stays inside the
        // view.
        float stroke = Math.max(borderWidth, 2);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setColor(Color.WHITE);
            canvas.drawOval(oval, paint);
        }
        if (progress > 0 && progress < 100) {
            paint.setColor(Color.GREEN);
            // Starts at 12 o'clock and sweeps clockwise 3.6° per percent; 25 gives 90°.
            canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        }
    }
}

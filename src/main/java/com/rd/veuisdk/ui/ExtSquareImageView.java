/*
 * An image view that implements Checkable and draws its drawable through ImageShapeUtils in a
 * configurable shape, with a border whose colour follows the checked state. The constructor reads
 * the shape, both colours, border width, corner radius and initial checked state from the
 * ExtSquare styleable. onDraw turns the current drawable into a bitmap, passes it with those
 * settings to drawShapedBitmap and recycles it afterwards. The state changes only through
 * setChecked, which redraws; toggle does nothing.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.utils.ImageShapeUtils;

import status.deovi.statusvideo.maker.R;


/**
 * 直通车效果自定义控件。
 */
public class ExtSquareImageView extends RotateImageView implements Checkable {
    private int padding = 0;
    private final int defaultSize = 100;

    private boolean checked = false;


    private int borderWidth = 3;
    private int checkedColor = 0xFF00FF00;
    private int uncheckedColor = 0xFF000000;
    private int shape = 0;//直通车分不同的形状
    private int cornerRadius = 20;


    public ExtSquareImageView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        TypedArray arr = context.obtainStyledAttributes(attributeSet,
                R.styleable.ExtSquare);
        // Styleable indexes: 0 shape, 1 unchecked colour, 2 checked colour, 3 border width
        // (default 2 dp), 4 initial checked state, 5 corner radius (default 10 dp).
        checked = arr.getBoolean(4, false);
        getResources();
        shape = arr.getInt(0, 0);
        checkedColor = arr.getInt(2, 0xFF00FF00);
        uncheckedColor = arr.getInt(1, 0xFF000000);
        borderWidth = (int) arr.getDimension(3, CoreUtils.dip2px(context, 2));
        cornerRadius = (int) arr.getDimension(5, CoreUtils.dip2px(context, 10));
        arr.recycle();
    }




    @Override
    public boolean isChecked() {
        return checked;
    }


    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no drawable the parent draws as usual; otherwise the parent's drawing is skipped
        // and the shaped bitmap replaces it.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        // Exceptions from conversion or drawing are caught and ignored, so the frame keeps
        // whatever was drawn before the failure.
        try {
            Bitmap bitmap = ImageShapeUtils.drawableToBitmap(drawable);
            if (bitmap != null) {
                ImageShapeUtils.drawShapedBitmap(canvas, getWidth(), getHeight(),
                        bitmap, borderWidth,
                        isChecked() ? checkedColor
                                : uncheckedColor, shape, cornerRadius);
                // The bitmap is recycled once drawn, and the drawable is converted again on the
                // next pass.
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
    }





    /**
     * 只能通过外部设置
     */
    @Override
    public void toggle() {
    }


    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }


}

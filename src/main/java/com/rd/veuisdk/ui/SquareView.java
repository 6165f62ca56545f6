/*
 * A radio button that paints its own square face. It draws the background colour from attributes,
 * a 4 px outline in the checked colour while checked, and, when a text attribute is given, a
 * translucent white wash with the text centred on top. onSizeChanged sizes the outline rectangle,
 * and onDraw reads it, also using its top edge to nudge the text down.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import status.deovi.statusvideo.maker.R;


public class SquareView extends RadioButton {

    private Paint textPaint;
    private Paint checkPaint;
    private String text;
    private Rect checkRect;

    private int backgroundColor;

    public SquareView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public SquareView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        text = "";
        checkRect = new Rect();
        // Indices follow the order of R.styleable.squareview; text is null when the
        // attribute is absent, which the isEmpty check in onDraw tolerates.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.squareview);
        // index 1: text, index 0: background color
        text = typedArray.getString(1);
        // Falls back to the white colour resource when the attribute is missing.
        backgroundColor = typedArray.getColor(0,getResources().getColor(R.color.white));
        typedArray.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_16));

        checkPaint = new Paint();
        checkPaint.setAntiAlias(true);
        checkPaint.setColor(getResources().getColor(R.color.special_checked));
        // The 4 px stroke is centred on checkRect's edges, which sit 2 px in, so the outline runs
        // from the view edge to 4 px inside.
        checkPaint.setStrokeWidth(4);
        checkPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on antialiasing and bitmap filtering for everything drawn on this canvas
        // afterwards.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Drawn after super.onDraw, so the background colour covers whatever the radio button drew
        // itself.
        canvas.drawColor(backgroundColor);
        if (isChecked()){
            canvas.drawRect(checkRect,checkPaint);
        }
        if (!TextUtils.isEmpty(text)){
            // The wash is drawn after the outline, so when text is present it lies over the
            // checked outline as well.
            canvas.drawColor(getResources().getColor(R.color.transparent_white));
            int textWidth = (int) textPaint.measureText(text);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline is half the height plus half the ascent, minus the descent, then moved down
            // by 2 plus checkRect.top. After sizing, checkRect.top is 2, so the shift is 4 px in
            // all.
            canvas.drawText(text,(getWidth() -textWidth)/2,(int)((int)(getHeight()/2+Math.abs(fontMetrics.ascent)/2) - Math.abs(fontMetrics.descent)) + 2 + checkRect.top,textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on each size change so the outline follows the view's new size.
        checkRect.set(2,2,getWidth() - 2,getHeight() - 2);
    }
}

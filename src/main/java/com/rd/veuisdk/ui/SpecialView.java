/*
 * Adds selection, dragging, deletion and a dashed edit frame to the text-frame view it extends,
 * using that superclass's center, text, style and frame picture fields. Touches track raw screen
 * coordinates because the view itself moves while it is dragged. Setters that change text, size or
 * position lay the view out again around center; setRotateAngle only redraws. The listeners hear
 * of taps: one in the top-right corner while editing means delete, and any other means select.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.rd.veuisdk.model.SpecialStyleInfo;

/**
 * A sticker placed over the video. A tap selects it; while it is being edited a dashed frame
 * shows, a drag moves it and a tap on the top-right corner deletes it.
 */
public class SpecialView extends WordFrameView {
    public interface OnSelectListener {
        void onSelect(SpecialView view);
    }

    public interface OnDeleteListener {
        void onDelete(SpecialView view);
    }

    /**
     * Side in px of the corner square that takes a delete tap; the drawn cross fills only the
     * half-size corner inside it.
     */
    private static final int CORNER = 48;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener selectListener;
    private OnDeleteListener deleteListener;
    private boolean editing, moved;
    private float downX, downY;

    public SpecialView(Context context, float rotateAngle, String text, int textColor, String fontName, float textSize,
                       Point containerSize, Point center, int shadowColor, int outlineColor, SpecialStyleInfo style,
                       String framePicPath) {
        super(context, rotateAngle, text, textColor, fontName, textSize, containerSize, center, shadowColor,
                outlineColor, style, framePicPath);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        framePaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        layoutAtCenter();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    /**
     * Drops the frame picture while the screen is paused.
     */
    public void onPause() {
        String path = framePicPath;
        recycle();
        // The path is saved around recycle() and put back, so onResume can load the same picture
        // again.
        framePicPath = path;
    }

    public void onResume() {
        setFramePic(framePicPath, false);
    }

    public void refresh() {
        layoutAtCenter();
        invalidate();
    }

    public Point getCenter() {
        // Returns a copy, so callers cannot move the sticker through it.
        return new Point(center);
    }

    public void setCenter(Point point) {
        // Copies the coordinates; the given Point is not kept.
        center.set(point.x, point.y);
        layoutAtCenter();
    }

    public float getAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        refresh();
    }

    public void setStyleInfo(SpecialStyleInfo style) {
        this.style = style;
    }

    /**
     * Takes the style: its first frame picture and the text size given; the other arguments
     * (whether to relayout, the sticker's length, whether the style is new) are kept by the
     * caller's contract.
     */
    public void applyStyle(boolean relayout, SpecialStyleInfo style, int durationMs, boolean isNew, float textSize) {
        this.style = style;
        // A size of 0 or less keeps the current one.
        this.textSize = textSize > 0 ? textSize : this.textSize;
        // The first entry of the style's frameArray supplies the picture; a null style, or one
        // with no frames, passes null.
        String pic = style != null && style.frameArray.size() > 0 ? style.frameArray.valueAt(0).pic : null;
        setFramePic(pic, relayout);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing) {
            // Inset 1 px so the 3 px stroke is not clipped at the edges. The two lines that follow
            // draw a cross in the top-right corner.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
            canvas.drawLine(getWidth() - CORNER / 2f, 0, getWidth(), CORNER / 2f, framePaint);
            canvas.drawLine(getWidth() - CORNER / 2f, CORNER / 2f, getWidth(), 0, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the view's own coordinates shift as
                // layoutAtCenter moves it.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (editing) {
                    int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
                    // The drag starts only once |dx| + |dy| passes 8 px; e.g. 5,2 does nothing and
                    // 6,4 starts it. Before that the baseline stays put, so small moves add up.
                    // After it, each move re-bases and shifts center by that step.
                    if (moved || Math.abs(dx) + Math.abs(dy) > 8) {
                        moved = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        center.offset(dx, dy);
                        layoutAtCenter();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that moved never selects or deletes.
                if (!moved) {
                    // Uses local coordinates: the delete zone is the CORNER × CORNER square at the
                    // top right, and it works only while editing. A tap there when not editing
                    // selects.
                    if (editing && event.getX() >= getWidth() - CORNER && event.getY() <= CORNER) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(this);
                        }
                    } else if (selectListener != null) {
                        selectListener.onSelect(this);
                    }
                }
                return true;
        }
        // Other actions, such as cancel, go to the superclass.
        return super.onTouchEvent(event);
    }
}

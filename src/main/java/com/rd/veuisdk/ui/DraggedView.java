/*
 * Draws a dragged item's bitmap, moves it with the finger, and reports a delete or a cancel when
 * the touch ends. beginDrag must come first: without a bitmap the view ignores touches, so they
 * pass to the views below. Each move shifts the bounds by the finger's change and reports the new
 * centre. The decision compares that centre with the line given to setTargetLine.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the image of the item being dragged under the finger. Released above the target line
 * (over the preview) the item is to be deleted; released below it the drag is cancelled.
 */
public class DraggedView extends View {
    public interface DragEndListener {
        void onDelete();

        void onCancel();
    }

    public interface DragMoveListener {
        /**
         * The centre of the dragged image, in this view's coordinates.
         */
        void onMove(int x, int y);
    }

    private Bitmap bitmap;
    private final Rect bounds = new Rect();
    private int targetLine;
    private float lastX, lastY;
    private boolean tracking;
    private DragEndListener dragEndListener;
    private DragMoveListener dragMoveListener;

    public DraggedView(Context context) {
        super(context);
    }

    public DraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEndListener(DragEndListener listener) {
        dragEndListener = listener;
    }

    public void setDragMoveListener(DragMoveListener listener) {
        dragMoveListener = listener;
    }

    /**
     * The y above which a release deletes.
     */
    public void setTargetLine(int y) {
        targetLine = y;
    }

    public void beginDrag(Bitmap bitmap, int left, int top, int right, int bottom) {
        this.bitmap = bitmap;
        bounds.set(left, top, right, bottom);
        // With tracking false, the first move only records the finger, because the down may have
        // happened before the drag began. Without this, the image would jump by the finger's
        // distance from 0,0.
        tracking = false;
        invalidate();
    }

    /**
     * Whether releasing now would delete: the image's centre is above the target line.
     */
    private boolean isOverTarget() {
        return bounds.centerY() < targetLine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    lastX = event.getX();
                    lastY = event.getY();
                    tracking = true;
                    break;
                }
                // Deltas are cut to whole pixels; e.g. a move from 100.0 to 112.7 shifts the image
                // 12 px.
                bounds.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (dragMoveListener != null) {
                    dragMoveListener.onMove(bounds.centerX(), bounds.centerY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Decided before the state is reset. A cancel never deletes, wherever the image
                // is.
                boolean delete = event.getActionMasked() == MotionEvent.ACTION_UP && isOverTarget();
                // Cleared before the listeners run, so the view stops drawing and handling
                // touches, and a listener can start a new drag from its callback.
                bitmap = null;
                tracking = false;
                invalidate();
                if (dragEndListener != null) {
                    if (delete) {
                        dragEndListener.onDelete();
                    } else {
                        dragEndListener.onCancel();
                    }
                }
                break;
        }
        // Consumes every event while a bitmap is set, unknown actions included.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is scaled into bounds; a recycled bitmap is skipped rather than drawn.
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}

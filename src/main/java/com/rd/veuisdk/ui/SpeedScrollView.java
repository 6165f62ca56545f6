/*
 * A draggable marker that snaps onto one of a row of segment rectangles and reports a playback
 * speed for the segment it lands on. During ACTION_MOVE the view lays itself out again to follow
 * the finger, within bounds widened by 40 px. On ACTION_UP or ACTION_CANCEL, updateSelection picks
 * the segment the view now occupies, and snapToSelection lays the view out exactly on that segment
 * and passes getSpeed to the listener. The snapping flag is shared with the layout override: the
 * view's own moves clear it around their layout call so the override lets them through, while
 * other layout passes are accepted only when they match the selected segment.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import status.deovi.statusvideo.maker.R;

public class SpeedScrollView extends View {
    /**
     * In the shown touch handling this callback comes only after ACTION_UP or ACTION_CANCEL, with
     * the first argument true.
     */
    public interface OnSpeedChangeListener{
        public void onSpeedChanged(boolean isend,float newSpeed);//isend 手指是否抬起 时间变速完成
    }
    /**
     * Allowed drag area. While it stays empty, onDraw draws nothing, and the move clamp uses its
     * left and right edges widened by 40 px.
     */
    private Rect bounds = new Rect(0,0,0,0);
    private Rect borderRect;
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint textPaint;

    private Rect contentRect;
    private String labels[];
    /**
     * Candidate snap positions in parent coordinates, parallel to labels; selectedIndex indexes
     * both arrays.
     */
    private Rect segmentRects[];

    private int selectedIndex;
    private OnSpeedChangeListener listener;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while it is set, onDraw paints the
     * black border around the inset fill.
     */
    private boolean pressed = false;
    /**
     * Stays -1 until the first ACTION_DOWN, and ACTION_MOVE ignores moves until a down position is
     * recorded.
     */
    private float downX = -1;
    private int touchSlop;
    private boolean snapping = true;

    public SpeedScrollView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }
    public SpeedScrollView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.black));

        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.white));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));
    }

    /**
     * Picks the first segment whose horizontal span, widened by touchSlop on each side, contains
     * the given left and right edges; if none matches, the previous selectedIndex is kept. Example
     * with touchSlop 0 and a segment from 100 to 200: a view spanning 100..199 matches, but one
     * spanning 100..200 does not, because right must be strictly less. top and bottom are not
     * used.
     */
    private void updateSelection(int left,int top,int right,int bottom,boolean followFinger,boolean scrolling){
        if (segmentRects == null){
            return;
        }
        for (int i = 0; i < segmentRects.length; i++) {
            Rect rectValue = segmentRects[i];
            if (left >= rectValue.left - touchSlop && right < rectValue.right +touchSlop){
                selectedIndex = i;
                break;
            }
        }
        // Only the release path snaps and notifies; during moves the index changes just for the
        // drawn label.
        if(followFinger){
            snapToSelection(scrolling);
        }
    }

    private void snapToSelection(boolean scrolling){
        Rect rectValue = segmentRects[selectedIndex];
        // Clearing snapping lets the layout override pass this call through, and restoring it
        // right after makes later outside passes filtered again.
        snapping = false;
        layout(rectValue.left,rectValue.top,rectValue.right,rectValue.bottom);
        snapping = true;
        if (listener != null){
            listener.onSpeedChanged(scrolling,getSpeed());
        }
    }
    /**
     * Maps the segment index to a speed factor: 0 gives 0.25, 1 gives 0.5, 3 gives 2.0, 4 gives
     * 4.0, and index 2 or any other index gives 1.0.
     */
    public float getSpeed(){
        switch (selectedIndex){
            case 0:
                return 0.25f;
            case 1:
                return 0.5f;
            case 3:
                return 2.0f;
            case 4:
                return 4.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * While snapping is set, an outside layout pass applies only if it matches the selected
     * segment exactly, so a parent relayout cannot move the marker off its snap position. Until
     * there are segments, every layout pass applies.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        if (!snapping || isInEditMode() || segmentRects == null){
            super.layout(left, top, right, bottom);
        }else {
            // outside of our own layout calls, accept only the selected segment's bounds
            if (segmentRects[selectedIndex].equals(new Rect(left,top,right,bottom)))
                super.layout(left, top, right, bottom);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bounds.isEmpty()){
            if (pressed){
                canvas.drawRect(borderRect,borderPaint);
            }
            canvas.drawRect(contentRect,fillPaint);
            int textWidth = (int) textPaint.measureText(labels[selectedIndex]);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Centres the label horizontally in the fill and puts its baseline at half the height
            // plus half the ascent, minus the descent. Example: fill top 5, height 90, ascent -28
            // and descent 7 give a baseline of 5 + (45 + 14) - 7 = 57.
            canvas.drawText(labels[selectedIndex],contentRect.left + (contentRect.width() - textWidth)/2,contentRect.top+(int)(contentRect.height()/2+Math.abs(fontMetrics.ascent)/2)-(int)Math.abs(fontMetrics.descent),textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // borderRect covers the whole view, and contentRect is inset 5 px on every side, so when
        // pressed the border shows as a 5 px frame around the white fill.
        borderRect = new Rect(0,0,right - left,bottom - top);
        contentRect = new Rect(5,5,right - left - 5 ,bottom - top -5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                // invalidate is called above because this branch returns before the shared
                // invalidate at the end.
                updateSelection(getLeft(),getTop(),getRight(),getBottom(),true,true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downX != -1){
                    // The finger's offset from downX is shifted into parent coordinates by adding
                    // getLeft. Because the view itself moves with the finger, downX stays a fixed
                    // point on the view.
                    int newLeft = (int) (event.getX() - downX + getLeft());
                    int newRight = newLeft + getWidth();
                    // Example with width 100 and bounds 0..500: a drag to newLeft -30 gives
                    // newLeft 0 and newRight 70; newRight is then raised to the width, 100, and
                    // newLeft is recomputed as 0. A drag past the right end stops with newRight at
                    // 540.
                    newLeft = Math.max(Math.max(newLeft,0),bounds.left - 40);
                    // allow the right edge up to 40 px beyond the bounds
                    newRight = Math.min(Math.max(getWidth(),newRight),bounds.right + 40);
                    newLeft = newRight - getWidth();

                    // Same bracket as in snapToSelection, so the layout override accepts this
                    // move.
                    snapping = false;
                    layout(newLeft,getTop(),newRight,getBottom());
                    snapping = true;
                    // Updates selectedIndex for the label without snapping or notifying.
                    updateSelection(getLeft(),getTop(),getRight(),getBottom(),false,true);
                    break;
                }
                // Moves that arrive before any ACTION_DOWN are consumed without a redraw.
                return true;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}

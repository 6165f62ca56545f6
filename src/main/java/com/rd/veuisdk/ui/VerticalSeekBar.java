/*
 * A SeekBar shown vertically, with its minimum at the bottom and its maximum at the top. onMeasure
 * and onSizeChanged hand the superclass a swapped width and height, so it lays out a horizontal
 * bar of the rotated size, and onDraw rotates the canvas to draw that bar upright. Touch handling
 * is replaced with its own mapping from the finger's y to progress. updateProgress moves progress,
 * notifies the listener, and then refreshes the superclass geometry.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private OnVerticalSeekListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public VerticalSeekBar(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * The override below swaps the size passed to onSizeChanged, so rerunning it makes the
     * superclass lay out its track and thumb again for the new value.
     */
    public void updateProgress(int progress){
        setProgress(progress);
        if (listener != null) listener.onProgressChanged(progress);
        onSizeChanged(getWidth(),getHeight(),0,0);
    }
    public void setOnVerticalSeekListener(OnVerticalSeekListener l){
        listener = l;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height maps the bar's x axis onto the view's
        // y axis from bottom to top. A point at x 0 lands at the bottom edge, and one at x equal
        // to the height lands at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(),0);

        Rect progressDrawableRect =  getProgressDrawable().getBounds();
        Drawable thumb = getThumb();
        Rect rectOfThumb = thumb.getBounds();

        // Places the thumb along the track in proportion to progress. Example: a track 300 px
        // long, progress 50 and max 100 give 150.
        int newLeft = (int) ((progressDrawableRect.right - progressDrawableRect.left) * getProgress()/ getMax());

        thumb.setBounds(newLeft,rectOfThumb.top,newLeft + thumb.getIntrinsicWidth(),rectOfThumb.bottom);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result, so the superclass sizes a
        // horizontal bar and the view reports it standing on end.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(),getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass receives the rotated size, matching the swapped measurement.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar declines the whole gesture.
        if (!isEnabled()) return false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Down and up only report start and stop; progress moves only on ACTION_MOVE.
                if (listener != null) listener.onSeekStart();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onSeekStop();
                break;
            case MotionEvent.ACTION_MOVE:
                // The top edge maps to max and the bottom to 0. Example: max 100, height 400 and y
                // 100 give 100 - 25 = 75. The result is then clamped to 0..100 whatever getMax is,
                // so a finger dragged beyond the bar stays in range.
                int progress = getMax() - (int)(getMax() * event.getY()/getHeight());
                if (progress >= 100){
                    progress = 100;
                }
                if (progress <= 0){
                    progress = 0;
                }
                updateProgress(progress);
                break;
        }
        // Every event is consumed here without calling the superclass, so its own touch handling
        // never runs.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public interface OnVerticalSeekListener{
        public void onSeekStart();
        public void onProgressChanged(int progress);
        public void onSeekStop();
    }
}

/*
 * Turns horizontal drags into progress changes and reports them through weakly held listeners,
 * drawing the formatted time near the finger during a drag. Touches feed a GestureDetector: the
 * first scroll starts a drag with onDragStart, later scrolls move progress, and a fling or
 * ACTION_UP ends the drag with onDragFinished. A tap goes to the rect listener when it lands
 * inside the preview bounds; otherwise it goes to onSingleTap.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.veuisdk.utils.TimeFormatUtils;

import java.lang.ref.WeakReference;

import status.deovi.statusvideo.maker.R;

public class ProgressView extends View {
    private int touchX = 0;//触点X位置
    private final String hintText = getResources().getString(R.string.click_dash_line_to_edit);
    private int touchY = 0;//触点Y位置
    /**
     * The cumulative horizontal drag in ten-thousandths of the width, clamped to ±10000 and reset
     * to 0 on ACTION_UP.
     */
    private int dragOffset = 0;//拖动比例
    private float max;//最大值
    /**
     * Listeners are held weakly, so callers must keep their own reference or the callbacks stop.
     */
    private WeakReference<ProgressListener> progressListener;
    private WeakReference<RectClickListener> rectListener;
    private String tag = ProgressView.class.getName();
    private boolean showText = true;//显示时间字符
    private int progress = 0;//当前进度值
    private boolean interactive = false;// 是否能交互
    private boolean hasPreview;
    private Rect previewBounds = new Rect();
    private Paint paint = new Paint();//画笔
    private GestureDetector gestureDetector;//手势辨别器
    /**
     * Set while a drag is in progress. It controls drawing of the time label and whether ACTION_UP
     * calls finishDrag.
     */
    private boolean drawPending = false;//用于判断当前是否手指是否在拖动时间缩略条
    private Drawable background;
    private TextPaint hintPaint;
    private int hintWidth;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_19));
        paint.setColor(getResources().getColor(R.color.main_color));

        gestureDetector = new GestureDetector(context, new GestureHandler());

        background = getResources().getDrawable(R.drawable.theme_title_preview_back);

        hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_10));
        // The width is cached so that onDraw can center the hint without measuring it again.
        hintWidth = Math.round(hintPaint.measureText(hintText));
    }

    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private GestureHandler() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to deliver scroll and fling for
            // the rest of the gesture.
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            finishDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll of a drag only starts it. distanceX is the previous x minus the
            // current x, so its negation is positive when the finger moves right.
            if (interactive) {
                if (drawPending) {
                    touchX = (int) e2.getX();
                    touchY = (int) e2.getY();
                    moveProgress((int) -distanceX);
                } else {
                    if (progressListener != null && progressListener.get() != null) {
                        progressListener.get().onDragStart();
                    }
                    drawPending = true;
                }
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (hasPreview && previewBounds.contains(Math.round(e.getX()), Math.round(e.getY()))
                    && rectListener != null && rectListener.get() != null) {
                // The listener receives a new Rect built from the flattened string, not
                // previewBounds itself.
                rectListener.get().onRectClick(ProgressView.this, Rect.unflattenFromString(previewBounds.flattenToString()));
            } else {
                if (progressListener != null && progressListener.get() != null) {
                    progressListener.get().onSingleTap();
                }
            }

            return false;
        }
    }

    private void finishDrag() {
        if (progressListener != null && progressListener.get() != null) {
            progressListener.get().onDragFinished();
        }
        drawPending = false;
        invalidate();
    }

    private void moveProgress(int distance) {

        // The pixel distance is scaled to progress units and clamped to [0, max]. With width 500
        // and max 10000, a 50 px move right turns 2000 into 3000.
        float delta = distance * max / (getWidth() + 0.0f);
        float tmpProgress = this.progress + delta;
        if (tmpProgress != progress) {

            if (tmpProgress < 0) {
                tmpProgress = 0;
            } else if (tmpProgress > max) {
                tmpProgress = max;
            }

            progress = (int) tmpProgress;

            if (progressListener != null && progressListener.get() != null) {
                progressListener.get().onProgressChanged(progress);
            }
        }

        // This uses integer arithmetic: with width 500, a 50 px move adds 1000, which is 10% of
        // the width.
        delta = dragOffset + distance * 10000 / getWidth();
        if (delta != 0) {
            if (delta > 10000) {
                delta = 10000;
            } else if (delta < -10000) {
                delta = -10000;
            }
            dragOffset = (int) delta;
            if (progressListener != null && progressListener.get() != null) {
                progressListener.get().onProgressMoved(dragOffset);
            }
        }

        drawPending = true;
        invalidate();
    }

    /**
     * 设置总的进度值
     *
     * @param max
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * 设置矩形点击监听
     *
     * @param l
     */
    public void setRectClickListener(RectClickListener l) {
        rectListener = new WeakReference<RectClickListener>(l);
    }

    /**
     * 设置进度条触摸时，进度变化监听
     *
     * @param l
     */
    public void setProgressListener(ProgressListener l) {
        progressListener = new WeakReference<ProgressView.ProgressListener>(l);
    }

    /**
     * 交互，可以拖动
     *
     * @param interactive
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // A non-interactive bar is also removed from layout, not just made inert.
        setVisibility(interactive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasPreview && !previewBounds.isEmpty()) {
            background.setBounds(previewBounds);
            background.draw(canvas);

            canvas.drawText(hintText, (getWidth() - hintWidth) / 2, getHeight() - hintPaint.descent(),
                    hintPaint);
        }

        if (showText) {

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (drawPending) {
                String timeStr = TimeFormatUtils.formatTime(progress, true, true);
                int width = (int) paint.measureText(timeStr);
                // The label sits 100 px above the finger and is clamped to the view. For example,
                // touchY 60 gives a baseline of 100, and a finger below the bottom gives height −
                // 100.
                int drawHeight = touchY - 100;
                if (drawHeight < 100) {
                    drawHeight = 100;
                } else if (touchY > getHeight()) {
                    drawHeight = getHeight() - 100;
                }

                if (touchX < 100) {
                    touchX = 100;
                } else if (touchX > getWidth()) {
                    touchX = getWidth() - 100;
                }

                // The text is centered horizontally on the clamped touch x.
                canvas.drawText(timeStr, touchX - width / 2, drawHeight, paint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After layout, the touch point is reset to the center so the first label has a sane
        // position.
        touchX = getWidth() / 2;
        touchY = getHeight() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture. The ACTION_UP check runs after the detector so
        // that a drag that was still pending is closed.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (drawPending) {
                finishDrag();
            }
            dragOffset = 0;
        }
        return true;
    }

    /**
     * 设置进度
     *
     * @param value
     */
    public void setProgress(int value) {
        // Neither clamped to max nor reported to the listener; only a redraw follows.
        progress = value;
        invalidate();
    }

    /**
     * 设置显示文字
     *
     * @param showText
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * 拖动类
     */
    public interface ProgressListener {
        /**
         * 开始拖动
         */
        void onDragStart();

        /**
         * 拖动完成
         */
        void onDragFinished();

        /**
         * 拖动后的进度值
         *
         * @param progress
         */
        void onProgressChanged(int progress);

        /**
         * x移动的比例（万分比）
         *
         * @param progress
         */
        void onProgressMoved(int progress);

        void onSingleTap();
    }

    public interface RectClickListener {
        void onRectClick(View v, Rect r);
    }

}

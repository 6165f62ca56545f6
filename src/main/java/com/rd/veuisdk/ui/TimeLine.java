/*
 * A horizontal scroll strip that turns scroll changes into begin, progress and end callbacks for
 * its listeners. It also draws a fixed vertical marker with an optional label at the screen's
 * centre, and raises a long click when a press is held still. computeScroll sees each change of
 * scrollX and, while no touch is in progress, notifies listeners and reposts a delayed end
 * callback. The touch methods maintain the touching, touchStartX and fromUser state that
 * computeScroll and the end callback read. dispatchTouchEvent times long presses, and a posted
 * runnable checks them against the touchEnded and scrolledFar flags.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.rd.veuisdk.videoeditor.widgets.ScrollViewListener;
import com.rd.veuisdk.videoeditor.widgets.ViewTouchListener;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

public class TimeLine extends HorizontalScrollView {
    private ScaleGestureDetector scaleDetector;
    //是否使用父类的事件。
    private boolean useSuperTouch;
    private int touchStartX = 0;
    /**
     * Set on ACTION_DOWN and ACTION_MOVE and cleared on ACTION_UP or ACTION_CANCEL, but only when
     * touchListener is set; while it is true, computeScroll sends no callbacks.
     */
    private boolean touching = false;
    private Rect indicatorRect;
    private Rect highlightRect = new Rect();
    private Paint linePaint = new Paint();

    private Runnable longPressRunnable;
    private int downX, downY;
    private boolean scrolledFar; // scrolled more than 10 px away from the touch start

    private boolean scrolling;
    private int lastScrollX;
    private final List<ScrollViewListener> listeners;
    private final Handler handler;

    private Paint textPaint = new Paint();
    private String label;
    private int textWidth = 0;


    /**
     * Counts pending long-press checks: each ACTION_DOWN adds one and each check removes one, so
     * only the check posted by the latest press can fire.
     */
    private int longPressCounter;
    private boolean touchEnded;//结束触摸。

    /**
     * Runs 400 ms after the last scroll change seen outside a touch, reports the end with the
     * current fromUser value, and then resets fromUser.
     */
    private Runnable scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            for (final ScrollViewListener l : listeners) {

                l.onScrollEnd(TimeLine.this, getScrollX(), getScrollY(), fromUser);
            }
            fromUser = false;
        }

    };
    public ViewTouchListener touchListener;
    private int indicatorX;
    private final int halfWidth;

    public TimeLine(Context context) {
        this(context, null);
    }

    public TimeLine(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TimeLine(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.main_orange));

        useSuperTouch = true;

        listeners = new ArrayList<ScrollViewListener>();
        handler = new Handler();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half of the display width, so the indicator sits at the screen's horizontal centre.
        // Example: a 1080 px display gives 540 and an indicator from 538 to 542.
        halfWidth = manager.getDefaultDisplay().getWidth() / 2;
        indicatorX = halfWidth - 2;

        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: two presses in quick succession raise the counter to 2. The first check
                // lowers it to 1 and does nothing; the second lowers it to 0 and may fire.
                longPressCounter--;
                if (longPressCounter <= 0 && !touchEnded && !scrolledFar)  //执行到这就说明了触发。
                    performLongClick();
            }
        };
    }

    public int getIndicatorX() {
        return indicatorX;
    }

    /**
     * scroll to the x
     *
     * @param x      the target x position
     * @param smooth whether scrolling smoothly or not
     */
    public void scrollToX(int x, boolean smooth) {
        // A request for the current position returns without setting fromUser, since scrollX will
        // not change.
        if (getScrollX() == x)
            return;
        // Marks the coming scroll callbacks as fromUser until the end callback resets it.
        fromUser = true;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void addListener(ScrollViewListener l) {
        listeners.add(l);
    }

    public void removeListener(ScrollViewListener l) {
        listeners.remove(l);
    }


    /**
     * Configures the paint on each call and measures the label once here, so dispatchDraw can
     * centre it without measuring on every frame.
     */
    public void setLabel(String label) {
        textPaint.setAntiAlias(true);
        //将sp 转化为px
        int size = getResources().getDimensionPixelSize(R.dimen.text_size_18);
        textPaint.setTextSize(size);
        textPaint.setColor(getResources().getColor(R.color.main_orange));

        this.label = label;
        textWidth = (int) textPaint.measureText(label);
    }

    private boolean fromUser;

    @Override
    public void computeScroll() {
        super.computeScroll();
        final int currScrollX = getScrollX();
        if (lastScrollX != currScrollX) {
            // update scroll position
            lastScrollX = currScrollX;
            // check if we have scroll far enough
            if (!scrolledFar && Math.abs(touchStartX - currScrollX) > 10) {
                scrolledFar = true;
            }
            // add call back when scrolling is finished
            handler.removeCallbacks(scrollEndRunnable);


            if (!touching) {
                handler.postDelayed(scrollEndRunnable, 400);

                final int y = getScrollY();
                // The first change after an end starts a scroll with onScrollBegin; later changes
                // report progress until scrollEndRunnable clears scrolling.
                if (scrolling) {
                    for (final ScrollViewListener l : listeners) {
                        l.onScrollProgress(this, currScrollX, y, fromUser);
                    }
                } else {
                    scrolling = true;
                    for (final ScrollViewListener l : listeners)
                        l.onScrollBegin(this, currScrollX, y, fromUser);
                }
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (null != indicatorRect) {
            // 画竖线
            highlightRect.set(getScrollX() + indicatorRect.left, indicatorRect.top, indicatorRect.right + getScrollX(), indicatorRect.bottom);
            canvas.drawRect(highlightRect, linePaint); //画线。

            if (!TextUtils.isEmpty(label)) {
                // The label is centred on the line's left edge and drawn 150 px above the bottom
                // of the indicator.
                canvas.drawText(label, highlightRect.left - textWidth / 2, indicatorRect.bottom - 150, textPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded for every event, not only for ACTION_DOWN.
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            longPressCounter++;
            touchEnded = false;
            scrolledFar = false;
            // Each press posts its own check after the system long-press timeout, and the runnable
            // decides whether that check still applies.
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchEnded = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Feeds the scale detector here as well, so it also sees events that the children handle.
        if (scaleDetector != null) scaleDetector.onTouchEvent(motionEvent);

        if (touchListener != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            touchListener.onActionDown();
        }

        // Never intercepts, so child views keep receiving the gesture.
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator is 4 px wide and stops 80 px above the bottom of the view; it is rebuilt
        // on each size change.
        indicatorRect = new Rect(indicatorX, 0, indicatorX + 4, getHeight() - 80);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (touchListener != null) {
            final int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) { //按下的时候，记录了开始位置。
                touching = true;
                touchStartX = (int) motionEvent.getX();
                touchListener.onActionDown();
                // Down and move mark the coming scroll as not fromUser, while up and cancel mark
                // it fromUser, so scrolling that continues after release is reported with true.
                fromUser = false;
            } else if (action == MotionEvent.ACTION_MOVE) { //移动的过程中。
                touching = true;
                touchStartX = (int) motionEvent.getX();
                touchListener.onActionMove();
                fromUser = false;
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) { //如果是手指抬起。
                touchListener.onActionUp();
                touching = false;
                touchStartX = (int) motionEvent.getX();
                fromUser = true;
            }
        }

        if (useSuperTouch) { //是否使用了父类的事件。
            if (scaleDetector != null) scaleDetector.onTouchEvent(motionEvent);

            return super.onTouchEvent(motionEvent); //执行父类的事件。
        }

        // do not scroll when performing scaling;
        // if there is a ongoing scaling, generate a ACTION_CANCEL event to cancel it
        if (scaleDetector.isInProgress()) {
            MotionEvent cancelEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            if (scaleDetector != null) scaleDetector.onTouchEvent(cancelEvent);
            // The synthetic event comes from the pool via obtain, so it is recycled once the
            // detector has seen it.
            cancelEvent.recycle();
        }
        return true;
    }

}

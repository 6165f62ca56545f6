/*
 * Wraps a HorizontalScrollView to group raw scroll changes into begin, progress and end callbacks,
 * to convert between scroll x and a time in ms, and to raise long presses while editing.
 * onScrollChanged marks a burst as running and reposts the delayed scrollEnd runnable, so the end
 * fires once changes stop. appScroll records whether appScrollTo started the burst and is reset at
 * the end or on a new touch. Until both setLineWidth and setDuration have a positive value,
 * getProgress returns 0 and setProgress scrolls to 0.
 */
package com.rd.veuisdk.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling timeline under a fixed play line. The play line sits halfParentWidth px from
 * the left edge and the host lays the line out that far in, so scroll x 0 puts time 0 under the
 * play line and scroll x lineWidth puts the end there: the time under it is scrollX × duration
 * / lineWidth.
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {
    public interface OnLongPressListener {
        /**
         * x and y in this view's coordinates, where the finger went down.
         */
        void onLongPress(int x, int y);
    }

    /**
     * How many ms must pass without a scroll change before a burst counts as ended.
     */
    private static final int SCROLL_END_DELAY = 100;
    /**
     * Kept free of duplicates by addScrollListener and iterated over a copy, so a listener may add
     * or remove listeners inside a callback.
     */
    private final List<ScrollViewListener> scrollListeners = new ArrayList<>();
    private ViewTouchListener touchListener;
    private boolean scrollEnabled = true;
    /**
     * halfParentWidth is only stored and returned here; lineWidth and duration drive the progress
     * conversion.
     */
    private int halfParentWidth, lineWidth, duration;
    /**
     * scrolling makes the next change a progress event rather than a begin. appScroll is true when
     * appScrollTo started the current burst with fromApp true.
     */
    private boolean scrolling, appScroll;
    private OnLongPressListener longPressListener;
    private boolean editing;
    /**
     * Where the last ACTION_DOWN landed; the long press reports this point.
     */
    private int downX, downY;
    /**
     * Posted on down while editing and removed on up, cancel or a move beyond the touch slop, so
     * it runs only for a finger held still.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (longPressListener != null) {
                longPressListener.onLongPress(downX, downY);
            }
        }
    };

    private final Runnable scrollEnd = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            // Runs once per burst, because onScrollChanged removes and reposts it on every change.
            for (ScrollViewListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollEnd(TimelineHorizontalScrollView.this, getScrollX(), getScrollY(), appScroll);
            }
            // Reset after notifying, so the next burst counts as the user's unless appScrollTo
            // sets the flag again.
            appScroll = false;
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        super(context);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false the user's touches neither scroll the timeline nor reach the touch listener.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void addScrollListener(ScrollViewListener listener) {
        // Null and duplicates are ignored, so each listener gets each event once.
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollViewListener listener) {
        scrollListeners.remove(listener);
    }

    public void setTouchListener(ViewTouchListener listener) {
        touchListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    /**
     * Long presses are raised only while editing.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    /**
     * The width in px of the whole duration on the timeline.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDuration(int durationMs) {
        this.duration = durationMs;
    }

    /**
     * The time in ms under the play line.
     */
    public int getProgress() {
        // Widened to long so scrollX × duration cannot overflow an int, then clamped to
        // 0..duration. Example: scrollX 300, lineWidth 1200, duration 60 000 gives 15 000 ms.
        return lineWidth <= 0 ? 0 : (int) Math.min(duration, Math.max(0, (long) getScrollX() * duration / lineWidth));
    }

    /**
     * Puts the time in ms under the play line; the inverse of getProgress.
     */
    public void setProgress(int progress) {
        // Example: 15 000 ms with lineWidth 1200 and duration 60 000 gives x 300. Both directions
        // round down, so a round trip can land a few ms early.
        appScrollTo(duration <= 0 ? 0 : (int) ((long) progress * lineWidth / duration), true);
    }

    /**
     * Takes the x of each piece's start after a cut, left to right, and moves the play line onto
     * the first one at or right of it: after a cut at the play line, onto the new piece's start.
     */
    public void setSplitPoints(List<Integer> points, boolean fromApp) {
        // The points are read in list order. The first at or right of the current scroll wins, and
        // when all lie to its left nothing moves.
        for (int x : points) {
            if (x >= getScrollX()) {
                appScrollTo(x, fromApp);
                return;
            }
        }
    }

    /**
     * Scrolls to x; the scroll events carry fromApp.
     */
    public void appScrollTo(int x, boolean fromApp) {
        // Set before scrollTo because scrollTo calls onScrollChanged directly, which passes this
        // flag on. If x equals the current scroll no event fires, and the flag stays until a burst
        // ends or a touch down clears it.
        appScroll = fromApp;
        scrollTo(x, 0);
    }

    /**
     * Stops a fling where it is.
     */
    public void stopScroll() {
        // Replaces any running fling with a scroll to where the view already is, then a
        // zero-velocity fling, so it stays put.
        smoothScrollTo(getScrollX(), getScrollY());
        fling(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollViewListener listener : new ArrayList<>(scrollListeners)) {
            // The first change of a burst gives begin and later ones give progress; the flag is
            // set after the loop so every listener sees the same kind.
            if (scrolling) {
                listener.onScrollProgress(this, l, t, appScroll);
            } else {
                listener.onScrollBegin(this, l, t, appScroll);
            }
        }
        scrolling = true;
        // Reposting on each change pushes the end back, so it fires SCROLL_END_DELAY ms after the
        // last change.
        removeCallbacks(scrollEnd);
        postDelayed(scrollEnd, SCROLL_END_DELAY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the view never intercepts, so its children keep the touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            // Returning false also skips long-press tracking, the touch listener and the base
            // scrolling.
            return false;
        }
        trackLongPress(ev);
        if (touchListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A user touch makes the next burst the user's, so a flag left by appScrollTo
                    // is cleared.
                    appScroll = false;
                    touchListener.onActionDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchListener.onActionMove();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onActionUp();
                    break;
            }
        }
        // The base view still scrolls and flings after the listener has been told.
        return super.onTouchEvent(ev);
    }

    /**
     * A long press is a finger held down for the long-press timeout without moving past the touch
     * slop.
     */
    private void trackLongPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(longPress);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                if (editing) {
                    // When not editing, a down only records the point and removes an older pending
                    // long press.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is scaled for the screen density; only a move past it on either axis
                // cancels the press.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
    }
}

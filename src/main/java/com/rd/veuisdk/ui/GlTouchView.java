/*
 * Turns touch input on a camera preview into three kinds of result: single taps that show a focus
 * marker when the rear camera is active, two-finger gestures handed to a zoom handler, and
 * horizontal swipes or drags reported to a TouchListener. onTouchEvent first feeds each event to a
 * GestureDetector, then counts the events of the gesture and decides at the ninth whether it is
 * multi-touch. In scrollable mode a drag tracks a fraction of the width in progress and clipRect.
 * On release, animateTo runs a short ValueAnimator whose frames reach the view's Handler as
 * messages, so listener callbacks and invalidate happen there.
 */
package com.rd.veuisdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.recorder.ICameraZoomHandler;
import com.rd.recorder.api.RecorderCore;

import status.deovi.statusvideo.maker.R;

/**
 * 视频图像可以滑动的
 */
public class GlTouchView extends FrameLayout {
    /**
     * Created in the constructor on the constructing thread's looper; it receives the per-frame
     * messages posted by animateTo and applies them to progress and clipRect.
     */
    private Handler handler;
    private GestureDetector gestureDetector;
    private ICameraZoomHandler zoomHandler;
    protected TouchListener touchListener;
    /**
     * Message code for frames of a completing animation (animateTo with forward true), reported
     * through onDragUpdate and finally onScrollFinished.
     */
    private final int scrollMessage = 0x234;

    /**
     * flung is set by onFling and lowers the release threshold. dragStarted decides whether the
     * next drag step reports onDragStart or onDragUpdate. It is cleared on touch-down, on a change
     * of direction and when an animation reaches its edge.
     */
    private boolean flung = false, dragStarted = false;
    private ValueAnimator animator;
    private int offset;
    /**
     * Message code for frames of a snap-back animation (forward false), reported through
     * onAnimationStep and finally onAnimationEnd.
     */
    private final int moveMessage = 0x235;
    /**
     * Pixel position the release animation starts from: the drag distance for a rightward drag, or
     * width minus distance for a leftward one.
     */
    private int pendingOffset = 0;
    private float touchDownX = 0;
    /**
     * Last reported fraction of the width; listener callbacks fire only when a new value differs
     * from it.
     */
    private double progress = 0.01;
    private Paint paint;
    private Rect clipRect = new Rect();
    private boolean draggingRight;
    /**
     * Target x of a completing animation: getRight() after a rightward drag, getLeft() after a
     * leftward one.
     */
    private int endPosition = 0;
    /**
     * Events seen in the current gesture, reset on ACTION_DOWN; the ninth event decides
     * multi-touch and starts drag handling.
     */
    private int touchEventCount = 0;

    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            focusView.hide();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            focusView.hide();

            if (touchListener != null) {
                touchListener.onDoubleTapEvent(e);
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Recorded before the count check, so the release threshold in onTouchEvent drops to
            // width / 5 for any fling.
            flung = true;

            // The detector runs before onTouchEvent increments the counter, so this counts the
            // events before the fling; a gesture shorter than nine events is a swipe. Rightward
            // swipes animate 0 to getRight() and leftward ones the reverse; when not scrollable,
            // the listener gets onSwipeRight or onSwipeLeft instead.
            if (touchEventCount < 9) {
                if (scrollable)
                    if (e1.getX() < e2.getX())
                        animateTo(0, getRight(), true);
                    else
                        animateTo(getRight(), 0, true);
                else if (touchListener != null) {
                    if (e1.getX() < e2.getX()) {
                        touchListener.onSwipeRight();
                    } else {
                        touchListener.onSwipeLeft();
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            if (touchListener != null) {
                touchListener.onSingleTap(ev);
            }
            // Focus is shown only for the rear camera, and only outside a 70 dp strip on the
            // right, below the top 55 dp and above a bottom band as tall as text_size_20; taps in
            // those margins still reach onSingleTap.
            if (!RecorderCore.isFaceFront()) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int sc = getHeight();
                int bottomH = getResources().getDimensionPixelSize(R.dimen.text_size_20);
                if (x < getWidth() - CoreUtils.dpToPixel(70) && y > CoreUtils.dpToPixel(55) && y < (sc - bottomH)) {
                    focusView.show(x, y);
                }
            }
            return super.onSingleTapUp(ev);
        }
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // arg1 is the animation start and arg2 the current value nudged one pixel
                    // toward the target, so sres < eres means rightward motion. Moving right, the
                    // clip runs from eres to the right edge and progress is (eres - left) / width;
                    // once eres reaches getRight() it reports 1.0 and falls through to
                    // onAnimationEnd. Moving left, the clip runs from the left edge to eres, and
                    // the end reports 0.0.
                    case moveMessage:
                        int eres = msg.arg2;
                        int sres = msg.arg1;
                        if (sres < eres) {
                            if (eres < getRight()) {
                                clipRect.set(eres, getTop(), getRight(), getBottom());
                                double p = (float) (eres - getLeft() + 0.0f) / getWidth();
                                if (progress != p) {
                                    progress = p;
                                    if (touchListener != null) {
                                        touchListener.onAnimationStep(true, progress);
                                    }
                                }
                                // Intermediate frame: break skips onAnimationEnd but still reaches
                                // invalidate().
                                break;
                            } else {
                                dragStarted = false;
                                if (touchListener != null) {
                                    touchListener.onAnimationStep(true, 1.0f);
                                }
                            }
                        } else {
                            if (eres > getLeft()) {
                                clipRect.set(getLeft(), getTop(), eres, getBottom());
                                double p = (float) (eres + 0.0f) / getWidth();
                                if (progress != p) {
                                    progress = p;
                                    if (touchListener != null) {
                                        touchListener.onAnimationStep(false, progress);
                                    }
                                }
                                break;
                            } else {
                                dragStarted = false;
                                if (touchListener != null) {
                                    touchListener.onAnimationStep(false, 0.0f);
                                }
                            }
                        }


                        if (touchListener != null)
                            touchListener.onAnimationEnd();
                        break;

                    // Same layout as moveMessage, but arg2 is the raw animated value and the clip
                    // sides are swapped. Example with left 0 and width 1000: e = 400 gives
                    // progress 0.4 and a clip from 0 to 400; e reaching 1000 reports 1.0 and then
                    // onScrollFinished.
                    case scrollMessage: {
                        int e = msg.arg2;
                        int s = msg.arg1;
                        if (s < e) {
                            if (e < getRight()) {
                                int l = getLeft();

                                double p = (float) (e - l + 0.0f) / getWidth();
                                if (progress != p) {
                                    progress = p;

                                    clipRect.set(l, getTop(), e, getBottom());
                                    if (touchListener != null) {
                                        touchListener.onDragUpdate(true, progress);
                                    }


                                }
                                break;
                            } else {
                                dragStarted = false;
                                if (touchListener != null) {
                                    touchListener.onDragUpdate(true, 1.0f);
                                }
                            }
                        } else if (s == e) {
                            // The first frame of a completing animation carries its start value,
                            // so s equals e; it is dropped without invalidating.
                            return;
                        } else {
                            if (e > getLeft()) {
                                double p = (float) (e + 0.0f) / getWidth();
                                if (progress != p) {
                                    progress = p;

                                    clipRect.set(e, getTop(), getRight(), getBottom());
                                    if (touchListener != null) {
                                        touchListener.onDragUpdate(false, progress);
                                    }

                                }
                                break;
                            } else {
                                dragStarted = false;
                                if (touchListener != null) {
                                    touchListener.onDragUpdate(false, 0.0f);
                                }
                            }
                        }

                        if (touchListener != null)
                            touchListener.onScrollFinished();
                        break;
                    }
                    default:
                        // Unknown message codes return before invalidate().
                        return;
                }
                invalidate();
            }
        };
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.transparent_black));

        focusView = new FocuView(context, null);
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    /**
     * Animates linearly from s to e over 200 ms. forward picks scrollMessage frames (completion),
     * otherwise moveMessage frames (snap-back). The animator is kept in a field so ACTION_DOWN can
     * end it.
     */
    private void animateTo(final int s, final int e, final boolean forward) {
        animator = ValueAnimator.ofInt(s, e);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int t = (Integer) animation.getAnimatedValue();
                if (forward) {
                    // Removing the pending message first leaves at most one frame queued, so the
                    // handler never applies a stale position after a newer one.
                    handler.removeMessages(scrollMessage);
                    handler.obtainMessage(scrollMessage, s, t).sendToTarget();
                } else {
                    handler.removeMessages(moveMessage);
                    // The one-pixel nudge keeps the first frame, where t equals s, on the correct
                    // side of the sres < eres test. It also moves the last frame past the edge:
                    // when e is getRight(), e + 1 is not below it, so the end branch runs.
                    if (s < e) {
                        handler.obtainMessage(moveMessage, s, t + 1).sendToTarget();
                    } else {
                        handler.obtainMessage(moveMessage, s, t - 1).sendToTarget();
                    }
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    public void setZoomHandler(ICameraZoomHandler handler) {
        zoomHandler = handler;
    }


    /**
     * Decided once per gesture from the pointer count at the ninth event and cleared on ACTION_UP
     * or ACTION_CANCEL; while set, events go to zoomHandler instead of the drag logic.
     */
    private boolean multiTouch = false;

    /**
     * fromRight and forward are true for rightward motion; progress is a fraction of the width and
     * is reported as exactly 1.0 or 0.0 at an animation's end.
     */
    public interface TouchListener {
        void onDragStart(boolean fromRight, double progress);

        void onDragUpdate(boolean fromRight, double progress);

        void onScrollFinished();

        void onAnimationStep(boolean forward, double progress);

        void onAnimationEnd();

        void onSwipeLeft();

        void onSwipeRight();

        void onSingleTap(MotionEvent e);

        void onDoubleTapEvent(MotionEvent event);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Selects the drag-and-animate mode; when false, short flings become onSwipeLeft or
     * onSwipeRight calls.
     */
    private boolean scrollable = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees the event before touchEventCount is updated below, which onFling
            // depends on.
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // new gesture 开启新手势
            touchEventCount = 0;


            if (scrollable) {
                flung = false;
                touchDownX = event.getX();
                dragStarted = false;
                // end() jumps the animator to its final value and runs its update listener, so the
                // scroll message that final frame posts is removed right after.
                if (animator != null) {
                    animator.end();
                    animator = null;
                }
                handler.removeMessages(scrollMessage);
            }
        }
        touchEventCount++;
        // A second finger present at the ninth event makes the rest of the gesture a zoom; a
        // second finger added later does not change the decision.
        if (touchEventCount == 9) {
            multiTouch = MotionEventCompat.getPointerCount(event) > 1;
        }
        if (touchEventCount >= 9) {
            if (multiTouch) {
                if (zoomHandler != null) {
                    zoomHandler.onTouch(event);
                }
            } else if (scrollable) {
                // handle slide
                if (action == MotionEvent.ACTION_MOVE) {
                    final float x = event.getX();

                    // 向右滑动
                    if (x - touchDownX > 10) {
                        // A change of direction clears dragStarted, so the listener gets a fresh
                        // onDragStart for the new side.
                        if (!draggingRight) {
                            dragStarted = false;
                            draggingRight = true;
                        }
                        int l = getLeft();

                        offset = (int) (x - touchDownX);
                        // Example with width 1000: a finger 250 px right of touch-down gives
                        // offset 250, progress 0.25, pendingOffset 250 and a clip from left to
                        // left + 250.
                        double p = (float) (offset + 0.0f) / getWidth();
                        if (progress != p) {
                            progress = p;

                            pendingOffset = offset;
                            clipRect.set(l, getTop(), l + offset, getBottom());
                            endPosition = getRight();
                            if (dragStarted) {
                                if (touchListener != null)
                                    touchListener.onDragUpdate(draggingRight, progress);
                            } else {
                                dragStarted = true;
                                if (touchListener != null) {
                                    touchListener.onDragStart(draggingRight, progress);
                                }
                            }
                            invalidate();
                        }
                    }
                    // 向左滑动
                    else if (touchDownX - x > 10) {
                        if (draggingRight) {
                            dragStarted = false;
                            draggingRight = false;
                        }
                        endPosition = getLeft();
                        offset = (int) (touchDownX - x);
                        // Leftward progress counts down from 1: 250 px left with width 1000 gives
                        // 0.75, pendingOffset 750 and a clip from 750 to the right edge.
                        double p = 1.0 - (offset + 0.0) / getWidth();
                        if (progress != p) {
                            progress = p;

                            pendingOffset = getWidth() - offset;
                            clipRect.set(getWidth() - offset, getTop(), getRight(), getBottom());
                            if (dragStarted) {
                                if (touchListener != null)
                                    touchListener.onDragUpdate(draggingRight, progress);
                            } else {
                                dragStarted = true;
                                if (touchListener != null)
                                    touchListener.onDragStart(draggingRight, progress);
                            }
                            invalidate();
                        }
                    }
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // Completion depends on horizontal distance from touch-down: at least width /
                    // 5 after a fling, more than width / 2 otherwise. With width 1000, a 250 px
                    // fling completes, while a 500 px slow drag snaps back.
                    float x = Math.abs(event.getX() - touchDownX);
                    boolean finish = false;
                    if (flung) {
                        finish = x < getWidth() / 5 ? false : true;
                    } else {
                        finish = x <= getWidth() / 2 ? false : true;
                    }
                    if (finish) {
                        if (dragStarted)
                            animateTo(pendingOffset, endPosition, true);

                    } else {
                        if (dragStarted) {
                            // Snap-back reverses the drag: a rightward drag returns to 0 and a
                            // leftward one to getRight(), ending with onAnimationEnd.
                            if (draggingRight) {
                                endPosition = 0;
                            } else {
                                endPosition = getRight();
                            }
                            animateTo(pendingOffset, endPosition, false);
                        }
                    }
                    focusView.hide();

                }
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                multiTouch = false;
            }
        }
        // Every event is consumed, so the detector and this method see the whole gesture.
        return true;
    }

    /**
     * Created in the constructor; shown on qualifying rear-camera taps and hidden on double taps
     * and when a scrollable gesture is released.
     */
    private FocuView focusView;
}

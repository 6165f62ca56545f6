/*
 * Draws a circular progress indicator in one of two modes. In determinate mode, onDraw first
 * paints the progress drawable through colorFilter. It then redraws the drawable unfiltered into
 * an offscreen bitmap, clears the unfinished sector with a CLEAR-mode arc and lays the bitmap on
 * top, so only the finished sector shows unfiltered. setProgress and setMax turn the value into
 * sweepAngle, the size of that sector. In indeterminate mode a second drawable is shown, either
 * started as an Animatable or stepped through levels by a repeating alpha animation, and attach,
 * detach and visibility changes start or reset it.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import status.deovi.statusvideo.maker.R;

public class CircleProgressBar extends View {
    /**
     * Used only for the first, backdrop pass of the determinate drawable in onDraw and removed
     * right after, so the bitmap copy drawn next is unfiltered.
     */
    private static final ColorFilter colorFilter =
            new LightingColorFilter(0xFF444444, 0x00010101);// 亮度

    private static int defaultMax = 100;

    private int max = defaultMax;// 最大值
    private int progress;// 当前值

    private Drawable progressDrawable; // 进度背景图
    private Drawable indeterminateDrawable; // gif图片
    private Drawable currentDrawable;// 当前绘制背景
    private Bitmap progressBitmap;
    /**
     * True while init runs; the postInvalidate override drops redraw requests until setup is
     * finished.
     */
    private boolean initializing;
    private boolean indeterminate;
    /**
     * Set by startAnimation for an Animatable drawable; onDraw calls start() after the next draw
     * and clears it, and resetAnimation cancels it.
     */
    private boolean startDrawablePending;// 开始gif flag
    private Paint clearPaint;

    private RectF bitmapBounds;
    private Canvas bitmapCanvas;

    private AlphaAnimation alphaAnimation;

    private Transformation transformation;

    private long lastInvalidateTime;

    /**
     * Held true while onDraw changes the drawable's level, so invalidateDrawable ignores any
     * redraw the drawable asks for; the throttled postInvalidateDelayed drives the animation
     * instead.
     */
    private boolean updatingLevel;// 触发绘制

    private Interpolator interpolator;// 插值器

    /**
     * Degrees of the unfinished sector, 0 to 360; starting at -1 makes even setProgress(0) see a
     * change (360 versus -1) and invalidate.
     */
    private int sweepAngle = -1;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        initializing = true;

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ExtCircleProgressBar);

        progressDrawable = a.getDrawable(2);
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        // 背景图标
        indeterminateDrawable =
                a.getDrawable(1);
        if (indeterminateDrawable != null) {
            if (indeterminateDrawable instanceof BitmapDrawable) {

                // A plain bitmap drawable is rebuilt as a LoadingDrawable from its bitmap before
                // being installed; other drawable types are kept as given.
                indeterminateDrawable =
                        new LoadingDrawable(LoadingDrawable.getBitmap(indeterminateDrawable),
                                getResources());

            }
            setIndeterminateDrawable(indeterminateDrawable);
        }

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(0x00000000);
        // CLEAR mode makes every pixel the arc covers fully transparent in the offscreen bitmap,
        // which is how the unfinished sector is cut out.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 滚动 动画
        setIndeterminate(a.getBoolean(0, false));
        // Cleared only after setIndeterminate, so the postInvalidate calls made during setup are
        // dropped.
        initializing = false;

        // 释放
        a.recycle();
    }

    /**
     * Dropping the alpha animation stops onDraw from changing levels; an Animatable drawable is
     * stopped and any pending start cancelled.
     */
    private void resetAnimation() {
        alphaAnimation = null;
        transformation = null;
        if (indeterminateDrawable instanceof Animatable) {
            startDrawablePending = false;
            ((Animatable) indeterminateDrawable).stop();
        }
    }

    // 开始
    public void startAnimation() {
        // 隐藏时不开始
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // An Animatable drawable is not started here; the flag defers start() until onDraw has
        // drawn it once.
        if (indeterminateDrawable instanceof Animatable) {
            startDrawablePending = true;
            invalidate();
        } else {
            if (interpolator == null) {
                interpolator = new LinearInterpolator();
            }
            if (transformation != null) {
                transformation.clear();
            }
            if (alphaAnimation != null) {
                alphaAnimation.reset();
                alphaAnimation = null;
            }
            // Otherwise a fresh 0-to-1 alpha animation repeating every 4000 ms is built; onDraw
            // only reads its alpha as a level value and never changes the view's opacity.
            transformation = new Transformation();
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setRepeatMode(Animation.RESTART);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setDuration(4000);
            alphaAnimation.setInterpolator(interpolator);
            // START_ON_FIRST_FRAME starts the clock at the first getTransformation call in onDraw
            // rather than now.
            alphaAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            postInvalidate();

        }
    }

    // 设置最大值
    public synchronized void setMax(int max) {
        // Non-positive or unchanged values are ignored; a new max reruns setProgress with the
        // stored value so it is clamped again and sweepAngle recomputed.
        if (max > 0) {
            if (this.max != max) {
                this.max = max;
                setProgress(progress);
            }
        }
    }

    /**
     * Registering the view as callback routes the drawable's own invalidations to
     * invalidateDrawable.
     */
    public void setProgressDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
            requestLayout();
        }
        if (!indeterminate) {
            currentDrawable = d;
        }
        progressDrawable = d;
        if (!indeterminate)
            postInvalidate();
    }

    // 设置 gif模式
    public synchronized void setIndeterminate(boolean indeterminate) {
        // Besides a real mode change, a call with false also runs when no offscreen bitmap exists
        // yet for a progress drawable; init relies on this, since the field starts false and
        // setIndeterminate(false) would otherwise allocate nothing.
        if (indeterminate != this.indeterminate
                || (!indeterminate && progressBitmap == null && progressDrawable != null)) {
            this.indeterminate = indeterminate;
            if (indeterminate) {
                currentDrawable = indeterminateDrawable;
                startAnimation();
            } else {
                currentDrawable = progressDrawable;
                // prepare bitmap
                if (progressBitmap != null) {
                    progressBitmap.recycle();
                    progressBitmap = null;
                }
                // The bitmap takes the drawable's intrinsic size, not the view size, and any
                // earlier bitmap is recycled first so only one is held.
                progressBitmap =
                        Bitmap.createBitmap(currentDrawable.getIntrinsicWidth(),
                                currentDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(progressBitmap);

                bitmapBounds =
                        new RectF(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight());
                // end prepare bitmap
                resetAnimation();
            }

        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // Both drawables get the new state, including the one not shown, so a mode switch shows
        // the right state at once.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }
        if (indeterminateDrawable != null && indeterminateDrawable.isStateful()) {
            indeterminateDrawable.setState(state);
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (!updatingLevel) {
            if (verifyDrawable(dr)) {
                Rect dirty = dr.getBounds();
                // Drawable bounds are in content coordinates because onDraw translates by padding,
                // so the dirty rectangle is shifted by scroll and padding; drawables this view
                // does not own go to View's handling.
                final int scrollX = getScrollX() + getPaddingLeft();
                final int scrollY = getScrollY() + getPaddingTop();

                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
            } else {
                super.invalidateDrawable(dr);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) {
            startAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (indeterminate) {
            resetAnimation();
        }
    }

    /**
     * Locked on the view like setProgress, setMax and setIndeterminate, so those methods cannot
     * change the mode, sweepAngle or bitmap during a draw.
     */
    @Override
    synchronized public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = currentDrawable;
        if (d != null) {
            // Translate canvas so a indeterminate circular progress bar with
            // padding
            // rotates properly in its animation
            canvas.save();

            canvas.translate(getPaddingLeft(), getPaddingTop());

            if (indeterminate) {
                long time = getDrawingTime();
                if (alphaAnimation != null) {
                    // The alpha runs 0 to 1 each cycle and becomes drawable level 0 to 10000; for
                    // example alpha 0.25 gives level 2500.
                    alphaAnimation.getTransformation(time, transformation);
                    float scale = transformation.getAlpha();

                    try {
                        updatingLevel = true;
                        d.setLevel((int) (scale * 10000.0f));
                        // Redraws are posted at most once per 200 ms, so the level advances about
                        // five times a second rather than every frame.
                        if (SystemClock.uptimeMillis() - lastInvalidateTime >= 200) {
                            lastInvalidateTime = SystemClock.uptimeMillis();
                            postInvalidateDelayed(200);
                        }
                    } finally {
                        updatingLevel = false;
                    }
                }

                d.draw(canvas);

            } else {
                d.setColorFilter(colorFilter);
                d.draw(canvas);
                d.clearColorFilter();
                if (progressBitmap != null) {
                    progressBitmap.eraseColor(0x00000000);
                }

                // Second pass into the bitmap, then the arc from 270 - sweepAngle clockwise up to
                // 270 (the top) is cleared. With max 100 and progress 25, sweepAngle is 270, so 0
                // to 270 degrees is cleared and the quarter from the top to the right side
                // remains.
                if (d != null) {
                    d.draw(bitmapCanvas);
                }
                bitmapCanvas.drawArc(bitmapBounds, 270 - sweepAngle, sweepAngle, true, clearPaint);
                canvas.drawBitmap(progressBitmap, 0, 0, null);

            }
            canvas.restore();
            // The deferred start happens only after the drawable has been drawn once with its
            // current bounds.
            if (startDrawablePending && d instanceof Animatable) {
                ((Animatable) d).start();
                startDrawablePending = false;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = currentDrawable;

        int dw = 0, dh = 0;

        // auto min size to 50
        if (d != null) {
            // Each side is at least 50 pixels before padding; a 40 by 40 drawable with 10 pixels
            // padding all round asks for 70 by 70, which resolveSize then fits to the parent's
            // spec.
            dw = Math.max(50, d.getIntrinsicWidth());
            dh = Math.max(50, d.getIntrinsicHeight());
        }

        // add Padding
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Both drawables fill the content area from the origin, because onDraw has already
        // translated the canvas by the left and top padding.
        int width = w - getPaddingRight() - getPaddingLeft();
        int height = h - getPaddingBottom() - getPaddingTop();
        int right = width;
        int bottom = height;
        int top = 0;
        int left = 0;

        if (indeterminateDrawable != null) {
            indeterminateDrawable.setBounds(left, top, right, bottom);
        }

        if (progressDrawable != null) {
            progressDrawable.setBounds(left, top, right, bottom);
        }

    }

    @Override
    public void postInvalidate() {
        // Only posted requests are filtered; direct invalidate() calls still go through during
        // init.
        if (!initializing) {
            super.postInvalidate();
        }
    }

    /*
     * 可见时开始动画，隐藏时停止动画
     */
    @Override
    public void setVisibility(int v) {
        // super.setVisibility runs first so startAnimation, which returns unless the view is
        // VISIBLE, sees the new value.
        if (getVisibility() != v) {
            super.setVisibility(v);
            if (indeterminate) {
                if (v == GONE || v == INVISIBLE) {
                    resetAnimation();
                } else {
                    startAnimation();
                }
            }
        }
    }

    // 设置进度
    public synchronized void setProgress(int v) {
        // The value is clamped to 0..max and the unfinished angle uses integer math: max 100,
        // progress 33 gives 67 * 360 / 100 = 241 degrees. A redraw is requested only when that
        // angle changes.
        progress = v;
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }

        int angle = (max - progress) * 360 / max;
        if (angle != sweepAngle) {
            sweepAngle = angle;
            invalidate();
        }

    }

    // 设置gif背景
    public void setIndeterminateDrawable(Drawable d) {
        // The drawable becomes current only in indeterminate mode; otherwise it waits for
        // setIndeterminate(true).
        if (d != null) {
            d.setCallback(this);
        }
        indeterminateDrawable = d;
        if (indeterminate) {
            currentDrawable = indeterminateDrawable;
            postInvalidate();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Claiming both drawables lets View accept their invalidations and scheduled frames.
        return who == progressDrawable || who == indeterminateDrawable || super.verifyDrawable(who);
    }

}

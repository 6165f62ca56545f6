/*
 * Draws a horizontal track with one draggable thumb, or two after enableRange, that selects
 * integer values from 0 to maxRange, plus a progress fill, and bakes each thumb's value as time
 * text into its bitmap. init must run before layout and drawing, because it loads the thumb bitmap
 * and sets thumbRadius and edgeInset, which valueToX, valueFromX and onLayout use. onTouchEvent
 * finds the pressed thumb with touchedThumb, moves it through moveThumb while keeping the thumbs
 * at least minGap apart, and reports to the RangeListener. The idle and minThumbActive flags set
 * during touch handling decide where onDraw places the label bitmaps, which createLabelBitmap
 * rebuilds on each frame.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.rd.veuisdk.utils.TimeFormatUtils;

import status.deovi.statusvideo.maker.R;


/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 */
public class RangeSeekBar extends View {

    public boolean ready;
    protected int backgroundColor = 0;
    protected int rangeColor = 0;
    protected int textColor = 0;
    protected int progressColor = 0;
    /**
     * Scratch rectangle that onDraw reuses for the background, range and progress fills; its
     * vertical extent always matches barRect, and drawThumb and label placement depend on that.
     */
    private final RectF trackRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeListener listener;
    private boolean dragging;
    /**
     * minValue is the left (or only) thumb's value; progress is where the progress fill ends, and
     * touch handling resets it to minValue.
     */
    private int minValue, progress;
    /**
     * Value at the right end of the track; valueToX and valueFromX scale linearly between 0 and
     * this value, and setMaxValue replaces it.
     */
    private int maxRange = 10 * 1000;
    /**
     * Value of the right thumb; in single-thumb mode it also marks the end of the selected range.
     */
    private int maxSelected = maxRange;
    private Bitmap thumbBitmap;
    private Bitmap hintBitmap;
    /**
     * Width of the hint bitmap; createLabelBitmap shifts label contents sideways by half of it,
     * and onDraw adds the whole width to rangeWidth.
     */
    private int hintWidth;
    private float thumbWidth;
    /**
     * Half the thumb bitmap width: the horizontal hit radius in isTouchingThumb and the offset
     * that centers a thumb bitmap on its x.
     */
    private float thumbRadius;
    private float thumbBodyHeight;
    private float thumbMargin;
    /**
     * Horizontal inset of the track on each side, equal to half the thumb width, so that a thumb
     * centered at 0 or at maxRange stays inside the view.
     */
    private float edgeInset;
    /**
     * Track rectangle computed in onLayout; isTouchingThumb measures vertical hits from its center
     * line.
     */
    private RectF barRect = new RectF();
    /**
     * Distance a move must exceed before a press that is not yet dragging becomes a drag.
     */
    private int touchSlop;
    private float lastTouchX;
    /**
     * Id of the pointer whose x moveThumb follows; each down sets it, and handlePointerUp hands it
     * to another pointer.
     */
    private int activePointerId = 0xFF;
    /**
     * Pixel width of the selected range plus hintWidth, recomputed in onDraw; createLabelBitmap
     * reads it to check whether a label's text fits.
     */
    private float rangeWidth = 0f;
    private Bitmap leftLabelBitmap;
    private Bitmap maxLabelBitmap;
    private String minLabelText;
    private String maxLabelText;
    private final Paint textPaint = new Paint();
    private float labelGap = 10f;
    private String tag = "RangeSeekBar";
    /**
     * Smallest allowed distance between the two thumb values; moveThumb enforces it and
     * setMaxValue recomputes it.
     */
    private int minGap = 1000;
    private Paint bigTextPaint = new Paint();
    /**
     * True while no finger is moving a thumb; onDraw then places both labels at their values
     * instead of following the dragged thumb.
     */
    private boolean idle = true;
    /**
     * Half of the state_width dimension; outside simple mode, onLayout raises the bar this far
     * plus 2 px above the bottom edge.
     */
    private int stateHalfWidth = getResources().getDimensionPixelSize(R.dimen.state_width) / 2;
    // 使用某一个thumb按钮
    private Thumb pressedThumb = null;
    private boolean doubleThumb = false;
    /**
     * Records which thumb moveThumb moved last, so onDraw knows which label follows the finger
     * while not idle.
     */
    private boolean minThumbActive = true;
    /**
     * Set by createLabelBitmap when an over-wide label is pushed in from the right edge; onDraw
     * reads it on the next frame to shift the left label.
     */
    private boolean labelClamped;

    /**
     * When true, label bitmaps hold only the thumb image with no text, and the bar is centered
     * vertically.
     */
    private boolean simpleMode;

    public RangeSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // Reads the first attribute of the RangeSeekBar styleable and defaults to false when it is
        // absent.
        simpleMode = a.getBoolean(0, false);
    }


    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void stopDragging() {
        dragging = false;
    }

    private void startDragging() {
        dragging = true;
    }

    /**
     * Hit-tests the thumbs. When both are hit because they overlap, a touch in the right half of
     * the view picks MIN and one in the left half picks MAX; for example, x 600 in a 1000 px view
     * returns MIN. In single-thumb mode only MIN can be returned.
     */
    private Thumb touchedThumb(final float x, final float y) {
        final boolean hasOne = isTouchingThumb(y, x, minValue);
        if (doubleThumb) {
            final boolean hasTwo = isTouchingThumb(y, x, maxSelected);

            if (hasOne && hasTwo)
                return (x / this.getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
            else if (hasOne)
                return Thumb.MIN;
            else if (hasTwo)
                return Thumb.MAX;
            else
                return null;
        } else {
            if (hasOne)
                return Thumb.MIN;
            else
                return null;
        }
    }

    /**
     * Maps a touch x to a value across the track between the insets, clamped to 0..maxRange and
     * truncated. With width 1000, edgeInset 20 and maxRange 10000, x 510 gives 490 / 960 ≈ 0.51,
     * so 5104. Until the view is wider than both insets combined, it returns 0.
     */
    private int valueFromX(final float x) {
        final float supposed = getWidth();
        if (supposed <= (edgeInset * 2))
            return 0;
        final double w = Math.min(1, Math.max(0, (x - edgeInset + 0)
                / ((supposed - (edgeInset * 2)) + 0)));
        return (int) (w * maxRange);
    }

    /**
     * Inverse of valueFromX, without clamping: with the same numbers, value 5000 gives 20 + 0.5 *
     * 960 = 500.
     */
    private int valueToX(final int value) {
        return (int) (edgeInset + ((value + 0f) / maxRange)
                * ((getWidth() - (edgeInset * 2)) + 0));
    }

    /**
     * Unlike setRange, this also resets progress to 0.
     */
    private void setValues(final int minVal, final int maxVal) {
        this.minValue = minVal;
        this.maxSelected = maxVal;
        progress = 0;
        invalidate();
    }

    /**
     * Centers the bitmap vertically on trackRect and puts its left edge thumbRadius left of x, so
     * a plain thumb is centered on x and a widened label bitmap extends to the right. A null
     * bitmap is skipped.
     */
    private void drawThumb(final Bitmap bmp, final float x, final Canvas cs) {
        if (bmp != null) {
            float p_y = ((this.trackRect.bottom + this.trackRect.top) - bmp.getHeight()) / 2f;
            cs.drawBitmap(bmp, x - thumbRadius, p_y, paint);
            System.gc();
        }
    }

    /**
     * Moves the pressed thumb to the active pointer's x while keeping at least minGap between the
     * values. With maxSelected 8000 and minGap 1000, a left-thumb x that maps to 7500 becomes
     * 7000. The right thumb moves only when doubleThumb is set.
     */
    private void moveThumb(final MotionEvent event) {
        final int pointer = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointer);
        if (Thumb.MIN.equals(pressedThumb)) {
            int newMinValue = valueFromX(x);
            if ((maxSelected - newMinValue) < minGap)
                newMinValue = maxSelected - minGap;
            minThumbActive = true;
            minValue = newMinValue;
        } else if (Thumb.MAX.equals(pressedThumb) && doubleThumb) {
            int newMaxSelected = valueFromX(x);
            if ((newMaxSelected - minValue) < minGap)
                newMaxSelected = minValue + minGap;
            minThumbActive = false;
            maxSelected = newMaxSelected;
        }
    }

    /**
     * Builds the bitmap drawn for a thumb: the thumb image and, outside simple mode, its time text
     * above it. space is how much wider the range is than the text plus labelGap; for example,
     * rangeWidth 100, text 120 and gap 10 give -30, so the bitmap is 30 px wider than the thumb.
     * Returns null until init has loaded thumbBitmap.
     */
    private Bitmap createLabelBitmap(String text, final boolean forLeft) {
        if (thumbBitmap == null)
            return null;
        Bitmap tmp;
        float space = rangeWidth - textPaint.measureText(text) - labelGap;

        if (simpleMode) {
            tmp = Bitmap.createBitmap(thumbBitmap.getWidth(),
                    thumbBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // The extra 45 px of height hold the text, whose baseline is at y 30, while the thumb
            // image starts at y 25.
            tmp = Bitmap.createBitmap(
                    space < 0 ? (thumbBitmap.getWidth() - (int) space)
                            : thumbBitmap.getWidth(),
                    thumbBitmap.getHeight() + 45, Bitmap.Config.ARGB_8888);
        }
        if (tmp != null) {
            Canvas c = new Canvas(tmp);
            // Half the hint width, negated for the left label, shifts the thumb image and text
            // sideways inside the bitmap.
            float hint = hintWidth / 2;

            hint = (forLeft) ? -hint : hint;
            if (simpleMode) {
                c.drawBitmap(thumbBitmap, hint, 0, paint);
            } else {
                if (space < 0) {
                    // minBorder is how far half the label would run past the left edge from the
                    // min thumb, and maxBorder how far it would run past the right edge from the
                    // max thumb. The text is then offset by minBorder, by -maxBorder (which sets
                    // labelClamped), or by 0.
                    float minBorder = tmp.getWidth() / 2 - valueToX(minValue);
                    float maxBorder = tmp.getWidth() / 2
                            - (getWidth() - valueToX(maxSelected));
                    float offset = minBorder;
                    labelClamped = false;

                    if (minBorder > maxBorder) {
                        if (minBorder < 0) {
                            offset = 0;
                        }

                    } else {
                        // maxBorder >= minBorder
                        if (maxBorder >= 0) {
                            offset = -maxBorder;
                            labelClamped = true;
                        } else {
                            offset = 0;
                        }
                    }

                    if (forLeft) {
                        space = -space;
                        // When labelClamped is set, the thumb image and text move right inside the
                        // bitmap by the full overflow, matching the size of the leftward
                        // clampShift that onDraw applies.
                        int spcInt = (int) (labelClamped ? (space > 0 ? space
                                : -space) : 0);

                        c.drawBitmap(thumbBitmap, space / 2 + hint + spcInt, 25, paint);
                        c.drawText(text, hint + tmp.getWidth() / 2 - space / 2
                                + offset + spcInt, 30, textPaint);
                    } else {
                        // right
                        c.drawBitmap(thumbBitmap, hint, 25, paint);
                        c.drawText(text, hint + thumbBitmap.getWidth() / 2
                                - space / 2 + offset, 30, textPaint);
                    }
                } else {

                    // When the text fits, it is centered over the thumb image.
                    c.drawText(text, tmp.getWidth() / 2 + hint, 30,
                            textPaint);
                    c.drawBitmap(thumbBitmap, hint, 25, paint);
                }
            }
            c.save();
            c.restore();
        }
        return tmp;
    }

    /**
     * A touch hits a thumb when it is within thumbRadius of the thumb's x and less than 35 px
     * above or below the bar's center line. Note that the parameters take y before x.
     */
    private boolean isTouchingThumb(final float touchY, final float touchX,
                                    final int thumXValue) {

        final float px = valueToX(thumXValue);
        final float deltaX = touchX - px;
        if (Math.abs(deltaX) <= thumbRadius) {
            final float deltaY = touchY - (barRect.top + barRect.height() / 2f);
            return Math.abs(deltaY) < 35;
        } else
            return false;
    }

    private void updateMinLabel() {

        // Rebuilt on each onDraw from the text onDraw has just set, so the label always shows the
        // current value.
        leftLabelBitmap = createLabelBitmap(minLabelText, true);
        System.gc();
    }

    private void updateMaxLabel() {
        maxLabelBitmap = createLabelBitmap(maxLabelText, false);
        System.gc();
    }

    /**
     * When the lifted pointer is the tracked one, tracking moves to index 1 if index 0 was lifted,
     * otherwise to index 0. lastTouchX is reset to that pointer's x, so touch slop is measured
     * from there.
     */
    private final void handlePointerUp(final MotionEvent event) {
        final int poi = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        final int pointerId = event.getPointerId(poi);
        if (pointerId == activePointerId) {
            final int i = poi == 0 ? 1 : 0;
            lastTouchX = event.getX(i);
            activePointerId = event.getPointerId(i);
        }
    }

    enum Thumb {
        MIN, MAX
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Moves the end of the progress fill to the left thumb.
     */
    public void syncProgressToMin() {
        this.progress = this.minValue;
        invalidate();
    }

    /**
     * Applies the current textColor field to the label paint; use it after textColor changes.
     */
    public void applyTextColor() {
        textPaint.setColor(textColor);
        invalidate();
    }


    /**
     * Replaces the scale, moves the right thumb to its end and sets minGap to one hundredth of the
     * scale clamped to 1000..4000: 60000 gives 1000, 200000 gives 2000 and 1000000 gives 4000.
     * minValue and progress stay as they were.
     */
    public void setMaxValue(int maxVal) {
        int newMax = maxVal;
        this.maxRange = newMax;
        this.maxSelected = maxVal;
        this.minGap = Math.min(Math.max(1000, newMax / 100), 4000);
        invalidate();
    }

    /**
     * Moves both thumbs without changing progress.
     */
    public void setRange(final int minVal, final int maxVal) {
        this.minValue = minVal;
        this.maxSelected = maxVal;
        invalidate();
    }

    
    /**
     * Must run before the view is laid out and drawn: it loads the bitmaps and derives
     * thumbRadius, edgeInset and hintWidth, which onLayout, onDraw and hit-testing use. The plain
     * thumb serves as both label bitmaps until onDraw builds the real ones.
     */
    public void init(final int minVal, final int maxVal, final Context context) {
        backgroundColor = getResources().getColor(R.color.progress_n);
        rangeColor = getResources().getColor(R.color.progress_between);
        progressColor = getResources().getColor(R.color.progress_progress);
        textColor = getResources().getColor(R.color.main_color);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(
                R.dimen.text_size_rangseekbar));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setTextAlign(Paint.Align.CENTER);
        bigTextPaint.setColor(Color.WHITE);
        bigTextPaint.setTextSize(getResources().getDimension(
                R.dimen.text_size_rangseekbar_bigger));
        setValues(minVal, maxVal);
        ready = false;
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.edit_music_seekbar_thumb);

        hintBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.rangseekbar_hint);
        leftLabelBitmap = thumbBitmap;
        maxLabelBitmap = thumbBitmap;
        thumbWidth = leftLabelBitmap.getWidth();
        thumbRadius = thumbWidth * 0.5f;
        thumbBodyHeight = leftLabelBitmap.getHeight() * 0.4f;
        thumbMargin = leftLabelBitmap.getHeight() * 0.05f;
        edgeInset = thumbWidth / 2f;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.hintWidth = hintBitmap.getWidth();
        initTouchSlop();
    }

    /**
     * Registers given listener callback to notify about changed selected values
     * and the active thumb.
     */
    public void setListener(final RangeListener listener) {
        this.listener = listener;
    }

    public void enableRange() {
        this.doubleThumb = true;
    }

    public void setIdle() {
        this.idle = true;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxSelected;
    }

    public void setProgress(int value) {
        this.progress = value;
        invalidate();

    }

    /**
     * Paints three fills in order, each over the last: the whole bar, the selected range and the
     * progress. The last two start at the left thumb in range mode and at 0 otherwise. rangeWidth
     * is updated here before the labels are rebuilt.
     */
    @Override
    public synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        trackRect.set(barRect);
        // Draw the default "before range" rectangle.
        paint.setColor(backgroundColor);
        canvas.drawRect(trackRect, paint);


        trackRect.left = doubleThumb ? valueToX(minValue) : valueToX(0);
        trackRect.right = valueToX(maxSelected);
        // Draw the selected range rectangle.
        paint.setColor(rangeColor);
        rangeWidth = trackRect.right - trackRect.left + hintWidth;
        canvas.drawRect(trackRect, paint);

        trackRect.left = doubleThumb ? valueToX(minValue) : valueToX(0);
        trackRect.right = valueToX(progress);
        // Draw the progress rectangle.
        paint.setColor(progressColor);
        canvas.drawRect(trackRect, paint);



        // In single-thumb mode the left label shows the progress time rather than the thumb value.
        minLabelText = doubleThumb ? TimeFormatUtils.formatTime(getMinValue()) : TimeFormatUtils.formatTime(progress);
        maxLabelText = TimeFormatUtils.formatTime(maxSelected);

        // ds keeps only a negative overflow of the text beyond the range. Half of it moves the
        // left label left so its widened bitmap stays centered; for example, ds -30 shifts it 15
        // px. clampShift adds the whole overflow when the previous label build set labelClamped.
        float ds = rangeWidth - textPaint.measureText(minLabelText) - labelGap;
        ds = (ds < 0) ? ds : 0;
        int clampShift = (int) (labelClamped ? (ds < 0 ? ds : -ds) : 0);
        // At rest both thumbs sit at their values, and a single thumb follows progress.
        if (idle) {
            updateMinLabel();

            if (doubleThumb) {
                this.drawThumb(leftLabelBitmap, clampShift + ((ds / 2) + valueToX(minValue)), canvas);
                updateMaxLabel();
                this.drawThumb(maxLabelBitmap, valueToX(maxSelected), canvas);
            } else {
                this.drawThumb(leftLabelBitmap, valueToX(progress), canvas);
            }

        } else if (minThumbActive) {
            updateMinLabel();
            // left
            float p_y = ((this.trackRect.bottom + this.trackRect.top) - leftLabelBitmap.getHeight()) / 2f;

            // While the left thumb is dragged, its label follows trackRect.right, which still
            // holds the right edge of the progress fill set above.
            canvas.drawBitmap(leftLabelBitmap, clampShift + ((ds / 2) + (this.trackRect.right - thumbRadius)),
                    p_y, paint);
            if (doubleThumb) {
                updateMaxLabel();
                this.drawThumb(maxLabelBitmap,
                        valueToX(maxSelected), canvas);
            }
        } else if (doubleThumb) {
            updateMinLabel();
            this.drawThumb(leftLabelBitmap, clampShift + ((ds / 2) + valueToX(minValue)), canvas);
            updateMaxLabel();
            float p_y = ((this.trackRect.bottom + this.trackRect.top) - leftLabelBitmap.getHeight()) / 2f;
            canvas.drawBitmap(maxLabelBitmap, valueToX(maxSelected) - thumbRadius, p_y, paint);


        }
    }

    /**
     * Places the 4 px bar between the insets: at mid-height in simple mode, otherwise
     * stateHalfWidth + 2 px above the bottom. edgeInset comes from init, so layout must come after
     * it.
     */
    @Override
    public void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int y = 0;
        if (simpleMode) {
            y = getHeight() / 2;
        } else {
            y = getHeight() - stateHalfWidth - 2;
        }
        barRect.set(edgeInset, y, getWidth() - edgeInset, y + 4);
    }

    /**
     * Width comes from the spec, or 200 when the spec is unspecified; the reported height is the
     * rangeseekbar_height dimension.
     */
    @Override
    public synchronized void onMeasure(final int widthMeasureSpec,
                                          final int heightMeasureSpec) {
        int width = 200; // Default for UNSPECIFIED.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = 0;
        if (leftLabelBitmap != null) {
            height = leftLabelBitmap.getHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        height = (int) getResources().getDimension(R.dimen.rangeseekbar_height);
        setMeasuredDimension(width, height);

    }

    /**
     * Expects the Bundle built by onSaveInstanceState; only the two thumb values are stored and
     * restored, not progress or maxRange.
     */
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minValue = bundle.getInt("MIN");
        maxSelected = bundle.getInt("MAX");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putInt("MIN", minValue);
        bundle.putInt("MAX", maxSelected);
        return bundle;
    }

    /**
     * Dispatches on getAction: a press on a thumb claims the gesture from the parent and starts a
     * drag, moves report onRangeChanged, and lift or cancel ends the drag. Returning true consumes
     * the event; only a down that misses the thumbs and a move without a pressed thumb reach the
     * super call at the end.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            // An additional finger takes over tracking and marks the view as busy.
            case MotionEvent.ACTION_POINTER_DOWN:
                idle = false;
                final int index = event.getPointerCount() - 1;
                lastTouchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                idle = true;
                handlePointerUp(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_DOWN:
                // Tracks the last pointer in the event and hit-tests its position.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                // Remember where the motion event started
                lastTouchX = event.getX(event.findPointerIndex(activePointerId));
                pressedThumb = touchedThumb(lastTouchX,
                        event.getY(event.findPointerIndex(activePointerId)));

                // Only handle thumb presses.
                if (pressedThumb == null) {
                    // A press off the thumbs leaves the gesture to the parent and falls through to
                    // the default handling after the switch.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                idle = false;

                setPressed(true);
                invalidate();

                // The drag starts at once and the thumb jumps to the touch x; onStartTracking
                // receives progress as it was before this touch.
                startDragging();
                moveThumb(event);
                disallowParentIntercept();

                if (listener != null) {
                    listener.onStartTracking(progress);
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                idle = false;
                if (pressedThumb != null) {

                    // Keeps the progress fill at the left thumb throughout the drag.
                    progress = minValue;
                    if (dragging) {
                        moveThumb(event);
                    } else {

                        // A press that is not yet dragging becomes a drag only once the finger has
                        // moved more than touchSlop from lastTouchX.
                        final float dx = event.getX(event
                                .findPointerIndex(activePointerId))
                                - lastTouchX;
                        if (Math.abs(dx) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            moveThumb(event);
                            disallowParentIntercept();
                        }
                    }
                    minLabelText = TimeFormatUtils.formatTime(getMinValue());
                    // Fires on every move with a pressed thumb, including moves still inside the
                    // slop.
                    if (listener != null) {
                        listener.onRangeChanged(this, getMinValue(),
                                getMaxValue());
                    }
                    invalidate();
                    return true;
                } else {
                    break;
                }
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                idle = true;
                if (pressedThumb != null) {
                    // progress takes minValue before the final move, so onStopTracking reports the
                    // left thumb's value from before the lift position.
                    progress = minValue;
                    if (dragging) {
                        moveThumb(event);
                        stopDragging();
                        setPressed(false);
                    } else {
                        // A tap without a drag still moves the thumb to where the finger lifted.
                        startDragging();
                        moveThumb(event);
                        stopDragging();
                    }
                    pressedThumb = null;
                    if (listener != null) {
                        listener.onStopTracking(progress);
                    }
                    invalidate();
                    return true;
                }
                // A lift with no pressed thumb falls back to the default View handling.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                idle = true;
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                // 300 ms after a cancel, the view stops being focusable.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setFocusable(false);
                    }
                }, 300);

                return true;
            default:
                idle = true;
                return true;
        }
        // Reached only by a down that misses the thumbs or a move without a pressed thumb.
        invalidate();// 更新绘制
        return super.onTouchEvent(event);
    }

    /**
     * Listener for the progress of this range seek bar.
     */
    public interface RangeListener {
        /**
         * Called when the user presses a thumb.
         */
        void onStartTracking(int progress);

        /**
         * Called when the user finishes a slide operation.
         */
        void onStopTracking(int progress);

        /**
         * Called when the user selected a new range value.
         */
        void onRangeChanged(RangeSeekBar scrollBar, int currentLeftValue,
                            int rightema);

    }

}

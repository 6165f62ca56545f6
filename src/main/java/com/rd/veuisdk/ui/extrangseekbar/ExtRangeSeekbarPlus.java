/*
 * Draws a timeline bar with a start handle (leftHand), an end handle (rightHand), dark shades
 * outside the chosen range and a thin progress marker, and turns touches into times in
 * milliseconds. Times map to pixels through getUsableWidth(): x is about value / maxValue * (width
 * - 2 * handWidth), plus a handle-width inset. In two-handle mode the handles are dragged one at a
 * time and RangeListener hears the results; in single mode a window of length offset slides as a
 * whole and SeekListener is told. Handle rects are computed from maxValue when the setters run, so
 * setMaxValue has to come before setRange, setStartValue and setEndValue for the handles to land
 * right.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.utils.TimeFormatUtils;

import status.deovi.statusvideo.maker.R;

public class ExtRangeSeekbarPlus extends RangSeekBarBase {
    /**
     * Handle codes: handleRight (1) is the start handle drawn at leftHand, and handleLeft (2) is
     * the end handle drawn at rightHand; touch code 3, used without a constant, means the progress
     * marker or the gap between the handles.
     */
    public final int handleNone = 0;
    public final int handleLeft = 2;
    public final int handleRight = 1;

    private final String className = ExtRangeSeekbarPlus.class.getName();

    //常量
    private final int defaultMode = 0;
    private final int largeStep = 1000;
    /**
     * Smallest gap in ms kept between start and end while a handle is dragged in two-handle mode.
     */
    private int moveStep = largeStep;

    //seekbar基本参数
    private Resources resources;
    private int viewHeight;
    private Paint tickPaint;
    /**
     * Tick positions in the same ms units as maxValue; onDraw draws each one as a dot.
     */
    private int[] tickMarks;
    private int seekbarHeight;
    private Drawable trimLine;

    //提示
    private int popupHeight;
    private int popupWidth;
    private Paint textPaint;
    private Rect popupRect;
    private boolean showPopup;
    private Paint strokePaint;
    private Drawable popupBackground;

    //开始与结束
    private Rect trimRect;
    private Rect rightShade;
    private Rect leftShade;

    //最大值 单位ms
    private long maxValue = 0;

    //开始与结束值
    private long startValue;
    private long endValue;
    /**
     * End value captured at ACTION_DOWN; single-handle drags add the finger's travel to it, so the
     * window moves relative to where the gesture began.
     */
    private long savedEnd;

    //左和右的手柄
    private Drawable leftHandDrawable;
    private Drawable rightHandDrawable;
    private Rect leftHand;
    private Rect rightHand;

    //进度条
    private Paint rangePaint;
    private Rect progressRect;
    private int barWidth;
    private int barTop;
    private int barBottom;
    private int marginTop;

    /**
     * Fixed window length in ms for single-handle mode: the start is kept at end minus offset.
     */
    private int offset = 0;

    //false单手柄，true双手柄
    private boolean twoHandles = true;
    /**
     * touchedHandle lasts one gesture and is reset on ACTION_UP, while dragHandle keeps the
     * selected handle between gestures and decides which drawable looks selected.
     */
    private int touchedHandle = handleNone;

    public int dragHandle = handleNone;
    private int handWidth;

    private Paint backgroundPaint;


    private int transparentColor;
    private Paint shaderPaint;//阴影颜色
    private RangeListener rangeListener;
    private SeekListener listener;

    private int pointRadius;

    public ExtRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        shaderPaint = new Paint();
        rangePaint = new Paint();
        textPaint = new Paint();
        strokePaint = new Paint();
        resources = getResources();
        tickPaint = new Paint();
        rightHand = new Rect();
        backgroundPaint = new Paint();
        barWidth = 10;
        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
        trimRect = new Rect();
        progressRect = new Rect();
        popupRect = new Rect();
        pointRadius = 10;
        handWidth = 20;
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
        leftHand = new Rect();
        leftShade = new Rect();
        rightShade = new Rect();
        shaderPaint.setAntiAlias(true);
        rangePaint.setColor(resources.getColor(R.color.white));
        rangePaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(resources.getColor(R.color.white));
        strokePaint.setStrokeWidth(3.0f);
        textPaint.setColor(resources.getColor(R.color.white));
        textPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(resources.getColor(R.color.transparent_black80));
        handWidth = resources.getDimensionPixelSize(R.dimen.handWidth);
        barWidth = resources.getDimensionPixelSize(R.dimen.progressbarWidth);
        seekbarHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        viewHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        marginTop = resources.getDimensionPixelSize(R.dimen.preview_intercept_margintop);
        // Popup size and text size scale from a 52-unit reference height: with marginTop 104 px
        // the popup is 168 by 104 px and the text is 36 px.
        popupWidth = (int) (84 * ((double) marginTop / 52.0));
        popupHeight = (int) (52 * ((double) marginTop / 52.0));
        textPaint.setTextSize((int) (18 * ((double) marginTop / 52.0)));
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(resources.getColor(R.color.trim_point_color));
        pointRadius = resources.getDimensionPixelSize(R.dimen.point_width);
        transparentColor = resources.getColor(R.color.transparent);
        popupBackground = resources.getDrawable(R.drawable.edit_duration_bg);
    }

    @SuppressWarnings("deprecation")
    private void setSelectedDrawables() {
        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left_selected);
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right_selected);
    }

    /**
     * Returns handleLeft, handleRight, handleNone, or 3 for the progress bar or the gap between
     * the handles. If both handles are within reach, the half of the view the touch falls in
     * decides: the right half takes the start handle (handleRight) and the left half the end
     * handle, so the handle with room to move is dragged.
     */
    private int getHandleAt(float xPos) {
        boolean touchingLeft = isTouchingRect(xPos, leftHand);
        boolean touchingRight = isTouchingRect(xPos, rightHand);
        boolean touchingProgress = isTouchingRect(xPos, progressRect);
        if (touchingLeft && touchingRight) {
            double relativePos = xPos / getWidth();
            if (relativePos > .5f) {
                return handleRight;
            } else {
                return handleLeft;
            }
        } else if (touchingLeft) {
            return handleRight;
        } else if (touchingRight) {
            return handleLeft;
        } else if (touchingProgress) {
            return 3;
        } else if (leftHand.right >= xPos || xPos >= rightHand.left) {
            return handleNone;
        } else {
            return 3;
        }
    }

    /**
     * A handle counts as touched within handWidth on either side of its rect, so its reach zone is
     * three handle widths wide.
     */
    private boolean isTouchingRect(float xPos, Rect rct) {
        return xPos > rct.left - handWidth && xPos < rct.right + handWidth;
    }

    @SuppressWarnings("deprecation")
    private void setNormalDrawables() {
        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
    }

    /**
     * barTop comes out 0 because viewHeight and seekbarHeight read the same dimension; barBottom
     * takes getBottom(), the view's bottom in its parent's coordinates.
     */
    private void updateBarBounds() {
        int t = 0;
        barTop = viewHeight - seekbarHeight + t;
        barBottom = 0 + getBottom() + t;
    }

    /**
     * Width left for time mapping after one handle width is reserved at each end; a 1000 px view
     * with 20 px handles gives 960.
     */
    private double getUsableWidth() {
        return (double) (((double) this.getWidth()) - ((double) (handWidth * 2))) + 0.0;
    }

    private String formatTime(int time) {
        return TimeFormatUtils.formatTime(time, true, true);
    }

    public long getStartValue() {
        return startValue;
    }

    /**
     * Sets the window length and re-anchors the end at start + offset, pushing the window back if
     * that passes maxValue. With maxValue 10000, start 8000 and offset 3000, the end clamps to
     * 10000 and the start becomes 7000. Negative lengths become 0.
     */
    public void setOffset(int val) {
        offset = Math.max(0, val);
        long start = getStartValue();
        long end = (int) (offset + start);
        if (end > maxValue) {
            end = maxValue;
            start = end - offset;
        }
        this.setRange(start, end);
    }

    /**
     * Resets the end to the full length, but the handle rects stay where they are until setRange
     * or one of the value setters runs.
     */
    public void setMaxValue(long maxValue) {// 最大只是总时长
        this.maxValue = maxValue;
        endValue = this.maxValue;
        invalidate();
    }

    /**
     * The end is set first because setStartValue turns any start above the current endValue into
     * 0; setting the start first against a smaller old end would lose it.
     */
    public void setRange(long start, long end) {// 开始时间 结束时间
        setEndValue(end);
        setStartValue(start);
    }

    public void setSeekListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setRangeListener(RangeListener listener) {
        rangeListener = listener;
    }

    /**
     * Switching to single mode loads trimLine, which onDraw then draws over trimRect in place of
     * the two handle drawables.
     */
    @SuppressWarnings("deprecation")
    public void setTwoHandles(boolean display) {
        twoHandles = display;
        if (!twoHandles) {
            trimLine = resources.getDrawable(R.drawable.trim_line);
        }

        updateBarBounds();
    }

    public void setTickMarks(int[] marks) {
        tickMarks = marks;
        invalidate();
    }

    /**
     * Places the marker at progress / maxValue * usable width, plus handWidth with two handles or
     * half of it in single mode; with 960 px usable, maxValue 10000 and 20 px handles, 2500 ms
     * lands at 260 px. The rect is left as it is while maxValue is 0, so nothing divides by zero.
     */
    public void updateProgress(long progress) {
        if (maxValue > 0) {
            double h = twoHandles ? handWidth : handWidth / 2;
            double leftX = ((-0 + (double) progress) / maxValue) * (double) getUsableWidth() + h;
            progressRect.set((int) leftX, barTop, (int) leftX + barWidth, barBottom);
        }
        invalidate();
    }

    /**
     * Values above maxValue are clamped. The end handle's left edge sits at handWidth + usable *
     * end / maxValue, for example 20 + 960 * 5000 / 10000 = 500, and trimRect's right edge follows
     * it. The marker is then reset to startValue.
     */
    public void setEndValue(long value) {
        if (value > maxValue) {
            this.endValue = maxValue;
        } else {
            this.endValue = value;
        }
        double x = handWidth + getUsableWidth() * this.endValue / maxValue;
        int left = (int) x;
        rightHand.set(left, barTop, left + handWidth, barBottom);
        trimRect.set(trimRect.left, barTop, rightHand.right, barBottom);
        updateProgress(startValue);
    }

    /**
     * Draws in this order: shades, a transparent gradient rect between the handles, tick dots,
     * handles or trim line, the marker, then the popup, so each later item sits on top of the
     * earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBarBounds();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Rect shaderRect = new Rect(leftHand.right - 10, barTop, rightHand.left + 10, barBottom);
        Shader shader = new LinearGradient(0, 0, shaderRect.width(), shaderRect.height(), transparentColor, transparentColor, Shader.TileMode.MIRROR);
        shaderPaint.setShader(shader);
        // The left shade ends at the start handle's right edge and the right shade begins at the
        // end handle's left edge. Both are inset 10 dp from the view's left and right, and this
        // local padding hides the inherited field.
        double shaderX = getUsableWidth() * startValue / maxValue;
        double endShaderX = handWidth + getUsableWidth() / maxValue * endValue;
        int padding = CoreUtils.dpToPixel(10);
        leftShade.set(getLeft() + padding, barTop, (int) shaderX + handWidth, barBottom);
        rightShade.set((int) endShaderX, barTop, getRight() - padding, barBottom);
        canvas.drawRect(leftShade, backgroundPaint);
        canvas.drawRect(rightShade, backgroundPaint);
        canvas.drawRect(shaderRect, shaderPaint);

        if (tickMarks != null) {
            // Dots are centred vertically on the handle and placed at handWidth / 2 + tick /
            // maxValue * usable width.
            int tickTop = leftHand.height() / 2 + barTop;
            for (int tickX : tickMarks) {
                canvas.drawCircle((int) (handWidth / 2 + (0 + (double) tickX) / maxValue * getUsableWidth()), tickTop, pointRadius, tickPaint);
            }
        }
        if (twoHandles) {
            leftHandDrawable.setBounds(leftHand);
            leftHandDrawable.draw(canvas);

            rightHandDrawable.setBounds(rightHand);
            rightHandDrawable.draw(canvas);

            // Keeps the marker from being drawn left of the start handle's right edge, or of its
            // middle in single mode, even if updateProgress put it there.
            if (progressRect.left < leftHand.left + handWidth) {
                progressRect.set(leftHand.left + handWidth, barTop, leftHand.left + handWidth + barWidth, barBottom);
            }
        } else {
            trimLine.setBounds(trimRect);
            trimLine.draw(canvas);

            if (progressRect.left < leftHand.left + handWidth / 2) {
                progressRect.set(leftHand.left + handWidth / 2, barTop, leftHand.left + handWidth / 2 + barWidth, barBottom);
            }
        }

        canvas.drawRect(progressRect, this.rangePaint);

        if (showPopup) {
            int x = progressRect.left + progressRect.width() / 2 - popupWidth / 2;
            popupRect.set(x, getTop(), x + popupWidth, getTop() + popupHeight);
            popupBackground.setBounds(popupRect);
            popupBackground.draw(canvas);

            // The popup shows the time since the start, read back from the marker's centre as
            // (centre - handWidth) / usable * maxValue and clamped to 0..end - start. With centre
            // 500, handWidth 20, usable 960, maxValue 10000 and start 2000, this gives 5000 - 2000
            // = 3000 ms.
            long dur = endValue - startValue;
            long progressTime = (long) ((progressRect.left + progressRect.width() / 2 - handWidth) / getUsableWidth() * maxValue);
            String text = formatTime((int) Math.max(0, Math.min(dur, progressTime - startValue)));
            canvas.drawText(text, popupRect.left + popupRect.width() / 2 - (int) textPaint.measureText(text) / 2, popupRect.top + popupRect.height() / 2, textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBarBounds();
    }

    /**
     * ACTION_DOWN picks a handle, ACTION_MOVE changes values and ACTION_UP reports them. Returning
     * false on a refused down means the rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                if (!twoHandles) {
                    // getHandleAt returns handleNone only outside both reach zones. A touch left
                    // of the start handle then takes the start handle, one right of the end handle
                    // takes the end handle, and anything else is refused.
                    touchedHandle = getHandleAt(downX);
                    if (touchedHandle == handleNone) {
                        if (leftHand.right >= downX || downX >= rightHand.left) {
                            if (downX < leftHand.left) {
                                touchedHandle = handleRight;
                            } else if (downX > rightHand.right) {
                                touchedHandle = handleLeft;
                            } else {
                                showPopup = false;
                                return false;
                            }
                        }
                    } else if (touchedHandle == 3) {
                        showPopup = true;
                    }
                    // savedEnd anchors the slide done in ACTION_MOVE.
                    savedEnd = endValue;
                    setSelectedDrawables();
                    if (listener != null) {
                        listener.onStartTouched((int) startValue);
                    }
                    invalidate();
                } else {
                    touchedHandle = getHandleAt(downX);
                    if (touchedHandle == handleNone) {
                        if (leftHand.right >= downX || downX >= rightHand.left) {
                            if (downX < leftHand.left) {
                                touchedHandle = handleRight;
                            } else if (downX > rightHand.right) {
                                touchedHandle = handleLeft;
                            } else {
                                showPopup = false;
                                return false;
                            }
                        }
                    }
                    // Tapping the handle that is already selected clears the selection; a tap on
                    // the marker or gap also clears it and shows the popup. onHandleSelected is
                    // called without a null check, so two-handle mode needs a RangeListener.
                    if (handleRight == touchedHandle) {
                        if (dragHandle != handleRight)
                            setDragHandle(handleRight);
                        else
                            setDragHandle(handleNone);
                    } else if (handleLeft == touchedHandle) {
                        if (dragHandle != handleLeft)
                            setDragHandle(handleLeft);
                        else
                            setDragHandle(handleNone);
                    } else if (3 == touchedHandle) {
                        showPopup = true;
                        setDragHandle(handleNone);
                    }
                    rangeListener.onHandleSelected(touchedHandle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showPopup = false;
                if (!twoHandles) {
                    setNormalDrawables();
                    if (listener != null && touchedHandle != 3) {
                        // The end time is read back from the end handle's left edge, and the start
                        // is that end minus offset.
                        double start = (rightHand.left - handWidth) / getUsableWidth();
                        x = (long) (maxValue * start);
                        if (x <= maxValue) {
                            startValue = x - offset;
                            listener.onSeekFinished(startValue, x);
                        }
                    }
                } else if (touchedHandle != handleNone) {
                    // All three times are read back from pixel positions: the start from
                    // leftHand.left, the end from rightHand.left - handWidth and the marker from
                    // progressRect.left - handWidth.
                    rangeListener.onRangeChanged((long) (maxValue * ((-0 + leftHand.left) / getUsableWidth())), (long) (maxValue * ((-0 + rightHand.left - handWidth) / getUsableWidth())), (long) (maxValue * ((-0 + progressRect.left - handWidth) / getUsableWidth())));
                }
                invalidate();
                touchedHandle = handleNone;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves inside the view's height and between getLeft() and getRight() are
                // handled here; the rest fall through to the finishing block below.
                if (event.getY() <= getHeight() && 0 <= event.getY() && event.getX() >= getLeft() && event.getX() <= getRight()) {
                    if (twoHandles && touchedHandle != handleNone) {
                        // Finger x in ms: with handWidth 20, usable 960 and maxValue 10000, x 500
                        // gives 5000.
                        long primaryTime = (long) ((event.getX() - handWidth) / getUsableWidth() * maxValue);
                        long handleTime;
                        if (handleRight != touchedHandle) {
                            // A touch that began on the marker moves only the marker while it
                            // stays strictly between start and end; outside that range it falls
                            // into the end-handle path below.
                            if (handleLeft != touchedHandle && 3 == touchedHandle && startValue < primaryTime && primaryTime < endValue) {
                                updateProgress(primaryTime);
                                rangeListener.onPositionChanged(primaryTime);
                                break;
                            }
                            // The end never comes closer than moveStep to the start: with start
                            // 2000 and the finger at 2500 ms, the end becomes 3000.
                            handleTime = startValue + moveStep;
                            if (primaryTime >= handleTime) {
                                handleTime = primaryTime;
                            }
                            setDragHandle(handleLeft);
                            setEndValue(handleTime);
                        } else {
                            // Likewise the start stays at least moveStep below the end.
                            handleTime = endValue - moveStep;
                            if (primaryTime <= handleTime) {
                                handleTime = primaryTime;
                            }
                            setDragHandle(handleRight);
                            setStartValue(handleTime);
                        }
                        rangeListener.onPositionChanged(handleTime);
                        break;
                    }
                    setSelectedDrawables();
                    if (listener != null) {
                        if (touchedHandle != 3) {
                            // Slides the whole window by the finger's travel since ACTION_DOWN and
                            // keeps its length at offset. With savedEnd 5000, a 96 px drag over
                            // 960 px and maxValue 10000, the end moves to 6000 and, for offset
                            // 3000, the start to 3000. A start below 0 pins the window to
                            // 0..offset, and an end past maxValue pins it at the right edge.
                            long progressValue = savedEnd + (long) ((event.getX() - downX) / getUsableWidth() * maxValue);
                            long start = progressValue - offset;
                            if (start < 0) {
                                progressValue = offset;
                                start = 0;
                            } else if (progressValue > maxValue) {
                                progressValue = maxValue;
                                start = progressValue - offset;
                            }
                            this.setRange(start, progressValue);
                            listener.onSeekChanged(start, progressValue);
                            break;
                        }
                        long progressValue = (long) ((event.getX() - handWidth) / getUsableWidth() * maxValue);
                        // The test passes for any value up to endValue, so only values past the
                        // end are pinned to endValue; values before the start are not clamped
                        // here.
                        if ((startValue < progressValue && progressValue < endValue) || progressValue <= endValue) {
                            updateProgress(progressValue);
                        } else {
                            updateProgress(endValue);
                            progressValue = endValue;
                        }
                        listener.onSeek(progressValue);
                        break;
                    }
                }

                // Reached for moves outside the view or not taken by the branches above: it
                // reports the window read from the end handle as ACTION_UP does in single mode,
                // hides the popup and returns false.
                if (listener != null) {
                    double offset = (rightHand.left - handWidth) / getUsableWidth();
                    x = (long) (maxValue * offset);
                    if (x <= maxValue) {
                        startValue = x - this.offset;
                        listener.onSeekFinished(startValue, x);
                    }
                }
                invalidate();
                showPopup = false;
                return false;
        }
        return true;
    }

    public long getEndValue() {
        return endValue;
    }

    /**
     * Last ACTION_DOWN x in view coordinates, truncated to whole pixels.
     */
    private long downX;

    /**
     * Drawables are reloaded only when the selection changes. handleRight (the start handle) shows
     * the left drawable selected, handleLeft (the end handle) shows the right one, and any other
     * code shows both as normal.
     */
    public void setDragHandle(int flagEndLeft) {
        if (this.dragHandle != flagEndLeft) {
            this.dragHandle = flagEndLeft;
            if (flagEndLeft == handleRight) {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left_selected);
            } else if (flagEndLeft == handleLeft) {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right_selected);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
            } else {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
            }
        }
    }

    /**
     * A start below 0 or above endValue becomes 0. The start handle's left edge sits at usable *
     * start / maxValue without the handWidth inset the end uses, for example 960 * 2500 / 10000 =
     * 240. Bar bounds are filled in first while barBottom is still 0.
     */
    public void setStartValue(long value) {
        if (barBottom == 0) {
            this.updateBarBounds();
        }
        this.startValue = value > endValue || value < 0 ? 0 : value;
        double shaderX = this.getUsableWidth() * startValue / maxValue;
        final int left = (int) shaderX;
        leftHand.set(left, barTop, left + handWidth, barBottom);
        trimRect.set(leftHand.left, barTop, trimRect.right, barBottom);
        this.updateProgress(this.startValue);
    }


    /**
     * Callbacks for single-handle mode: onSeekFinished and onSeekChanged pass start and end in ms,
     * and onSeek passes the marker time.
     */
    public interface SeekListener {

        void onStartTouched(int time);

        //当前时间
        void onSeek(long current);

        //开始时间、结束时间
        void onSeekFinished(long start, long end);

        // 开始时间、结束时间
        void onSeekChanged(long start, long end);
    }
}

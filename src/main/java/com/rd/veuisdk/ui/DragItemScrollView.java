/*
 * Shows a horizontal row of equal square items, labelled from a styled text array, with an
 * enlarged box marking the selected item. Touches go to a GestureDetector: dragging moves the box
 * and re-picks selectedIndex from the item under it. Releasing, flinging or tapping snaps the box
 * onto an item and reports it to the listener. When a minimum scale is set, each item step doubles
 * or halves currentScale, and a move that would take it below the minimum is refused with a toast.
 * onLayout builds the item rectangles, so the selection methods need a finished layout.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.utils.CommonUtils;

import status.deovi.statusvideo.maker.R;


public class DragItemScrollView extends View {
    /**
     * Zero turns the scale limit off; any other value is the lowest currentScale adjustSelection
     * accepts.
     */
    private float minScale = 0;
    private int defaultSize = 30;
    private int strokePadding = 4;
    private Paint outlinePaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Rect selectedBounds = new Rect();
    private Rect outlineBounds = new Rect();
    private OnItemSelectedListener listener;
    private GestureDetector gestureDetector;
    /**
     * Replaced in the constructor by the middle index, ceil(n / 2 - 1): 5 items give 2, 4 items
     * give 1.
     */
    private int selectedIndex = 3;
    private Paint itemPaint = new Paint();
    private Paint textPaint = new Paint();
    private CharSequence[] items = null;
    private Rect selected;
    private Rect[] itemRects = null;
    private int itemSize;
    /**
     * Half an item; widens each item's catch area in adjustSelection.
     */
    private int hitSlop;
    private int textY;
    /**
     * Baseline shift from an item's vertical centre that centres its label: half of |ascent| +
     * |leading| + |descent| minus |descent|, so ascent -30, descent 8, leading 0 gives 19 - 8 =
     * 11.
     */
    private int textOffsetTop = 0;
    private int leftPadding = 60;
    private int centerTextY;
    /**
     * Same calculation for the larger selected-label font.
     */
    private int centerTextOffset;
    private int itemSizeNormal = 0;
    private int itemSizeSelected = 0;
    /**
     * Half the size difference, so the selected box grows equally on every side; sizes 40 and 60
     * give 10.
     */
    private int itemInset = 0;
    /**
     * Set by onDown and cleared by snapToSelected; while set the box gets an extra outline and a
     * finger release triggers a snap.
     */
    private boolean pressed = false;
    /**
     * Last finger x from a scroll, tap or release; snapToSelected centres the box on it.
     */
    private float touchX = -1;
    private float currentScale;
    private boolean tooShort;

    public DragItemScrollView(Context context) {
        this(context, null);
    }

    public DragItemScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragItemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.extdragarray);
        items = a.getTextArray(0);
        a.recycle();
        selectedIndex = (int) Math.ceil((items.length / 2.0d) - 1);
        itemRects = new Rect[items.length];

        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(getResources().getColor(R.color.black));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);

        itemPaint.setAntiAlias(true);
        itemPaint.setColor(getResources().getColor(R.color.speed_line_button_back_color));

        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.speed_line_button_text_color));
        // 初始化画笔时这里设置文字的大小
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_16));
        // 得到字体的尺寸
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // 计算文字高度的偏移量
        textOffsetTop =
                (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math.abs(fm.descent)) / 2 - Math
                        .abs(fm.descent));

        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setColor(getResources().getColor(R.color.public_menu_back_color));
        // 初始化画笔时这里设置文字的大小
        selectedTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));

        // 得到字体的尺寸
        Paint.FontMetrics fm2 = selectedTextPaint.getFontMetrics();
        // 计算文字高度的偏移量
        centerTextOffset =
                (int) ((Math.abs(fm2.ascent) + Math.abs(fm2.leading) + Math.abs(fm2.descent)) / 2 - Math
                        .abs(fm2.descent));

        leftPadding = CoreUtils.dpToPixel(30.0f);

        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        itemSizeNormal = getResources().getDimensionPixelSize(R.dimen.speed_item_size_n);
        itemSizeSelected = getResources().getDimensionPixelSize(R.dimen.speed_item_size_p);
        // 选中item偏移量
        itemInset = (itemSizeSelected - itemSizeNormal) / 2;

    }

    /**
     * Centres the box on touchX, ends the press and runs a committing adjustSelection, which snaps
     * the box onto the chosen item and notifies the listener.
     */
    private void snapToSelected() {
        selected.offsetTo((int) touchX - itemSize / 2, selected.top);
        pressed = false;
        adjustSelection(true, true);
    }

    private void updateSelection(boolean animation) {
        // Replacing the box with a copy of the item rectangle is the snap; after a refused move
        // this is the old item.
        selected = new Rect(itemRects[selectedIndex]);
        if (listener != null) {
            listener.onItemSelected(animation, selectedIndex);
        }
    }

    private void adjustSelection(boolean scrolling, boolean animation) {

        // Picks the first item whose rectangle, widened by hitSlop on both sides, holds the box
        // horizontally. For a 40-pixel item at 100..140, the box's left edge must lie in 80..119.
        // A box with no match leaves selectedIndex unchanged.
        for (int index = 0; index < itemRects.length; index++) {
            Rect possibleSelectRect = itemRects[index];

            if (selected.left >= possibleSelectRect.left - hitSlop
                    && selected.right < possibleSelectRect.right + hitSlop) {
                if (minScale != 0) {
                    // 每移动一档速度翻倍或减半
                    int deltaIndex = index - selectedIndex;
                    // The move is priced as 2 to the power of the index change. Moving two items
                    // right from currentScale 1 gives scale 4 and a new currentScale of 0.25,
                    // refused if minScale is 0.5; moving left divides by a fraction and raises
                    // currentScale.
                    float scale = 1;
                    if (deltaIndex > 0) {
                        for (int i = 0; i < deltaIndex; i++) {
                            scale *= 2;
                        }
                    } else {
                        for (int i = 0; i < Math.abs(deltaIndex); i++) {
                            scale /= 2;
                        }
                    }
                    // A refused move keeps selectedIndex and currentScale and records tooShort for
                    // the toast.
                    if ((currentScale / scale) < minScale) {
                        tooShort = true;
                        break;
                    }
                    tooShort = false;
                    currentScale /= scale;
                }
                selectedIndex = index;
                break;
            }
        }

        // Only a committing call from snapToSelected shows the toast, snaps and notifies; drag
        // updates just move selectedIndex.
        if (scrolling) {
            if (tooShort) {
                CommonUtils.showToast(getContext(), R.string.video_speed_duration_too_short_to_change);
            }
            updateSelection(animation);
        }

    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * Out-of-range indexes fall back to the middle item. The box is snapped without notifying the
     * listener, reading rectangles that onLayout must already have built.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.selectedIndex >= items.length || this.selectedIndex < 0) {
            this.selectedIndex = (int) (Math.ceil(items.length / 2.0d) - 1);
        }
        selected = new Rect(itemRects[this.selectedIndex]);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 抗锯齿和位图过滤
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // 绘制各项
        int MaxCount = itemRects.length;
        for (int index = 0; index < MaxCount; index++) {
            Rect rect = itemRects[index];
            canvas.drawRect(rect, itemPaint);
            String txt = (String) items[index];
            int txtwidth = (int) textPaint.measureText(txt);
            // (2 * right - itemSize) / 2 is the item's horizontal centre, so the label is centred
            // on it.
            int x = (rect.right + rect.right - itemSize) / 2 - txtwidth / 2;
            canvas.drawText(txt, x, textY, textPaint);
        }
        // The current, possibly dragged, box grown by itemInset; while pressed an outline sits
        // strokePadding further out.
        selectedBounds.set(selected.left - itemInset, selected.top - itemInset, selected.right
                + itemInset, selected.bottom + itemInset);

        if (pressed) {
            outlineBounds.set(selectedBounds.left - strokePadding, selectedBounds.top
                            - strokePadding, selectedBounds.right + strokePadding,
                    selectedBounds.bottom + strokePadding);

            canvas.drawRect(outlineBounds, outlinePaint);
        }
        // borderPaint has only its colour set (in onLayout), so the box is drawn filled over the
        // item beneath, and the label of selectedIndex is centred in it.
        canvas.drawRect(selectedBounds, borderPaint);

        String txt = (String) items[selectedIndex];
        int txtwidth = (int) selectedTextPaint.measureText(txt);
        canvas.drawText(txt, (selectedBounds.width() - txtwidth) / 2 + selectedBounds.left,
                centerTextY, selectedTextPaint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = items.length;
        itemSize = itemSizeNormal;
        int pading = strokePadding;
        // Centres the row: width 400, 5 items of 60 and gaps of 4 give (400 - 16 - 300) / 2 = 42
        // pixels on the left.
        leftPadding = (getWidth() - (count - 1) * pading - itemSizeNormal * count) / 2;
        hitSlop = itemSize / 2;
        for (int index = 0, x = leftPadding; index < count; index++, x += itemSize + pading) {
            int y = (getHeight() - itemSize) / 2;
            itemRects[index] = new Rect(x, y, x + itemSize, y + itemSize);
        }
        // Every item shares the same top, so the baseline computed from the selected item serves
        // all labels.
        textY = (itemRects[selectedIndex].height() / 2)
                + textOffsetTop
                + itemRects[selectedIndex].top;

        // Each layout puts the box back onto the selected item, discarding any drag offset.
        selected = new Rect(itemRects[selectedIndex]);
        centerTextY = (selected.height() / 2)
                + centerTextOffset
                + selected.top;
        borderPaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so on a tap or fling release the snap has already happened and
        // pressed is cleared; this branch then only snaps a plain drag release. Always consuming
        // the event lets the detector see the whole gesture.
        gestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_UP) && pressed) {
            touchX = event.getX();
            snapToSelected();
        }
        invalidate();
        return true;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            pressed = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The box moves only while the finger is more than half an item from either edge;
            // distanceX is previous minus current x, hence the negation.
            if (e2.getX() > (itemSize / 2)
                    && e2.getX() < (getWidth() - (itemSize / 2))) {
                selected.offset((-(int) distanceX), 0);
                adjustSelection(false, true);
            }
            touchX = e2.getX();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Snaps at touchX as left by the last scroll, not at the fling's end point.
            snapToSelected();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap selects the item under the finger, subject to the scale limit.
            touchX = e.getX();
            snapToSelected();
            return false;
        }
    }

    /**
     * Every call made in this view passes animation as true.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(boolean animation, int index);
    }
}

/*
 * Draws a vertical index bar of 28 labels and turns touches on it into label selections.
 * dispatchTouchEvent maps each touch's height to a row. When the row changes, it notifies the
 * listener, stores the row in selectedIndex and redraws. onDraw then paints that row in a
 * highlight colour, and the whole bar grey while touching is true. When the gesture ends, the
 * listener gets onActionUp and the highlight is cleared.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterlistView extends View {

    /**
     * Rows are drawn and hit-tested top to bottom in this order, so row index i always names
     * letters[i].
     */
    String[] letters = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z", "#"};

    // 右侧A-Z的列表中被选中的列表项
    int selectedIndex = -1;
    /**
     * Shared by every row in onDraw and reset after each one, so one row's highlight settings
     * never carry over to the next.
     */
    Paint paint = new Paint();
    OnTouchingLetterChangedListener letterChangedListener;
    boolean touching = false;
    private float textSize;

    public LetterlistView(Context context) {
        this(context, null);
    }

    public LetterlistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 13 density-independent pixels turned into pixels, e.g. 26 px at density 2.0.
        this.textSize = getResources().getDisplayMetrics().density * 13;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = letterChangedListener;
        // Scales y against the full view height with the padding ignored, e.g. y=100 on a 560 px
        // view gives (int)(100/560*28)=5, which is "E". A y past the bottom gives an index of 28
        // or more, which the range checks below reject.
        int selectItemIndex = (int) (y / getHeight() * letters.length);
        String letter = null;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (oldSelectedIndex != selectItemIndex && listener != null && selectItemIndex >= 0
                        && selectItemIndex < letters.length) {
                    letter = letters[selectItemIndex];
                    listener.onTouchingLetterChanged(letter);
                    selectedIndex = selectItemIndex;
                    invalidate();
                    return true;
                }
                // no letter change on touch down: handled like the end of the touch
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            // Dragging reports only row changes, so the listener hears each letter once while the
            // finger stays inside it.
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != selectItemIndex && listener != null && selectItemIndex >= 0
                        && selectItemIndex < letters.length) {
                    letter = letters[selectItemIndex];
                    listener.onTouchingLetterChanged(letter);
                    selectedIndex = selectItemIndex;
                    invalidate();
                    return true;
                }
                return true;
            // Other actions are consumed with no change to the selection or the touching flag.
            default:
                return true;
        }
        // Reached on ACTION_UP, ACTION_CANCEL and on a DOWN that changed nothing. Reports the final row only if
        // it differs, then always signals the end and clears the highlight.
        touching = false;
        if (oldSelectedIndex != selectItemIndex && listener != null && selectItemIndex >= 0
                && selectItemIndex < letters.length) {
            letter = letters[selectItemIndex];
            listener.onTouchingLetterChanged(letter);
        }
        if (listener != null) {
            listener.onActionUp();
        }
        // Resetting to -1 means the next touch down on any row, even the same one, counts as a
        // change and is reported.
        selectedIndex = -1;
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(Color.parseColor("#EDEDED"));
        }
        int allWidth = getWidth();
        int newAllWidth = allWidth - (getPaddingLeft() + getPaddingRight());
        int paintHeightSpce = getHeight() - (getPaddingTop() + getPaddingBottom());
        // Integer slot height, e.g. (560-0)/28 = 20 px per row. Any remainder is left empty at the
        // bottom.
        int singleHeight = paintHeightSpce / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setTextSize(textSize);
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.rgb(0, 190, 190));
                paint.setFakeBoldText(true);
            }
            // Centres the label within the padded width. newAllWidth/2 is integer division, so odd
            // widths round down by half a pixel.
            float xPos = newAllWidth / 2 - paint.measureText(letters[i]) / 2 + getPaddingLeft();
            // The baseline sits at the bottom of slot i, e.g. 20*3+20 = 80 for "C" with no top
            // padding.
            float yPos = singleHeight * i + singleHeight + getPaddingTop();
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.letterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * onTouchingLetterChanged receives the label of the newly touched row. onActionUp marks the
     * end of a gesture, and the selection has already been cleared when it arrives.
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);

        public void onActionUp();
    }

}

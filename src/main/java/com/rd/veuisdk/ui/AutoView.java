/*
 * Wraps a single-line marquee ExtTextView in a vertical LinearLayout together with a square arrow
 * view, so the arrow sits above or below the text bubble at a horizontal offset. update must run
 * first: it loads the string resource, picks the up or down drawable, adds both children in the
 * order that puts the arrow on the chosen side and computes the arrow's margins. layoutAndMeasure
 * later recomputes the same margins from the text view's current width, optionally from the stored
 * width ratio, and returns the combined width and height.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.ui.ExtTextView;

import status.deovi.statusvideo.maker.R;

/**
 * 自动可换向的view
 * <br>
 * 要让TextView换方向的话，对TextView使用本view包装
 */
public class AutoView extends LinearLayout {
    private boolean pointsUp;
    private int offset;
    /**
     * -1 means no fixed left margin; a set value is used only for a downward arrow aligned right.
     */
    private int fixedLeft = -1;
    private boolean alignRight;
    private ExtTextView textView;
    private View arrowView;
    /**
     * 对齐到宽度的比率<br>
     * textView.width * ratio - arrowView.width/2
     */
    private double ratio;
    private String text;
    /**
     * Arrow side in pixels; update subtracts iconSize / 2 (22) from the requested offset so the
     * arrow's centre, not its left edge, lands on that x.
     */
    private final int iconSize = 45;//图片=iconSize*iconSize
    private Paint paint = new Paint();

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new ExtTextView(context, null);
        textView.setText(text);
        textView.setTextSize(15);
        paint.setTextSize(15);
        paint.setAntiAlias(true);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(8, 8, 8, 8);
        textView.setBackgroundResource(R.drawable.autoview_bg);
        textView.setSingleLine(true);
        textView.setMarqueeRepeatLimit(1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        arrowView = new View(context);
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * 设置固定左边距
     *
     * @param left
     */
    public void setFixedLeft(int left) {
        fixedLeft = left;
    }

    /**
     * up puts the arrow above the text, offset is the arrow's centre x (or -1 to hide it), text is
     * a string resource id, right measures the offset from the left edge, and ratio is kept for
     * layoutAndMeasure.
     */
    public void update(boolean up, int offset, int text, boolean right, double ratio) {
        pointsUp = up;
        this.alignRight = right;
        this.ratio = ratio;//0.8 是80%

        LinearLayout.LayoutParams textViewLayoutParams;
        LinearLayout.LayoutParams params = null;
        // A hidden arrow is still added below as a child; GONE only keeps it from taking space.
        if (offset == -1) {
            arrowView.setVisibility(GONE);
        }
        String t = textView.getResources().getString(text);
        this.text = t;
        // Example: offset 100 gives 100 - 22 = 78, so a right-aligned arrow gets left margin 78
        // and right margin 78 + 45 = 123.
        this.offset = offset - iconSize / 2;

        textView.setText(t);
        textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewLayoutParams);
        params = new LinearLayout.LayoutParams(iconSize, iconSize);
        if (up) {
            arrowView.setBackgroundResource(R.drawable.up);
            if (this.alignRight) {
                params.setMargins(this.offset, 0, this.offset + params.width, params.height);
            } else {
                // Without right alignment the offset is counted back from the text's right edge:
                // tmp = width - offset, and the 45-pixel arrow ends at tmp. This reads the text
                // view's last laid-out width, which layoutAndMeasure reads again later.
                int tmp = textView.getWidth() - this.offset;
                params.setMargins(tmp - iconSize, 0, tmp, params.height);
            }
            arrowView.setLayoutParams(params);
            addView(arrowView);

            // The arrow's bottom margin equals its height (45), so this negative top margin
            // cancels it and the text sits directly under the arrow.
            textViewLayoutParams.setMargins(0, -params.bottomMargin, 0, 0);
            textView.setLayoutParams(textViewLayoutParams);
            addView(textView);
        } else {
            // For a downward arrow the text is added first so the arrow follows it in the vertical
            // order.
            textView.setLayoutParams(textViewLayoutParams);
            addView(textView);
            if (!alignRight) {
                int tmp = textView.getWidth() - this.offset;
                params.setMargins(tmp - iconSize, 0, tmp, params.height);
            } else {
                if (fixedLeft != -1) {
                    params.setMargins(fixedLeft, 0, 0, params.height);
                } else
                    params.setMargins(this.offset, 0, this.offset + params.width, params.height);
            }
            arrowView.setBackgroundResource(R.drawable.down);
            arrowView.setLayoutParams(params);
            addView(arrowView);
        }
    }

    /**
     * Recomputes only the arrow's layout params; children are not added again, so update must have
     * run. With a ratio, e.g. text width 200, ratio 0.8 and arrow width 45, offset becomes 160 -
     * 22 = 138; with ratio 0 the offset left by update is kept.
     */
    public int[] layoutAndMeasure() {
        LinearLayout.LayoutParams params = null;

        params = new LinearLayout.LayoutParams(iconSize, iconSize);
        if (this.ratio != 0) {
            offset = (int) (textView.getWidth() * ratio - arrowView.getWidth() / 2);
        }
        // Both directions use the same margins, except a fixed left margin on a downward arrow
        // aligned right. Only the child order set in update differs.
        if (!pointsUp) {
            if (alignRight) {
                if (fixedLeft != -1) {
                    params.setMargins(fixedLeft, 0, 0, params.height);
                } else
                    params.setMargins(offset, 0, offset + params.width, params.height);
            } else {
                int tmp = textView.getWidth() - offset;
                params.setMargins(tmp - iconSize, 0, tmp, params.height);
            }
        } else {
            if (alignRight) {
                params.setMargins(offset, 0, offset + params.width, params.height);
            } else {
                int tmp = textView.getWidth() - offset;
                params.setMargins(tmp - iconSize, 0, tmp, params.height);
            }
        }
        arrowView.setLayoutParams(params);
        // Returns {text width, text height + arrow height}; margins are not included in the
        // height.
        return new int[]{textView.getWidth(), textView.getHeight() + arrowView.getHeight()};
    }
}

/*
 * ListView that caps its measured size at about half the screen: init reads the display metrics
 * once and onMeasure replaces both incoming specs with AT_MOST limits derived from them.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class BucketListView extends ListView {

    public BucketListView(Context context) {
        super(context);
    }

    public BucketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BucketListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int halfWidth;
    private int halfHeight;

    /**
     * Called only from the two-argument constructor; with the other constructors both fields stay
     * 0.
     */
    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        halfWidth = dm.widthPixels / 2;
        halfHeight = dm.heightPixels / 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Limit the list to about half of the screen size
        int heightSpec = heightMeasureSpec;
        int widthSpec = widthMeasureSpec;
        if (halfHeight > -1) {
            // Example: a 1920-pixel-high, 1080-wide screen gives halfHeight 960 and halfWidth 540,
            // so the list is measured at most 490 wide and 860 high.
            heightSpec = MeasureSpec.makeMeasureSpec(halfHeight - 100, MeasureSpec.AT_MOST);
        }
        if (halfWidth > -1) {
            widthSpec = MeasureSpec.makeMeasureSpec(halfWidth - 50, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);

    }
}

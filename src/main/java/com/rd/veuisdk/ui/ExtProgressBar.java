/*
 * A progress bar that fills from the left edge up to the current progress in the main_orange
 * colour and draws a 5 px white marker just past the end of the fill. It depends on progress and
 * valueToWidth from IProgressBar to turn the value into a pixel width. It also draws a white
 * rectangle for each entry held in items.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

public class ExtProgressBar extends IProgressBar {
    private Paint markerPaint = new Paint();

    private String tag = "ExtProgressBar";


    private int markerWidth = 6;
    private int[] sizes = null;
    private Rect bounds = new Rect();

    private int mainColor = 0XFF00FF00;

    private Paint progressPaint;

    private ArrayList<ItemInfo> items = new ArrayList<>();

    private int markerColor = Color.WHITE;

    public ExtProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        markerPaint.setColor(markerColor);
        markerPaint.setAntiAlias(true);

        progressPaint = new Paint();
        mainColor = getResources().getColor(R.color.main_orange);
        progressPaint.setColor(mainColor);
        progressPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled progress runs from the left edge to valueToWidth(progress).
        bounds.set(
                0,
                0,
                valueToWidth(progress),
                getHeight());
        canvas.drawRect(bounds, progressPaint);
        // The marker starts where the fill ends, e.g. a fill ending at x = 120 gives a marker from
        // 120 to 125 over the full height.
        bounds.set(
                bounds.right,
                0,
                bounds.right + 5,
                getHeight());
        canvas.drawRect(bounds, markerPaint);


        // Each item rectangle uses the same white paint as the progress marker.
        for (int i = 0; i < items.size(); i++) {
            canvas.drawRect(items.get(i).rect, markerPaint);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Pairs a progress value with the rectangle drawn for it; toString calls rect.toShortString,
     * so rect must be set before it is printed.
     */
    class ItemInfo {
        private int progress;

        private Rect rect;

        private ItemInfo() {
        }

        @Override
        public String toString() {
            return "ItemInfo{" +
                    "progress=" + progress +
                    ", rect=" + rect.toShortString() +
                    '}';
        }
    }
}

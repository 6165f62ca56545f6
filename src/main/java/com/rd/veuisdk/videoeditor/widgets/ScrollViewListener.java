/*
 * Callbacks TimelineHorizontalScrollView raises for each burst of scrolling: one onScrollBegin for
 * the first change, onScrollProgress for each later change, and one onScrollEnd once no change has
 * come for a short delay.
 */
package com.rd.veuisdk.videoeditor.widgets;

import android.view.View;

/**
 * Scroll events of a timeline; appScroll is true when the app moved it (for example to follow
 * playback) and false when the user did.
 */
public interface ScrollViewListener {
    void onScrollBegin(View view, int scrollX, int scrollY, boolean appScroll);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean appScroll);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean appScroll);
}

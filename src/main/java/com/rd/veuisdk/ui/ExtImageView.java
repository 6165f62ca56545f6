/*
 * Stores a list position alongside the image it shows.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that knows the list position it shows.
 */
public class ExtImageView extends ImageView {
    /**
     * 0 until setPosition is called.
     */
    private int position;

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

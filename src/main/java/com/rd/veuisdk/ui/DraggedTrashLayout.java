/*
 * A plain FrameLayout subclass that marks the drag-to-delete overlay; it adds nothing beyond its
 * two constructors.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drag-to-delete overlay of the preview: it holds the DraggedView and, as the second child
 * of a PriviewLayout, gets every touch while a scene is dragged.
 */
public class DraggedTrashLayout extends FrameLayout {
    public DraggedTrashLayout(Context context) {
        super(context);
    }

    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.rd.vecore.utils.internal;

import com.rd.vecore.graphics.Canvas;

/**
 * Something drawn with an AE fragment, below or above it.
 */
public interface RenderEffect {
    /**
     * @param progress 0..1 of the fragment
     */
    void draw(Canvas canvas, float progress);
}

package com.rd.anim.keyframe;

/**
 * Immutable pair of axis scale factors; the no-argument form is 1 on both axes.
 */
public class ScaleFactor {
    private final float scaleX;
    private final float scaleY;

    /**
     * create a scale factor of 1.
     */
    public ScaleFactor() {
        this(1f, 1f);
    }

    /**
     * Create a {@link ScaleFactor}.
     *
     * @param scaleX Scaling factor on the horizontal axis (1 means normal size).
     * @param scaleY Scaling factor on the vertical axis (1 means normal size).
     */
    public ScaleFactor(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public String toString() {
        // Example: scaleX 2 and scaleY 0.5 print as "2.0x0.5".
        return getScaleX() + "x" + getScaleY();
    }
}

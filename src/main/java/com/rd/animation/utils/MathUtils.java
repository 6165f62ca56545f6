/*
 * Linear interpolation without clamping: lerp(10, 20, 0.25) gives 12.5.
 */
package com.rd.animation.utils;

public class MathUtils {
    /**
     * The value at fraction {@code t} between {@code a} and {@code b}.
     */
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }
}

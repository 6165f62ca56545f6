/*
 * Converts engine times in float seconds to int ms for the UI, rounding to the nearest ms, and
 * converts ms back to seconds by float division.
 */
package com.rd.veuisdk.utils;

/**
 * Converts between the engine's seconds and the UI's milliseconds.
 */
public class TimeUtils {
    /**
     * Rounded to the nearest ms, so 2.9f gives 2900 and not 2899.
     */
    public static int secondsToMillis(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static float millisToSeconds(long millis) {
        return millis / 1000f;
    }
}

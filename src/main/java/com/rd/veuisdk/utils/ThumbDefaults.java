/*
 * Static, writable thumbnail size in px, 100 × 100 until some code assigns it.
 */
package com.rd.veuisdk.utils;

/**
 * Size in px of one thumbnail of the split and trim strips.
 */
public class ThumbDefaults {
    public static int thumbWidth = 100, thumbHeight = 100;
}

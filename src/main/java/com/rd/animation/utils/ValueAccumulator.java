/*
 * Keeps a running total and count of every value passed to add.
 */
package com.rd.animation.utils;

/**
 * Sums values and counts them.
 */
public class ValueAccumulator {
    private float sum;
    private int count;

    public void add(float value) {
        sum += value;
        count++;
    }
}

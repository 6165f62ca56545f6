/*
 * How a media is mirrored: not at all, left to right, or top to bottom.
 */
package com.rd.vecore.models;

/**
 * The ordinal is parcelled.
 */
public enum FlipType {
    FLIP_TYPE_NONE,
    FLIP_TYPE_HORIZONTAL,
    FLIP_TYPE_VERTICAL
}

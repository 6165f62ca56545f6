package com.rd.vecore.models;

/**
 * How media fit the output frame. The ordinal is parcelled.
 */
public enum AspectRatioFitMode {
    /** Stretched to the frame. */
    IGNORE_ASPECTRATIO,
    /** Fitted inside the frame, keeping the aspect ratio. */
    KEEP_ASPECTRATIO,
    /** Filling the frame, keeping the aspect ratio. */
    KEEP_ASPECTRATIO_EXPANDING
}

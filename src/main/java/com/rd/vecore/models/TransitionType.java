/*
 * Transitions between clips: none, overlap, a black or white blink, a move down, up, left or
 * right, or gray.
 */
package com.rd.vecore.models;

/**
 * The ordinal is parcelled.
 */
public enum TransitionType {
    TRANSITION_NULL,
    TRANSITION_OVERLAP,
    TRANSITION_BLINK_BLACK,
    TRANSITION_BLINK_WHITE,
    TRANSITION_TO_DOWN,
    TRANSITION_TO_UP,
    TRANSITION_TO_LEFT,
    TRANSITION_TO_RIGHT,
    TRANSITION_GRAY
}

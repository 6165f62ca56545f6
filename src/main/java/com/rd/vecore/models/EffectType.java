/*
 * Kinds of special effect: SpeedEffectUtils applies SLOW and REPEAT, and EffectUtils builds
 * TREMBLE and SPOTLIGHT.
 */
package com.rd.vecore.models;

/**
 * Special effect types. The order matters: SLOW..REVERSE are the time (speed) effects and
 * TREMBLE..SPOTLIGHT the animation effects, tested by ordinal; the ordinal is parcelled.
 */
public enum EffectType {
    NONE,
    SLOW,
    REPEAT,
    REVERSE,
    TREMBLE,
    SPOTLIGHT
}

/*
 * Whether a scene's media follow a linear or a combination arrangement.
 */
package com.rd.vecore.models;

/**
 * How a scene's media are arranged. The ordinal is parcelled.
 */
public enum PermutationMode {
    LINEAR_MODE,
    COMBINATION_MODE
}

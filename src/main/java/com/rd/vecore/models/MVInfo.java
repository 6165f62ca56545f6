/*
 * Read-only view of a registered MV theme, with its head and last durations.
 */
package com.rd.vecore.models;

/**
 * A registered MV (theme).
 */
public interface MVInfo {
    int getId();

    String getName();

    String getIcon();

    float getHeadDuration();

    float getLastDuration();
}

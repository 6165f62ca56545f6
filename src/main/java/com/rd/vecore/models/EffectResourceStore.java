/*
 * An untyped slot in which an effect generator keeps its state between runs.
 */
package com.rd.vecore.models;

/**
 * Holds the data an effect generator keeps between runs.
 */
public interface EffectResourceStore {
    Object getData();

    void setData(Object data);
}

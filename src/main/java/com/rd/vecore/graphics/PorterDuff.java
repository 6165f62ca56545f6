/*
 * Holds the blend modes the engine canvas accepts, and drawColor maps each one by name.
 */
package com.rd.vecore.graphics;

/**
 * Blend modes of the engine's canvas.
 */
public class PorterDuff {

    public enum Mode {
        CLEAR
    }
}

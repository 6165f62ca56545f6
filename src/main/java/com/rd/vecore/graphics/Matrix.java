package com.rd.vecore.graphics;

/**
 * The transform the engine's canvas drawings are made with.
 */
public class Matrix extends android.graphics.Matrix {
}

/*
 * Gives the theme parsers one shared Matrix with no locking, so each use must reset it first.
 */
package com.rd.vecore.models.theme;

import android.graphics.Matrix;

/**
 * One scratch matrix shared by the theme parsers; reset it before use.
 */
class MatrixHolder {
    private static final MatrixHolder instance = new MatrixHolder();
    public final Matrix matrix = new Matrix();

    static MatrixHolder getInstance() {
        return instance;
    }
}

/*
 * Lets a caller push the current orientation, in degrees, to a view.
 */
package com.rd.lib.ui;

/**
 * A view whose content follows the device orientation, in degrees.
 */
public interface Rotatable {
    void setOrientation(int orientation);
}

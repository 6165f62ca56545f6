package com.rd.vecore.graphics;

/**
 * The paint of the engine's canvas layers.
 */
public class Paint extends android.graphics.Paint {
}

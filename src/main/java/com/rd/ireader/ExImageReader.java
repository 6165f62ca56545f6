/*
 * Declares a native init entry point; its native library must be loaded before the call.
 */
package com.rd.ireader;

/**
 * The engine's reader of decoded image frames; its native side is set up once at start-up.
 */
public class ExImageReader {

    public static native void native_init();
}

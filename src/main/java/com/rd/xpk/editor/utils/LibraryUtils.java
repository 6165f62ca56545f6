/*
 * Reads NativeLibraryLoader's flag, which is set only after both libraries have loaded.
 */
package com.rd.xpk.editor.utils;

/**
 * Tells whether the engine's native libraries have been loaded.
 */
public class LibraryUtils {

    public static boolean isLibraryLoaded() {
        return NativeLibraryLoader.isLoaded();
    }
}

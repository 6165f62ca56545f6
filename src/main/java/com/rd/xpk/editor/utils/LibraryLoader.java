/*
 * A public wrapper that defers to NativeLibraryLoader, so the renderer shares its one-time load.
 */
package com.rd.xpk.editor.utils;

/**
 * The renderer's entry to the engine's native libraries, which the editor loads as well.
 */
public class LibraryLoader {

    public static void loadLibrary() {
        NativeLibraryLoader.loadLibrary();
    }
}

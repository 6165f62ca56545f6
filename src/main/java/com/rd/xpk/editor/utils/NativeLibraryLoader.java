/*
 * A process-wide guard around System.loadLibrary. Because both methods are synchronized,
 * concurrent first calls load the libraries once and readers see the latest flag.
 */
package com.rd.xpk.editor.utils;

/**
 * Loads the engine's native libraries once, before the first native method of the editor runs.
 * A library that cannot be loaded throws UnsatisfiedLinkError, and nothing is marked loaded.
 */
public class NativeLibraryLoader {
    private static boolean loaded;

    public static synchronized void loadLibrary() {
        if (!loaded) {
            System.loadLibrary("RdBase");
            // If RdVECore fails after RdBase has loaded, the flag stays false and a later call
            // tries both again. Java ignores a repeat load of RdBase in the same class loader.
            System.loadLibrary("RdVECore");
            loaded = true;
        }
    }

    static synchronized boolean isLoaded() {
        return loaded;
    }
}

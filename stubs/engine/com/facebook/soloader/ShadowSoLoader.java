/*
 * Turns SoLoader.init into a no-op, whereas the real SoLoader sets up the places it loads its
 * native libraries from.
 */
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for SoLoader, Fresco's loader of its native libraries (test scope, Robolectric shadow):
 * the host has no native libraries and no native library folder, so there is nothing to set up.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }
}

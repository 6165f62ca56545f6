package com.rd.ireader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of the engine's image reader (test scope, Robolectric shadow):
 * there is no engine to set up.
 */
@Implements(ExImageReader.class)
public class ShadowExImageReader {

    @Implementation
    protected static void native_init() {
    }
}

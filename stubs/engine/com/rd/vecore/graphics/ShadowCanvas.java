package com.rd.vecore.graphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of the engine's canvas (test scope, Robolectric shadow): there is
 * no engine to register with.
 */
@Implements(Canvas.class)
public class ShadowCanvas {

    @Implementation
    protected static void nativeInit() {
    }
}

package com.rd.xpk.editor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of the engine's surface texture (test scope, Robolectric shadow):
 * it holds a context and ignores the frame transforms, as nothing is drawn.
 */
@Implements(className = "com.rd.xpk.editor.ExSurfaceTexture")
public class ShadowExSurfaceTexture {
    @RealObject
    private Object real;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis) {
        ReflectionHelpers.setField(real, "m_lNativeContext", (long) System.identityHashCode(this) | 1L);
    }

    @Implementation
    protected void native_setTransformMatrix(float[] matrix) {
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }
}

/*
 * native_setup stores a fake context, odd and so never 0; native_release and native_finalize set
 * it back to 0.
 */
package com.rd.xpk.editor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the renderer's native side (test scope, Robolectric shadow): it holds a context so
 * the Java side goes on, and draws nothing.
 */
@Implements(SurfaceRenderer.class)
public class ShadowSurfaceRenderer {
    @RealObject
    private SurfaceRenderer real;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThiz) {
        ReflectionHelpers.setField(real, "m_lNativeContext", (long) System.identityHashCode(this) | 1L);
    }

    @Implementation
    protected void native_initRenderer(int type, int width, int height) {
    }

    @Implementation
    protected void native_renderFrame() {
    }

    @Implementation
    protected void native_viewDestroyed() {
    }

    @Implementation
    protected void native_reset() {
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

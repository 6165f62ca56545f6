package com.rd.xpk.view;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's GL surface (test scope, Robolectric shadow). Robolectric gives a view
 * no surface, so once a renderer is set the surface is reported created when the view is
 * attached, with no size, and destroyed when it is detached; the render thread never draws.
 */
@Implements(GL2ViewBase.class)
public class ShadowGL2ViewBase extends ShadowGLSurfaceView {
    @RealObject
    private GL2ViewBase real;

    @Implementation
    protected void setRenderer(GL2ViewBase.Renderer renderer) {
        // The @Direct reflector call still runs GL2ViewBase's own setRenderer; the shadow then
        // adds the attach listener on top of it.
        reflector(GL2ViewBaseReflector.class, real).setRenderer(renderer);
        real.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                real.surfaceCreated(real.getHolder());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                real.surfaceDestroyed(real.getHolder());
            }
        });
    }

    @ForType(GL2ViewBase.class)
    interface GL2ViewBaseReflector {
        @Direct
        void setRenderer(GL2ViewBase.Renderer renderer);
    }
}

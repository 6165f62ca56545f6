/*
 * Builds a transition of KIND_DOWN between two visual objects. clone makes a new one for another
 * pair with the same length in ms.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Pushes downwards from one visual object to the next.
 */
public class TDown extends KindTransition {

    public TDown(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_DOWN, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        return new TDown(in, out, m_nTransitionTime);
    }
}

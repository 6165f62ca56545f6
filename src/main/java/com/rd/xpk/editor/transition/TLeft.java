/*
 * Builds a transition of KIND_LEFT between two visual objects. clone makes a new one for another
 * pair with the same length in ms.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Pushes to the left from one visual object to the next.
 */
public class TLeft extends KindTransition {

    public TLeft(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_LEFT, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        return new TLeft(in, out, m_nTransitionTime);
    }
}

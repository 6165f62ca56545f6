/*
 * Builds a transition of KIND_OVERLAP between two visual objects. clone makes a new one for
 * another pair with the same length in ms.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Cross-fades from one visual object to the next.
 */
public class TOverlap extends KindTransition {

    public TOverlap(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_OVERLAP, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        return new TOverlap(in, out, m_nTransitionTime);
    }
}

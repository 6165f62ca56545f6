/*
 * A KindTransition fixed to KIND_UP; clone makes the same transition, with the same time, for
 * another pair of objects.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Pushes upwards from one visual object to the next.
 */
public class TUp extends KindTransition {

    public TUp(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_UP, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        // The copy keeps only the duration; the objects are the new pair.
        return new TUp(in, out, m_nTransitionTime);
    }
}

/*
 * A KindTransition fixed to KIND_RIGHT; clone makes the same transition, with the same time, for
 * another pair of objects.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Pushes to the right from one visual object to the next.
 */
public class TRight extends KindTransition {

    public TRight(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_RIGHT, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        // The copy keeps only the duration; the objects are the new pair.
        return new TRight(in, out, m_nTransitionTime);
    }
}

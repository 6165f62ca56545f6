/*
 * Builds a transition of KIND_BLINK_BLACK between two visual objects. clone makes a new one for
 * another pair with the same length in ms.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Dips to black from one visual object to the next.
 */
public class TBlinkBlack extends KindTransition {

    public TBlinkBlack(VisualM in, VisualM out, int durationMs) {
        super(in, out, KIND_BLINK_BLACK, durationMs);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        return new TBlinkBlack(in, out, m_nTransitionTime);
    }
}

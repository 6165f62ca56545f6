/*
 * Base for the fixed-kind transitions. The constructor writes the kind into the native filter-type
 * slot, builds the overlap copies of the two objects, sets their status and stores the length in
 * ms, in that order. Subclasses only choose a kind and rebuild themselves in clone with the stored
 * length.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * A transition of one kind between the end of one visual object and the start of the next. The
 * kind goes to the engine in the filter-type slot; the overlap copies of the two objects, timed
 * by Transition2, give its length.
 */
abstract class KindTransition extends Transition2 {
    /**
     * Kind codes written to the engine; each subclass passes exactly one.
     */
    static final int KIND_OVERLAP = 1;
    static final int KIND_BLINK_BLACK = 2;
    static final int KIND_BLINK_WHITE = 3;
    static final int KIND_DOWN = 4;
    static final int KIND_UP = 5;
    static final int KIND_LEFT = 6;
    static final int KIND_RIGHT = 7;
    static final int KIND_GRAY = 8;

    KindTransition(VisualM in, VisualM out, int kind, int durationMs) {
        super(in, out);
        native_setData(MO_INDEX_FILTER_TYPE, kind);
        createOverlapObjects(in, out);
        setTransitionInputObjectsStatus(in, out);
        setTransitionTime(durationMs);
    }

    @Override
    public void setTransitionTime(int durationMs) {
        // Only stores the length in ms; unlike the constructor, this does not touch the overlap
        // objects or call the superclass version.
        m_nTransitionTime = durationMs;
    }

    /**
     * The overlap times are set before this runs, which is all the Java side has to do.
     */
    @Override
    public boolean onApply(EnhanceVideoEditor editor) {
        return true;
    }
}

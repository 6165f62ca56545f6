/*
 * Builds a transition of KIND_GRAY and sets the mask image path after the base constructor runs.
 * clone reads the path back with getMediaFilePath, so the copy keeps the same image and length.
 */
package com.rd.xpk.editor.transition;

import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VisualM;

/**
 * Wipes from one visual object to the next along a gray-scale mask image.
 */
public class TGray extends KindTransition {

    public TGray(VisualM in, VisualM out, String grayAlphaPath, int durationMs) {
        super(in, out, KIND_GRAY, durationMs);
        setMediaFilePath(grayAlphaPath);
    }

    @Override
    public Transition2 clone(VisualM in, VisualM out) {
        return new TGray(in, out, getMediaFilePath(), m_nTransitionTime);
    }
}

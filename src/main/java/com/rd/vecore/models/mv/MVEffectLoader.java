/*
 * Converts an MV's blend effects into BlendVisualM media and appends them to the MVObject's
 * persistent media list.
 */
package com.rd.vecore.models.mv;

import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.utils.internal.ImageObjectHelper;
import com.rd.xpk.editor.modal.BlendVisualM;

import java.util.List;

/**
 * Turns blend effects into the blended visuals of an MV.
 */
public class MVEffectLoader {
    private static MVEffectLoader instance;

    /**
     * Created lazily; synchronization keeps concurrent first calls from making two instances.
     */
    public static synchronized MVEffectLoader getInstance() {
        if (instance == null) {
            instance = new MVEffectLoader();
        }
        return instance;
    }

    /**
     * Adds one blended visual per effect to the MV's media, over the effect's span (0 to 0 for
     * the whole video). A mask effect whose mask is another file blends with that file.
     */
    public void load(MVObject mv, List<BlendEffectObject> effects) {
        // A null list adds nothing; calling load twice with the same effects appends duplicates.
        if (effects == null) {
            return;
        }
        for (BlendEffectObject effect : effects) {
            boolean mask = effect.getEffectObjectType() == BlendEffectObject.EffectObjectType.MASK;
            // Mask effects get the mask blend and all others get screen; a separate mask file is
            // passed only for a mask whose mask path differs from its media.
            BlendVisualM visual = new BlendVisualM(effect.getMediaPath(),
                    ImageObjectHelper.toMillis(effect.getDuration()), (int) effect.getWidth(), (int) effect.getHeight(),
                    mask ? BlendVisualM.BLEND_TYPE_MASK : BlendVisualM.BLEND_TYPE_SCREEN,
                    mask && !effect.isSameMediaPath() ? effect.getMaskMediaPath() : null);
            visual.setTimelineRange(ImageObjectHelper.toMillis(effect.getStartTime()),
                    ImageObjectHelper.toMillis(effect.getEndTime()));
            // Appends to the live list, so earlier entries stay.
            mv.getMediaObjects().add(visual);
        }
    }
}

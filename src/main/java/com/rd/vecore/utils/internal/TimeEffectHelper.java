/*
 * Supports the speed effects. EffectGenerator is the contract that the slow and repeat generators
 * fill, and the finders locate the video that an effect reshapes, searching inside groups
 * recursively.
 */
package com.rd.vecore.utils.internal;

import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * Shared parts of the speed (time) effects, which reshape the video clips of a media.
 */
public class TimeEffectHelper {

    /**
     * Rebuilds the clips so that the span inTime..outTime (seconds) plays with the effect.
     */
    public interface EffectGenerator {
        List<VisualM> generate(List<VisualM> data, float inTime, float outTime, Object... extraInfos);
    }

    /**
     * The first video clip of the list, looking inside groups; null when there is none.
     */
    public static VideoObject getVideoObject(List<VisualM> data) {
        // Searches depth first in list order; for example, [image, group(image, video A), video B]
        // yields A.
        for (VisualM item : data) {
            VideoObject found = findVideo(item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gives the same result as getVideoObject and removes nothing from the list.
     */
    public static VideoObject extractVideoObject(List<VisualM> data) {
        return getVideoObject(data);
    }

    private static VideoObject findVideo(M item) {
        if (item instanceof VideoObject) {
            return (VideoObject) item;
        }
        if (item instanceof MGroup) {
            MGroup group = (MGroup) item;
            // Children are searched recursively, so groups nested at any depth are covered.
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoObject found = findVideo(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static VideoObject copyVideoObject(VideoObject videoObject) {
        // Built through VideoObject's copy constructor.
        return new VideoObject(videoObject);
    }
}

/*
 * Returns the sole media object of a project only when the project needs nothing beyond that one
 * video, and null otherwise. The checks run in order: no orientation change, muting, background
 * music, watermark or trailer; exactly one scene holding exactly one plain video; a width equal to
 * the requested resolution and a width-to-height ratio equal to the given ratio; an intrinsic
 * duration matching any nonzero requested duration; and empty caption, image, blend, animation and
 * filter lists.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.Music;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Trailer;
import com.rd.vecore.models.WatermarkBuilder;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.internal.EffectResource;
import com.rd.vecore.models.internal.FragmentTimeLine;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.List;

public class SingleMediaMatcher {
    public static MediaObject matchSingleMedia(float ratio, int resolution, int orientation, boolean audioMute,
                                               List<Music> bgms, WatermarkBuilder watermark, Trailer trailer, List<Scene> scenes, int duration,
                                               List<CaptionLiteObject> captionLiteObjectList, List<CaptionLiteObject> imageLiteObjectList, List<CaptionObject> captionObjectList,
                                               List<BlendEffectObject> blendEffectObjectList, List<AnimationEffects> animationEffectsList,
                                               List<EffectResource> visualFilterObjectList,
                                               List<FragmentTimeLine> visualFilterObjectList2) {
        MediaObject singleMedia = null;//默认没有
        //方向不一致
        if (orientation != 0) {
            return singleMedia;
        }
        // Any one of these settings rules out a match, so the method returns null at the first one
        // present.
        if (audioMute) {
            return singleMedia;
        }
        //配乐
        if (bgms != null && bgms.size() > 0) {
            return singleMedia;
        }
        //水印
        if (watermark != null) {
            return singleMedia;
        }
        //片尾
        if (trailer != null) {
            return singleMedia;
        }
        // scenes must not be null; several scenes, or a scene with zero or several media, leave
        // singleMedia null.
        if (scenes.size() == 1) {
            Scene scene = scenes.get(0);//第一段
            List<MediaObject> list = scene.getAllMedia();//取得其中所有的媒体对象
            if (list != null && list.size() == 1) {
                singleMedia = list.get(0);//要操作的这个媒体
                if (!singleMedia.getInternalObj().isPlainVideo()) {
                    singleMedia = null;
                }
            }

        }
        if (singleMedia != null) {//处理结果
            //原图尺寸一致
            if (singleMedia.getWidth() == resolution && ((float) singleMedia.getWidth() / (float) singleMedia.getHeight()) == ratio) {
            } else {
                return null;
            }
            //时间一致
            if (duration != 0 && duration != singleMedia.getIntrinsicDuration()) {
                return null;
            }
            //各附加列表须非空且无内容
            if ((captionLiteObjectList == null || captionLiteObjectList.size() > 0)
                    || (imageLiteObjectList == null || imageLiteObjectList.size() > 0)
                    || (captionObjectList == null || captionObjectList.size() > 0)
                    || (blendEffectObjectList == null || blendEffectObjectList.size() > 0)
                    || (animationEffectsList == null || animationEffectsList.size() > 0)
                    || (visualFilterObjectList == null || visualFilterObjectList.size() > 0)
                    || (visualFilterObjectList2 == null || visualFilterObjectList2.size() > 0)) {
                return null;
            }
        }
        return singleMedia;
    }
}

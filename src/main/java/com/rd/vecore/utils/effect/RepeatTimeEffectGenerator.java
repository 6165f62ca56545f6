/*
 * Splits a single video clip into up to three clips around the inTime–outTime section. The lead-in
 * keeps the original speed, the section is muted, played at double speed and set to repeat, and
 * the remainder gets a speed computed so its source fits the timeline left over. A list with more
 * than one item is returned unchanged, and other lists are cleared and refilled.
 */
package com.rd.vecore.utils.effect;

import com.rd.vecore.utils.internal.TimeEffectHelper;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * simple implement repeat the inTime-outTime section
 * */
public class RepeatTimeEffectGenerator implements TimeEffectHelper.EffectGenerator {

    String name = "RepeatTimeEffectGenerator";

    @Override
    public List<VisualM> generate(List<VisualM> visualMItemList, float inTime, float outTime, Object... values) {
        if (visualMItemList.size() > 1) {
            // only a single item is handled
            return visualMItemList;
        }
        int intTimeMs = (int) (inTime * 1000);
        int outTimeMs = (int) (outTime * 1000);
        int durationTime = outTimeMs - intTimeMs;

        VideoObject oVideoObject = TimeEffectHelper.getVideoObject(visualMItemList);
        final float oldSpeed = oVideoObject.getSpeed();

        final int oDuration = (int) oVideoObject.getDuration();
        final int iDuration = oVideoObject.getIntrinsicDuration();
        visualMItemList.clear();
        int timeLineFrom = (int) oVideoObject.getTimelineFrom();
        // A timeline end of 0 means the clip's duration is used.
        int timeLineTo = (int) ((oVideoObject.getTimelineTo() == 0 ? oDuration : oVideoObject.getTimelineTo()));

        // tt1 begins at the source start, so when inTime is 0 the repeated section starts there.
        int tt0 = 0, tt1 = (int) (oVideoObject.getTimeStart());
        int currentTimelineTo = timeLineFrom + (int) 0;
        VideoObject object = TimeEffectHelper.copyVideoObject(oVideoObject);
        if (intTimeMs > 0) {
            tt0 = (int) (oVideoObject.getTimeStart());
            // Source span is timeline time times speed, e.g. inTime 2 s at speed 1.5 gives 3000 ms
            // of source.
            tt1 = (int) (tt0 + intTimeMs * oldSpeed);
            object.setTimeRange(tt0, tt1);
            currentTimelineTo = Math.min(currentTimelineTo + intTimeMs, timeLineTo);
            object.setTimelineRange(timeLineFrom, currentTimelineTo);
            visualMItemList.add(object);
        }

        object = TimeEffectHelper.copyVideoObject(oVideoObject);
        tt0 = tt1;
        tt1 = (int) (tt0 + durationTime * oldSpeed);
        object.setTimeRange(tt0, tt1);
        int timeLineFrom2 = currentTimelineTo;
        currentTimelineTo = Math.min(timeLineTo, timeLineFrom + outTimeMs);
        object.setTimelineRange(timeLineFrom2, currentTimelineTo);
        object.setSpeed(oldSpeed * 2);
        object.setAudioMute(true);
        object.enableRepeat(true);
        visualMItemList.add(object);

        // The remainder's source starts where the repeated section's source ends.
        tt0 = object.getTimeEnd();
        if (outTimeMs < oDuration) {
            object = TimeEffectHelper.copyVideoObject(oVideoObject);
            tt1 = (int) (oVideoObject.getTimeEnd());
            object.setTimeRange(tt0, tt1);
            object.setTimelineRange(currentTimelineTo, timeLineTo);
            // Source milliseconds per timeline millisecond, e.g. 6000 ms of source over 4000 ms of
            // timeline gives 1.5.
            float speed = (object.getTimeEnd() - object.getTimeStart() + 0f) / (object.getTimelineTo() - object.getTimelineFrom());
            object.setSpeed(speed);
            visualMItemList.add(object);
        }
        return visualMItemList;
    }
}

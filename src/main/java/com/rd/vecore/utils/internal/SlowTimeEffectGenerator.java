/*
 * Splits a single video clip into up to three copies so a chosen span plays slowly: a part before
 * the span, a middle part stretching half the span's length of source over the whole span, and a
 * part after it. The input list is cleared and refilled in place. Lists with more than one item
 * are returned unchanged.
 */
package com.rd.vecore.utils.internal;

import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

class SlowTimeEffectGenerator implements TimeEffectHelper.EffectGenerator {
    public SlowTimeEffectGenerator() {
        this(1000, 0.5f);
    }

    String name = "SlowTimeEffectGenerator";

    public SlowTimeEffectGenerator(int minDuration, float speed) {
        this.minDuration = minDuration;
        this.speed = speed;
    }

    private final int minDuration;
    private final float speed;

    @Override
    public List<VisualM> generate(List<VisualM> data, float startTime, float endTime, Object... extraInfos) {
        if (data.size() > 1)
            return data;
        VideoObject videoObject = TimeEffectHelper.extractVideoObject(data);
        videoObject.getIntrinsicDuration();
        int videoObjectDuration = videoObject.getDuration();
        int startPt = (int) (startTime * 1000);
        int endPt = (int) (endTime * 1000);
        // The span is at least minDuration long, so a 0.2 s span still becomes 1000 ms.
        int childDuration = Math.max(minDuration, endPt - startPt);
        data.clear();
        int videoObjectTimelineFrom = videoObject.getTimelineFrom();
        // A timeline end of 0 is treated as unset and replaced by the clip duration.
        int videoObjectTimelineTo = videoObject.getTimelineTo() != 0 ? videoObject.getTimelineTo() : videoObjectDuration;
        int listpos = 0;

        int _startPt = videoObjectTimelineFrom + listpos;
        VideoObject c1 = TimeEffectHelper.copyVideoObject(videoObject);
        int copyFromStart = videoObject.getTimeStart();
        //慢放区间之前的片段
        if (startPt > 0 && videoObjectTimelineFrom + startPt < videoObjectTimelineTo) {
            int timeStart = videoObject.getTimeStart();
            int timeEnd = (int) (timeStart + startPt * c1.getSpeed());
            c1.setTimeRange(timeStart, timeEnd);
            _startPt = Math.min(startPt + videoObjectTimelineFrom + listpos, videoObjectTimelineTo);
            c1.setTimelineRange(videoObjectTimelineFrom + listpos, _startPt);
            data.add(c1);
            copyFromStart = timeEnd;
        }
        //慢放片段
        VideoObject c2 = TimeEffectHelper.copyVideoObject(videoObject);
        // childDuration / 2 uses integer division; a 1000 ms span at speed 1 covers 500 ms of
        // source over 1000 ms of timeline, so the speed below becomes 0.5.
        int _endPt = copyFromStart + (int) (childDuration / 2 * videoObject.getSpeed());
        c2.setTimeRange(copyFromStart, _endPt);

        int _endPtt = Math.min(videoObjectTimelineTo, _startPt + childDuration);

        c2.setTimelineRange(_startPt, _endPtt);
        c2.setSpeed(1.0f * (c2.getTimeEnd() - c2.getTimeStart()) / ((_endPtt - _startPt)));
        c2.setAudioMute(false);
        data.add(c2);
        //慢放区间之后的片段
        copyFromStart = _endPt + (int) (childDuration / 2 * videoObject.getSpeed());
        c2 = TimeEffectHelper.copyVideoObject(videoObject);
        if (endPt < videoObjectDuration && _endPtt < videoObjectTimelineTo) {
            c2.setTimeRange(copyFromStart, videoObject.getTimeEnd());

            c2.setTimelineRange(_endPtt, videoObjectTimelineTo);
            c2.setSpeed((1.0f * (c2.getTimeEnd() - c2.getTimeStart()) / (c2.getTimelineTo() - c2.getTimelineFrom())));
            data.add(c2);
        } else {
            c2.recycle();
        }
        return data;
    }
}

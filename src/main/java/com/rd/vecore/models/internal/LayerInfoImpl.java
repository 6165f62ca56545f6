/*
 * Describes one animation layer: its name, reference id, type, bound media or path, aspect ratio
 * and the timelines where it appears. Each timeline stores start and end as fractions clamped to
 * 0..1, together with a duration. The layer's start and end times are its smallest start and
 * largest end fraction times the layer's duration. Layers order themselves by their earliest
 * timeline start, which FragmentInfoImpl.setLayers relies on when sorting.
 */
package com.rd.vecore.models.internal;

import android.graphics.RectF;

import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerInfoImpl implements AEFragmentInfo.LayerInfo, Comparable<LayerInfoImpl> {
    private String path;

    public static class TimeLineImpl implements AEFragmentInfo.TimeLine {

        private float start;
        private float end;
        private float duration;

        /**
         * Fractions are clamped, so a start of -0.2 becomes 0 and an end of 1.3 becomes 1; the
         * duration is kept as given and turns fractions into times.
         */
        public TimeLineImpl(float start, float end, float duration) {
            this.start = Math.min(1, Math.max(0, start));
            this.end = Math.min(1, Math.max(0, end));
            this.duration = duration;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }

        @Override
        public float getStartTime() {
            // A start of 0.25 with duration 8 gives 2.
            return start * duration;
        }

        @Override
        public float getEndTime() {
            return end * duration;
        }

        @Override
        public String toString() {
            return "Timeline{start:" + start + "end:" + end + "}";
        }
    }

    private String name;
    private String refId;
    private float duration;
    private List<AEFragmentInfo.TimeLine> timeLines;
    private String layerInfoTag = "LayerInfoImp";

    private AEFragmentInfo.LayerType layerType = AEFragmentInfo.LayerType.UNKNOWN;
    private MediaObject mediaObject;
    private float aspect=1.0f;

    /**
     * Orders timelines by start time ascending; used for the sorted copy from getTimeLines.
     */
    private Comparator<AEFragmentInfo.TimeLine> startTimeComparator = new Comparator<AEFragmentInfo.TimeLine>() {
        @Override
        public int compare(AEFragmentInfo.TimeLine o1, AEFragmentInfo.TimeLine o2) {
            return Float.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    public LayerInfoImpl(String mName, String mRefId, float mDuration) {
        this.name = mName;
        this.refId = mRefId;
        this.duration = mDuration;
        timeLines = new ArrayList<>();
    }

    /**
     * Picks the smallest start time, breaking ties with the smaller end; returns null when there
     * are no timelines.
     */
    public AEFragmentInfo.TimeLine getEarliestTimeLine() {
        AEFragmentInfo.TimeLine result = null;
        if (timeLines != null && timeLines.size() > 0) {
            result = timeLines.get(0);
            int timeLineCount = timeLines.size();
            for (int i = 1; i < timeLineCount; i++) {
                AEFragmentInfo.TimeLine checkTimeLine = timeLines.get(i);
                // 开始时间相同，以结束时间作为判断依据
                if (checkTimeLine.getStartTime() < result.getStartTime()
                        || checkTimeLine.getStartTime() == result.getStartTime() && checkTimeLine.getEndTime() < result.getEndTime()) {
                    result = checkTimeLine;
                }
            }
        }
        return result;
    }

    public float getMinStartTime(){
        // Starts at 1 and lowers to the smallest start fraction, so no timelines give 1. Every
        // timeline must be a TimeLineImpl or the cast fails.
        float ret =1;
        for(AEFragmentInfo.TimeLine timeLine:getTimeLine()){
            TimeLineImpl timeLineImp=(TimeLineImpl)timeLine;
                if(timeLineImp.getStart()<ret)
                    ret=timeLineImp.getStart();
        }


        return ret;
    }
    public float getMaxEnd(){
        // Starts at 0 and raises to the largest end fraction, so no timelines give 0.
        float ret =0;
        for(AEFragmentInfo.TimeLine timeLine:getTimeLine()){
            TimeLineImpl timeLineImp=(TimeLineImpl)timeLine;
            if(timeLineImp.getEnd()>ret)
                ret=timeLineImp.getEnd();
        }


        return ret;
    }

    public void setAspect(RectF rectF) {
        // Width over height, so 200 by 100 gives 2; null resets the aspect to 1.
        if(rectF!=null)
            this.aspect = rectF.width()/rectF.height();
        else this.aspect=1;
    }

    public void addTimeLine(AEFragmentInfo.TimeLine timeLine) {
        this.timeLines.add(timeLine);
    }

    @Override
    public int compareTo(LayerInfoImpl o) {
        AEFragmentInfo.TimeLine timeLineThis = this.getEarliestTimeLine();
        AEFragmentInfo.TimeLine timeLineOther = o.getEarliestTimeLine();

        // A layer without timelines compares equal to every layer.
        if (timeLineThis == null || timeLineOther == null)
            return 0;
        else {
            if (timeLineThis.getStartTime() < timeLineOther.getStartTime()) {
                return -1;
            } else if (timeLineThis.getStartTime() == timeLineOther.getStartTime()) {
                // Equal starts compare equal whatever their ends, unlike the tie-break in
                // getEarliestTimeLine.
                return 0;
            } else {
                return 1;
            }
        }
    }

    public List<AEFragmentInfo.TimeLine> getTimeLines() {
        // Sorted copy; getTimeLine instead returns the live list.
        List<AEFragmentInfo.TimeLine> sortedTimeLines = new ArrayList<>(this.timeLines);
        Collections.sort(sortedTimeLines, startTimeComparator);
        return sortedTimeLines;
    }

    @Override
    public float getAsp() {
        return this.aspect;
    }

    @Override
    public float getEndTime() {
        // Ends of 0.5 and 0.75 with duration 8 give 6; no timelines give 0.
        return getMaxEnd() * duration;
    }

    @Override
    public AEFragmentInfo.LayerType getLayerType() {
        return this.layerType;
    }

    @Override
    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public float getStartTime() {
        // Starts of 0.25 and 0.5 with duration 8 give 2; no timelines give the full duration.
        return getMinStartTime() * duration;
    }

    @Override
    public List<AEFragmentInfo.TimeLine> getTimeLine() {
        return timeLines;
    }

    public boolean hasOverlap() {
        boolean result = false;
        for (AEFragmentInfo.TimeLine timeLine : timeLines) {
            for (AEFragmentInfo.TimeLine checkTimeLine : timeLines) {
                // Pairs for which equals holds are skipped, so a timeline is not tested against
                // itself.
                if (!checkTimeLine.equals(timeLine)) {
                    // Bounds are inclusive, so timelines that just touch, such as 0..2 and 2..4,
                    // count as overlapping.
                    if (timeLine.getStartTime() <= checkTimeLine.getEndTime() && timeLine.getEndTime() >= checkTimeLine.getStartTime()) {
                        result = true;
                        break;
                    }
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    @Override
    public AEFragmentInfo.LayerInfo setLayerType(AEFragmentInfo.LayerType layerType) {
        this.layerType = layerType;
        return this;
    }

    @Override
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" +
                "name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", mListTimeLine=" + timeLines +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", asp=" + aspect +
                '}';
    }

}

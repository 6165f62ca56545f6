/*
 * Holds one audio track's edit settings and moves them between processes through Parcelable:
 * source path, trim range, timeline range, volume, speed, fades and filter. Once an AudioObject is
 * attached with setAudioObject, the volume, fade and filter setters also push their values to it,
 * and getMixFactor reads the volume back from it. The trim, timeline and speed setters only update
 * fields. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together.
 */
package com.rd.vecore;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.models.MusicFilterType;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;

public class Music implements Parcelable {
    private String musicPath;
    /**
     * 裁减开始，单位S
     */
    private float trimStart = 0f;
    /**
     * 裁剪结束，单位S
     */
    private float trimEnd = 0f;
    /**
     * 开始时间
     */
    private float timelineStart = 0f;
    /**
     * 结束时间
     */
    private float timelineEnd = 0f;
    /**
     * 音量0~100
     */
    private int mixFactor = 100;
    /**
     * 速度
     */
    private float speed = 0f;
    /**
     * 淡入，单位S
     */
    private float fadeIn = 0f;
    /**
     * 淡出，单位S
     */
    private float fadeOut = 0f;
    /**
     * 音频固有时长
     */
    private float intrinsicDuration = 0f;
    /**
     * 音频过滤效果
     */
    private MusicFilterType musicFilter = MusicFilterType.MUSIC_FILTER_NORMAL;

    /**
     * Optional engine-side object; while it is null, the setters change only the local fields.
     */
    private AudioObject audioObject;

    protected Music(Parcel in) {
        musicPath = in.readString();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        mixFactor = in.readInt();
        speed = in.readFloat();
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        intrinsicDuration = in.readFloat();
        // The filter is stored by enum ordinal, with -1 meaning null, so reordering
        // MusicFilterType changes how earlier parcelled data decodes.
        int temp = in.readInt();
        musicFilter = temp == -1 ? null : MusicFilterType.values()[temp];
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public float getFadeIn() {
        return fadeIn;
    }

    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getDuration() {
        // The trim range is used only when it is non-empty and ends after zero. For example, trim
        // 2 to 5 gives 3 seconds, while trim 5 to 2 or an end of 0 falls back to the intrinsic
        // duration.
        if (trimStart >= trimEnd || trimEnd <= 0) {
            return intrinsicDuration;
        }
        return trimEnd - trimStart;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public int getMixFactor() {
        // With an attached object, the volume comes from that object, so it can differ from the
        // value last passed to setMixFactor.
        if (audioObject != null)
            return audioObject.getMixFactor();
        return mixFactor;
    }

    public MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public float getSpeed() {
        return speed;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public void setFadeInOut(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        if (audioObject != null) {
            // Fades are kept here in seconds but passed to the engine as truncated whole
            // milliseconds: 1.25 s becomes 1250, and 0.0005 s becomes 0.
            audioObject.setFadeInOut((int) (fadeIn * 1000), (int) (fadeOut * 1000));
        }
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        if (audioObject != null) {
            audioObject.setMixFactor(mixFactor);
        }
    }

    public Music setMusicFilter(MusicFilterType musicFilter) {
        // Null is replaced with the normal filter, so the engine always receives a valid ordinal
        // from this setter.
        this.musicFilter = musicFilter == null ? MusicFilterType.MUSIC_FILTER_NORMAL : musicFilter;
        if (audioObject != null) {
            audioObject.setAudioFilterType(this.musicFilter.ordinal());
        }
        return this;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimeRange(float trimStart, float trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    public void setTimelineRange(float timelineStart, float timelineEnd) {
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    Music(String musicPath) {
        // The media info result is divided by 1000 to store seconds, the unit the other time
        // fields use.
        intrinsicDuration = EnhanceVideoEditor.getMediaInfo(musicPath, null, null) / (float) 1000;
        this.musicPath = musicPath;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicPath='" + musicPath + '\'' +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", mLineStart=" + timelineStart +
                ", mLineEnd=" + timelineEnd +
                ", mMixFactor=" + mixFactor +
                ", mSpeed=" + speed +
                ", mFadeIn=" + fadeIn +
                ", mFadeOut=" + fadeOut +
                ", mIntrinsicDuration=" + intrinsicDuration +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicPath);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeInt(mixFactor);
        dest.writeFloat(speed);
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        dest.writeFloat(intrinsicDuration);
        // Written last, matching the read order in the parcel constructor.
        dest.writeInt(musicFilter == null ? -1 : musicFilter.ordinal());
    }
}

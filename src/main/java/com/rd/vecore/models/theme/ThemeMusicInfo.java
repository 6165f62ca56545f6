/*
 * Holds one theme audio entry and builds an AudioObject that plays the whole probed file from
 * beginTime, with the timeline end chosen from the configured duration.
 */
package com.rd.vecore.models.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoConfiguration;

class ThemeMusicInfo {
    private String path;// 文件路径
    private int beginTime;
    private int duration;// 时长

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public M toMediaObject(ThemeInfo info) {
        VideoConfiguration mInfo = new VideoConfiguration();
        // Probes the file for its length; a failed or empty probe yields null, which ThemeInfo
        // drops.
        int duration = EnhanceVideoEditor.getMediaInfo(path, mInfo, null);
        if (duration <= 0) {
            return null;
        }
        AudioObject audio = new AudioObject(path, duration);
        audio.setTimeRange(0, duration);
        // -1 plays the full media length: beginTime 1000 and a 5000 ms file give 1000 to 6000. A
        // positive duration of 2000 gives 1000 to 3000, and zero or any other negative value
        // passes 0 as the end.
        if (this.duration == -1) {
            audio.setTimelineRange(beginTime, beginTime + duration);
        } else {
            audio.setTimelineRange(beginTime, this.duration > 0 ? (beginTime + this.duration) : 0);
        }
        audio.setMixFactor(50);
        return audio;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String toString() {
        return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime + ", duration=" + duration + "]";
    }
}

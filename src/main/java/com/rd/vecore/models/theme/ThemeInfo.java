/*
 * Describes a loaded theme package (folder, timing, and lists of videos, titles, tracks, effects
 * and audio entries) and flattens them into one list of editor objects. The list getters create
 * their lists on first use so callers can fill them. toMediaObjects then walks the lists in a
 * fixed order (videos, titles, tracks, effects, audio) and passes itself to tracks, effects and
 * audio so they can read the start and end times and the effect list. Failed videos, titles and
 * effects are logged and left out, failed audio entries are dropped silently, and no failure
 * aborts the whole list.
 */
package com.rd.vecore.models.theme;

import android.util.Log;

import com.rd.xpk.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板信息
 */
public class ThemeInfo implements ThemeResource {
    /** 主题包唯一标识*/
    private String identifier;
    /** 主题包标签*/
    private ArrayList<String> tags;
    /** 主题包的文件夹地址*/
    private String folder;
    /** 主题文件名称*/
    private String name;
    /** 主题包icon*/
    private String iconPath;
    /**主题包默认开始时间*/
    private int startTime;
    /**主题包默认结束时间*/
    private int endTime;
    /**主题包持续时间*/
    private long duration;

    private ArrayList<ThemeVideoInfo> videos;
    /** 主题包中的文字版集合*/
    private ArrayList<ThemeTitlesInfo> titles;
    /** 主题包中的滤镜集合*/
    private ArrayList<ThemeEffectInfo> effects;
    /** 主题包中的音频集合*/
    private ArrayList<ThemeMusicInfo> audios;
    /** 主题包中的轨道集合*/
    private ArrayList<ThemeTrack> tracks;

    /**
     * 获取统包内图像缩放动画
     */
    public List<ThemeTrack> getTracks() {
        // Created lazily so a parser can add tracks through the returned list; toMediaObjects
        // reads the field directly and skips tracks when none exist.
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        return tracks;
    }

    /**
     * 获取模板包的icon，为文件夹下的icon.png
     */
    public String getIcon() {
        if (iconPath == null) {
            // Cached until setFolder clears it, so a folder change yields a fresh icon path.
            iconPath = new File(getFolder(), "icon.png").getAbsolutePath();
        }
        return iconPath;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * 获取模板包音频
     */
    public List<ThemeMusicInfo> getAudios() {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        return audios;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * 返回模板包内所有MediaObject<br>
     * padded = true :特效图片序列使用补零的文件名；skipAudio = true :不包含音频
     */
    public ArrayList<M> toMediaObjects(boolean padded, boolean skipAudio) {
        ArrayList<M> list = new ArrayList<>();
        if (videos != null) {
            // Top-layer videos are counted first so their weights run from -count up to -1 in list
            // order: three top-layer videos get -3, -2 and -1.
            int count = 0;
            for (ThemeVideoInfo mo : videos) {
                if (mo.isTopLayer()) {
                    count++;
                }
            }
            for (ThemeVideoInfo mo : videos) {
                M vb = mo.toMediaObject();
                if (vb != null) {
                    if (mo.isTopLayer()) {
                        vb.setSortWeight(-count);
                        // Decremented only for videos that converted, so a failed entry passes its
                        // weight on to the next one.
                        count--;
                    }
                    // Videos with useTimeline are still converted and weighted but are not added
                    // to the returned list.
                    if (!mo.isUseTimeline()) {
                        list.add(vb);
                    }
                } else {
                    Log.e("ThemeInfo", "Theme image video:" + mo.toString() + ",toMediaObjects failed");
                }
            }
        }
        if (titles != null) {
            int count = 0;
            for (ThemeTitlesInfo mo : titles) {
                // Type 0 titles get the same descending negative weights as top-layer videos.
                if (mo.getType() == 0) {
                    count++;
                }
            }
            for (ThemeTitlesInfo mo : titles) {
                M vb = mo.toModel();
                if (vb != null) {

                    if (mo.getType() == 0) {
                        vb.setSortWeight(-count);
                        count--;
                    }
                    list.add(vb);
                } else {
                    Log.e("ThemeInfo", "Theme title:" + mo.toString() + ",toMediaObjects failed");
                }
            }
        }
        if (tracks != null && tracks.size() > 0) {
            for (ThemeTrack track : tracks) {
                List<M> mos = track.toMediaObjects(this);
                if (mos != null) {
                    list.addAll(mos);
                }
            }
        }
        if (effects != null) {
            for (ThemeEffectInfo mo : effects) {
                // "buildin" effects produce no object here; padded picks the zero-padded frame
                // file names.
                if (!"buildin".equalsIgnoreCase(mo.getFilterType())) {
                    M vb;
                    if (padded) {
                        vb = mo.toMediaObjectPadded(this);
                    } else {
                        vb = mo.toMediaObject(this);
                    }
                    if (vb != null) {
                        list.add(vb);
                    } else {
                        Log.e("ThemeInfo", "Theme effect:" + mo.toString() + ",toMediaObjects failed");
                    }
                }
            }
        }
        // Audio comes last, so skipAudio drops only trailing entries; toAudioObjects returns the
        // same audio objects on their own.
        if (!skipAudio) {
            if (audios != null && audios.size() > 0) {
                for (ThemeMusicInfo mo : audios) {
                    M media2 = mo.toMediaObject(this);
                    if (media2 != null) {
                        list.add(media2);
                    }
                }
            }
        }
        return list;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<M> toAudioObjects() {
        // Returns null when there are no audio entries, but an empty list when entries exist and
        // every conversion fails.
        if (audios != null && audios.size() > 0) {
            ArrayList<M> list = new ArrayList<>();
            for (ThemeMusicInfo mo : audios) {
                M media2 = mo.toMediaObject(this);
                if (media2 != null) {
                    list.add(media2);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 默认开始时间
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * 获取模板包内视频集合
     */

    public ArrayList<ThemeVideoInfo> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    /**
     * 模板包的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 结束时间
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * 获取模板包内所有滤镜
     */
    public List<ThemeEffectInfo> getEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        return effects;
    }

    /**
     * 获取模板包的文件夹地址
     */

    public String getFolder() {
        return folder;
    }

    /**
     * 主题名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取模板包唯一标识
     */

    public String getIdentifier() {
        return identifier;
    }

    /**
     * 主题包结束时间
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取模板包文字
     */

    public List<ThemeTitlesInfo> getTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }

    /**
     * 设置模板包文件夹地址，并重置模板包icon
     */
    public void setFolder(String folder) {
        this.folder = folder;
        // Clears the cached icon so getIcon recomputes it under the new folder.
        this.iconPath = null;
    }
    /**
     * 获取模板包标签
     */
    public ArrayList<String> getTags() {
        return tags;
    }

}

/*
 * Holds one audio entry: catalog fields such as display name, title, sort key, local path, index
 * and length, plus a recorded voice-over's id, volume factor and timeline range. The copy
 * constructor copies every field. equals and hashCode look only at id, path, factor and the two
 * times, so two entries that differ only in title, name or checked state still compare equal.
 * createMusic turns the voice-over fields into a playable track. getIndexLetter groups entries
 * under a letter taken from the title key, and the static isAudioFile tests a path's ending
 * against a fixed suffix list.
 */
package com.rd.veuisdk.model;

import android.text.TextUtils;

/**
 * 手机中的音频文件实体
 */
public class AudioInfo {


    /**
     * isAudioFile compares these case-insensitively with the end of a path; the entries carry no
     * dot, so only the trailing letters are checked.
     */
    private static final String[] audioSuffixes = new String[]{"aac", "mp3", "mp2", "amr", "ac3",
            "wmv", "wma", "wav", "m4a"};
    /**
     * 歌曲来源地址
     */
    private String path;
    /**
     * 歌曲显示名
     */
    private String name;
    /**
     * 歌曲的标题
     */
    private String title, titleKey;
    /**
     * 歌曲的本地路径
     */
    private String localPath;
    private int index;

    // 歌曲长度
    private long time;

    /**
     * A recorded voice-over: its id, the volume factor (0..100) and where it sits on the
     * timeline, in ms.
     */
    private int id, factor = 100, startRecordTime, endRecordTime;

    public AudioInfo() {
    }

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * Copies every field, including the private checked flag declared further down; any new field
     * has to be added here as well, or copies will drop it.
     */
    public AudioInfo(AudioInfo other) {
        this(other.id, other.path);
        name = other.name;
        title = other.title;
        titleKey = other.titleKey;
        localPath = other.localPath;
        index = other.index;
        time = other.time;
        checked = other.checked;
        factor = other.factor;
        startRecordTime = other.startRecordTime;
        endRecordTime = other.endRecordTime;
    }

    public int getId() {
        return id;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    /**
     * The recording as a track placed on its timeline range, at its volume factor.
     */
    public com.rd.vecore.Music createMusic() {
        com.rd.vecore.Music music = com.rd.vecore.VirtualVideo.createMusic(path);
        // Stored times are ms while the range takes seconds, e.g. 1500 and 4000 become 1.5 and
        // 4.0.
        music.setTimelineRange(startRecordTime / 1000f, endRecordTime / 1000f);
        music.setMixFactor(factor);
        return music;
    }

    /**
     * Same recording: id, file, volume and range.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AudioInfo)) {
            return false;
        }
        AudioInfo o = (AudioInfo) obj;
        // TextUtils.equals treats two null paths as equal.
        return id == o.id && TextUtils.equals(path, o.path) && factor == o.factor
                && startRecordTime == o.startRecordTime && endRecordTime == o.endRecordTime;
    }

    @Override
    public int hashCode() {
        // Uses id alone; equals also compares id, so equal objects always share a hash.
        return id;
    }

    /**
     * Takes the first char of titleKey. An empty or null key gives '*', and 'b' gives 'B'. '1' or
     * '[' give '*', because one is below 'A' and the other is above 'Z' with a lowercase form
     * below 'a'. A char such as 'é', whose uppercase lies above 'Z' and lowercase at or above 'a',
     * gives '#'.
     */
    public char getIndexLetter() {
        if (TextUtils.isEmpty(titleKey)) {
            return '*';
        } else {
            char indexLetter = Character.toUpperCase(getTitleKey().charAt(0));
            char lowerIndexLetter = Character.toLowerCase(getTitleKey().charAt(0));
            if (indexLetter >= 'A' && (indexLetter <= 'Z' || lowerIndexLetter >= 'a')) {
                return indexLetter > 'Z' ? '#' : indexLetter;
            } else {
                return '*';
            }
        }
    }

    public String getTitle() {
        // Never returns null: a null or empty title becomes the empty string.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private boolean checked;

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return String.format("Title:%s,title key:%s,path:%s", title, titleKey,
                path);
    }

    /**
     * A null or empty path gives false; otherwise the lowercased path is checked against each
     * suffix, e.g. "Song.MP3" matches "mp3".
     */
    public static boolean  isAudioFile(String path){
        if(TextUtils.isEmpty(path)){
            return  false;
        }

        for(String suffix :audioSuffixes ){
            if(path.toLowerCase().endsWith(suffix.toLowerCase())){
                return  true;
            }
        }
        return  false;
    }

}

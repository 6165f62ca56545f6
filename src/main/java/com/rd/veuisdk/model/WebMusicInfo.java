/*
 * Serializable record for an online music track: artist, title, url, local path, id and duration.
 * The localExists flag starts true and changes only in refreshLocalExist. isLocalExists therefore
 * reports the last refresh, or true if none ran, not the file's current state. Call
 * refreshLocalExist after setting or changing localPath.
 */
package com.rd.veuisdk.model;

import com.rd.lib.utils.FileUtils;

import java.io.Serializable;

public class WebMusicInfo implements Serializable {
    private String artName;
    private String musicName;
    private String musicUrl;
    private String localPath;
    private long id;// 歌曲ID
    private long duration;// 歌曲的时间
    /**
     * True until the first refresh, so an entry never refreshed reads as present.
     */
    private boolean localExists = true;

    /**
     * Asks FileUtils once and caches the answer for isLocalExists.
     */
    public void refreshLocalExist() {

        localExists = FileUtils.isExist(localPath);
    }

    public String getArtName() {
        return artName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    /**
     * 判断下载在本地的歌曲是否存在
     *
     */
    public boolean isLocalExists() {
        return localExists;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    @Override
    public String toString() {
        return "WebMusicInfo [id=" + id + ", musicName=" + musicName
                + ", musicUrl=" + musicUrl + ", localPath=" + localPath
                + ", artName=" + artName + "]";
    }
}

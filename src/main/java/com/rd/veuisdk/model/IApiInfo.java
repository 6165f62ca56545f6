/*
 * Common record for a downloadable resource: display name, remote file, cover, local path and
 * update time. The category, filter and import records extend it. The four-argument constructor
 * leaves localPath unset, while the five-argument one fills it. Both existence checks ask
 * FileUtils about localPath on each call rather than caching the answer.
 */
package com.rd.veuisdk.model;

import com.rd.lib.utils.FileUtils;

public class IApiInfo {
    private String name, file, cover;

    public IApiInfo(String name, String file, String cover, long updateTime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.updateTime = updateTime;
    }

    public IApiInfo(String name, String file, String cover, String localPath, long updateTime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.localPath = localPath;
        this.updateTime = updateTime;
    }

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the same field as getFile.
     */
    public String getFilePath() {
        return file;
    }

    /**
     * Asked anew on every call, so the result follows files created or deleted after construction.
     */
    public boolean isLocalFileExist() {
        return FileUtils.isExist(localPath);
    }

    /**
     * Runs the same check as isLocalFileExist, so either name gives the same answer.
     */
    public boolean isLocalPathExist() {
        return FileUtils.isExist(localPath);
    }

    private long updateTime;

    public void setUpdateTime(long updateTime) {

        this.updateTime = updateTime;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getCover() {

        return cover;
    }

    public String getName() {

        return name;
    }

    public long getUpdateTime() {

        return updateTime;
    }

    public String getFile() {

        return file;
    }

    public void setLocalPath(String localPath) {

        this.localPath = localPath;
    }

    public void setCover(String cover) {

        this.cover = cover;
    }

    @Override
    public String toString() {
        return "IApiInfo{" +
                "name='" + name + '\'' +
                ", file='" + file + '\'' +
                ", cover='" + cover + '\'' +
                ", updatetime=" + updateTime +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}

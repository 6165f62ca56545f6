/*
 * Adapts a parsed MV folder to an MVInfoImpl registry entry: the folder path also serves as the
 * key, and the asset's start and end times become the head and last durations.
 */
package com.rd.vecore.models.mv;

import com.rd.vecore.models.theme.MVInfoImpl;

/**
 * A registered MV: its folder (which also gives its id), name, icon and asset. The head lasts up
 * to the asset's start time and the last part from its end time (seconds).
 */
public class MVCaseInfo extends MVInfoImpl {
    private String path;
    private MVAsset asset;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // The path doubles as the key, so two cases read from one folder share a key.
        setKey(path);
    }

    public MVAsset getAsset() {
        return asset;
    }

    public void setAsset(MVAsset asset) {
        this.asset = asset;
    }

    public void setStartTime(float startTime) {
        setHeadDuration(startTime);
    }

    public void setEndTime(float endTime) {
        setLastDuration(endTime);
    }
}

/*
 * Holds what MVParser.loadAsset reads from an unpacked MV folder: the name, the start and end
 * times converted to milliseconds, the theme inherited through MVObject, every file path under the
 * folder, and the AE fragment when that file exists. As an MVObject it also carries the blend
 * visuals that MVEffectLoader adds. As an MVInfo it exposes the files and the fragment.
 */
package com.rd.vecore.models.mv;

import java.util.ArrayList;
import java.util.List;

/**
 * An unpacked MV package: its folder, id, name, the time range of its main part (ms) and files.
 */
public class MVAsset extends MVObject implements MVInfo {
    private String path;
    private long id;
    private String name;
    /**
     * Milliseconds; a config begintime of 2.5 s is stored as 2500.
     */
    private float startTime;
    private float endTime;
    private String aeFragmentPath;
    private final List<String> filePaths = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return ms
     */
    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * @return ms
     */
    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getAEFragmentPath() {
        return aeFragmentPath;
    }

    public void setAEFragmentPath(String aeFragmentPath) {
        this.aeFragmentPath = aeFragmentPath;
    }

    @Override
    public List<String> getFilePaths() {
        return filePaths;
    }
}

/*
 * Holds an MV theme entry's name, key, resource and head and tail durations, which are set through
 * setters and read through the MVInfo interface, with the icon taken from the resource and the id
 * from the key.
 */
package com.rd.vecore.models.theme;

import android.text.TextUtils;

import com.rd.vecore.models.MVInfo;

public class MVInfoImpl implements MVInfo {
    private float lastDuration = 0, headDuration = 0;
    private String name;

    public String getKey() {
        return key;
    }

    private String key;
    private ThemeResource resource;

    public MVInfoImpl() {

    }

    public void setHeadDuration(float startDuration) {
        this.headDuration = startDuration;
    }

    public ThemeResource getResource() {
        return resource;
    }

    public void setResource(ThemeResource resource) {
        this.resource = resource;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public String getIcon() {
        // Gives null until setResource has been called with a resource.
        return resource != null ? resource.getIcon() : null;
    }

    @Override
    public int getId() {
        // A null or empty key gives -1; otherwise the id is the key's String hash, so equal keys
        // give equal ids.
        return TextUtils.isEmpty(key) ? -1 : key.hashCode();
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public String getName() {

        return name;
    }

    public void setLastDuration(float time) {
        this.lastDuration = time;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds one downloadable effect's name, links and server version, plus the local state that is
 * filled in once the effect is on the device.
 */
package com.rd.veuisdk.model;

/**
 * A downloadable custom effect: its name, the zip it comes in and its icon, the server's
 * version of it, and once it is on the device the folder it was unpacked into (holding its
 * config.json), the filter id it was registered under and the colour it is drawn with on the
 * timeline.
 */
public class EffectTemplate {
    /**
     * name, url, cover and version are fixed by the constructor; id, color and localPath stay at 0
     * or null until they are set after download and registration.
     */
    private int id, color, version;
    private String name, url, cover, localPath;

    public EffectTemplate(String name, String url, String cover, int version) {
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The unpacked effect's folder; null until it is downloaded.
     */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}

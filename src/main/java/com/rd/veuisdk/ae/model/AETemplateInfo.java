/*
 * Carries one template between screens as a Parcelable and holds what AETemplateParser fills in.
 * The Parcel constructor must read in exactly the order writeToParcel writes: nine strings, the
 * aspect ratio, four counts, then the four typed lists. Changing one side means changing the
 * other, or every later field is read wrongly. Music is not stored as an object: getMusic builds
 * one from the stored path.
 */
package com.rd.veuisdk.ae.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One AE template: what the list shows (name, icon, preview video, aspect ratio, how many
 * pictures, texts and videos it takes) and, once its folder is parsed, what it plays (AE
 * fragment file, music, text layers, background and blend media, default media).
 * The loaded fragment and the user's media are kept only in memory: they are not parcelled.
 */
public class AETemplateInfo implements Parcelable {
    /**
     * Any of these may be null, since writeString and readString carry null across the parcel.
     */
    private String url, iconPath, name, updateTime, videoUrl, dataPath, category, tag, musicPath;
    private float aspectRatio;
    /**
     * Each is 0 until setMediaCounts or setSongCount runs.
     */
    private int pictureNum, textNum, mediaNum, songCount;
    /**
     * The lists start empty so the parser can add to them straight away through the getters.
     */
    private ArrayList<AETextLayerInfo> textLayers = new ArrayList<>();
    private ArrayList<BackgroundMedia> backgroundMedias = new ArrayList<>();
    private ArrayList<DefaultMedia> defaultMedias = new ArrayList<>();
    private ArrayList<BlendEffectObject> blendEffects = new ArrayList<>();
    /**
     * transient matters only to Java serialization. These fields stay out of the parcel simply
     * because they are not written, so a copy rebuilt from a Parcel has them null.
     */
    private transient AEFragmentInfo aeFragmentInfo;
    private transient ArrayList<MediaObject> mediaObjects;

    public AETemplateInfo() {
    }

    protected AETemplateInfo(Parcel in) {
        url = in.readString();
        iconPath = in.readString();
        name = in.readString();
        updateTime = in.readString();
        videoUrl = in.readString();
        dataPath = in.readString();
        category = in.readString();
        tag = in.readString();
        musicPath = in.readString();
        aspectRatio = in.readFloat();
        pictureNum = in.readInt();
        textNum = in.readInt();
        mediaNum = in.readInt();
        songCount = in.readInt();
        // createTypedArrayList first reads the count that writeTypedList wrote, then rebuilds each
        // element with that type's CREATOR.
        textLayers = in.createTypedArrayList(AETextLayerInfo.CREATOR);
        backgroundMedias = in.createTypedArrayList(BackgroundMedia.CREATOR);
        defaultMedias = in.createTypedArrayList(DefaultMedia.CREATOR);
        blendEffects = in.createTypedArrayList(BlendEffectObject.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(iconPath);
        dest.writeString(name);
        dest.writeString(updateTime);
        dest.writeString(videoUrl);
        dest.writeString(dataPath);
        dest.writeString(category);
        dest.writeString(tag);
        dest.writeString(musicPath);
        dest.writeFloat(aspectRatio);
        dest.writeInt(pictureNum);
        dest.writeInt(textNum);
        dest.writeInt(mediaNum);
        dest.writeInt(songCount);
        dest.writeTypedList(textLayers);
        dest.writeTypedList(backgroundMedias);
        dest.writeTypedList(defaultMedias);
        dest.writeTypedList(blendEffects);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Required by Parcelable: the platform looks the object up by the name CREATOR to rebuild
     * instances.
     */
    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also the version of the template's download: it is part of the downloaded zip's name.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * How many pictures, texts and videos (media) the template takes.
     */
    public void setMediaCounts(int pictureNum, int textNum, int mediaNum) {
        this.pictureNum = pictureNum;
        this.textNum = textNum;
        this.mediaNum = mediaNum;
    }

    public int getPictureNum() {
        return pictureNum;
    }

    public int getTextNum() {
        return textNum;
    }

    public int getMediaNum() {
        return mediaNum;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public String getDataPath() {
        return dataPath;
    }

    /**
     * The AE fragment file that AEFragmentUtils.load reads.
     */
    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Both callers pass false: the loaded fragment is kept as it is.
     */
    public void setAEFragmentInfo(boolean replace, AEFragmentInfo info) {
        this.aeFragmentInfo = info;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    public void setMediaObjects(ArrayList<MediaObject> mediaObjects) {
        // Kept only in memory next to the fragment; the list is stored as given.
        this.mediaObjects = mediaObjects;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    /**
     * A new Music for the template's track, or null when it has none.
     */
    public Music getMusic() {
        // Each call makes a new Music, so two calls give two separate objects.
        return musicPath == null ? null : VirtualVideo.createMusic(musicPath);
    }

    /**
     * This and the other list getters return the live list, not a copy, which is how the parser
     * fills the template.
     */
    public List<BlendEffectObject> getBlendEffects() {
        return blendEffects;
    }

    public List<BackgroundMedia> getBackgroundMedias() {
        return backgroundMedias;
    }

    public List<DefaultMedia> getDefaultMedias() {
        return defaultMedias;
    }

    public List<AETextLayerInfo> getTextLayers() {
        return textLayers;
    }

    /**
     * The text layer of that name, or null.
     */
    public AETextLayerInfo getTextLayer(String layerName) {
        for (AETextLayerInfo info : textLayers) {
            // The name must match exactly, case included, and the first matching layer wins.
            if (info.getName().equals(layerName)) {
                return info;
            }
        }
        return null;
    }
}

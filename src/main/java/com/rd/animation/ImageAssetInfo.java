/*
 * Immutable description of one image asset: its pixel width and height, id, file name and
 * directory name. The AssetSize interface is implemented through the width and height getters, and
 * toString renders every field for logging.
 */
package com.rd.animation;

import com.rd.anim.AssetSize;

public class ImageAssetInfo implements AssetSize {
    private final int width;
    private final int height;
    private final String id;
    private final String fileName;
    /**
     * There is no getter for this field; it only appears in toString.
     */
    private final String dirName;

    public ImageAssetInfo(int width, int height, String id, String fileName, String dirName) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.fileName = fileName;
        this.dirName = dirName;
    }


    public int getWidth() {
        return width;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "LottieImageAsset{" +
                "width=" + width +
                ", height=" + height +
                ", id='" + id + '\'' +
                ", fileName='" + fileName + '\'' +
                ", dirName='" + dirName + '\'' +
                '}';
    }
}

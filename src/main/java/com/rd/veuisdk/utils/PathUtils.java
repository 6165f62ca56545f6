/*
 * Builds every SDK folder path from one static root. initialize sets the root from the given path
 * or the app's internal files dir. If dir is reached first, it falls back to a veuisdk folder on
 * external storage. Each getter passes a folder name to dir, which creates the folder on every
 * call and returns its path. Export paths alone ignore the root.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's folders, all under one root (the default export folder aside): the one given to
 * initialize, else "veuisdk" on the external storage. Each folder is created when first asked for.
 */
public class PathUtils {
    /**
     * Null until initialize or the first dir call; a later initialize still replaces a root that
     * dir has filled.
     */
    private static String root;

    public static void initialize(Context context, String rootPath) {
        // A null rootPath falls back to the app's internal files dir, not external storage.
        root = rootPath != null ? rootPath : new File(context.getFilesDir(), "veuisdk").getPath();
    }

    private static String dir(String name) {
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "veuisdk").getPath();
        }
        File dir = new File(root, name);
        // The mkdirs result is ignored, so the path is returned whether or not the folder had to
        // be made.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * A file in the temp folder named name.ext.
     */
    public static String getTempFilePath(String name, String ext) {
        return new File(dir("temp"), name + "." + ext).getPath();
    }

    /**
     * A file in the SDK's own files folder named name.ext.
     */
    public static String getFilePath(String name, String ext) {
        return new File(dir("files"), name + "." + ext).getPath();
    }

    /**
     * The folder the sticker styles are unpacked into.
     */
    public static String getSpecialPath() {
        return dir("special");
    }

    /**
     * The folder the custom effects are unpacked into.
     */
    public static String getEffectPath() {
        return dir("effect");
    }

    /**
     * The folder the AE templates are downloaded into.
     */
    public static String getTemplateDir() {
        return dir("template");
    }

    /**
     * A new file for an export: in the given folder, or, when it is null, in DCIM/VideoStatus, the
     * folder the app's My videos lists.
     */
    public static String getExportVideoPath(String folder) {
        File dir = folder != null ? new File(folder)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoStatus");
        dir.mkdirs();
        // The name comes from the current time in ms, so each export started later gets a new
        // file.
        return new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}

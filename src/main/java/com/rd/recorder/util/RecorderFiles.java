/*
 * Builds new recording file paths in one directory, creating that directory on demand. The
 * directory is held in a static field, so every caller shares it.
 */
package com.rd.recorder.util;

import java.io.File;

/**
 * 录像文件目录
 */
public class RecorderFiles {
    private static String rootDir;

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    /**
     * A new file path in the root directory (the temp directory while none is set) with the given
     * extension.
     */
    public static String createTempPath(String ext) {
        String dir = rootDir != null ? rootDir : System.getProperty("java.io.tmpdir");
        new File(dir).mkdirs();
        // The name is rec_ plus the current time in milliseconds, a dot and the extension, so the
        // extension mp4 gives rec_<millis>.mp4.
        return new File(dir, "rec_" + System.currentTimeMillis() + "." + ext).getAbsolutePath();
    }
}

/*
 * Static helpers shared by the editing engine. initialize stores settings in statics that the
 * getters read back, so it must run first; until then the getters give false and null. The other
 * helpers keep no state: API-level checks, a decode scale for bitmaps, and an extension-to-MIME
 * lookup that falls back from the platform to a built-in table.
 */
package com.rd.xpk.editor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Engine settings given at start-up, platform checks and file-type lookup.
 */
public class EditorUtils {
    private static final String UNKNOWN_MIME_TYPE = "application/octet-stream";
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Extension and type pairs laid out one after the other, so the length must stay even or
        // the loop below reads past the end.
        String[] table = {
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2",
                "mov", "video/quicktime", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/x-msvideo", "flv", "video/x-flv", "ts", "video/mp2ts",
                "wmv", "video/x-ms-wmv", "mpg", "video/mpeg", "mpeg", "video/mpeg",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "wma", "audio/x-ms-wma",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp",
        };
        for (int i = 0; i < table.length; i += 2) {
            // If an extension is listed twice, the later type wins.
            MIME_TYPES.put(table[i], table[i + 1]);
        }
    }

    private static boolean debuggable;
    private static String cachePath;

    /**
     * Keeps the debug switch and the engine's cache directory, which also receives its log.
     */
    public static void initialize(Context context, boolean debug, String editorCachePath) {
        debuggable = debug;
        cachePath = editorCachePath;
    }

    public static boolean getDebuggable() {
        return debuggable;
    }

    public static String getFileLogPath() {
        return cachePath;
    }

    /**
     * Each check is true on the named release and on every later one.
     */
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKITKAT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The largest power of two that keeps both decoded sides at or above the requested size; 1
     * when the image is not larger. Example: 4000x3000 for 1000x700 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;
            // Both halved sides must still reach the request before the scale doubles, so a side
            // is never scaled below it. Example: 1000x800 for 600x600 gives halves of 500 and 400,
            // which already fall short, so 1 comes back even though the image is larger.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The MIME type from the file's extension, asked of the platform first, then of the table
     * above. Never null: an unknown type is "application/octet-stream".
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // No dot, or a dot that sits only in a directory name such as "/a.b/clip", means there is
        // no extension. An empty path also gives -1 here. A path ending in "." leaves an empty
        // extension that neither lookup knows.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return UNKNOWN_MIME_TYPE;
        }
        // Locale.US keeps the lowering independent of the device language, so "CLIP.MP4" becomes
        // "mp4" everywhere.
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            // The table is asked only when the platform has no answer.
            type = MIME_TYPES.get(extension);
        }
        return type != null ? type : UNKNOWN_MIME_TYPE;
    }

    /**
     * The size of the installed package, as "package size:N bytes".
     */
    public static String getFormatPackageSizeInfo(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A missing ApplicationInfo or source path reports 0. File.length also gives 0 for a file
        // that cannot be read.
        long size = info != null && info.sourceDir != null ? new File(info.sourceDir).length() : 0;
        return String.format(Locale.US, "package size:%d bytes", size);
    }

    /**
     * Where the SDK layer keeps the engine's assets, log and temporary files.
     */
    public interface PathProvider {
        String getAssetsPath();

        String getFileLogPath();

        String getTempFileNameForSdcard(String prefix, String suffix);

        String getTempPath();
    }
}

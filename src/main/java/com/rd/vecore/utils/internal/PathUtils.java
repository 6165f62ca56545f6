/*
 * Holds the app's working directories as static paths, which stay null until init sets them. init
 * checks the storage permission, picks a root and creates the log, temp, asset, mv and ae folders
 * under it, plus a private corelog folder. Every folder made through ensureDir gets a .nomedia
 * marker. The temp and asset folders then serve timestamped and named paths, and
 * deleteFilesStartingWith removes matching files from temp.
 */
package com.rd.vecore.utils.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * 文件位置管理
 */
public final class PathUtils {
    private static String rootDir;
    private static String logDir;
    private static String coreLogDir;
    private static String tempDir;
    private static String assetDir;
    private static String mvDir;
    private static String aeDir;

    public static String getMvDir() {
        return mvDir;
    }

    /**
     * The app's files dir when external storage is mounted, otherwise the cache dir.
     */
    private static File chooseBaseDir(Context context, String extraPath) {
        // Uses the app's files dir only when external storage reports mounted and that dir exists
        // as a directory. Otherwise it falls back to the cache dir.
        File result = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            result = context.getFilesDir();
            if (result != null && result.isDirectory())
                return result;
        }
        result = new File(context.getCacheDir(), "");
        return result;
    }

    public static final String getRootDir() {
        return rootDir;
    }

    public static String buildTempPath(String prefix, String suffix) {
        return buildTimestampedPath(tempDir, prefix, suffix);
    }

    /**
     * Names the file "<prefix>_yyyyMMdd_kkmmss.<suffix>", where kk is the 01–24 hour. Two calls
     * within the same second return the same path.
     */
    public static String buildTimestampedPath(String dir, String prefix, String suffix) {
        File timestampDir = new File(dir);
        ensureDir(timestampDir);
        return new File(timestampDir, String.format("%s_%s.%s", prefix,
                DateFormat.format("yyyyMMdd_kkmmss", new Date()), suffix))
                .toString();
    }

    /**
     * initialize internal dir.
     */
    @SuppressLint("NewApi")
    public static void init(Context context, File rootPath) throws IllegalAccessException {
        // write to external storage, permission check is required starting with
        // API 23 - Android M 6.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Throws before any field is set, so a failed init leaves every directory getter
            // returning null.
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalAccessException("Can`t get READ_EXTERNAL_STORAGE permission. ");
            }
        }
        CoreEnvironment.prepare(context);
        if (null == rootPath) {
            // With no root given, the root is the files or cache dir chosen above.
            rootPath = chooseBaseDir(context, "rdve");
        }
        ensureDir(rootPath);// 跟目录
        rootDir = rootPath.toString();

        File log = new File(rootDir, "log/");
        ensureDir(log);
        logDir = log.toString();

        File temp = new File(rootDir, "temp/");
        ensureDir(temp);
        tempDir = temp.toString();

        File asset = new File(rootDir, "asset/");
        ensureDir(asset);
        assetDir = asset.toString();

        // corelog comes from Context.getDir, so it lives in the app's private storage, not under
        // the root, and gets no .nomedia marker.
        File coreLog = context.getDir("corelog", Context.MODE_PRIVATE);
        if (!coreLog.exists()) {
            coreLog.mkdirs();
        }
        coreLogDir = coreLog.toString();

        File mv = new File(rootDir, "mv/");
        ensureDir(mv);
        mvDir = mv.toString();

        File ae = new File(rootDir, "ae/");
        ensureDir(ae);
        aeDir = ae.toString();
    }

    /**
     * The .nomedia marker is created whether or not the folder already existed. A failure to
     * create it is ignored.
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Looks only in the temp dir and does not recurse. listFiles returns null when the dir is
     * missing or unreadable, which the null check covers.
     */
    public static void deleteFilesStartingWith(final String templatePathPrefix) {
        File dir = new File(getTempDir());
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(templatePathPrefix);
            }
        });
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.exists()) file.delete();
            }
        }
    }

    public static String getAeDir() {
        return aeDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }


    public static final String getActiveLogDir() {
        // The choice between the root log dir and corelog is left to CoreEnvironment. The chosen
        // dir is created again on each call, in case it was deleted.
        String bak = CoreEnvironment.useRootLogDir(false) ? logDir : coreLogDir;
        File file = new File(bak);
        ensureDir(file);
        return bak;
    }

    public static final String getTempDir() {
        return tempDir;
    }

    /**
     * An empty or null prefix gives asset/name; otherwise the file is named asset/prefix_name.
     */
    public static String buildNamedPath(String namePrefix, String name) {
        File asset = new File(getAssetDir());
        ensureDir(asset);
        return TextUtils.isEmpty(namePrefix) ? new File(asset, name).toString() : new File(asset,
                String.format("%s_%s", namePrefix, name)).toString();
    }
}

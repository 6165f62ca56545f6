/*
 * Static helpers for API-level checks, network type, package info, dp-to-pixel conversion, and
 * copying or measuring assets. getMetrics and dpToPixel use the single stored application context,
 * so init has to run before either of them. Until then the field is null. Every other method takes
 * its Context or AssetManager as an argument and works without init.
 */
package com.rd.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device, display, network and asset helpers. getMetrics and dpToPixel read the context given to
 * init.
 */
public class CoreUtils {
    /**
     * Because init stores the application context and not the caller's, this static field keeps no
     * activity alive; the annotation silences lint's leak warning.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Each has* method compares the running API level with one fixed version code, so it is true
     * on that version and on every later one.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 0 when there is no connected network, 1 for Wi-Fi, 2 for any other connection.
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the result is
        // 0 rather than an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any type other than Wi-Fi, such as mobile or Ethernet, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static int getTargetSdk(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getVersionName(Context context) {
        try {
            // This looks up the app's own package, so the catch only runs if that lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static DisplayMetrics getMetrics() {
        return appContext.getResources().getDisplayMetrics();
    }

    public static int dpToPixel(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    /**
     * It rounds the same way as dpToPixel but reads the given context's metrics, so it needs no
     * init.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies an asset to destPath. Returns false when the asset cannot be read or the file
     * written.
     */
    public static boolean assetRes2File(AssetManager assets, String assetPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            // The destination is only built after the asset has opened, so a missing asset never
            // reaches buildFile.
            out = new FileOutputStream(FileUtils.buildFile(destPath, false));
            byte[] buffer = new byte[8192];
            int len;
            // Bytes are copied in 8192-byte chunks until read returns -1 at end of stream, and
            // only the len bytes actually read are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Errors while closing are ignored so that they cannot change the true or false result
            // already chosen.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The asset's length in bytes.
     */
    public static long getAssetResourceLen(AssetManager assets, String assetPath) throws IOException {
        // The whole stream is read and its bytes counted, so the time taken grows with the asset's
        // size; an empty asset gives 0.
        InputStream in = assets.open(assetPath);
        try {
            long total = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                total += len;
            }
            return total;
        } finally {
            // The stream is closed even when a read throws, and that IOException still propagates.
            in.close();
        }
    }
}

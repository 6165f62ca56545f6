/*
 * Small helpers for media setup: checking that a file or asset path exists, computing crop and fit
 * rectangles through M and CoreUtils, and rounding sizes to alignment steps. Others pass MV
 * directory records and the AE directory through to internal utilities. Most methods write their
 * result into a Rect or MediaObject the caller passes in.
 */
package com.rd.vecore.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.utils.internal.CoreUtils;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.xpk.editor.modal.M;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 杂项
 */
public class MiscUtils {
    public static  boolean existsFile(Context context,String file){
        if (TextUtils.isEmpty(file))
            return false;
        if (file.startsWith("asset://")&&context!=null){
            String prefix = "asset://";
            if (file.startsWith("asset:///")) {
                prefix = "asset:///";
            }
            file = file.replace(prefix, "");
            InputStream is = null;
            try {
                is = context.getAssets()
                        .open(file);
            } catch (IOException e) {
                // Any failure to open the asset, checked or not, counts as missing.
                return false;
            }catch (Throwable e) {
                return false;
            }
            if (is == null) {
                return true;
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                }
                return true;
            }

        }
         File fileseo=new File(file);
        return fileseo.exists();
    }
    /**
     * 设置mv素材生成目录
     */
    public static void setMVDirModifi(String axv) {
        CoreUtils.recordTime(axv);
    }
    /**
     * 判断mv目录，是否可以使用
     * @param path  目录路径
     * @param date  时间
     */
    public static boolean enableMVDir(String path,long date){
        return CoreUtils.isRecordedAfter(path,date);
    }
    public static void fixClipRect(float targetAspect, int srcW, int srcH, Rect rect) {
        M.getClipSrcRect(srcW, srcH, targetAspect, rect);
    }

    /**
     * Uses the rectangle's width-to-height ratio as the target aspect, e.g. a 160 by 90 clip rect
     * gives about 1.78; a null or empty rect leaves rect untouched.
     */
    public static void fixClipRect(RectF clipRectf, int srcW, int srcH, Rect rect) {
        if (clipRectf != null && !clipRectf.isEmpty()) {
            fixClipRect(clipRectf.width() / clipRectf.height(), srcW, srcH, rect);
        }
    }

    public static void fixZoomTarget(int srcW, int srcH, Rect rect, int maxSize) {
        CoreUtils.computeFitSize(srcW, srcH, rect, maxSize);
    }

    /**
     * After the fit size is computed, rect is reset to start at 0,0 with both sides rounded up by
     * alignValue, e.g. 721 by 405 with alignTo 16 becomes 736 by 416.
     */
    public static void fixZoomTarget(int srcW, int srcH, Rect rect, int maxSize, int alignTo) {
        CoreUtils.computeFitSize(srcW, srcH, rect, maxSize);
        rect.set(0, 0, alignValue(rect.width(), alignTo), alignValue(rect.height(), alignTo));
    }

    /**
     * Computes the source crop for the aspect from the media's own size and stores it on the media
     * as a float rect through setClipRectF.
     */
    public static void fixClipRect(MediaObject mediaObject, float aspect) {
        Rect rect = new Rect();
        RectF rectF = new RectF();
        M.getClipSrcRect(mediaObject.getWidth(), mediaObject.getHeight(), aspect, rect);
        rectF.set(rect.left, rect.top, rect.right, rect.bottom);
        mediaObject.setClipRectF(rectF);
    }

    public static String getAEPath() {
        return PathUtils.getAeDir();
    }

    /**
     * Rounds value up to a multiple of align when align is a power of two: 101 with 16 gives 112,
     * 96 stays 96, and an align of 1 returns value unchanged.
     */
    public static int alignValue(int value, int align) {
        int i = align - 1;
        return (i + value) & (~i);
    }
}

/*
 * Picks which stored frame to show at a playback time, and separately writes a bitmap to a file.
 * findFrameInfo takes the frame interval from the gap between the first two frames, then branches
 * on the number of time regions. With three or two regions it snaps to the nearest frame in the
 * leading still region, or maps the time into the looping middle region; for three regions, when
 * not reversed, it can also map into the trailing region. Any other region count scans every frame
 * for the closest time.
 */
package com.rd.vecore.utils.internal;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FrameUtils {
    private static String className = "com.rd.vecore.utils.vecoreutilsdo.vecoreutilsdonew";

    /**
     * @param timeArrays 倒放处理后的时间区域列表
     * @param endTime    倒放结束时间
     */
    public static FrameInfo findFrameInfo(int currTimePosition, SparseArray<FrameInfo> reverseFrameArray, ArrayList<TimeArray> timeArrays, boolean isReverse, int endTime) {
        FrameInfo reverseFrame = null;
        if (reverseFrameArray == null)
            return null;
        int size = reverseFrameArray.size();
        if (size <= 0) {
            return null;
        }
        // Fallback for when valueAt(1) throws because there are fewer than two frames; with frames
        // at 0 and 40 ms the interval becomes 40.
        int interval = 100;
        try {
            interval = reverseFrameArray.valueAt(1).time - reverseFrameArray.valueAt(0).time;
        } catch (Exception e) {
            //不足两帧时使用默认间隔
        }
        int inputTime = currTimePosition;
        if (timeArrays.size() == 3) {
            // Frames covered by the leading still region; a 1000 ms region at a 40 ms interval
            // scans the first 25 frames.
            int beginFrameCount = timeArrays.get(0).getDuration() / interval; //0:时间区域
            int beginTime = timeArrays.get(0).getDuration();
            if (inputTime <= beginTime) {//处于开头静止段
                // The loop keeps the last frame whose distance is at most the best so far, so on
                // ties the later frame wins; if beginFrameCount is 0 the method returns null.
                int min = Math.abs(reverseFrameArray.valueAt(0).time - inputTime);
                for (int i = 0; i < beginFrameCount; i++) {
                    FrameInfo tmp = reverseFrameArray.valueAt(i);
                    int curr = Math.abs(tmp.time - inputTime);
                    if (curr <= min) {
                        min = curr;
                        reverseFrame = tmp;
                    }
                }
                return reverseFrame;
            }
            if (isReverse) {
                TimeArray myTimeArray = timeArrays.get(1);
                // Time past the still region wraps modulo the middle region's duration, so that
                // region repeats: beginTime 1000, input 2600, duration 1200 and interval 40 give
                // (1600 % 1200) / 40 = 10, added to the region's first frame index.
                int currFrameIndex = ((inputTime - beginTime) % myTimeArray.getDuration()) / interval;
                int k = myTimeArray.getBegin() / interval + currFrameIndex;
                reverseFrame = reverseFrameArray.valueAt(k);
            } else {
                TimeArray myTimeArray = timeArrays.get(2);
                // In the final region frames are counted back from endTime: region end 3000,
                // interval 40 and 200 ms left give dt = 75 - 1 - 5 = 69, clamped to [0, size-1];
                // past endTime the last frame is used.
                if (inputTime >= (endTime - myTimeArray.getDuration())) {
                    if (inputTime <= endTime) {
                        int dt = (endTime - inputTime) / interval;
                        dt = Math.max(0, (myTimeArray.getEnd() / interval) - 1 - dt);
                        dt = Math.min(size - 1, dt);
                        reverseFrame = reverseFrameArray.valueAt(dt);
                    } else reverseFrame = reverseFrameArray.valueAt(size - 1);
                } else {
                    TimeArray myTimeArray1 = timeArrays.get(1);
                    int currFrameIndex = ((inputTime - beginTime) % myTimeArray1.getDuration()) / interval;
                    int k = myTimeArray1.getBegin() / interval + currFrameIndex;
                    reverseFrame = reverseFrameArray.valueAt(k);
                }
            }
        } else if (timeArrays.size() == 2) {
            int beginTime = timeArrays.get(0).getDuration();
            int beginFrameCount = beginTime / interval;
            if (inputTime <= beginTime) {//处于开头静止段
                int min = Math.abs(reverseFrameArray.valueAt(0).time - inputTime);
                for (int i = 0; i < beginFrameCount; i++) {
                    FrameInfo tmp = reverseFrameArray.valueAt(i);
                    int curr = Math.abs(tmp.time - inputTime);
                    if (curr <= min) {
                        min = curr;
                        reverseFrame = tmp;
                    }
                }
                return reverseFrame;
            }
            TimeArray myTimeArray = isReverse ? timeArrays.get(1) : timeArrays.get(1);
            // reverseFrame is still null here, so a forward time at or past endTime yields null.
            if (!isReverse && inputTime >= endTime)
                return reverseFrame;
            int currFrameIndex = ((inputTime - beginTime) % myTimeArray.getDuration()) / interval;
            // This index is clamped into the array bounds before lookup.
            int dt = Math.max(0, myTimeArray.getBegin() / interval + currFrameIndex);
            dt = Math.min(dt, reverseFrameArray.size() - 1);
            reverseFrame = reverseFrameArray.valueAt(dt);
        } else {
            int min = Math.abs(reverseFrameArray.valueAt(0).time - inputTime);
            for (int i = 0; i < size; i++) {
                FrameInfo tmp = reverseFrameArray.valueAt(i);
                int curr = Math.abs(tmp.time - inputTime);
                if (curr <= min) {
                    min = curr;
                    reverseFrame = tmp;
                }
            }
        }
        return reverseFrame;
    }

    /**
     * Writes PNG at quality 98 when PNG_JPG is true, otherwise JPEG at 90; an empty path writes
     * nothing, and exceptions are printed, not thrown.
     */
    public static void saveBitmap(Bitmap bitmap, String outPath, boolean PNG_JPG) {
        if (TextUtils.isEmpty(outPath))
            return;
        File file = new File(outPath);
        if (file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (PNG_JPG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 98, out);
            } else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

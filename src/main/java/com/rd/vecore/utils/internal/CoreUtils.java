/*
 * Links the editing engine to this app's storage, media probing, view snapshots and filter setup.
 * PathUtils owns every directory; `init` must run first, because it sets up PathUtils and the
 * preferences that `recordTime` and `isRecordedAfter` read. `readMediaInfo` probes a file and
 * writes what it finds into a VideoConfig. `applyFilters` turns a MediaObject's filters and timed
 * effects into calls on an ImageObject. The two sizing helpers write their result into a caller's
 * Rect.
 */
package com.rd.vecore.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.rd.vecore.RdVECore;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.MiscUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AacConfiguration;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CoreUtils {

    /**
     * Answers the engine's path queries from PathUtils. The engine's temp path is the Mv
     * directory, not the temp directory that `getTempPath2` returns.
     */
    private static EditorUtils.PathProvider pathProvider = new EditorUtils.PathProvider() {

        @Override
        public String getAssetsPath() {
            return PathUtils.getAssetDir();
        }

        @Override
        public String getFileLogPath() {
            return PathUtils.getActiveLogDir();
        }

        @Override
        public String getTempFileNameForSdcard(String prefix, String suffix) {
            return PathUtils.buildTempPath(prefix, suffix);
        }

        @Override
        public String getTempPath() {
            return PathUtils.getMvDir();
        }
    };

    /**
     * Removes cached files whose names start with "sub_" or "sub_text_", the same cleanup that
     * `init` runs.
     */
    public static void initSubtitleCaches() {
        PathUtils.deleteFilesStartingWith("sub_");
        PathUtils.deleteFilesStartingWith("sub_text_");
    }

    /**
     * Rounds toward negative infinity to the given scale; NaN is returned unchanged.
     *
     * @param value float value.
     * @param scale scale.
     */
    public static float roundFloat(float value, int scale) {
        // BigDecimal(float) keeps the float's exact binary value before flooring. For example,
        // -1.234 at scale 2 gives -1.24.
        if (!Float.isNaN(value))
            return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_FLOOR).floatValue();
        else
            return value;
    }

    /**
     * Read media information.
     *
     * @param path video path.
     * @param config video configs. set current video configs.
     * @param readAudioInfo read audio information
     * @return video duration(seconds), or the non-positive result code unchanged.
     */
    public static float readMediaInfo(String path, VideoConfig config, boolean readAudioInfo) {
        // A one-slot array the engine fills with a text description of the video, which is then
        // copied into the config.
        String[] descriptions = new String[1];
        VideoConfiguration vc = null;
        AacConfiguration ac = null;
        if (config != null) {
            vc = config.getVideoConfiguration();
            if (readAudioInfo) {
                ac = config.getAudioConfiguration() ;

                // When audio is requested and the config has no audio configuration yet, a fresh
                // one is made for the engine to fill.
                if (ac == null)
                    ac = new AacConfiguration();
            }

        }
        // The result is in milliseconds when positive; any value of zero or less is a result code.
        int duration = EnhanceVideoEditor.getMediaInfo(path, vc, ac, descriptions, readAudioInfo);

        if (config != null) {
            config.setVideoDescription(descriptions[0]);
        }
        if (readAudioInfo&&ac != null) {
            // Copies the channel count, sample rate and bitrate the engine read back into the
            // caller's config.
            config.setAudioEncodingParameters(ac.getNumChannels(), ac.getInSamplerate(), ac.getBitrate());
        }
        if (duration > 0) {
            // For example, 12500 becomes 12.5 seconds.
            return duration / 1000.0f;
        }
        return duration;
    }
    /**
     * Draws the view at its current width and height into a new ARGB_8888 bitmap. Both sizes must
     * be positive, or Bitmap.createBitmap throws.
     */
    private static Bitmap captureView(View view){
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(0, 0, w, h);
        view.draw(c);
        return bmp;
    }

    public static EditorUtils.PathProvider getPathProvider() {
        return pathProvider;
    }

    public static void computeFitSize(int srcWidth, int srcHeight, Rect dstRectF, int maxValue) {
        if (dstRectF != null) {
            // The limit is clamped to the range 176 to 3840, so 100 becomes 176 and 5000 becomes
            // 3840.
            maxValue = Math.max(176, Math.min(3840, maxValue));
            if (srcWidth > maxValue || srcHeight > maxValue) {
                // Scales the longer side down to the limit and keeps the aspect ratio. For
                // example, 1920x1080 with a limit of 720 gives a scale of 0.375, so 720 by 405
                // before alignment. Sources already inside the limit keep their size.
                float scale = maxValue / (Math.max(srcWidth, srcHeight) + 0.0f);
                int w, h;
                if (srcWidth >= srcHeight) {
                    w = maxValue;
                    h = (int) (srcHeight * scale);
                } else {
                    h = maxValue;
                    w = (int) (srcWidth * scale);
                }
                srcWidth = MiscUtils.alignValue(w, 2);
                srcHeight = MiscUtils.alignValue(h, 2);
            }
            dstRectF.set(0, 0, srcWidth, srcHeight);
        }
    }

    public static void computeAspectFitSize(int width, int height, Rect dstRectF, int fitWidth, int fitHeight) {
        if (dstRectF != null) {
            // Fits the source aspect ratio inside fitWidth by fitHeight. A wider source fills the
            // width: 1000x500 into 1280x720 gives 1280x640. Otherwise it fills the height:
            // 720x1280 into 1280x720 gives 405x720.
            float fitRatio = fitWidth / (0.0f + fitHeight);
            float sRatio = width / (0.0f + height);
            if (sRatio > fitRatio) {
                dstRectF.set(0, 0, fitWidth, (int) (fitWidth / sRatio));

            } else {
                dstRectF.set(0, 0, (int) (fitHeight * sRatio), fitHeight);
            }
        }
    }

    public static void init(Context context, String fileLogPath) throws IllegalAccessException {
        File fileLogDir = null;
        if (fileLogPath != null) {
            fileLogDir = new File(fileLogPath);
        }
        // These preferences hold the timestamps used by `recordTime` and `isRecordedAfter`. Until
        // `init` runs, those methods do nothing or return false.
        preferences = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);
        PathUtils.init(context, fileLogDir);
        PathUtils.deleteFilesStartingWith("sub_");
        PathUtils.deleteFilesStartingWith("sub_text_");


    }

    public static void saveViewAsPng(View view,String path){

        // A measure spec of 0 means unspecified, so the view takes the size it wants. It is then
        // laid out at that size before it is drawn.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = captureView(view);

        try {
            // Writes the PNG only when external storage is mounted. Otherwise an exception is
            // raised, caught below and only printed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } else {
                throw new Exception("水印文件创建失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }
    public static void applyFilters(ImageObject object, MediaObject obj, float firstOverAspect) {


        if (object == null || obj == null)
            return;
        // Flooring to two places makes the later comparison use, for example, 1.77 instead of
        // 1.7778.
        firstOverAspect = CoreUtils.roundFloat(firstOverAspect, 2);
        List<VisualFilterConfig> filterConfigList = obj.getFilterList();
        if (filterConfigList == null || filterConfigList.size() == 0) {
            filterConfigList = new ArrayList<>();
            // With no filters set, a single filter with id 0 is used, so at least one filter is
            // always added.
            filterConfigList.add(new VisualFilterConfig(0));
        }

        boolean isFirst = true;

        for (int i = 0; i < filterConfigList.size(); i++) {
            VisualFilterConfig filter = filterConfigList.get(i);

            VisualM.FilterParams params = filter.build();

            // Feathering applies only to the first filter of a visible-background, keep-aspect
            // media whose rounded aspect, plus 0.05, is below the output aspect. For example, 0.56
            // + 0.05 is below 1.77. It is used only when the filter has no own feather and a
            // global one is set.
            if (i == 0 && obj.isBackgroundVisiable() && obj.getAspectRatioFitMode() != null &&
                    obj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                    && firstOverAspect >= 1.0f && CoreUtils.roundFloat(obj.getDisAspectRatio(0.0f), 2) + 0.05f< firstOverAspect) {
                if (Float.isNaN(filter.getFeatherX()) && !Float.isNaN(RdVECore.getGlobalFilterFeatherX())) {
                    params.put("feather", RdVECore.getGlobalFilterFeatherX());
                    obj.setBlendEnabled(true);
                    object.setBlendEnabled(true);
                }

            }

            // Only the first filter added, whether a filter or an effect, is passed isFirst =
            // true.
            object.addFilterType(filter.getId(), params, isFirst);
            isFirst = false;
        }

        ArrayList<EffectInfo> effectInfos = obj.getEffectInfos();
        if (effectInfos != null) {
            for (int j = 0, size = effectInfos.size(); j < size; j++) {
                EffectInfo effectInfo = effectInfos.get(j);
                // Effects with filter id -1 are skipped. An effect gets a timeline range only when
                // its start is before its end and its end is positive; otherwise it applies
                // untimed.
                if (effectInfo.getFilterId() != -1) {
                    if (effectInfo.getStartTime() < effectInfo.getEndTime() && effectInfo.getEndTime() > 0) {
                        object.addFilterType(effectInfo.getFilterId(), new VisualM.FilterParams().setTimelineRange(ImageObjectHelper.toMillis(effectInfo.getStartTime()), ImageObjectHelper.toMillis(effectInfo.getEndTime())), isFirst);
                    } else
                        object.addFilterType(effectInfo.getFilterId(), new VisualM.FilterParams(), isFirst);
                    isFirst = false;
                }
            }
        }
        // Called after all filters and effects have been added.
        object.addFilterTypeFinished();

    }

    private static SharedPreferences preferences;

    public static void recordTime(String key) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong(key, System.currentTimeMillis());
                // commit writes synchronously, so `isRecordedAfter` sees the new time at once.
                editor.commit();
            }
        }

    }

    public static boolean isRecordedAfter(String key, long time) {
        // True when the stored time is at or after `time`. A missing key reads as 0, so any `time`
        // of 0 or less returns true.
        return preferences != null && time <= preferences.getLong(key, 0);
    }

    public static String getAssetsPath2() {
        return PathUtils.getRootDir();
    }

    public static String getFileLogPath2() {
        return PathUtils.getActiveLogDir();
    }

    public static String getTempPath2() {
        return PathUtils.getTempDir();
    }
}

/*
 * Turns media into new files through the editor engine: copying clips back to back, reversing a
 * clip (fast or full re-encode), and compressing a video with an optional watermark. Each public
 * call builds an editor, adds data sources and starts a save with an OnSaveListener. That
 * listener's onSavePost releases the editor and reports the result code, where zero or above means
 * success. Failures found before the save starts go straight to the listener with a negative code.
 * Editors live in static fields, one per kind of job, so a new call of the same kind replaces the
 * previous reference and cancelCompress only reaches the newest compression.
 */
package com.rd.vecore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ExportUtils {
    /**
     * 倒放
     */
    private static EnhanceVideoEditor fastReverseEditor;

    /**
     * Editor of the running fastSave job; it is set when fastSave starts and cleared in its
     * onSavePost, so cancelling from onSaving only works while it is non-null.
     */
    private static EnhanceVideoEditor fastSaveEditor;

    /**
     * Editor of the running full reverse job, set by reverseExport and released and cleared in its
     * onSavePost.
     */
    private static EnhanceVideoEditor reverseEditor;

    /**
     * Editor of the running compressVideo job; cancelCompress calls cancelSave on it, and its
     * onSavePost releases it and sets it back to null.
     */
    private static EnhanceVideoEditor compressEditor;

    /**
     * Copies a bundled asset to the path PathUtils builds from its name and returns that path, or
     * null when copying throws or the file still does not exist. An existing copy is reused and is
     * rewritten only when its length differs from the asset's length, e.g. a 10240-byte file
     * against a 12288-byte asset is overwritten.
     */
    private static String prepareAssetFile(Context context, String aSourceAssetFileName) {
        Resources resources = context.getResources();
        String targetPath = PathUtils.buildNamedPath("", aSourceAssetFileName);
        try {
            File outputFile = new File(targetPath);
            if (!outputFile.exists()) {
                CoreUtils.assetRes2File(resources.getAssets(),
                        aSourceAssetFileName, outputFile.getAbsolutePath());
            } else {
                long assertLen = CoreUtils.getAssetResourceLen(resources.getAssets(), aSourceAssetFileName);
                long fileLen = outputFile.length();
                if (assertLen != fileLen) {
                    CoreUtils.assetRes2File(resources.getAssets(), aSourceAssetFileName, outputFile.getAbsolutePath());
                }
            }
            // A copy that produced no file is reported as null, so compressVideo skips the
            // watermark instead of passing on a missing path.
            if (!outputFile.exists()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return targetPath;
    }

    /**
     * Starts a fast reverse save of an already opened media object; start, progress and the result
     * code go to exportListener, which may be null.
     */
    private static void fastReverseExport(Context context, M object2, String outPath, final ExportListener exportListener) {
        fastReverseEditor = new EnhanceVideoEditor(context);
        fastReverseEditor.addDataSource(object2);
        fastReverseEditor.fastReverseSave(outPath, new EnhanceVideoEditor.OnSaveListener() {
            // Set the first time onExporting returns false, so cancelSave is requested once and no
            // later progress is reported.
            private boolean cancelled = false;

            @Override
            public void onSavePost(EnhanceVideoEditor editor, int result) {
                // The editor is released and the field cleared before the listener hears the
                // result, so a fast reverse started from inside onExportEnd keeps its own new
                // editor.
                if (fastReverseEditor != null) {
                    fastReverseEditor.release();
                    fastReverseEditor = null;
                }
                if (exportListener != null) {
                    exportListener.onExportEnd(result);
                }
            }

            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
                if (exportListener != null) {
                    exportListener.onExportStart();

                }
            }

            @Override
            public void onSaving(EnhanceVideoEditor editor, int trimStart, int total) {
                if (cancelled) {
                    return;
                }
                if (exportListener != null) {
                    // Returning false from onExporting is the listener's way to stop the job; it
                    // leads to cancelSave on the stored editor.
                    boolean b = exportListener.onExporting(trimStart, total);
                    if (!b) {
                        cancelled = true;
                        if (fastReverseEditor != null) {
                            fastReverseEditor.cancelSave();
                        }
                    }
                }

            }
        });
    }

    /**
     * Re-encodes the clip in reverse order. With a videoConfig, its VideoConfiguration and aspect
     * ratio are used; without one, a new configuration with hardware decoding off and an aspect
     * ratio of 0 are used.
     */
    private static void reverseExport(Context context, VideoObject object,
                                      String outPath, VideoConfig videoConfig, final ExportListener exportListener) {
        reverseEditor = new EnhanceVideoEditor(context);
        reverseEditor.addDataSource(object);
        VideoConfiguration opt;
        if (videoConfig != null) {
            opt = videoConfig.getVideoConfiguration();
        } else {
            opt = new VideoConfiguration();
            opt.enableHWDecoder(false);
        }
        // Hardware encoding is switched off in both cases, including on the configuration taken
        // from the caller's videoConfig.
        opt.enableHWEncoder(false);
        reverseEditor.reverseSave(outPath, opt, null, new EnhanceVideoEditor.OnSaveListener() {
            private boolean cancelled = false;

            @Override
            public void onSavePost(EnhanceVideoEditor editor, int result) {
                if (reverseEditor != null) {
                    reverseEditor.release();
                    reverseEditor = null;
                }

                if (exportListener != null) {
                    exportListener.onExportEnd(result);
                }
                // The source object is recycled after the listener has the result, so callers must
                // not reuse it once the save has ended.
                object.recycle();
            }

            @Override
            public void onSaveStart(EnhanceVideoEditor editor) {
                if (exportListener != null) {
                    exportListener.onExportStart();

                }
            }

            @Override
            public void onSaving(EnhanceVideoEditor editor, int trimStart, int total) {
                if (cancelled) {
                    return;
                }
                if (exportListener != null) {
                    boolean b = exportListener.onExporting(trimStart, total);
                    if (!b) {
                        cancelled = true;
                        if (reverseEditor != null) {
                            reverseEditor.cancelSave();
                        }
                    }
                }

            }
        }, videoConfig != null ? videoConfig.getAspectRatio() : 0);
    }

    /**
     * Converts the trim points from seconds to the milliseconds setTimeRange takes, truncating: a
     * trim of 1.5 to 4.25 becomes 1500 to 4250.
     */
    private static void applyTrim(VideoObject videoObject, MediaObject object) {
        videoObject.setTimeRange((int) (1000 * object.getTrimStart()), (int) (1000 * object.getTrimEnd()));
    }

    /**
     * Requests cancellation of the compression whose editor is held in compressEditor; it does
     * nothing when none was started or after onSavePost has cleared it.
     */
    public static void cancelCompress() {
        if (compressEditor != null) {
            compressEditor.cancelSave();
        }
    }

    /**
     * @param sourcePath      压缩源文件
     * @param targetVideoPath 压缩输出路径
     * @param compressConfig  压缩配置
     */
    public static void compressVideo(final Context context, final String sourcePath, final String targetVideoPath, final CompressConfig compressConfig, final CompressVideoListener listener) {
        // The editor is stored before the source is opened, so it replaces any earlier
        // compression's reference even when opening then fails.
        compressEditor = new EnhanceVideoEditor(context);
        M mediaObject2 = EnhanceVideoEditor.createMediaObject(sourcePath);
        if (mediaObject2 != null) {
            compressEditor.addDataSource(mediaObject2);
            float aspectRatio = 0;
            // An aspect ratio is passed on only when both dimensions are set; 720 by 1280 gives
            // 0.5625, while either one at 0 leaves 0.
            if (compressConfig.videoHeight != 0 && compressConfig.videoWidth != 0) {
                aspectRatio = (float) compressConfig.videoWidth / compressConfig.videoHeight;
            }
            ArrayList<M> list = new ArrayList<>();
            list.add(mediaObject2);
            EnhanceVideoEditor.OutputSize outSize = new EnhanceVideoEditor.OutputSize(0, 0);
            // Fills outSize with the size the engine derives for this source and aspect ratio; it
            // is the fallback for any dimension left at 0 and the base for watermark scaling.
            EnhanceVideoEditor.getMediaObjectOutSize(list, aspectRatio, outSize);
            if (compressConfig.enableWatermark) {//有水印
                String watermarkPath = null;
                if (compressConfig.watermarkPath != null) {
                    watermarkPath = compressConfig.watermarkPath;
                } else {
                    watermarkPath = prepareAssetFile(context, "watermark.png");
                }
                // When neither a custom path nor the asset copy is available, the compression goes
                // on without a watermark.
                if (watermarkPath != null) {
                    ImageObject mark = (ImageObject) EnhanceVideoEditor.createMediaObject(watermarkPath);
                    if (mark != null) {
                        int width = mark.getWidth();
                        int height = mark.getHeight();
                        int videoWidth = outSize.width;
                        int videoHeight = outSize.height;
                        Rect dst = new Rect();
                        //生成新的 水印宽度
                        float scaleWidth = (float) videoWidth / 1242;
                        float scaleHeight = (float) videoHeight / 2208;
                        float scaleMin = (float) ((scaleWidth >= scaleHeight ? scaleHeight : scaleWidth));
                        int realDestWidth = (int) (width * scaleMin);
                        int realDestHeight = (int) (height * scaleMin);
                        // A custom RectF scales that size further, with right and bottom used as
                        // factors: right 0.5 halves the width.
                        if (compressConfig.compressWatermarkRectF != null) {
                            realDestWidth = (int) (realDestWidth * compressConfig.compressWatermarkRectF.right);
                            realDestHeight = (int) (realDestHeight * compressConfig.compressWatermarkRectF.bottom);
                            float left = compressConfig.compressWatermarkRectF.left;
                            float top = compressConfig.compressWatermarkRectF.top;
                        } else {
                            switch (compressConfig.watermarkPosition) {
                                case CompressConfig.WATERMARK_RIGHT_BOTTOM:
                                    break;
                                case CompressConfig.WATERMARK_RIGHT_TOP:
                                    break;
                                case CompressConfig.WATERMARK_LEFT_BOTTOM:
                                    break;
                                case CompressConfig.WATERMARK_LEFT_TOP:
                                    break;
                            }
                        }
                        dst.set(0, 0, 100, 60);
                        // The overlay is built at the scaled size and added as a second data
                        // source after the video.
                        SEO seo_watermark = new SEO(watermarkPath, realDestWidth, realDestHeight);
                        //水印的缩放后的显示大小
                        seo_watermark.setShowRectangle(dst, dst, realDestWidth, realDestHeight);
                        seo_watermark.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
                        seo_watermark.setTimelineRange(-mediaObject2.getDuration(),0);
                        //设置图片对齐方式
                        seo_watermark.setLayoutMode(0);
                        compressEditor.addDataSource(seo_watermark);
                        // The opened image is only used to read the watermark's dimensions, so it
                        // is recycled once the overlay exists.
                        mark.recycle();
                    }

                }
            }
            VideoConfiguration opt = new VideoConfiguration();
            // bitRate is multiplied by 1000000, so the default 4.0 becomes 4000000; -1 skips
            // setting a bit rate.
            if (compressConfig.bitRate!=-1) {
                opt.setVideoEncodingBitRate((int) (compressConfig.bitRate * 1000000));
            }

            opt.enableHWEncoder(compressConfig.enableHWCode);
            opt.enableHWDecoder(true);
            // Each dimension falls back to outSize on its own, so a config of 720 by 0 keeps the
            // width 720 and takes the engine's height.
            opt.setVideoSize(compressConfig.videoWidth == 0 ? outSize.width : compressConfig.videoWidth,
                    compressConfig.videoHeight == 0 ? outSize.height : compressConfig.videoHeight);
            int code = compressEditor.save(targetVideoPath, opt, null, new EnhanceVideoEditor.OnSaveListener() {

                @Override
                public void onSavePost(EnhanceVideoEditor videoEditor, int result) {
                    // On success the source file is deleted after the listener has been told, so
                    // callers must not need it afterwards; on failure the partial output is
                    // removed.
                    if (result >= 0) {
                        listener.onCompressComplete(targetVideoPath);
                        new File(sourcePath).delete();
                    } else {
                        new File(targetVideoPath).delete();
                        // A result of -8 removes the output without calling onCompressError.
                        if (result != -8) {
                            listener.onCompressError(result);
                        }
                    }
                    // The shared field is released only after the listener returns, so a new
                    // compressVideo must not be started from inside these callbacks.
                    if (compressEditor != null) {
                        compressEditor.release();
                        compressEditor = null;
                    }
                }

                @Override
                public void onSaveStart(EnhanceVideoEditor videoEditor) {
                    listener.onCompressStart();
                }

                @Override
                public void onSaving(EnhanceVideoEditor videoEditor, int i, int i1) {
                    // Progress is passed on as the editor reports it, with no cancel check here;
                    // cancelCompress is the way to stop this job.
                    listener.onProgress(i, i1);
                }

            }, aspectRatio);
            // A save that cannot start (a missing source, for one) ends here with its code.
            if (code < 0) {
                listener.onCompressError(code);
            }
        } else {
            // A source the engine cannot open ends with OPEN_VIDEO_FAILED and no save is started.
            listener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
        }
    }

    /**
     * Re-encodes only the from–to section of the source, given in seconds, with hardware encoding
     * and decoding both off. It uses a local editor rather than a static field, so cancelCompress
     * cannot reach it. Unlike compressVideo, it adds no watermark and keeps the source file.
     */
    public static void compressVideoWebp(final Context context, final String sourcePath, final String targetVideoPath, final VideoConfig videoConfig, float from, float to, final CompressVideoListener compressVideoListener) {
        final EnhanceVideoEditor editor = new com.rd.xpk.editor.EnhanceVideoEditor(context);
        M mediaObject2 = EnhanceVideoEditor.createMediaObject(sourcePath);
        if (mediaObject2 != null) {
            // Seconds become milliseconds, e.g. from 2.5 and to 10 become 2500 and 10000.
            mediaObject2.setTimeRange((int) (1000 * from), (int) (1000 * to));
            editor.addDataSource(mediaObject2);
            float aspectRatio = 0;
            if (videoConfig.getVideoHeight() != 0 && videoConfig.getVideoWidth() != 0) {
                aspectRatio = (float) videoConfig.getVideoWidth() / videoConfig.getVideoHeight();
            }
            ArrayList<M> list = new ArrayList<>();
            list.add(mediaObject2);
            EnhanceVideoEditor.OutputSize outSize = new EnhanceVideoEditor.OutputSize(0, 0);
            EnhanceVideoEditor.getMediaObjectOutSize(list, aspectRatio, outSize);
            VideoConfiguration opt = new VideoConfiguration();
            opt.setVideoSize(videoConfig.getVideoWidth(), videoConfig.getVideoHeight());
            if (videoConfig.getVideoEncodingBitRate() != -1) {
                opt.setVideoEncodingBitRate(videoConfig.getVideoEncodingBitRate());
            }
            opt.enableHWEncoder(false);
            opt.enableHWDecoder(false);
            opt.setVideoSize(videoConfig.getVideoWidth() == 0 ? outSize.width : videoConfig.getVideoWidth(),
                    videoConfig.getVideoHeight() == 0 ? outSize.height : videoConfig.getVideoHeight());
            editor.save(targetVideoPath, opt, null, new EnhanceVideoEditor.OnSaveListener() {

                // Watchdog state: the highest progress seen and the time it last rose; onSaveStart
                // resets both.
                int lastProgress = 0;
                // 8秒没有进展就异常了
                private final int acknowledge = 8000;
                private long lastProgressTime = 0;

                @Override
                public void onSavePost(EnhanceVideoEditor videoEditor, int result) {
                    // On failure the output is deleted before the error is reported, and the
                    // editor handed to this callback is released whether the save succeeded or
                    // not.
                    if (result >= 0) {
                        compressVideoListener.onCompressComplete(targetVideoPath);
                    } else {
                        FileUtils.deleteAll(targetVideoPath);
                        if (result == -264) {
                            videoConfig.isEnableHWEncoder();
                        }
                        compressVideoListener.onCompressError(result);
                    }
                    if (videoEditor == null) {
                        return;
                    }
                    videoEditor.release();
                }

                @Override
                public void onSaveStart(EnhanceVideoEditor videoEditor) {
                    lastProgress = 0;
                    lastProgressTime = System.currentTimeMillis();
                    compressVideoListener.onCompressStart();
                }

                @Override
                public void onSaving(EnhanceVideoEditor videoEditor, int i, int i1) {
                    // Progress that stays at one value for more than 8000 ms cancels the save, and
                    // that tick is not reported; a rise restarts the timer. For example, progress
                    // stuck at 3000 since t=1000 ms is cancelled at the first tick after t=9000
                    // ms. A value lower than the last neither restarts the timer nor triggers the
                    // check.
                    if (i == lastProgress) {
                        if (System.currentTimeMillis() - lastProgressTime > acknowledge) {
                            android.util.Log.e("EnhanceVideoEditor", "onSaving: " + i + "/" + i1);
                            videoEditor.cancelSave();
                            return;
                        }
                    } else if (i > lastProgress) {
                        lastProgress = i;
                        lastProgressTime = System.currentTimeMillis();
                    }
                    compressVideoListener.onProgress(i, i1);
                }

            }, aspectRatio);
        } else {
            compressVideoListener.onCompressError(CompressVideoListener.OPEN_VIDEO_FAILED);
        }
    }

    /**
     * Opens the path and fast-reverses the whole media; -4 goes to the listener when the engine
     * cannot open it.
     */
    public static void fastReverseSave(Context context, String source, String targetPath, ExportListener exportListener) {
        M object2 = EnhanceVideoEditor.createMediaObject(source);

        if (object2 != null) {
            fastReverseExport(context, object2, targetPath, exportListener);
        } else {
            if (exportListener != null) {
                exportListener.onExportEnd(-4);
            }
        }
    }

    /**
     * Works only for media the engine opens as a VideoObject, and applies the MediaObject's trim
     * first; anything else ends with -4.
     */
    public static void fastReverseSave(Context context, MediaObject object, String targetPath, ExportListener listener) {
        M object2 = EnhanceVideoEditor.createMediaObject(object.getMediaPath());
        if (object2 instanceof VideoObject) {
            applyTrim((VideoObject) object2, object);
            fastReverseExport(context, object2, targetPath, listener);
        } else {
            if (listener != null) {
                listener.onExportEnd(-4);
            }
        }
    }

    /**
     * Varargs form that copies the videos into a list and delegates to the list form.
     */
    public static void fastSave(Context context, final String targetPath, final ExportListener exportListener, final MediaObject... videos) {
        fastSave(context, new ArrayList<MediaObject>(Arrays.asList(videos)), targetPath, exportListener);
    }

    /**
     * @param videos 图片 ，视频
     */
    public static void fastSave(Context context, final ArrayList<MediaObject> videos, final String targetPath, final ExportListener exportListener) {
        // Joins the video entries of videos into targetPath with fastSave; image entries are
        // skipped, and a null or empty list ends with RESULT_EDITOR_NO_MEDIA and no save. The
        // stored editor replaces any previous fastSave editor.
        fastSaveEditor = new EnhanceVideoEditor(context);
        final ArrayList<VideoObject> videoObjects = new ArrayList<>();
        if (videos != null && videos.size() != 0) {
            for (MediaObject media : videos) {
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Each video gets a new VideoObject built from its path, its intrinsic
                    // duration in milliseconds (3.2 s gives 3200), its size and its audio flag.
                    // The objects are also kept in a list so every one can be recycled after the
                    // save ends.
                    VideoObject object = new com.rd.xpk.editor.modal.VideoObject(media.getMediaPath(), (int) (1000 * media.getIntrinsicDuration()), media.getWidth(), media.getHeight(), media.isHasAudio());
                    fastSaveEditor.addDataSource(object);
                    videoObjects.add(object);
                }
            }
            // The target path is checked only after the sources have been added, and an empty one
            // throws NullPointerException instead of reaching the listener.
            if (TextUtils.isEmpty(targetPath))
                throw new NullPointerException("The file name invalid while call fastSave..");
            fastSaveEditor.fastSave(targetPath, new EnhanceVideoEditor.OnSaveListener() {
                private boolean cancelled;

                @Override
                public void onSavePost(EnhanceVideoEditor editor, int result) {
                    if (fastSaveEditor != null) {
                        fastSaveEditor.release();
                        fastSaveEditor = null;
                    }
                    if (exportListener != null) {
                        //该结果，如果value>=0,则成功
                        exportListener.onExportEnd(result);
                    }
                    for (VideoObject object :
                            videoObjects) {
                        object.recycle();
                    }
                }

                @Override
                public void onSaveStart(EnhanceVideoEditor editor) {
                    if (exportListener != null) {
                        exportListener.onExportStart();
                    }
                }

                @Override
                public void onSaving(EnhanceVideoEditor editor, int trimStart, int total) {
                    if (cancelled) {
                        return;
                    }
                    if (exportListener != null) {
                        boolean b = exportListener.onExporting(trimStart, total);
                        if (!b) {
                            cancelled = true;
                            if (fastSaveEditor != null) {
                                fastSaveEditor.cancelSave();
                            }
                        }
                    }
                }
            });
        } else {
            exportListener.onExportEnd(VirtualVideo.RESULT_EDITOR_NO_MEDIA);
        }
    }

    /**
     * Opens the media, applies its trim and fully reverses it; media that does not open as a
     * VideoObject ends with -4.
     */
    public static void reverseSave(Context context, MediaObject object, String targetPath, VideoConfig videoConfig, ExportListener listener) {
        M object2 = EnhanceVideoEditor.createMediaObject(object.getMediaPath());
        if (object2 != null && object2 instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) object2;
            applyTrim(videoObject, object);
            reverseExport(context, videoObject, targetPath, videoConfig, listener);
        } else {
            if (listener != null)
                listener.onExportEnd(-4);
        }

    }

    /**
     * Path form of reverseSave: it reverses the whole file with no trim, and a path that does not
     * open as a VideoObject ends with -4.
     */
    public static void reverseSave(Context context, String source, String targetPath, VideoConfig videoConfig, ExportListener listener) {
        M object2 = EnhanceVideoEditor.createMediaObject(source);

        if (object2 != null && object2 instanceof VideoObject) {
            reverseExport(context, (VideoObject) object2, targetPath, videoConfig, listener);
        } else {
            if (listener != null)
                listener.onExportEnd(-4);
        }
    }

    /**
     * 压缩视频侦听
     */
    public interface CompressVideoListener {
        /**
         * 打开视频文件错误，可能是文件不存在
         */
        int OPEN_VIDEO_FAILED = -1;

        /**
         * Receives either a negative engine result or OPEN_VIDEO_FAILED; in compressVideo a save
         * ending with -8 does not reach it.
         */
        void onCompressError(int result);

        void onCompressStart();

        /**
         * Receives the two progress numbers exactly as the editor reports them.
         */
        void onProgress(int i, int duration);

        /**
         * Called with the output path once the save reports a non-negative result.
         */
        void onCompressComplete(String targetVideoPath);
    }

    /**
     * Options read by compressVideo. The constructor sets every field except watermarkPath; when
     * that stays null and watermarking is on, compressVideo copies the bundled watermark.png asset
     * instead.
     */
    public static class CompressConfig {
        public static final int WATERMARK_LEFT_BOTTOM = 0;//左下角

        public static final int WATERMARK_LEFT_TOP = 1;//左上角
        public static final int WATERMARK_RIGHT_BOTTOM = 2;//右下角
        public static final int WATERMARK_RIGHT_TOP = 3;//右上角

        /**
         * Passed to enableHWEncoder; compressVideo always turns hardware decoding on regardless of
         * this flag.
         */
        public boolean enableHWCode = true;
        /**
         * Multiplied by 1000000 before reaching the encoder; -1 skips setting a bit rate.
         */
        public double bitRate = 4.0;
        public boolean enableWatermark = false;
        public int watermarkPosition = 0;
        /*
         *视频高度，如果是默认值，则为原视频最大高度
         */
        public int videoHeight = 0;
        /**
         *视频宽度，如果是默认值，则为原视频最大宽度
         */
        public int videoWidth = 0;
        public String watermarkPath;//水印地址
        public RectF compressWatermarkRectF = null;//自定义水印显示位置

        /**
         * haswatermark sets enableWatermark, and a non-null watermarkRectF sets the custom size
         * factors used instead of the position switch.
         */
        public CompressConfig(double bitRate, boolean haswatermark, boolean enableHWCode, int watermarkPosition, int videoWidth, int videoHeight, RectF watermarkRectF) {
            this.bitRate = bitRate;
            this.enableWatermark = haswatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = watermarkRectF;
        }

    }
}

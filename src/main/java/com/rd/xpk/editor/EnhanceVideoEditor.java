/*
 * Java front end to a native media engine that plays, snapshots and exports a list of media
 * sources. The constructor sets up the native context and sends it every custom shader filter held
 * in the two static tables. Sources are then added, and prepare or one of the save methods derives
 * the output size from them. The native side calls back through postEventFromNative, which either
 * answers at once on the native thread or posts a message that handleEvent passes to the listeners
 * on the looper thread. release must come last, because it nulls the source list and the context.
 */
package com.rd.xpk.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.PorterDuff;
import com.rd.vecore.graphics.RenderNode;
import com.rd.xpk.editor.modal.AspectRatioProvider;
import com.rd.xpk.editor.modal.AacConfiguration;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.OutputRectangleTarget;
import com.rd.xpk.editor.modal.ParticleEffect;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.editor.utils.NativeLibraryLoader;
import com.rd.xpk.effect.shader.ShaderEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频编辑对象
 */
public final class EnhanceVideoEditor implements MediaEditor {

    /**
     * Filters registered as objects, keyed by ids from 512 upward. The table is static, so every
     * editor shares it, and each new editor sends its contents to its own native side in
     * registerCustomFilters.
     */
    private static SparseArray<ShaderEffect> globalFilters = new SparseArray<ShaderEffect>(); // 自定义注册
    /**
     * Filters registered from a shader file path, keyed by ids from 256 upward. The table holds at
     * most 256 entries, so these ids stay at or below 511 and never reach the object range that
     * starts at 512.
     */
    private static SparseArray<ShaderEffect> fileCustomFilters = new SparseArray<ShaderEffect>(); // 自定义滤镜
    static {
        // Runs once when the class loads, before any native method of this class can be called.
        NativeLibraryLoader.loadLibrary();
    }

    /**
     * 没有错误
     */
    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * 未知错误 -257
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;

    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    /***
     * 加载视频错误 -275
     */
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /***
     * 加载图片错误 -274
     */
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    /***
     * 视频解码错误 -266
     */
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    /***
     * 音频解码错误 -267
     */
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    /***
     * 打开音频解码错误 -263
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    /***
     * 打开视频解码错误 -262
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    /***
     * 打开音频编码错误 -261
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    /***
     * 打开视频编码错误 -260
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    /**
     * 无效参数 -4
     */
    public static final int RESULT_INVALID_PARAM = -4;
    /***
     * 音频编码错误 -265
     */
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    /***
     * 视频编码错误 -264
     */
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    /***
     * 调用函数错误 -7
     */
    public static final int RESULT_CORE_API_CALL_FAILED = -7;
    /**
     * 表示保存被取消.
     * 
     */
    public static final int RESULT_SAVE_CANCEL = -8;

    private static final String TAG = "EnhanceVideoEditor";

    /**
     * When set, a looping prepare adds the GPU decoder setup flag. A non-looping prepare ignores
     * it.
     */
    private boolean snapshotExMode;

    /**
     * Root render node, handed to the native engine in native_setup. drawCustomFrame records into
     * it and release destroys it.
     */
    private RenderNode renderNode;
    // JNI的特殊调用规则，勿随意变名
    @SuppressWarnings("unused")
    private long m_lNativeContext;

    /**
     * Delivers native events to listeners on the looper of the thread that built the editor, or on
     * the main looper if that thread has none. It is null only when neither looper exists.
     */
    private EventHandler handler;

    private Context context;
    /**
     * Initialize once and reused it many times.This object record the detail
     * information of the current project file or export the export format
     * control parameters.
     */
    private VideoConfiguration mediaConfig;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private PreparedListener preparedListener;
    private SaveListener saveListener;
    private VideoSizeListener videoSizeListener;

    /**
     * Output size used by prepare and save. It stays 640x360 until calcOutputSize overwrites both
     * values from the data sources.
     */
    private int outWidth = 640;
    private int outHeight = 360;
    private int backgroundColor = 0xFF000000;

    private boolean snapshotCaptured = false;
    /**
     * Holds the aspect ratio returned by getMediaObjectOutSize, not a byte count, and it is passed
     * unchanged to native_setSaveParam.
     */
    private double outSize;

    /**
     * Sources kept in sort order, with an id index. The field is null after release.
     */
    private DataSourceList dataSources;

    /**
     * Offset at which drawCustomFrame starts recording. It is set by native event 501.
     */
    private int viewX, viewY;

    /**
     * Decode scratch objects, created lazily by ensureDecodeObjects and dropped in release.
     * decodedBitmap is the last bitmap handed to the native side, and it is recycled on the next
     * decode.
     */
    private BitmapFactory.Options decodeOptions;
    private Rect regionRect;
    private Rect imageBounds;
    private Bitmap decodedBitmap;

    /**
     * Longest output side in pixels. setMaximumWH keeps it at 112 or more.
     */
    private int maximumWH = 640;
    /**
     * Set during a save. When the wake lock cannot be acquired, the screen-off receiver cancels
     * the save instead. Both are cleared when the save-finished event arrives, or on release.
     */
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver screenOffReceiver = null;
    // Audio noise-reduction level
    private int audioNsLevel = -1;

    /**
     * Requires a non-null context. The steps run in a fixed order: the render node must exist
     * before setupNative passes it to native_setup, and registerCustomFilters calls native methods
     * on the context that native_setup creates.
     */
    public EnhanceVideoEditor(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context is null");
        mediaConfig = new VideoConfiguration();
        this.context = context;
        dataSources = new DataSourceList();
        renderNode = RenderNode.create("Root", (View) null);
        // Layer type 2 with a null paint is applied only when the hardware canvas reports itself
        // available.
        if (Canvas.isAvailable()) {
            renderNode.setLayerType(2);
            renderNode.setLayerPaint((Paint) null);
        }
        setupNative();
        registerCustomFilters();
    }

    /**
     * Shares the editor lock with decodeBitmap and loadImageBounds, so a recycle never interleaves
     * with a decode.
     */
    private synchronized void recycleBitmap() {
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
    }

    /**
     * Returns the free space, in megabytes, of the volume that will hold path. An output file
     * usually does not exist yet, so its parent directory is measured instead, and external
     * storage is used if that is missing too. Four blocks are held back: with 1000 free blocks of
     * 4096 bytes the result is 996*4096/1048576, about 3.89 MB.
     */
    private double freeSpaceMb(String path) {
        File f = new File(path);
        if (!f.exists() || f.isFile()) {
            f = f.getParentFile();
        }
        if (!f.exists()) {
            f = Environment.getExternalStorageDirectory();
        }
        StatFs stat = new StatFs(f.getAbsolutePath());
        // The long-returning getters exist only from Jelly Bean MR2 on; older releases use the int
        // versions.
        @SuppressWarnings("deprecation")
        double blockSize = EditorUtils.hasJellyBeanMR2() ? stat.getBlockSizeLong() : stat.getBlockSize();
        @SuppressWarnings("deprecation")
        double availableBlocks = EditorUtils.hasJellyBeanMR2() ? stat.getAvailableBlocksLong() : stat
                .getAvailableBlocks();
        return (availableBlocks - 4) * blockSize / 1024 / 1024;
    }

    /**
     * Rounds value up to a multiple of align. The mask only works when align is a power of two.
     * For example, alignUp(100, 16) is 115 & ~15 = 112, and an already aligned 112 stays 112.
     */
    private static int alignUp(int value, int align) {
        return (value + (align - 1)) & (~(align - 1));
    }

    /**
     * Fills mediaConfig from the platform retriever and returns the duration in ms. It returns -1
     * on any failure, including a missing key, because parsing a null string throws. The method is
     * static and synchronized, so calls from every editor run one at a time. When mediaConfig is
     * null, only the duration is read.
     */
    private static synchronized int readMetadata(String path, VideoConfiguration mediaConfig)
            throws IOException {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (mediaConfig != null) {
                // Rotation metadata is read only on API 17 and later; on earlier versions the
                // rotation already stored in mediaConfig is used.
                if (Build.VERSION.SDK_INT >= 17)
                    mediaConfig
                            .setVideoRotate(Integer.parseInt(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                // For 90 or 270 degrees, width and height are swapped so the stored size is the
                // displayed one. A 1920x1080 stream rotated 90 degrees becomes 1080x1920.
                boolean swap = mediaConfig.getVideoRotate() % 180 != 0;
                int width = Integer
                        .parseInt(retriever
                                .extractMetadata(swap ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer
                        .parseInt(retriever
                                .extractMetadata(!swap ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                mediaConfig.setHasAudio("yes".equals(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                mediaConfig.setVideoSize(width, height);
            }
            return Integer.parseInt(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
        } finally {
            // The retriever is released on every path, including the early return of the duration.
            retriever.release();
        }
        return -1;
    }

    /**
     * Entry point for the save modes. A null config gets defaults, the hardware encoder flag comes
     * from the config, and output size alignment is requested.
     */
    private int startSave(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio,
            SaveMode saveMode, String instanceId) {
        if (mediaConfig == null)
            mediaConfig = new VideoConfiguration();
        return doSave(outputFile, mediaConfig, audioMediaConfig, saveListener, aspectRatio,
                mediaConfig.HWEncoderEnabled(), true, saveMode, instanceId);
    }

    /**
     * Computes the output size, sends the save parameters, keeps the device awake and starts the
     * native save. If native_setSaveParam returns zero or a negative value, that value is returned
     * and nothing else happens. Otherwise the result of native_save is returned.
     */
    private int doSave(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio,
            boolean hwEncoder, boolean bCalcOutputSize, SaveMode saveMode, String instanceId) {
        if (mediaConfig == null)
            mediaConfig = new VideoConfiguration();
        // The config's longer side becomes the size limit. A 1280x720 config with a 16:9 ratio and
        // the hardware encoder gives alignUp(1280,16)=1280 by (int)(1280/1.777…)=720.
        setMaximumWH(Math.max(mediaConfig.getVideoWidth(), mediaConfig.getVideoHeight()));
        // A square config turns off the area-preserving reduction used for square outputs, so a
        // 720x720 config stays 720x720 instead of shrinking.
        if (mediaConfig.getVideoWidth() == mediaConfig.getVideoHeight()) {
            bCalcOutputSize = false;
        }
        // An aspectRatio of -1 takes the ratio from the config's own width and height. A value of
        // 0 lets getMediaObjectOutSize derive it from the data sources.
        calcOutputSize(
                aspectRatio == -1.0f ? (float) mediaConfig.getVideoWidth()
                        / mediaConfig.getVideoHeight() : aspectRatio, hwEncoder,
                bCalcOutputSize);
        // The caller's VideoConfiguration is overwritten with the computed output size.
        mediaConfig.setVideoSize(outWidth, outHeight);
        // A null audio config sends null to native.
        int[] mediaConfigs = audioMediaConfig == null ? null : audioMediaConfig.getConfiguration();
        // Reverse saving recomputes the config's input buffer size with 1200000 before the
        // parameters are packed.
        if (saveMode == SaveMode.SAVE_MODE_REVERSE) {
            mediaConfig.calcMaxInputBufferSize(1200000);
        }
        int ret = native_setSaveParam(mediaConfig.getConfiguration(), mediaConfigs, outSize,
                saveMode.ordinal());
        if (ret <= 0) {
            return ret;
        }
        // The listener is stored only after the parameters are accepted, so a rejected save leaves
        // the previous listener in place.
        this.saveListener = saveListener;
        wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdve:VideoEditorSave");
        // If acquiring the wake lock throws, the save is cancelled when the screen turns off
        // instead. The receiver object is created once and reused across saves.
        try {
            wakeLock.acquire();
        } catch (Exception e) {
            wakeLock = null;
            if (screenOffReceiver == null) {
                screenOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        cancelSave();
                    }
                };
            }
            getContext().registerReceiver(screenOffReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        return native_save(outputFile, instanceId, freeSpaceMb(outputFile));
    }

    /**
     * Called from native event 300. Decodes path scaled toward width x height, or toward the
     * output size when either value is zero or less. It works in two passes: bounds only, then the
     * real decode with the computed sample size. The editor keeps the returned bitmap and recycles
     * it on the next call or in release. Returns null if the pixel decode fails.
     */
    @SuppressWarnings("unused")
    private synchronized Bitmap decodeBitmap(int width, int height, String path) {
        recycleBitmap();
        ensureDecodeObjects();
        if (width <= 0 || height <= 0) {
            width = outWidth;
            height = outHeight;
        }
        if (!decodeInto(path, true))
            return null;
        int sampleSize = EditorUtils.calculateInSampleSize(decodeOptions, width, height);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = sampleSize;
        return decodeInto(path, false) ? decodedBitmap : null;
    }

    /**
     * Called from native event 301. Reads only the image header. It returns the shared imageBounds
     * rect with left and top set to the sampled width and height, and right and bottom set to the
     * full size. Returns null when the bounds cannot be read. The same Rect instance is reused on
     * every call.
     */
    @SuppressWarnings("unused")
    private synchronized Rect loadImageBounds(String path, int width, int height) {
        InputStream stream = null;
        try {
            ensureDecodeObjects();
            stream = openStream(getContext(), path);
            // A sample size of 0 with bounds-only decoding reads the header without allocating
            // pixels.
            decodeOptions.inSampleSize = 0;
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, decodeOptions);
            if (decodeOptions.outWidth > 0 && decodeOptions.outHeight > 0) {
                if (width <= 0 || height <= 0) {
                    width = outWidth;
                    height = outHeight;
                }
                int sampleSize = EditorUtils.calculateInSampleSize(decodeOptions, width, height);
                width = decodeOptions.outWidth / sampleSize;
                height = decodeOptions.outHeight / sampleSize;
                imageBounds.set(width, height, decodeOptions.outWidth, decodeOptions.outHeight);
                return imageBounds;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "loadImageBounds unable to decode stream: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                }
            }
        }
        return null;
    }

    /**
     * Called from native event 600. Returns the source with that id only if it is a
     * ParticleEffect, otherwise null.
     */
    private M getParticleEffect(int instanceId) {
        M mediaObject = getMediaObjectById(instanceId);
        if (mediaObject != null) {
            if (mediaObject instanceof ParticleEffect)
                return mediaObject;
        }
        return null;
    }

    private static InputStream openStream(Context context, String path) {
        InputStream stream = null;
        if (path.startsWith("asset://") && context != null) {
            path = path.replace(path.startsWith("asset:///") ? "asset:///" : "asset://", "");
            try {
                stream = context.getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                stream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * out put对象
     */
    public static class OutputSize {
        public int width;
        public int height;

        public OutputSize() {

        }

        public OutputSize(int witdh, int height) {
            this.width = witdh;
            this.height = height;
        }

        /**
         * Two sizes are equal when both sides match. Because the check is instanceof, a Dimension
         * equals an OutputSize of the same size.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof OutputSize && width == ((OutputSize) o).width
                    && height == ((OutputSize) o).height;
        }

        @Override
        public int hashCode() {
            // The hash uses only width and height, the same fields equals compares, so equal sizes
            // hash alike.
            return width * 32713 + height;
        }
    }

    /**
     * An output size under the name the SDK layer extends.
     */
    public static class Dimension extends OutputSize {
        public Dimension(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Derives the output size from the current sources and stores the returned ratio in outSize.
     * It then gives every source that accepts an output rectangle the new width and height.
     */
    private void calcOutputSize(float aspectRatio, boolean hwEncoder, boolean alignOutputSize) {
        OutputSize outSize = new OutputSize();
        this.outSize = EnhanceVideoEditor.getMediaObjectOutSize(dataSources, aspectRatio,
                getMaximumWH(), outSize, hwEncoder, alignOutputSize);
        this.outWidth = outSize.width;
        this.outHeight = outSize.height;
        for (int i = 0; i < dataSources.size(); i++) {
            if (dataSources.get(i) instanceof OutputRectangleTarget) {
                ((OutputRectangleTarget) dataSources.get(i)).applyOutputRectangle(outWidth, outHeight, this);
            }
        }
    }

    /**
     * Called from native event 500 with a source id and a timestamp. Records the CustomDrawM's
     * drawing into the shared render node at the current view offset. Other source types draw
     * nothing.
     */
    @SuppressWarnings("unused")
    private void drawCustomFrame(int instanceId, int timestamp, Object canvas) {
        M mediaObject = getMediaObjectById(instanceId);
        if (mediaObject != null) {
            if (mediaObject instanceof CustomDrawM) {
                CustomDrawM composer = (CustomDrawM) mediaObject;
                Canvas hardwareCanvas = renderNode.start(viewX, viewY);
                try {
                    final int restoreCount = hardwareCanvas.save();
                    hardwareCanvas.insertReorderBarrier();
                    // Clearing to transparent first keeps the previous frame's drawing out of this
                    // one.
                    hardwareCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    composer.onDraw(hardwareCanvas, timestamp);
                    hardwareCanvas.insertInorderBarrier();
                    hardwareCanvas.restoreToCount(restoreCount);
                } finally {
                    // end runs in finally, so the recording is closed even if onDraw throws.
                    renderNode.end(hardwareCanvas);
                }
            }
        }
    }

    /**
     * OutputSize
     * 
     * @param tempDataSources
     *            数据
     * @param aspectRatio
     *            比率
     * @param maximumWH
     *            最大宽高
     * @param outSize
     *            out size
     * @param hwEncoder
     *            是否硬件编码
     * @param alignOutputSize
     * @return 输出宽高比
     */
    @Deprecated
    public static float getMediaObjectOutSize(List<M> tempDataSources, float aspectRatio,
            int maximumWH, OutputSize outSize, boolean hwEncoder, boolean alignOutputSize) {
        // Keeps only videos, groups, and images other than SEO for the size calculation, so audio
        // and other sources do not affect the output shape.
        ArrayList<AspectRatioProvider> mediaObjects = new ArrayList<AspectRatioProvider>();
        try {
            for (M m : tempDataSources) {
                if ((m instanceof VideoObject)
                        || (m instanceof MGroup)
                        || (m instanceof ImageObject && !(m instanceof SEO))) {
                    mediaObjects.add((AspectRatioProvider) m);
                }
            }
            return getMediaObjectOutSize(mediaObjects, outSize, aspectRatio, maximumWH, hwEncoder,
                    alignOutputSize);
        } finally {
            // The temporary list is cleared whether the calculation returns or throws.
            mediaObjects.clear();
        }
    }

    /**
     * @deprecated
     * @param mediaObjects
     *            媒体对象
     * 
     * @return Float
     * @see {@link #getMediaObjectOutSize(List, OutputSize, float,int, boolean,
     *      boolean)}
     */
    @Deprecated
    public static float getMediaObjectOutSize(List<M> mediaObjects,
            float aspectRatio, OutputSize outSize) {
        // Uses a 640 limit, hardware alignment and the square reduction.
        return getMediaObjectOutSize(mediaObjects, aspectRatio, 640, outSize, true, true);
    }

    /**
     * Picks an output aspect ratio, then a size. A positive aspectRatio is used as given.
     * Otherwise the sources decide, and with no sources the ratio is 16:9. With 16:9, a 640 limit
     * and the hardware encoder, the result is 640x360. A 9:16 ratio gives height 640 and width
     * alignUp(360,16)=368. A square with alignment gives alignUp(640/(16/9),2)=360, then
     * floor(sqrt(640*360))=480, so 480x480. Returns the ratio that was used.
     */
    public static float getMediaObjectOutSize(List<AspectRatioProvider> mediaObjects, OutputSize outSize,
            float aspectRatio, int maximumWH, boolean hwEncoder, boolean alignOutputSize) {
        AspectStats stats = new AspectStats();
        // Accumulation stops at the first source whose orientation or squareness differs, which
        // leaves the ratio at 1.
        if (aspectRatio <= 0 && mediaObjects != null && mediaObjects.size() > 0) {
            for (AspectRatioProvider mediaObject : mediaObjects) {
                if (!accumulateAspect(mediaObject, stats, aspectRatio)) {
                    break;
                }
            }
            // Several landscape sources whose ratios differ are snapped to 16:9, and portrait ones
            // to 9:16. For example, a 4:3 clip followed by a 16:9 clip gives 16:9. sameAspectRatio
            // reflects only the comparison with the last source.
            if (!stats.sameAspectRatio && stats.mediaCount > 1 && stats.outAspectRatio != 1.0f) {
                if (stats.outAspectRatio > 1.0F) {
                    stats.outAspectRatio = 16.0F / 9.0f;
                } else {
                    stats.outAspectRatio = 9.0F / 16.0f;
                }
            }
        } else {
            stats.outAspectRatio = aspectRatio > 0 ? aspectRatio : 16.0F / 9.0F;
        }

        int outWidth, outHeight;
        if (stats.outAspectRatio >= 1.0f) {
            if (stats.outAspectRatio == 1.0f) {
                if (alignOutputSize) {
                    outWidth = (int) (maximumWH / (16f / 9f));
                    outWidth = alignUp(outWidth, 2);
                    // Square output with alignment: the side is the geometric mean of the limit
                    // and the 16:9 short side, so the square keeps roughly the area of a 16:9
                    // frame (640*360 = 480*480).
                    outWidth = (int) Math.floor(Math.pow(maximumWH * outWidth, .5f));
                    outWidth = alignUp(outWidth, hwEncoder ? 16 : 2);
                } else {
                    outWidth = alignUp(maximumWH, hwEncoder ? 16 : 2);

                }
                outHeight = outWidth;
            } else {
                // With the hardware encoder, widths are aligned to 16; heights are only ever
                // aligned to 2.
                outWidth = alignUp(maximumWH, hwEncoder ? 16 : 2);
                outHeight = (int) (outWidth / stats.outAspectRatio);
                outHeight = alignUp(outHeight, 2);
            }
        } else {
            // A ratio of zero or less reaching this branch, as when sources report 0, falls back
            // to 16:9 before the width is computed from the height.
            if (stats.outAspectRatio <= 0) {
                stats.outAspectRatio = 16f / 9f;
            }
            outHeight = alignUp(maximumWH, 2);
            outWidth = (int) (outHeight * stats.outAspectRatio);
            outWidth = alignUp(outWidth, hwEncoder ? 16 : 2);

        }
        if (outSize != null) {
            outSize.width = outWidth;
            outSize.height = outHeight;
        }
        return stats.outAspectRatio;
    }

    /**
     * Running result of accumulateAspect: how many sources were seen, the ratio so far, and
     * whether the last compared source matched it.
     */
    static class AspectStats {
        public int mediaCount = 0;
        public float outAspectRatio = 0;
        public boolean sameAspectRatio = false;
    }

    /**
     * The first source sets the ratio. A later source is compared only when both it and the
     * running ratio are non-square and share an orientation; only sameAspectRatio changes, never
     * the running ratio. Mixed orientations or any square source force the ratio to 1 and return
     * false to stop the loop, so 16:9 followed by 9:16 gives a square output.
     */
    private static boolean accumulateAspect(AspectRatioProvider mediaObject, AspectStats stats,
            float exceptedAspectRatio) {
        stats.mediaCount++;
        if (stats.outAspectRatio == 0) {
            stats.outAspectRatio = mediaObject.getDisAspectRatio(exceptedAspectRatio);
        } else {
            if (stats.outAspectRatio != 1.0f
                    && mediaObject.getDisAspectRatio(exceptedAspectRatio) != 1.0f
                    && (stats.outAspectRatio <= 1.0f || mediaObject
                            .getDisAspectRatio(exceptedAspectRatio) >= 1.0f)
                    && (stats.outAspectRatio >= 1.0f || mediaObject
                            .getDisAspectRatio(exceptedAspectRatio) <= 1.0f)) {
                stats.sameAspectRatio = stats.outAspectRatio == mediaObject
                        .getDisAspectRatio(exceptedAspectRatio);
            } else {
                stats.outAspectRatio = 1;
                stats.sameAspectRatio = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Decode step used by decodeBitmap, with the options the caller has already set. A bounds-only
     * pass returns true whatever it read; a full pass returns whether a bitmap was produced. The
     * stream is closed on every path.
     */
    private boolean decodeInto(String path, boolean justBounds) {
        InputStream stream = null;
        try {
            stream = openStream(context, path);
            if (justBounds)
                decodeOptions.inSampleSize = 0;
            decodeOptions.inJustDecodeBounds = justBounds;
            // regionRect is passed as the padding output rect, so it receives whatever padding the
            // decoder reports.
            decodedBitmap = BitmapFactory.decodeStream(stream, regionRect, decodeOptions);
            if (justBounds)
                return true;
            return decodedBitmap != null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Only a weak reference to this editor goes to native code, so native code does not keep the
     * editor alive, and postEventFromNative returns null once the editor is collected.
     */
    private void setupNative() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }

        native_setup(new WeakReference<EnhanceVideoEditor>(this), context.getAssets(), renderNode);
    }

    /**
     * 创建自定义滤镜效果
     * 
     * @return ShaderEffect
     */
    public static com.rd.xpk.editor.modal.ShaderEffect createCustomFilter() {
        return new ShaderEffect();
    }

    /**
     * 创建数据源列表
     * 
     * return List<M>
     */
    public static List<M> createDataSources() {
        // Returns the same list type the editor uses, so sortDataSources will sort it and
        // duplicate ids are refused.
        return new DataSourceList();
    }

    /**
     * 创建对象
     * 
     * @param context
     *            context
     * @param appendPath
     *            path
     * @return M
     */
    public static M createMediaObject(Context context, String appendPath) {
        return createMediaObject(context, appendPath, false);
    }
    /**
     * 创建对象
     * 
     * @param context
     *            context
     * @param appendPath
     *            path
     * @return M
     */
    public static M createMediaObject(Context context, String appendPath, boolean justAudio) {
        // Builds a source object from the MIME type of the path. An empty path, an unsupported
        // type, or an image whose bounds cannot be read gives null.
        if (TextUtils.isEmpty(appendPath))
            return null;
        M mediaObject = null;
        String mimetype = EditorUtils.getMimeType(appendPath);
        // For a video with justAudio set, only its audio track is used when it has one; otherwise
        // a full VideoObject is built.
        if (mimetype.contains("video")) {
            VideoConfiguration config = new VideoConfiguration();
            int duration = EnhanceVideoEditor.getMediaInfo(appendPath, config, null);
            if (justAudio && config.hasAudio()) {
                mediaObject = new AudioObject(appendPath, duration);
            } else {
                mediaObject = new VideoObject(appendPath, duration, config.getVideoWidth(),
                        config.getVideoHeight(), config.hasAudio());
            }
        } else if (mimetype.contains("audio")) {
            int duration = EnhanceVideoEditor.getMediaInfo(appendPath, null, null);
            mediaObject = new AudioObject(appendPath, duration);
        } else if (mimetype.contains("image")) {
            // Only the header is decoded, to get the size without loading pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = null;
            try {
                stream = openStream(context, appendPath);
                BitmapFactory.decodeStream(stream, null, options);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (options.outWidth > 0 && options.outHeight > 0) {
                ImageObject imageObject = new ImageObject(appendPath, 0, options.outWidth,
                        options.outHeight);
                int rotate = 0;
                // EXIF rotation is read only for JPEG, and only from the plain path. Other
                // orientation values, including mirrored ones, leave the angle at 0, and a read
                // failure leaves the angle unset.
                if (mimetype.contains("jpeg")) {
                    try {
                        ExifInterface exif = new ExifInterface(appendPath);
                        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                        imageObject.setAngle(rotate);
                    } catch (IOException e) {
                    }
                }
                mediaObject = imageObject;
            }
        }
        return mediaObject;
    }

    /**
     * 创建对象
     * 
     * @param appendPath
     *            追加路径
     * @return M
     */
    public static M createMediaObject(String appendPath) {
        return createMediaObject(null, appendPath);
    }

    /**
     * Creates the decode scratch objects once. release nulls them, and they are rebuilt on the
     * next decode.
     */
    private void ensureDecodeObjects() {
        if (decodeOptions == null)
            decodeOptions = new BitmapFactory.Options();
        if (imageBounds == null) {
            imageBounds = new Rect();
        }
        if (regionRect == null) {
            regionRect = new Rect();
        }
    }

    /**
     * 获取视频信息
     * 
     * @param inputFile
     *            文件名
     * @param mediaConfig
     *            配置
     * @param audioMediaConfig
     *            配置
     * @return int
     */
    public static int getMediaInfo(String inputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig) {
        return getMediaInfo(inputFile, mediaConfig, audioMediaConfig, false);
    }

    /**
     * 获取视频信息
     * 
     * @param inputFile
     *            文件名
     * @param mediaConfig
     *            配置
     * @param audioMediaConfig
     *            配置
     * @param fastGetDuration
     *            快速模式
     * @return int
     */
    public static int getMediaInfo(String inputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, boolean fastGetDuration) {
        return getMediaInfo(inputFile, mediaConfig, audioMediaConfig, null, fastGetDuration);
    }

    /**
     * 获取视频信息
     * 
     * @param inputFile
     *            文件名
     * @param mediaConfig
     *            配置
     * @param audioMediaConfig
     *            配置
     * @param handlerInfo
     *            对象
     * @param fastGetDuration
     *            快速模式
     * @return int
     */
    public static int getMediaInfo(String inputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, String[] handlerInfo, boolean fastGetDuration) {
        // Tries the platform retriever first unless fastGetDuration is set. If that gives -1, or
        // in fast mode, it asks the native engine, using placeholder configs when the caller
        // passed null. The audio config is marked invalid first, so hasAudio reports only what
        // native filled in. Any exception gives 0.
        try {
            int duration = -1;
            if (!fastGetDuration) {
                duration = readMetadata(inputFile, mediaConfig);
            }
            if (duration == -1) {
                if (mediaConfig == null)
                    mediaConfig = new VideoConfiguration();
                if (audioMediaConfig == null)
                    audioMediaConfig = new AacConfiguration();

                audioMediaConfig.setInvalidConfig();
                duration = native_getMediaInfo(inputFile, mediaConfig.getConfiguration(),
                        audioMediaConfig.getConfiguration(), handlerInfo);
                mediaConfig.setHasAudio(audioMediaConfig.isValid());
            }
            // Whichever config ends up in use, the caller's or the native path's placeholder, has
            // its buffer size recomputed.
            if (mediaConfig != null) {
                mediaConfig.calcMaxInputBufferSize(1200000);
            }
            return duration;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 初始化
     * 
     * @param context
     *            context
     * @param app
     *            当前app 名字
     * @param rdVESDK_Version
     *            vesdk 版本
     * @param buildTime
     *            编译时间
     * @param soPath
     *            so文件路径
     */
    public static void initialize(Context context, String app, String rdVESDK_Version,
            String buildTime, String soPath) {
        // Version strings go to native in this order: app, build time, package-version, package
        // size info and library path.
        String[] versions = new String[] {
                app, // app name
                buildTime, // buildTime
                context.getPackageName() + "-" + rdVESDK_Version, // package info
                EditorUtils.getFormatPackageSizeInfo(context),
                soPath
        };
        // Global setup shared by all editors: the native engine first, then the surface texture
        // and canvas natives.
        native_init(EditorUtils.getDebuggable(), EditorUtils.getFileLogPath(), versions,
                context.getAssets());
        ExSurfaceTexture.native_init();
        Canvas.nativeInit();
    }

    private native int native_addAudioSource(M mediaObject, boolean mix);

    private native int native_addDataSource(M mediaObject);

    private native int native_cancelSave();

    private native int native_customFilter(int instanceId, byte[] config);

    private native void native_finalize();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private static native int native_getMediaInfo(String inputFile, int[] mediaConfig,
            int[] audioConfig, String[] handler);

    private native int native_getSavingProgress();

    private native int native_getSnapshot(int action, int timestamp, Bitmap bitmap);

    private static native int native_getSnapshot(String inputFile, Bitmap bitmap,
            int timestamp, boolean framePrecise);

    private static native void native_init(boolean dbg, String filePath, String[] sdkVersion,
            Object assetManager);

    private native boolean native_isPlaying();

    private native void native_pause();

    private native int native_prepare(int outWidth, int outHeight, int playbackFlags,
            int flags);

    private native void native_prepareAsync(int outWidth, int outHeight, int loop, int cacheMode,
            boolean realtime);

    private native int native_refresh();

    private native void native_release();

    private native void native_reset();

    private native int native_save(String outputFile, String instanceId,
            double freeSpaceMb);

    private native void native_seekTo(int timestamp, int action);

    private native int native_setAudioNsLevel(int audioNsLevel);

    private native int native_setAutoRepeat(boolean autoRepeat);

    private native void native_setRenderer(SurfaceRenderer renderer);

    private native int native_setSaveParam(int[] videoConfig, int[] audioConfig,
            double outSize, int saveMode);

    private native void native_setup(Object weakThis, Object assetManager, Object renderNode);

    private native void native_start();

    private native void native_stop();

    private native int native_updateDataSource(M newObject, M origin,
            boolean updateTimeline);

    /**
     * Sends the file filters, then the object filters, to this editor's native side, all under
     * instance 0. The first call that throws stops the rest, and the failure is only logged.
     */
    private void registerCustomFilters() {
        try {
            for (int i = 0; i < fileCustomFilters.size(); i++) {
                native_customFilter(0, fileCustomFilters.valueAt(i).getConfigData());
            }
            for (int i = 0; i < globalFilters.size(); i++) {
                native_customFilter(0, globalFilters.valueAt(i).getConfigData());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "Register custom filter failed." + e.getMessage());
        }
    }

    /**
     * Entry point for every native callback, run on the calling native thread. Codes 300, 301, 400
     * and 600 return a value to native synchronously. Codes 500 and 501 run directly and return
     * null. Every other code is posted to the handler for handleEvent. Returns null once the
     * editor has been collected.
     */
    @SuppressWarnings("unused")
    private static Object postEventFromNative(Object editor_ref, int what,
            int arg1, int arg2, Object obj) throws IOException {
        @SuppressWarnings("unchecked")
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference<EnhanceVideoEditor>) editor_ref)
                .get();
        if (editor == null) {
            return null;
        } else if (what >= 300 && what <= 301) {
            try {
                // Decode failures return null to native instead of throwing across the JNI
                // boundary.
                return what == 300 ? editor.decodeBitmap(arg1, arg2, (String) obj)
                        : editor.loadImageBounds((String) obj, arg1, arg2);
            } catch (Exception e) {
                return null;
            }
        } else if (400 == what) {
            return editor.loadMediaConfig((String) obj);
        } else if (what >= 500 && what < 599) {
            if (what == 501) {
                editor.setViewOffset(arg1, arg2);
            } else if (what == 500) {
                editor.drawCustomFrame(arg1, arg2, obj);
            }
        } else if (what == 600) {
            return editor.getParticleEffect(arg1);
        } else {
            // Without a handler, posted events are dropped.
            if (editor.handler != null) {
                Message m = editor.handler.obtainMessage(what, arg1, arg2, obj);
                editor.handler.sendMessage(m);
            }
        }
        return null;
    }

    /**
     * 注册自定以特效 Global
     * 
     * @param context
     *            context
     * @param shaderPath
     *            路径 .fs
     * @return 索引
     */
    public static int registerCustomFilterGlobal(Context context, String shaderPath) {
        // Returns -1 for an empty path, a file that cannot be opened, an empty file, or when 256
        // file filters already exist.
        InputStream stream = null;
        try {
            if (TextUtils.isEmpty(shaderPath))
                return -1;
            if (shaderPath.startsWith("asset://") && context != null) {
                String assetPath = shaderPath
                        .replace(shaderPath.startsWith("asset:///") ? "asset:///" : "asset://", "");
                stream = context.getAssets().open(assetPath);
            } else {
                stream = new FileInputStream(shaderPath);
            }
            // Rejects empty files and a full table. The stream is opened only for this check; the
            // filter keeps the path. The new id is the lowest free id from 256.
            if (stream.available() > 0 && fileCustomFilters.size() < 256) {
                int id = 256;
                while (fileCustomFilters.get(id) != null)
                    id++;
                ShaderEffect customFilter = new ShaderEffect();
                customFilter.setId(id);
                customFilter.setSource(1, shaderPath);
                fileCustomFilters.put(id, customFilter);
                return id;
            }
            return -1;
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 注册自定以特效 Global
     * 
     * @param customFilter
     *            滤镜
     * @return 索引
     */
    public static int registerCustomFilterGlobal(com.rd.xpk.editor.modal.ShaderEffect customFilter) {
        // An id of -1 marks an unregistered filter, which gets the lowest free id from 512. A
        // filter that is already registered keeps its id and is not added again.
        if (customFilter instanceof ShaderEffect) {
            ShaderEffect effect = ((ShaderEffect) customFilter);
            if (effect.getId() == -1) {
                int id = 512;
                while (globalFilters.get(id) != null)
                    id++;
                effect.setId(id);
                globalFilters.put(effect.getId(), effect);
                return effect.getId();
            }
            return effect.getId();
        }
        // Filters that are not the effect-package ShaderEffect are refused with -1.
        return -1;
    }

    /**
     * 数据源排序
     * 
     * @param listObject
     *            数据源
     */
    public static void sortDataSources(final List<M> listObject) {

        // Only a DataSourceList with two or more entries is sorted, by ascending sort weight; any
        // other list is left as it is. Collections.sort is stable, so equal weights keep their
        // current order.
        if (listObject.size() > 1) {
            if (listObject instanceof DataSourceList) {
                Collections.sort(listObject, (DataSourceList) listObject);
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws; that is ignored, and the field is
     * cleared either way.
     */
    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            try {
                getContext().unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            } finally {
                screenOffReceiver = null;
            }
        }
    }

    @SuppressWarnings("unused")
    private void setViewOffset(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    /**
     * Called from native event 400. Reads path into the editor's own mediaConfig and returns its
     * packed configuration with duration and buffer size set, or null when the retriever fails.
     * Each call overwrites the values left by the previous call.
     */
    @SuppressWarnings("unused")
    private synchronized int[] loadMediaConfig(String path) throws IOException {
        int duration = readMetadata(path, mediaConfig);
        if (duration >= 0) {
            mediaConfig.setDuration(duration);
            mediaConfig.calcMaxInputBufferSize(1200000);
            return mediaConfig.getConfiguration();
        }
        return null;
    }

    /**
     * 释放所有注册的自定义滤镜
     * 
     * @return boolean
     */
    public static boolean unregisterAllCustomFilters() {
        // Clears only the Java tables. No native call is made, and the filter objects keep their
        // ids.
        fileCustomFilters.clear();
        globalFilters.clear();
        return true;
    }

    /**
     * 释放指定的自定义滤镜
     * 
     * @param filterId
     *            索引
     * @return boolean
     */
    public static boolean unregisterCustomFilter(int filterId) {
        // Object filters are looked up first, then file filters. A removed filter's id is reset to
        // -1, so registerCustomFilterGlobal will assign it a new one.
        com.rd.xpk.editor.modal.ShaderEffect customFilter = globalFilters.get(filterId);
        if (customFilter != null) {
            ((ShaderEffect) customFilter).setId(-1);
            globalFilters.remove(filterId);
            return true;
        } else {
            customFilter = fileCustomFilters.get(filterId);
            if (customFilter != null) {
                fileCustomFilters.remove(filterId);
                ((ShaderEffect) customFilter).setId(-1);
                return true;
            }
        }
        return false;
    }

    /**
     * Asynchronous form of prepare. It recomputes the output size and passes it to native together
     * with loop, cache mode and realtime.
     */
    final void startPrepare(boolean realtime, float aspectRatio, int loop,
            int cacheMode, boolean hwEncoder, boolean alignOutputSize) {
        calcOutputSize(aspectRatio, hwEncoder, alignOutputSize);
        native_prepareAsync(outWidth, outHeight, loop, cacheMode, realtime);
    }

    /**
     * 刷新当前时间
     * 
     * @return boolean
     */
    final boolean refresh() {
        // Negative native results mean failure.
        return native_refresh() >= 0;
    }

    /**
     * 更新数据
     * 
     * @param newObject
     *            新数据
     * @param origin
     *            修改数据
     * @param toTimeline
     *            当前时间
     * @return boolean
     */
    boolean updateDataSource(M newObject, M origin, boolean toTimeline) {
        // Takes newObject out of the list and gives origin the current output rectangle. origin is
        // added back in finally, even if the native call throws. The add is refused if origin is
        // null or its id is already in the list.
        dataSources.remove(newObject);
        if (origin != null && origin instanceof OutputRectangleTarget) {
            ((OutputRectangleTarget) origin).applyOutputRectangle(outWidth, outHeight, this);
        }
        try {
            return native_updateDataSource(newObject, origin, toTimeline) >= 0;
        } finally {
            dataSources.add(origin);
        }
    }

    /** 添加音频 */
    @Override
    public boolean addAudioSource(AudioObject audioObject, boolean mixWhiteDataSource) {
        // Audio is not added to dataSources, so it neither affects the output size nor can be
        // found by getMediaObjectById.
        return native_addAudioSource(audioObject, mixWhiteDataSource) >= 0;
    }

    /** 添加数据源 */
    @Override
    public boolean addDataSource(M mediaObject) {
        // Rejects null, children of a group, and ids already present, logging a warning for each.
        // The native call runs only if the list add succeeds, because of the short-circuit.
        if (mediaObject == null) {
            LogUtils.w(TAG, "Data source invlid");
            return false;
        }
        if (mediaObject instanceof VisualM) {
            if (((VisualM) mediaObject).getParentGroup() != null) {
                LogUtils.w(TAG, "Add Group child source id:" + mediaObject.getId());
                return false;
            }
        }
        if (dataSources.getById(mediaObject.getId()) != null) {
            LogUtils.w(TAG, "Duplicate addDataSource id:" + mediaObject.getId());
            return false;
        }
        return dataSources.add(mediaObject) && native_addDataSource(mediaObject) >= 0;
    }

    /** 取消保存 */
    public boolean cancelSave() {
        // Also called by the screen-off receiver when no wake lock could be held during a save.
        return native_cancelSave() >= 0;
    }

    public int convert(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener) {
        // An aspect ratio of 0 lets the sources decide the output shape.
        return startSave(outputFile, mediaConfig, audioMediaConfig, saveListener, 0,
                SaveMode.SAVE_MODE_CONVERT, null);
    }

    /**
     * (无转码)逆序导出
     * 
     * @param outputFile
     *            文件名称
     * @param saveListener
     *            当前保存状态
     **/
    public int fastReverseSave(String outputFile, SaveListener saveListener) {
        // Both fast modes pass a null config, so default settings apply and the output shape comes
        // from the sources.
        return startSave(outputFile, null, null, saveListener, 0, SaveMode.SAVE_MODE_FAST_REVERSE,
                null);
    }

    /**
     * (无转码)快速导出
     * 
     * @param outputFile
     *            输出的文件
     * @param saveListener
     *            监听
     * @return int 返回状态是否OK
     **/
    public int fastSave(String outputFile, SaveListener saveListener) {
        return startSave(outputFile, null, null, saveListener, 0, SaveMode.SAVE_MODE_FASTJOIN,
                null);
    }

    /** 获取音频Level */
    @Override
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    /**
     * 获取上下文
     * 
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取当前播放位置(毫秒).
     * 
     * @return The time of current position(millisecond)
     */
    public int getCurrentPostion() {
        return native_getCurrentPosition();
    }

    /**
     * Gets the duration of the project file or exported media file(millisecond).
     * 
     * @return the time of the duration.
     */
    public int getDuration() {
        return native_getDuration();
    }

    /**
     * Gets out video height.
     * 
     * @return The height.
     */
    public int getHeight() {
        return outHeight;
    }

    /**
     * Gets the maximum width and height for video edition.
     * 
     * @return the width or height.
     */
    public int getMaximumWH() {
        return maximumWH;
    }

    /**
     * M
     * 
     * @param id
     *            索引
     * @return M
     */
    public M getMediaObjectById(int id) {
        // Finds only top-level sources held in dataSources. Audio added through addAudioSource and
        // group children are not indexed.
        return dataSources.getById(id);
    }

    /**
     * Capture the frame at the current playback position.
     * 
     * @param timeMS
     *            The time of the snapshot
     * @param dstBitmap
     *            The Bitmap to receive the snapshot.
     * @return if Capture the frame successfully.
     */
    public boolean getSnapshot(int timeMS, Bitmap dstBitmap) {
        return getSnapshot(timeMS, dstBitmap, true);
    }

    /**
     * Captures the frame of a media file at timeMs into dstBitmap. The fast mode does not ask for
     * the exact frame.
     */
    public static boolean getSnapshot(String path, Bitmap dstBitmap, int timeMs, boolean fast) {
        // fast is inverted into the native framePrecise flag.
        return native_getSnapshot(path, dstBitmap, timeMs, !fast) >= 0;
    }

    /**
     * Capture the frame at the current playback position.
     * 
     * @param timestamp
     *            The time of the snapshot
     * @param dstBitmap
     *            The Bitmap to receive the snapshot.
     * @parma framePrecise The capture frame should strictly equals with the
     *        timestamp or not?
     * @return if Capture the frame successfully.
     */
    public boolean getSnapshot(int timestamp, Bitmap dstBitmap, boolean framePrecise) {
        // The first call, or the first after resetSnapshot, enters capture mode with action 4 for
        // frame-precise or 0 otherwise. Later calls reuse that mode, so framePrecise matters only
        // on that first call. The bitmap is filled opaque black before action 1 copies the frame,
        // so any area the frame leaves uncovered stays black.
        int flags = framePrecise ? 4 : 0;
        if (!snapshotCaptured) {
            if (native_getSnapshot(flags, 0, null) >= 0)
                snapshotCaptured = true;
        }
        if (snapshotCaptured) {
            android.graphics.Canvas canvas = new android.graphics.Canvas(dstBitmap);
            canvas.drawColor(0xFF000000);
            return native_getSnapshot(1, timestamp, dstBitmap) >= 0;
        }
        return false;
    }

    /**
     * Gets out video width.
     * 
     * @return The width.
     */
    public int getWidth() {
        return outWidth;
    }

    /**
     * if it is playing.
     * 
     * @return if it is playing ,it will return true,otherwise it will return
     *         false.
     */
    public boolean isPlaying() {
        return native_isPlaying();
    }

    /**
     * Return true if snapshot capture enhancement engaged.
     * 
     * @return Return true if snapshot capture enhancement engaged.
     */
    public boolean isSnapshotExMode() {
        return snapshotExMode;
    }

    /**
     * Pause the start playback.
     */
    public void pause() {
        native_pause();
    }

    /**
     * Preparing the object information and loop it or not.
     * 
     * @return If it be prepared successfully,it will return true,otherwise it
     *         will return false.
     */
    public boolean prepare() {
        return prepare(false);
    }

    /** 准备 */
    @Deprecated
    public boolean prepare(boolean loop) {
        return prepare(loop, 0f);
    }

    /** 准备 */
    public boolean prepare(boolean loop, float aspectRatio) {
        // Defaults: software decoder and encoder, no square reduction, black background.
        return prepare(loop, aspectRatio, false, false, false, 0xFF000000);
    }

    /**
     * A looping prepare also sends save parameters carrying the decoder choice and background
     * color, and adds the GPU decoder flag in snapshot ex mode. A non-looping prepare ignores
     * hwDecoder and backgroundColor. A loop with snapshotExMode gives flags 1 | 2 = 3.
     */
    public boolean prepare(boolean loop, float aspectRatio, boolean hwDecoder,
            boolean hwEncoder, boolean alignOutputSize, int backgroundColor) {
        int loops = loop ? 1 : 0;
        calcOutputSize(aspectRatio, hwEncoder, alignOutputSize);
        if (loops != 0) {
            VideoConfiguration tempInfo = new VideoConfiguration();
            tempInfo.enableHWDecoder(hwDecoder);
            tempInfo.setBackgroundColor(backgroundColor);
            native_setSaveParam(tempInfo.getConfiguration(), null, this.outSize,
                    SaveMode.SAVE_MODE_NORMAL.ordinal());
            if (snapshotExMode)
                loops |= SETUP_FLAG_WITH_GPU_DECODER;
        }
        return native_prepare(outWidth, outHeight, EnhancePlaybackView.getPlaybackFlags(), loops) >= 0;
    }

    @Override
    public int registerCustomFilter(com.rd.xpk.editor.modal.ShaderEffect customFilter) {
        // Registers in the shared table, then with this editor's native side. Returns the id on
        // success, or the negative native code. The filter stays in the shared table even if
        // native rejects it. An already registered filter is sent to native again under its
        // existing id.
        if (registerCustomFilterGlobal(customFilter) != -1) {
            int retryCode = native_customFilter(0, ((ShaderEffect) customFilter).getConfigData());
            return retryCode >= 0 ? customFilter.getId() : retryCode;
        }
        return -1;
    }

    /**
     * Releases resources associated with this EnhanceVideoEditor object.
     */
    public void release() {
        // The wake lock and receiver are handled before the context is nulled, because
        // unregistering needs getContext. Pending handler messages are dropped before the native
        // release, so none reach handleEvent afterwards. After this call dataSources and context
        // are null, so the editor cannot be used again.
        if (this.dataSources != null) {
            dataSources.clear();
            dataSources = null;
        }
        if (renderNode != null)
            renderNode.destroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        unregisterScreenOffReceiver();
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        saveListener = null;
        videoSizeListener = null;
        context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mediaConfig = null;
        // Skipped when the native context is 0.
        if (m_lNativeContext != 0)
            native_release();
        recycleBitmap();
        decodeOptions = null;
        regionRect = null;
        imageBounds = null;
    }

    @Override
    public void reset() {
        // Capture mode is left first, then the list and the native sources are cleared. The output
        // size and listeners are kept.
        if (snapshotCaptured)
            resetSnapshot();
        dataSources.clear();
        native_reset();
    }

    /**
     * Reset the media snapshot capture.
     * 
     * @return true if snapshot reset successfully.
     */
    public boolean resetSnapshot() {
        // Action 2 leaves capture mode. If native fails, the flag stays set.
        if (native_getSnapshot(2, 0, null) >= 0) {
            snapshotCaptured = false;
            return true;
        }
        return false;
    }

    /**
     * Save the edited content to media file according to the
     * {@link VideoConfiguration} and update progress at
     * {@link SaveListener#onSaving(EnhanceVideoEditor, int, int)}.
     * 
     * @param outputFile
     *            The media file which record the information of edittor stacks.
     * @param mediaConfig
     *            parameters to save media file
     * @param audioMediaConfig
     *            lookup details at {@link AacConfiguration}.
     * @param saveListener
     *            The listener which can get the current saving progress.
     * @param aspectRatio
     *            aspect ratio.
     * @return Complete the storage ?
     */
    public int reverseSave(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio) {
        // Reverse save with no instance id.
        return reverseSave(outputFile, null, mediaConfig, audioMediaConfig, saveListener,
                aspectRatio);
    }

    /**
     * Save the edited content to media file according to the
     * {@link VideoConfiguration} and update progress at
     * {@link SaveListener#onSaving(EnhanceVideoEditor, int, int)}.
     * 
     * @param outputFile
     *            The media file which record the information of edittor stacks.
     * @param mediaConfig
     *            parameters to save media file
     * @param audioMediaConfig
     *            lookup details at {@link AacConfiguration}.
     * @param saveListener
     *            The listener which can get the current saving progress.
     * @param aspectRatio
     *            aspect ratio.
     * @return Complete the storage ?
     */
    public int reverseSave(String outputFile, String derivative, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio) {
        // derivative is passed to native_save as its instance id.
        return startSave(outputFile, mediaConfig, audioMediaConfig, saveListener, aspectRatio,
                SaveMode.SAVE_MODE_REVERSE, derivative);
    }

    @Deprecated
    public int save(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio) {
        return startSave(outputFile, mediaConfig, audioMediaConfig, saveListener, aspectRatio,
                SaveMode.SAVE_MODE_NORMAL, null);
    }

    @Deprecated
    public int save(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration audioMediaConfig, SaveListener saveListener, float aspectRatio,
            boolean hwEncoder) {
        // Uses the given encoder flag instead of the config's.
        return doSave(outputFile, mediaConfig, audioMediaConfig, saveListener, aspectRatio, hwEncoder,
                true, SaveMode.SAVE_MODE_NORMAL, null);
    }

    /**
     * Save the edited content to media file according to the
     * {@link VideoConfiguration} and update progress at
     * {@link SaveListener#onSaving(EnhanceVideoEditor, int, int)}.
     * 
     * @param outputFile
     *            The media file which record the information of edittor stacks.
     * @param mediaConfig
     *            parameters to save media file
     * @param bloom
     *            lookup details at {@link AacConfiguration}.
     * @param optimizeBorderVideo
     *            If optimize media border scale ?
     * @param saveListener
     *            The listener which can get the current saving progress.
     * @return {@link #RESULT_SUCCESS} if the file has been processed.
     */
    public int save(String outputFile, VideoConfiguration mediaConfig,
            AacConfiguration bloom, boolean optimizeBorderVideo, SaveListener saveListener) {
        return save(outputFile, null, mediaConfig, bloom, optimizeBorderVideo, saveListener);
    }

    /**
     * Save the edited content to media file according to the
     * {@link VideoConfiguration} and update progress at
     * {@link SaveListener#onSaving(EnhanceVideoEditor, int, int)}.
     * 
     * @param outputFile
     *            The media file which record the information of edittor stacks.
     * @param mediaConfig
     *            parameters to save media file
     * @param bloom
     *            lookup details at {@link AacConfiguration}.
     * @param optimizeBorderVideo
     *            If optimize media border scale ?
     * @param saveListener
     *            The listener which can get the current saving progress.
     * @return {@link #RESULT_SUCCESS} if the file has been processed.
     */
    public int save(String outputFile, String derivative, VideoConfiguration mediaConfig,
            AacConfiguration bloom, boolean optimizeBorderVideo, SaveListener saveListener) {
        // An aspect ratio of -1 takes the ratio from mediaConfig's own width and height.
        // optimizeBorderVideo turns the square reduction on or off.
        if (mediaConfig == null)
            mediaConfig = new VideoConfiguration();
        return doSave(outputFile, mediaConfig, bloom, saveListener, -1.0f,
                mediaConfig.HWEncoderEnabled(), optimizeBorderVideo, SaveMode.SAVE_MODE_NORMAL,
                derivative);
    }

    public void seekTo(int time) {
        seekTo(time, 0);
    }

    /**
     * Set the editor to a specific time location.
     * 
     * @param timestamp
     *            The specified timeline position(ms).
     * @param seekFlag
     *            The seek flag.
     */
    public void seekTo(int timestamp, int seekFlag) {
        // Clamps into 0..duration: 5000 with a duration of 3000 seeks to 3000, and -20 seeks to 0.
        native_seekTo(Math.max(Math.min(timestamp, getDuration()), 0), seekFlag);
    }

    /** 设置音频NS */
    @Override
    public boolean setAudioNsLevel(int level) {
        audioNsLevel = level;
        // The level is stored even if native rejects it, so getAudioNsLevel reports the requested
        // value.
        return native_setAudioNsLevel(level) >= 0;
    }

    /**
     * 是否自动重复播放
     * 
     * @param autoRepeat
     *            设置自动播放的标志
     * @return boolean
     */
    public boolean setAutoRepeat(boolean autoRepeat) {
        return native_setAutoRepeat(autoRepeat) >= 0;
    }

    /**
     * Sets the surface view which is used to play or export objects.
     * 
     * @param renderer
     *            The renderer used to draw objects.
     */
    public void setDisplay(SurfaceRenderer renderer) {
        native_setRenderer(renderer);
    }

    /** 设置滤镜 */
    public boolean setFilterType(int filterType) {
        return setFilterType(filterType, null);
    }

    /** 设置特效 */
    public boolean setFilterType(int filterType, VisualM.FilterParams filterParams) {
        // Negative types are refused. Otherwise every top-level visual source gets the filter and
        // true is returned, even when there are none. Audio and group children are not reached.
        if (filterType >= 0) {
            for (int i = 0; i < dataSources.size(); i++) {
                M mediaObject = dataSources.get(i);
                if (mediaObject instanceof VisualM)
                    ((VisualM) mediaObject).setFilterType(filterType, filterParams);
            }
            return true;
        }
        return false;
    }

    /**
     * Set the maximum width and height for video edition.
     * 
     * @param maximumWH
     *            the width or height.
     */
    public void setMaximumWH(int maximumWH) {
        // Clamped to at least 112, so setMaximumWH(64) stores 112.
        this.maximumWH = Math.max(maximumWH, 112);
    }

    /** 播放完成监听,该监听适用非循环播放. */
    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Register a callback to be invoked when an error occurs while playing.
     * 
     * @param listener
     *            the callback that will be run
     */
    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Sets the callback to be invoked when an info/warning is available.
     * 
     * @param listener
     *            The callback that will be run
     */
    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * Register a callback to be invoked when the media source is ready for
     * playback.
     * 
     * @param listener
     *            the callback that will be run
     */
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the video size is known or
     * updated.
     * 
     * @param listener
     *            the callback that will be run
     */
    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * Set the snapshot capture enhancement mode.
     * 
     * @param snapshotExMode
     *            true to engage the enhancement.
     */
    public EnhanceVideoEditor setSnapshotExMode(boolean snapshotExMode) {
        this.snapshotExMode = snapshotExMode;
        return this;
    }

    /** 开启播放线程 */
    public void start() {
        native_start();
    }

    /** 关闭播放线程 */
    public void stop() {
        native_stop();
    }

    /**
     * The ordinals are sent to native_setSaveParam, so reordering or inserting constants changes
     * the mode codes native code receives.
     */
    enum SaveMode {
        SAVE_MODE_NORMAL,
        SAVE_MODE_FASTJOIN, // 无编解码的快速导出
        SAVE_MODE_REVERSE, // (有编解码)逆序导出
        SAVE_MODE_FAST_REVERSE, // (无编解码)逆序导出
        SAVE_MODE_GIF,
        SAVE_MODE_WEBP,
        SAVE_MODE_CONVERT,
    }

    /**
     * ArrayList of sources with a SparseArray index by id, which also serves as the comparator by
     * sort weight. add and addAll keep the index in step, and positional inserts throw. set,
     * remove(int) and remove(Object) go straight to ArrayList and leave the index unchanged.
     */
    static class DataSourceList extends ArrayList<M> implements Comparator<M> {
        private SparseArray<M> byId = new SparseArray<M>();

        M getById(int id) {
            return byId.get(id);
        }

        /**
         * Callers must use add(M) or addAll(Collection); inserting at an index throws.
         */
        @Override
        public void add(int index, M object) {
            throw new NoSuchMethodError();
        }

        @Override
        public boolean add(M mediaObject) {
            // Refuses null, group children and duplicate ids. A source with the default sort
            // weight gets the new list size, so the third source added gets weight 3.
            if (mediaObject != null) {
                if (mediaObject instanceof VisualM) {
                    if (((VisualM) mediaObject).getParentGroup() != null) {
                        return false;
                    }
                }
                if (byId.get(mediaObject.getId()) != null) {
                    return false;
                }
                if (super.add(mediaObject)) {
                    byId.append(mediaObject.getId(), mediaObject);
                    if (mediaObject.isDefaultSortWeight()) {
                        mediaObject.setSortWeight(size());
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean addAll(int location, Collection<? extends M> collection) {
            throw new NoSuchMethodError();
        }

        @Override
        public boolean addAll(Collection<? extends M> collection) {
            // Drops ids already present, and also repeats within the collection, since each id is
            // indexed as soon as it is seen. Default weights start at the size before adding, so
            // two sources added to a list of 2 get weights 2 and 3. Group children are not checked
            // here, and a null element throws.
            ArrayList<M> tempCollection = new ArrayList<M>();
            for (M mediaObject : collection) {
                if (byId.get(mediaObject.getId()) == null) {
                    tempCollection.add(mediaObject);
                    byId.append(mediaObject.getId(), mediaObject);
                }
            }
            for (int i = 0; i < tempCollection.size(); i++) {
                M mediaObject = tempCollection.get(i);
                if (mediaObject.isDefaultSortWeight())
                    mediaObject.setSortWeight(size() + i);
            }
            return super.addAll(tempCollection);
        }

        @Override
        public void clear() {
            // The index is cleared together with the list, so ids can be used again.
            byId.clear();
            super.clear();
        }

        @Override
        public int compare(M leftMediaObject, M rightMediaObject) {
            // A null on either side compares equal to anything.
            if (leftMediaObject != null && rightMediaObject != null) {
                if (leftMediaObject.getSortWeight() < rightMediaObject.getSortWeight()) {
                    return -1;

                } else if (leftMediaObject.getSortWeight() > rightMediaObject.getSortWeight()) {

                    return 1;
                }
            }
            return 0;
        }

        /**
         * Overloads remove(Object) rather than overriding it, so it runs only when the argument's
         * static type is M. It removes the element equal to mediaObject, then whatever is indexed
         * under its id. Returns false when the id is not indexed.
         */
        public boolean remove(M mediaObject) {
            if (mediaObject != null) {
                super.remove(mediaObject);
                M mm = byId.get(mediaObject.getId());
                if (mm == null)
                    return false;
                byId.remove(mediaObject.getId());
                super.remove(mm);
                return true;
            }
            return false;
        }

        /**
         * Resets every source's weight; the list order changes only on the next sort.
         */
        public void resetSortWeight() {
            for (M mediaObject : this) {
                mediaObject.resetSortWeight();
            }
        }
    }

    /**
     * The interface that clients can implement to be notified of completion of a
     * saving media Edit .
     */
    public static interface SaveListener {
        /**
         * After save operation complete.
         * 
         * @param editor
         *            save object
         * @param result
         *            value
         */
        void onSavePost(EnhanceVideoEditor editor, int result);

        /**
         * On save start.
         * 
         * @param editor
         *            save object
         */
        void onSaveStart(EnhanceVideoEditor editor);

        /**
         * On saving progress notify.
         * 
         * @param editor
         *            save object
         * @param position
         *            current process
         * @param duration
         *            total
         */
        void onSaving(EnhanceVideoEditor editor, int position, int duration);
    }

    /**
     * A save listener under the name the SDK layer implements.
     */
    public static interface OnSaveListener extends SaveListener {
    }

    /**
     * Interface definition of a callback to be invoked when the size of a video
     * is known or updated.
     */
    public static interface VideoSizeListener {
        /**
         * On video size changed.
         * 
         * @param editor
         *            save object
         * @param width
         *            out width
         * @param height
         *            out height
         */
        void onVideoSizeChanged(EnhanceVideoEditor editor, int width, int height);
    }

    /**
     * The interface that clients can implement to be notified of when the media
     * source is ready for playback.
     */
    public static interface PreparedListener {
        /**
         * On prepared callback.
         * 
         * @param editor
         *            save object
         */
        void onPrepared(EnhanceVideoEditor editor);
    }

    /**
     * The interface that clients can implement to be notified of the completion
     * of a media Source.
     */
    public static interface CompletionListener {
        /**
         * On complete.
         * 
         * @param editor
         *            save object
         */
        void onCompletion(EnhanceVideoEditor editor);
    }

    /**
     * The interface that clients can implement to be notified of the info/error
     * of a media {@link EnhanceVideoEditor}.
     */
    public static interface InfoListener {

        /**
         * 
         * @param editor
         *            The Editor
         * @param what
         *            {@link EnhanceVideoEditor} info
         * @param arg0
         *            arguments to what
         * @param arg1
         *            arguments
         * @return true if "what" is handled
         */
        boolean onInfo(EnhanceVideoEditor editor, int what, int arg0, Object arg1);
    }

    /**
     * Called from handleEvent for message 100, with that message's two arguments, after the error
     * is logged.
     */
    public static interface ErrorListener {
        /**
         * @param editor The EVE
         * @param what
         *            {@link #RESULT_CORE_ERROR_UNKNOWN},
         *            {@link #RESULT_CORE_API_CALL_FAILED} or specific those
         *            codes.
         * @param extra
         *            arguments to what
         * @return true if "what" is handled
         */
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    /**
     * Runs on the looper chosen in setupNative. Messages are dropped when the editor reference is
     * null or the native context is 0.
     */
    static class EventHandler extends Handler {
        private EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor editor, Looper mainLooper) {
            super(mainLooper);
            this.editor = editor;
        }

        @Override
        public void handleMessage(Message msg) {
            if (editor == null || editor.m_lNativeContext == 0) {
                LogUtils.w(TAG, "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            editor.handleEvent(msg);
        }
    }

    /**
     * Dispatches posted native events on the handler's thread: 100 error, 1 prepared, 2
     * completion, 200 save and info, 5 video size, 0 ignored.
     */
    private void handleEvent(Message msg) {
        Handler handler = msg.getTarget();
        switch (msg.what) {
            case 100:
                LogUtils.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (errorListener != null) {
                    errorListener.onError(this, msg.arg1, msg.arg2);
                }
                return;
            case 1:
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
                return;
            case 2:
                if (completionListener != null) {
                    completionListener.onCompletion(this);
                }
                return;
            case 200:
                // Save events: 101 start, 102 finished with the result in arg2, 103 progress. The
                // start event schedules message 200/103 after 100 ms. Each 103 reports progress
                // out of 1000 and schedules the next, so progress is polled every 100 ms until 102
                // removes the pending 200 messages. Without a save listener, no polling starts.
                if (msg.arg1 >= 101 && msg.arg1 <= 103) {
                    // The finish event releases the wake lock, or the screen-off receiver when no
                    // lock was held, whether or not a listener is set.
                    if (msg.arg1 == 102) {
                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        } else {
                            unregisterScreenOffReceiver();
                        }
                    }
                    if (saveListener != null) {
                        switch (msg.arg1) {
                            case 101:
                            case 103:
                                if (msg.arg1 == 101)
                                    saveListener.onSaveStart(this);
                                else
                                    saveListener.onSaving(this, native_getSavingProgress(), 1000);
                                handler.sendMessageDelayed(
                                        handler.obtainMessage(MSG_GET_SAVING_PROGRESS,
                                                EVENT_ON_SAVING, 0), 100);
                                break;
                            case 102:
                                saveListener.onSavePost(this, msg.arg2);
                                handler.removeMessages(MSG_GET_SAVING_PROGRESS);
                                return;
                            default:
                                return;
                        }
                    }
                } else if (infoListener != null) {
                    infoListener.onInfo(this, msg.arg1, msg.arg2, msg.obj);
                }
                return;
            case 5:
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                }
                return;
            case 0:
                return;
            default:
                LogUtils.e(TAG, "Unknown message type " + msg.what);
        }
    }

    /**
     * OR'd into the prepare flags when snapshotExMode is set.
     */
    private static final int SETUP_FLAG_WITH_GPU_DECODER = 2;
    /**
     * Together these build the self-posted polling message: what 200 with arg1 103, the same shape
     * as a native progress event.
     */
    private static final int EVENT_ON_SAVING = 103;
    private static final int MSG_GET_SAVING_PROGRESS = 200;

    /**
     * Delivered to InfoListener.onInfo as arg1 of a 200 event, since they fall outside the save
     * codes 101–103.
     */
    public static final int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = 201;

    public static final int MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT = 202;

}

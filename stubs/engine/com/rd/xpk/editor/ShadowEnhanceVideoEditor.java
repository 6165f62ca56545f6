package com.rd.xpk.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the editing engine's native side (test scope, Robolectric shadow); a plain player
 * and exporter, not a rebuilt engine. It keeps the sources it is given and works on their
 * timelines (clips overlapped by the transitions between them): prepare reports the timeline's
 * length, start/pause/seek keep a clock on the main looper that reports completion, snapshots are
 * decoded frames of the source at that time (a black frame when Android gives none), media info
 * comes from the file (a WAVE header, MediaMetadataRetriever, else image bounds) and save
 * writes the main source's bytes to the output in ten steps of 100 ms with progress, as it cannot
 * encode, then tells Robolectric's retriever and player the output's duration (the timeline's
 * length), configured size and bit rate. Nothing is drawn on screen.
 */
@Implements(EnhanceVideoEditor.class)
public class ShadowEnhanceVideoEditor {
    private static final int SAVE_STEPS = 10;
    private static final int SAVE_STEP_MS = 100;

    @RealObject
    private EnhanceVideoEditor real;
    private Object editorRef;
    private final Handler engine = new Handler(Looper.getMainLooper());
    private final List<M> sources = new ArrayList<>();
    private final List<M> audios = new ArrayList<>();
    private boolean autoRepeat;
    private boolean playing;
    private int basePosition;
    private long startedAt;
    private final Runnable endOfTimeline = new Runnable() {
        @Override
        public void run() {
            onEndOfTimeline();
        }
    };
    private boolean saving;
    private int[] saveParams;
    private int saveDuration;
    private int saveProgress;
    private byte[] saveData;
    private File saveFile;
    private FileOutputStream saveOutput;
    private int saveStep;
    private final Runnable saveStepRunnable = new Runnable() {
        @Override
        public void run() {
            onSaveStep();
        }
    };

    @Implementation
    protected static void native_init(boolean dbg, String filePath, String[] sdkVersion, Object assetManager) {
    }

    @Implementation
    protected void native_setup(Object weakThis, Object assetManager, Object renderNode) {
        editorRef = weakThis;
        ReflectionHelpers.setField(real, "m_lNativeContext", (long) System.identityHashCode(this) | 1L);
    }

    @Implementation
    protected int native_addDataSource(M mediaObject) {
        sources.add(mediaObject);
        return 0;
    }

    @Implementation
    protected int native_addAudioSource(M mediaObject, boolean mix) {
        audios.add(mediaObject);
        return 0;
    }

    /**
     * The first object leaves the timeline and the second takes its place.
     */
    @Implementation
    protected int native_updateDataSource(M removed, M added, boolean updateTimeline) {
        int index = removed == null ? -1 : sources.indexOf(removed);
        if (index >= 0) {
            sources.remove(index);
        }
        if (added != null) {
            sources.add(index >= 0 ? index : sources.size(), added);
        }
        return 0;
    }

    @Implementation
    protected int native_customFilter(int instanceId, byte[] config) {
        return config != null ? 0 : EnhanceVideoEditor.RESULT_INVALID_PARAM;
    }

    @Implementation
    protected void native_setRenderer(SurfaceRenderer renderer) {
    }

    @Implementation
    protected int native_setAudioNsLevel(int level) {
        return 0;
    }

    @Implementation
    protected int native_setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        return 0;
    }

    @Implementation
    protected int native_refresh() {
        return 0;
    }

    /**
     * Bit 0 of flags asks for playback in a loop.
     */
    @Implementation
    protected int native_prepare(int outWidth, int outHeight, int playbackFlags, int flags) {
        autoRepeat = (flags & 1) != 0;
        reportPrepared(outWidth, outHeight);
        return 0;
    }

    @Implementation
    protected void native_prepareAsync(int outWidth, int outHeight, int loop, int cacheMode, boolean realtime) {
        reportPrepared(outWidth, outHeight);
    }

    private void reportPrepared(int outWidth, int outHeight) {
        pauseClock();
        basePosition = 0;
        post(5, outWidth, outHeight);
        post(1, 0, 0);
    }

    @Implementation
    protected int native_getDuration() {
        return timelineLength();
    }

    @Implementation
    protected int native_getCurrentPosition() {
        return position();
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected void native_start() {
        if (!playing) {
            if (basePosition >= timelineLength()) {
                basePosition = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    @Implementation
    protected void native_pause() {
        pauseClock();
    }

    @Implementation
    protected void native_stop() {
        pauseClock();
        basePosition = 0;
    }

    @Implementation
    protected void native_seekTo(int timestamp, int action) {
        basePosition = Math.max(0, Math.min(timestamp, timelineLength()));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    @Implementation
    protected void native_reset() {
        stopAll();
        sources.clear();
        audios.clear();
    }

    @Implementation
    protected void native_release() {
        native_reset();
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
        native_release();
    }

    /**
     * Action 1 captures the frame at timestamp; the others switch capture on or off.
     */
    @Implementation
    protected int native_getSnapshot(int action, int timestamp, Bitmap bitmap) {
        if (action != 1) {
            return 0;
        }
        if (bitmap == null) {
            return EnhanceVideoEditor.RESULT_INVALID_PARAM;
        }
        if (!drawAt(timelineSources(), timestamp, bitmap)) {
            bitmap.eraseColor(0xFF000000);
        }
        return 0;
    }

    /**
     * Draws the source shown at timestamp, looking into groups, whose children's timelines start
     * at the group's; false when no source is shown then.
     */
    private boolean drawAt(List<M> list, int timestamp, Bitmap bitmap) {
        int cursor = 0;
        for (M source : list) {
            int[] range = rangeOf(source, cursor);
            int from = range[0];
            int to = range[1];
            cursor = Math.max(cursor, to);
            if (timestamp >= from && timestamp < to) {
                if (source instanceof MGroup) {
                    if (drawAt(children(source), timestamp - from, bitmap)) {
                        return true;
                    }
                } else if (source.getMediaFilePath() != null) {
                    drawFrame(source.getMediaFilePath(), source instanceof VideoObject,
                            timestamp - from + source.getTimeStart(), bitmap);
                    return true;
                }
            }
        }
        return false;
    }

    private static List<M> children(M source) {
        List<M> children = new ArrayList<>();
        if (source instanceof MGroup) {
            MGroup group = (MGroup) source;
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
        }
        return children;
    }

    @Implementation
    protected static int native_getSnapshot(String inputFile, Bitmap bitmap, int timestamp, boolean framePrecise) {
        if (inputFile == null || bitmap == null || !new File(inputFile).isFile()) {
            return EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO;
        }
        drawFrame(inputFile, !isImage(inputFile), timestamp, bitmap);
        return 0;
    }

    /**
     * Fills videoConfig in the layout of VideoConfiguration and audioConfig in that of
     * AacConfiguration; returns the duration in ms, or -275 when the file cannot be read. A WAVE
     * file's header comes first, then what Android knows of the file as media (a saved output
     * among it), then its image bounds.
     */
    @Implementation
    protected static int native_getMediaInfo(String inputFile, int[] videoConfig, int[] audioConfig, String[] handler) {
        if (inputFile == null || !new File(inputFile).isFile()) {
            return EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO;
        }
        try {
            // A WAVE file (the recorder's and the microphone's stand-ins write them) tells its own length.
            return com.rd.recorder.ShadowRdMediaPlayer.readWaveDuration(inputFile);
        } catch (IOException notWave) {
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputFile);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(inputFile, bounds);
                if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                    videoConfig[0] = bounds.outWidth;
                    videoConfig[1] = bounds.outHeight;
                    return 0;
                }
                return EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO;
            }
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            boolean swap = rotation % 180 != 0;
            videoConfig[0] = swap ? height : width;
            videoConfig[1] = swap ? width : height;
            videoConfig[2] = rotation;
            videoConfig[3] = parse(duration, 0);
            boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            videoConfig[4] = hasAudio ? 1 : 0;
            if (hasAudio && audioConfig != null) {
                // What the file does not tell is given the common AAC values.
                audioConfig[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE), 44100);
                audioConfig[2] = 2;
                audioConfig[5] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 128000);
                audioConfig[6] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE), 16);
            }
            return videoConfig[3];
        } catch (RuntimeException e) {
            return EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The output's settings, in the layout of VideoConfiguration, are kept for the save.
     */
    @Implementation
    protected int native_setSaveParam(int[] videoConfig, int[] audioConfig, double outSize, int saveMode) {
        saveParams = videoConfig == null ? null : videoConfig.clone();
        return videoConfig != null ? 1 : EnhanceVideoEditor.RESULT_INVALID_PARAM;
    }

    /**
     * Starts writing the output: 101 now, progress by steps, then 102 with the result.
     */
    @Implementation
    protected int native_save(String outputFile, String instanceId, double freeSpaceMb) {
        if (saving) {
            return EnhanceVideoEditor.RESULT_CORE_API_CALL_FAILED;
        }
        String sourcePath = mainSourcePath();
        if (sourcePath == null || outputFile == null) {
            return EnhanceVideoEditor.RESULT_INVALID_PARAM;
        }
        try {
            saveData = Files.readAllBytes(new File(sourcePath).toPath());
            saveFile = new File(outputFile);
            saveOutput = new FileOutputStream(saveFile);
        } catch (IOException e) {
            closeSave();
            return EnhanceVideoEditor.RESULT_CORE_ERROR_LOAD_VIDEO;
        }
        saving = true;
        saveDuration = timelineLength();
        saveProgress = 0;
        saveStep = 0;
        post(200, 101, 0);
        engine.postDelayed(saveStepRunnable, SAVE_STEP_MS);
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return saveProgress;
    }

    /**
     * The partial output is deleted and the save ends with RESULT_SAVE_CANCEL.
     */
    @Implementation
    protected int native_cancelSave() {
        if (!saving) {
            return EnhanceVideoEditor.RESULT_CORE_API_CALL_FAILED;
        }
        closeSave();
        saveFile.delete();
        post(200, 102, EnhanceVideoEditor.RESULT_SAVE_CANCEL);
        return 0;
    }

    private void onSaveStep() {
        if (!saving) {
            return;
        }
        saveStep++;
        int from = saveData.length * (saveStep - 1) / SAVE_STEPS;
        int to = saveData.length * saveStep / SAVE_STEPS;
        try {
            saveOutput.write(saveData, from, to - from);
        } catch (IOException e) {
            closeSave();
            post(200, 102, EnhanceVideoEditor.RESULT_CORE_ERROR_UNKNOWN);
            return;
        }
        saveProgress = 1000 * saveStep / SAVE_STEPS;
        if (saveStep < SAVE_STEPS) {
            engine.postDelayed(saveStepRunnable, SAVE_STEP_MS);
        } else {
            closeSave();
            registerSaved(saveFile.getPath());
            post(200, 102, EnhanceVideoEditor.RESULT_SUCCESS);
        }
    }

    /**
     * What Android's retriever and player answer for the saved file: the timeline's length as
     * saved, and the output's configured size and bit rate.
     */
    private void registerSaved(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + saveDuration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + saveParams[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + saveParams[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + saveParams[6]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(saveDuration, 0));
    }

    private void closeSave() {
        saving = false;
        engine.removeCallbacks(saveStepRunnable);
        saveData = null;
        if (saveOutput != null) {
            try {
                saveOutput.close();
            } catch (IOException e) {
            }
            saveOutput = null;
        }
    }

    /**
     * The first video's file, else the first visual source's, else the first audio's; groups are
     * looked into.
     */
    private String mainSourcePath() {
        String first = null;
        List<M> pending = new ArrayList<>(timelineSources());
        while (!pending.isEmpty()) {
            M source = pending.remove(0);
            pending.addAll(0, children(source));
            String path = source.getMediaFilePath();
            if (path != null && new File(path).isFile()) {
                if (source instanceof VideoObject) {
                    return path;
                }
                if (first == null) {
                    first = path;
                }
            }
        }
        return first;
    }

    /**
     * Visual sources make the timeline; a timeline of audio only is made by the audio.
     */
    private List<M> timelineSources() {
        List<M> visual = new ArrayList<>();
        List<M> audio = new ArrayList<>(audios);
        for (M source : sources) {
            if (source instanceof VisualM) {
                visual.add(source);
            } else if (source instanceof AudioObject) {
                audio.add(source);
            }
        }
        return visual.isEmpty() ? audio : visual;
    }

    /**
     * The furthest end of the sources.
     */
    private int timelineLength() {
        int cursor = 0;
        int length = 0;
        for (M source : timelineSources()) {
            int end = rangeOf(source, cursor)[1];
            cursor = Math.max(cursor, end);
            length = Math.max(length, end);
        }
        return length;
    }

    /**
     * The source's own timeline range; without one it follows the source before it, which ends at
     * cursor, started earlier by the length of the transition into it (the overlap that
     * Transition2.applyOverlapObjectsTime gives it).
     */
    private int[] rangeOf(M source, int cursor) {
        int from = source.getTimelineFrom();
        int to = source.getTimelineTo();
        if (from <= 0 && to <= 0) {
            for (M each : sources) {
                if (each instanceof Transition2 && ((Transition2) each).getOverlapOut() != null
                        && ((Transition2) each).getOverlapOut().getId() == source.getId()) {
                    cursor = Math.max(0, cursor - each.getDuration());
                }
            }
            from = cursor;
            to = cursor + source.getDuration();
        }
        return new int[]{from, to};
    }

    private int position() {
        if (!playing) {
            return basePosition;
        }
        return (int) Math.min(timelineLength(), basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    private void scheduleEnd() {
        engine.removeCallbacks(endOfTimeline);
        engine.postDelayed(endOfTimeline, Math.max(0, timelineLength() - basePosition));
    }

    private void pauseClock() {
        if (playing) {
            basePosition = position();
            playing = false;
        }
        engine.removeCallbacks(endOfTimeline);
    }

    /**
     * Looping restarts at 0 and reports 202; otherwise playback stops at the end and reports
     * completion.
     */
    private void onEndOfTimeline() {
        if (autoRepeat) {
            basePosition = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            post(200, EnhanceVideoEditor.MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT, 0);
        } else {
            basePosition = timelineLength();
            playing = false;
            post(2, 0, 0);
        }
    }

    private void stopAll() {
        pauseClock();
        basePosition = 0;
        if (saving) {
            closeSave();
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, editorRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    private static boolean isImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    /**
     * The decoded image, or the video frame Android gives at timeMs, scaled into bitmap; black
     * when there is none.
     */
    private static void drawFrame(String path, boolean video, int timeMs, Bitmap bitmap) {
        Bitmap frame = null;
        if (path != null && video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime(timeMs * 1000L);
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        } else if (path != null) {
            frame = decode(path, null);
        }
        if (frame == null) {
            bitmap.eraseColor(0xFF000000);
            return;
        }
        new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

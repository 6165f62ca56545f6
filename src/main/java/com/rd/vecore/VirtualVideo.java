/*
 * Holds the scenes, music, effects, captions, AE fragments, MV choice, watermark and trailer of
 * one composition, and turns them into engine objects (VisualM groups, AudioObject, SEO,
 * AnimationEffects, Transition2) that are fed to a VirtualVideoView for preview, to a snapshot
 * editor, or to an export editor. The public add, set and clear methods only record state in the
 * lists and maps declared below. build(view), export and the first getSnapshot each go through
 * aeHelper.loadMV and then run applyToView or applyToEditor. Those two call buildVisualList,
 * buildTransitions, addBackgroundMediaTo, buildAEFragments, addAEFragmentsTo,
 * collectAnimationEffects, buildSubtitles and addMvObjects in a fixed order. previewSize is shared
 * state: each build recomputes it, and crop rectangles, subtitles, captions and the watermark all
 * read it. The update and delete methods swap prepared sources in a live view, and reset recycles
 * the engine objects and empties the composition.
 */
package com.rd.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rd.auth.RdAuth;
import com.rd.lib.utils.BitmapUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.exception.SnapshotOnMainThreadException;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Trailer;
import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.VisualFilterInterface;
import com.rd.vecore.models.Watermark;
import com.rd.vecore.models.WatermarkBuilder;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.internal.EffectResource;
import com.rd.vecore.models.internal.FragmentInfoImpl;
import com.rd.vecore.models.internal.FragmentTimeLine;
import com.rd.vecore.models.internal.RenderableTimeLine;
import com.rd.vecore.models.mv.MVEffectLoader;
import com.rd.vecore.models.mv.MVObject;
import com.rd.vecore.utils.MiscUtils;
import com.rd.vecore.utils.effect.CaptionEffectHandler;
import com.rd.vecore.utils.internal.CoreUtils;
import com.rd.vecore.utils.internal.EffectUtils;
import com.rd.vecore.utils.internal.ImageObjectHelper;
import com.rd.vecore.utils.internal.MediaClipBuilder;
import com.rd.vecore.utils.internal.SingleMediaMatcher;
import com.rd.vecore.utils.internal.SpeedEffectUtils;
import com.rd.vecore.utils.lottie.ApplyLottieHandler;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.MediaEditor;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.Transition2;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.transition.TBlinkBlack;
import com.rd.xpk.editor.transition.TBlinkWhite;
import com.rd.xpk.editor.transition.TDown;
import com.rd.xpk.editor.transition.TGray;
import com.rd.xpk.editor.transition.TLeft;
import com.rd.xpk.editor.transition.TOverlap;
import com.rd.xpk.editor.transition.TRight;
import com.rd.xpk.editor.transition.TUp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements VisualFilterInterface, so every changeFilter variant and changeFilterList end up in
 * applyFilters, which replaces filterConfigs and pushes the new list to the scenes, the MV visuals
 * and the AE custom draw.
 */
public class VirtualVideo implements VisualFilterInterface {

    public interface OnInfoListener {
        boolean onInfo(int msgId, int extra, Object o);
    }

    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    //视频循环播放成功事件
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;
    /**
     * 成功，没有错误 *
     */
    public static int RESULT_SUCCESS = 0;
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * 保存操作被手动取消
     */
    @Deprecated
    public static int RESULT_SAVE_CANCEL = -8;

    /**
     * 导出操作被手动取消 *
     */
    public static int RESULT_EXPORT_CANCEL = RESULT_SAVE_CANCEL;

    /**
     * 未添加媒体 *
     */
    public static int RESULT_EDITOR_NO_MEDIA = -9;
    /**
     * APP验证失败
     */
    public final static int RESULT_APPVERIFY_ERROR = -2002;
    /**
     * 核心内部错误 *
     */
    public static int RESULT_CORE_ERROR_UNKNOWN = -257;
    /**
     * 视频解码错误 *
     */
    public static int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    /**
     * 音频解码错误 *
     */
    public static int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    /**
     * 视频编码错误 *
     */
    public static int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    /**
     * 音频编码错误 *
     */
    public static int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    /**
     * 输出视频编码器初始化失败 *
     */
    public static int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    /**
     * 输出音频编码器初始化失败 *
     */
    public static int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    /**
     * 输入视频解码器初始化失败 *
     */
    public static int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    /**
     * 输入音频解码器初始化失败 *
     */
    public static int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    /**
     * 磁盘不足错误 *
     */
    public static int RESULT_CORE_ERROR_LOW_DISK = -281;
    /**
     * 对象操作没有初始化或没有初始化成功
     */
    public final static int WHAT_EDITOR_NO_INITIALIZED = -10;
    /**
     * 指令错误
     * */
    public final static int WHAT_INVALID_OPERATION = -2;

    /**
     * 参数错误
     * */
    public final static int WHAT_INVALID_PARAM = -4;
    /**
     * 未添加视频
     */
    public final static int WHAT_EDITOR_NO_MEDIA = -9;
    /**
     * 创建出错
     */
    public final static int WHAT_CODE_BUILD_FAILED = -11;
    public final static int WHAT_CORE_API_CALL_FAILED = -7;

    public static final int WHAT_CODE_UNKNOWN = -101;
    /**
     * 播放前兼容性准备
     */
    public final static int INFO_WHAT_PLAYBACK_PREPARING = 2;
    private static String TAG = "VirtualVideo";
    /**
     * Current filter list, replaced as a whole by applyFilters. addAEFragmentsTo,
     * refreshMvVisualFilters and refreshMvFilters read it; getFilterList hands out this same live
     * list.
     */
    private List<VisualFilterConfig> filterConfigs;
    /**
     * Created on the first export and reset before each one. releaseEditor releases it and sets it
     * to null when an export ends, so the next export builds a fresh one.
     */
    private EnhanceVideoEditor exportEditor;
    /**
     * Built once by prepareEditor on the first getSnapshot or on build(Context), then reused by
     * later snapshots until reset releases it.
     */
    private EnhanceVideoEditor snapshotEditor;
    /**
     * Single draw object that addAEFragmentsTo creates to span all AE fragments; refreshMvFilters
     * applies filter changes to it, and reset recycles it.
     */
    private CustomDrawM customDraw;
    /**
     * Noise-suppression level in 0..3, checked by setAudioNsLevel; applyToView passes it to the
     * view and doExport passes it to the export editor.
     */
    private int audioNsLevel;
    /**
     * Every subtitle and caption SEO built so far. The remove helpers take SEOs out of the view
     * only when they can still be removed from this list, and reset recycles all that remain.
     */
    private List<SEO> subtitleSeos;
    private CaptionEffectHandler captionHelper;
    private WatermarkBuilder watermarkBuilder;
    private Trailer trailer;
    private Watermark watermark;
    /**
     * Output size shared by every build step. Builds set the width to a maximum side (height 0),
     * or doExport sets the requested size, and getMediaObjectOutSize then rewrites both sides in
     * place.
     */
    private Size previewSize = new Size(0, 0);
    /**
     * Set true once applyToView has fed a view; export throws while it is set, and only reset
     * clears it.
     */
    private boolean playbackStarted;
    /**
     * 0 means no MV from RdVECore: addMvObjects then loads blendEffects into a fresh MVObject. Any
     * other value selects RdVECore.getCurrentMV(mvId).
     */
    private int mvId = 0;
    private boolean mvFilterEnabled;
    /**
     * Cleared at the start of buildVisualList and recycled and cleared by reset.
     */
    private List<M> cachedObjects = new ArrayList<>();
    /**
     * Visual groups from the last buildVisualList. buildTransitions pairs entry i with entry i + 1
     * for the transition of scene i.
     */
    private List<VisualM> visualObjects = new ArrayList<>();
    /**
     * Objects returned by the MV's createMediaObjects during the last addMvObjects, kept so
     * refreshMvVisualFilters can apply later filter changes to them.
     */
    private List<M> mvObjects;
    /**
     * Export length in ms; 0 means no limit. buildVisualList starts no new scene once its running
     * timeline position reaches this value, and the value also goes to the clip builders and
     * SingleMediaMatcher.
     */
    private int exportDurationMs = 0;
    /**
     * Passed to createMediaObjects and getMVMediaObjects when MV objects are built.
     */
    private boolean removeMusic = false;
    /**
     * Aspect ratio used by prepareAs for the snapshot editor. applyToView overwrites it from the
     * view, and prepareAs overwrites it from the first AE fragment.
     */
    private float previewAspect = 0;
    /**
     * AE fragments added by the caller, by MV compositions and by buildAEFragments.
     * buildAEFragments appends to this list and does not clear it; clearAEFragments and reset
     * empty it.
     */
    private List<FragmentTimeLine> aeFragmentInfos = new ArrayList<>();
    private List<MediaObject> backgroundMedia = new ArrayList<>();
    /**
     * Chooses the order of MV objects and subtitle SEOs in the data sources: true adds MV objects
     * first, false adds the subtitles first.
     */
    private boolean titlingEnabled = true;
    /**
     * Set by applyFilters and passed only to SingleMediaMatcher.matchSingleMedia in doExport.
     */
    private boolean filterEnabled = true;
    private ApplyLottieHandler aeHelper;
    /**
     * Monitor that prepareEditor waits on until the MV composition callback sets its delivered
     * flag.
     */
    private final Object lock = new Object();
    /**
     * Null until setMusicFilter is called; buildVisualList passes it to every video clip it builds
     * and to the audio of animated videos.
     */
    private MusicFilterType musicFilterType = null;
    /**
     * VideoObjects that MediaClipBuilder adds during buildVisualList. The mix-factor and
     * music-filter setters reach clip audio through this list, and reset recycles it.
     */
    private List<VideoObject> videoObjects;
    /**
     * Audio from addMusic with isAsInternal false. setMusicMixFactor changes only these objects.
     */
    private List<AudioObject> backgroundMusic;
    /**
     * Every Music accepted by addMusic(Music, boolean), kept so setMusicFilter can update it and
     * reset can unbind its AudioObject.
     */
    private List<Music> musicList;
    /**
     * EffectResources added by addEffect(EffectType, ...), grouped by type so that
     * clearEffect(EffectType) can take them back out of allEffects. The lists are filled through a
     * raw List.
     */
    private Map<EffectType, List<CaptionEffectHandler>> effectsByType;
    // key: filter id, or effect type ordinal when there is no filter id
    private Map<Integer, List<CaptionEffectHandler>> effectsById;
    /**
     * Every EffectResource added by either addEffect. Speed effects (SLOW..REVERSE) are applied to
     * the visual group at build time, and collectAnimationEffects turns the others into
     * animationEffects.
     */
    private List<EffectResource> allEffects;
    private List<Scene> scenes;
    /**
     * Subtitles with a non-empty path that are not applied by mask; buildSubtitles turns each into
     * SEOs.
     */
    private List<CaptionLiteObject> subtitles;
    /**
     * AnimationEffects built from per-media effect resources (animationEffectInfos);
     * updateEffects(view, media) swaps one media's share of them.
     */
    private List<AnimationEffects> appliedEffects;
    /**
     * AnimationEffects built from allEffects; updateEffects(view) rebuilds them and clearEffects
     * empties them.
     */
    private List<AnimationEffects> animationEffects;
    /**
     * Non-speed EffectResources taken from media with effect infos during buildVisualList.
     */
    private List<EffectResource> animationEffectInfos;
    /**
     * Audio that plays as the clips' own sound: the separate tracks of animated videos, the audio
     * of AE fragments, and music added with isAsInternal true. setOriginalMixFactor and
     * setMusicFilter reach it.
     */
    private List<AudioObject> originalAudioObjects;
    /**
     * MV blend effects, loaded into a fresh MVObject only when mvId is 0; setMV clears them.
     */
    private List<BlendEffectObject> blendEffects;
    private List<CaptionObject> captions;
    /**
     * Subtitles applied by mask. buildSubtitleGroup combines them into one blend object instead of
     * plain SEOs.
     */
    private List<CaptionLiteObject> maskedSubtitles;

    /**
     * Allocates every collection so that no list or map is null during builds. previewSize, mvId
     * and the flags start at their field values.
     */
    public VirtualVideo() {
        titlingEnabled = true;
        videoObjects = new ArrayList<>();
        backgroundMusic = new ArrayList<>();
        originalAudioObjects = new ArrayList<>();
        musicList = new ArrayList<>();
        effectsByType = new HashMap<>();
        effectsById = new HashMap<>();
        animationEffectInfos = new ArrayList<>();
        allEffects = new ArrayList<>();
        appliedEffects = new ArrayList<>();
        animationEffects = new ArrayList<>();
        scenes = new ArrayList<>();
        subtitles = new ArrayList<>();
        maskedSubtitles = new ArrayList<>();
        captions = new ArrayList<>();
        blendEffects = new ArrayList<>();
        mvId = 0;
        removeMusic = false;
        filterConfigs = new ArrayList<>();
        subtitleSeos = new ArrayList<>();
        captionHelper = new CaptionEffectHandler();
        aeHelper = new ApplyLottieHandler();
    }

    /**
     * Builds the SEOs for all plain subtitles and captions at the current previewSize and binds
     * them back to their owners, so the remove helpers can find them later. A subtitle binds its
     * SEO list; a caption binds a map from item path to SEO list. If two items of one caption
     * share a path, the map keeps only the later list, while both lists are in the result.
     */
    private List<SEO> buildSubtitles() {
        ArrayList<SEO> seoList = new ArrayList<>();
        HashMap<String, ArrayList<SEO>> pathMap;
        for (CaptionLiteObject captionLiteObject : subtitles) {
            // A subtitle with an empty path produces no SEO and keeps its old binding.
            if (!TextUtils.isEmpty(captionLiteObject.getPath())) {
                List<SEO> seos = CaptionEffectHandler.createSubtitleEffects(captionLiteObject, previewSize);
                captionLiteObject.bindInternalObject(seos);
                seoList.addAll(seos);
            }
        }
        // Must run before createCaptionEffects so that captions are laid out for the size of this
        // build.
        captionHelper.setVideoSize(previewSize);
        for (int i = 0, size = captions.size(); i < size; i++) {
            CaptionObject captionObject = captions.get(i);
            pathMap = new HashMap<>();
            for (CaptionLiteObject item : captionObject.getList()) {
                ArrayList<SEO> seos = captionHelper.createCaptionEffects(item);
                seoList.addAll(seos);
                pathMap.put(item.getPath(), seos);
            }
            captionObject.bindInternalObject(pathMap);
            captions.set(i, captionObject);
        }
        return seoList;
    }

    /**
     * Shifts the first AE fragment of each scene onto the whole timeline by adding the durations
     * of the scenes before it, and appends the shifted copies to aeFragmentInfos. Example: scenes
     * of 3 s and 4 s, with a fragment starting 0.5 s into the second, give a copy starting at 3.5
     * s.
     */
    private void buildAEFragments() {
        FragmentTimeLine aeFragment;
        FragmentTimeLine aeFragmentInfo;
        float offset = 0;
        for (int i = 0, size = scenes.size(); i < size; i++) {
            Scene scene = scenes.get(i);
            List<FragmentTimeLine> fragmentList = scene.getAllAEFragmentList();
            if (fragmentList != null) {
                // At most one fragment per scene is used, even if the scene lists several.
                int c = Math.min(1, fragmentList.size());
                for (int j = 0; j < c; j++) {
                    aeFragment = fragmentList.get(j);
                    aeFragmentInfo = new FragmentTimeLine((FragmentInfoImpl) aeFragment.getFragmentInfo(),
                            offset + aeFragment.getStartTime(), aeFragment.getDuration(), false);
                    aeFragmentInfos.add(aeFragmentInfo);
                }
            }
            // Every scene's duration counts toward the offset, including scenes with no fragment.
            offset += scene.getDuration();
        }
    }


    /**
     * Creates one Transition2 between visual groups i and i + 1 for each scene whose transition
     * type maps to one of the classes below. Types with no mapping, and a gray transition without
     * an alpha path, add nothing. A failure for one scene is printed and skipped, so the other
     * transitions are still built.
     */
    private List<Transition2> buildTransitions() {
        ArrayList<Transition2> transitions = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            try {
                if (i >= scenes.size()) {
                    break;
                }
                Transition transition = scenes.get(i).getTransition();
                if (transition != null) {
                    if (i >= visualObjects.size()) {
                        break;
                    }
                    VisualM a = visualObjects.get(i);
                    int next = i + 1;
                    if (next < scenes.size() && next < visualObjects.size()) {
                        VisualM b = visualObjects.get(i + 1);
                        // Both groups must last at least 500 ms; shorter pairs get no transition.
                        // The duration goes from seconds to ms with truncation, so 0.8 s becomes
                        // 800.
                        if (a.getDuration() >= 500 && b.getDuration() >= 500) {
                            int duration = (int) (transition.getDuration() * 1000);
                            Transition2 t = null;
                            if (transition.getType() == TransitionType.TRANSITION_OVERLAP) {
                                t = new TOverlap(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
                                t = new TBlinkBlack(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
                                t = new TBlinkWhite(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_TO_DOWN) {
                                t = new TDown(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_TO_UP) {
                                t = new TUp(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_TO_LEFT) {
                                t = new TLeft(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_TO_RIGHT) {
                                t = new TRight(a, b, duration);
                            } else if (transition.getType() == TransitionType.TRANSITION_GRAY) {
                                if (transition.getGrayAlphaPath() != null) {
                                    t = new TGray(a, b, transition.getGrayAlphaPath(), duration);
                                }
                            }
                            if (t != null) {
                                transitions.add(t);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transitions;
    }

    /**
     * Puts the masked subtitles that have at least one filter into one non-repeating MGroup and
     * wraps it in a BlendVisualM. The result has no element or exactly one.
     */
    List<VisualM> buildSubtitleGroup() {
        ArrayList<VisualM> mobjects = new ArrayList<>();
        if (maskedSubtitles.size() > 0) {
            MGroup mediaGroup = new MGroup().enableRepeat(false);
            VisualFilterConfig filterConfig = null;
            for (CaptionLiteObject c : maskedSubtitles) {
                if (c.getFilterList() != null && c.getFilterList().size() > 0) {
                    // Overwritten on each loop, so the whole blend uses the first filter of the
                    // last qualifying subtitle.
                    filterConfig = (VisualFilterConfig) c.getFilterList().get(0);
                    mediaGroup.addChild(CaptionEffectHandler.createSEO(c, previewSize));
                }
            }
            if (filterConfig != null && mediaGroup.getChildCount() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(4, mediaGroup);
                blendVisualM.setBlendSourceFilterType(filterConfig.getId(), filterConfig.build());
                mobjects.add(blendVisualM);
            }
        }
        return mobjects;
    }

    public static float getMediaInfo(String path, VideoConfig info) {
        return getMediaInfo(path, info, false);
    }

    /**
     * 获取指定媒体文件信息
     *
     * @param path
     * @param config
     * @param isAnalysisKeyFrames 是否需要分析指示帧
     * @return
     */
    public static float getMediaInfo(String path, VideoConfig config, boolean isAnalysisKeyFrames) {
        // Static pass-through to CoreUtils.readMediaInfo; config is filled by that call.
        return CoreUtils.readMediaInfo(path, config, isAnalysisKeyFrames);
    }

    /**
     * Seconds to milliseconds through ImageObjectHelper. Every timeline value handed to the engine
     * below goes through here or through a cast of seconds times 1000.
     */
    private static int toMs(float second) {
        return ImageObjectHelper.toMillis(second);
    }

    /**
     * @param scenes
     * @param aspectRatio 裁剪后的分辨率 =0 保持与素材一致
     * @param outSize     通过参数得到输出结果大小
     * @return
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, Size outSize) {
        return getMediaObjectOutSize(scenes, aspectRatio, outSize, false, false);
    }

    /**
     * @param scenes
     * @param aspectRatio        裁剪后的分辨率 =0 保持与素材一致
     * @param outSize            通过参数得到输出结果大小
     * @param isLongMediaCompose
     * @param isForSurfaceEncoder
     * @return
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, Size outSize, boolean isLongMediaCompose, boolean isForSurfaceEncoder) {
        // Copies the scene list before handing it to the editor. outSize is both input and output:
        // its larger side is the size cap, or 640 when both sides are 0. Example: (1080, 0) caps
        // at 1080, and the call then rewrites outSize with the computed size. The two flags are
        // passed straight through.
        return EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<>(scenes), outSize, aspectRatio, outSize.max() > 0 ? outSize.max() : 640, isLongMediaCompose, isForSurfaceEncoder);
    }

    /**
     * 根据时间提取图片
     *
     * @param path     要解析的视频
     * @param position 要提取的图片的时间（秒）
     * @param dst      保存的位图
     * @return
     */
    public static boolean getSnapShot(String path, float position, Bitmap dst) {
        // Seconds to ms by truncation: 1.2345 s requests 1234 ms.
        return EnhanceVideoEditor.getSnapshot(path, dst, (int) (position * 1000), false);
    }

    /**
     * 根据时间提取图片
     *
     * @param path      要解析的视频
     * @param position  要提取的图片的时间（秒）
     * @param dst       保存的位图
     * @param isFastGet true 启用快速模式获取
     * @return
     */
    public static boolean getSnapShot(String path, float position, Bitmap dst, boolean isFastGet) {
        return EnhanceVideoEditor.getSnapshot(path, dst, (int) (position * 1000), isFastGet);
    }

    /**
     * 根据时间提取图片并保存到文件
     *
     * @param path       要解析的视频
     * @param outputPath 保存图片的路径，jpg，png
     * @param position   要提取的图片的时间（秒）
     * @param reqWidth   宽
     * @param reqHeight  高
     * @return true 成功，false 失败
     */
    public static boolean getSnapShot(String path, String outputPath, float position, int reqWidth, int reqHeight) {
        // Empty or null paths fail at once without touching the file system.
        if (path == null || path.isEmpty() || outputPath == null || outputPath.isEmpty()) {
            return false;
        }
        // A non-positive width or height makes the bitmap take the source video's own size, read
        // with getMediaInfo.
        if (reqWidth <= 0 || reqHeight <= 0) {
            VideoConfiguration info = new VideoConfiguration();
            EnhanceVideoEditor.getMediaInfo(path, info, null);
            reqWidth = info.getVideoWidth();
            reqHeight = info.getVideoHeight();
        }
        // A negative position is replaced by 0.1 s instead of failing.
        if (position < 0) {
            position = 0.1f;
        }
        Bitmap temp = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        if (EnhanceVideoEditor.getSnapshot(path, temp, (int) (position * 1000), false)) {
            try {
                // The flag is true only for a lower-case ".png" extension; 80 is passed along with
                // it.
                BitmapUtils.saveBitmapToFile(temp, ".png".equals(extensionOf(outputPath)), 80, outputPath);
            } catch (IOException e) {
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the text from the last dot of the whole path, dot included: "out.png" gives ".png",
     * a path without a dot gives "". A dot in a folder name counts when the file name has none, so
     * "a.dir/frame" gives ".dir/frame".
     */
    private static String extensionOf(String savePath) {
        int dot = savePath.lastIndexOf(".");
        return dot >= 0 ? savePath.substring(dot) : "";
    }

    public static Music createMusic(String musicPath) {
        return new Music(musicPath);
    }

    public static Scene createScene() {
        return new Scene();
    }

    /**
     * Largest timelineTo in the list, or 0 for an empty list. buildVisualList uses it to find the
     * end of a scene's animation group.
     */
    private int maxTimelineTo(List<VisualM> list) {
        int maxTimeline = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            maxTimeline = Math.max(maxTimeline, list.get(i).getTimelineTo());
        }
        return maxTimeline;
    }

    /**
     * Fills a new Music and hands it to addMusic(Music, boolean), which may throw. If that call
     * rejects the timeline, the Music is still returned but is stored nowhere.
     */
    private Music addMusicInternal(String path, float start, float end, float timelineStart, float timelineEnd, int
            mixFactor, float speed, MusicFilterType musicFilterType, boolean isAsInternal) throws InvalidArgumentException {
        Music music = createMusic(path);
        music.setTimeRange(start, end);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(musicFilterType);
        addMusic(music, isAsInternal);
        return music;
    }

    /**
     * Creates or resets the snapshot editor and builds the whole composition into it. With
     * obtainedOriginalFrames it first loads the MV composition; a false return from loadMV makes
     * this method block until onComposition runs. previewSize is zeroed so prepareAs and
     * getMediaObjectOutSize compute it from scratch.
     */
    private synchronized VirtualVideo prepareEditor(Context context, boolean obtainedOriginalFrames, int outColor) throws InvalidStateException {
        if (!RdVECore.isInitialized()) {
            LogUtil.e("RdVECore  not be initialized.................");
            throw new InvalidStateException("RdVECore  not be initialized.");
        }
        if (snapshotEditor == null) {
            snapshotEditor = new EnhanceVideoEditor(context);
        } else {
            snapshotEditor.reset();
        }
        previewSize.set(0, 0);
        if (obtainedOriginalFrames) {
            // One-element array so that the anonymous callback can set the flag that the waiting
            // loop reads.
            final boolean[] delivered = {false};
            if (!aeHelper.loadMV(context, mvId, scenes, new ApplyLottieHandler.AEFragmentCallback() {
                @Override
                public void onComposition(FragmentInfoImpl fragment) {
                    if (fragment != null) {
                        // The composition is added as a forced all-scene fragment, so
                        // hasAllSceneFragment later skips the scenes' own media and mvId is kept.
                        fragment.setUseAllScene(true);
                        addFragmentInternal(fragment, 0, 0, true);
                    }
                    // Notifies on lock rather than on this, because this synchronized method still
                    // holds the object's monitor while it waits.
                    synchronized (lock) {
                        delivered[0] = true;
                        lock.notifyAll();
                    }
                }

            })) {
                synchronized (lock) {
                    try {
                        // The loop guards against spurious wake-ups. If onComposition already ran
                        // before loadMV returned, the flag is already true and there is no wait.
                        // An interrupt ends the wait and the build goes on without the
                        // composition.
                        while (!delivered[0]) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        prepareAs(obtainedOriginalFrames, outColor);
        return this;
    }

    /**
     * Wraps the fragment in a FragmentTimeLine and appends it. A non-forced all-scene fragment
     * sets mvId to 0, so the RdVECore MV is dropped in favor of the fragment. The fragment must be
     * a FragmentInfoImpl, or the cast throws ClassCastException.
     */
    private VirtualVideo addFragmentInternal(AEFragmentInfo fragmentInfo, float duration, float transitionTime, boolean force) {
        FragmentTimeLine aeFragmentInfo = new FragmentTimeLine((FragmentInfoImpl) fragmentInfo, duration, transitionTime, force);
        aeFragmentInfos.add(aeFragmentInfo);
        if (fragmentInfo.isUseAllScene() && !force) {
            mvId = 0;
        }
        return this;
    }

    /**
     * Map key for effectsById: the filter id, or the effect type's ordinal when the id is -1.
     * Example: filter id 12 gives key 12, while id -1 with a type of ordinal 3 gives 3, so filter
     * id 3 would share that list. A null type with id -1 would throw, so callers check that case
     * first.
     */
    private Integer effectKey(EffectInfo effect) {
        int effectId = effect.getFilterId();
        int key;
        if (effectId == -1) {
            key = effect.getEffectType().ordinal();
        } else {
            key = effectId;
        }
        return key;
    }

    public VirtualVideo setConfiguration() {
        return this;
    }

    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    /**
     * Turns the scenes into timeline-placed visual groups and returns them. groupTime is the
     * running position in ms across the whole timeline, mGroupTime is the position inside the
     * current scene, and effectEndTime is where the last placed group ends. firstSceneDuration is
     * the end of a leading AE fragment; only when it is above 0 do groups get explicit timeline
     * ranges. As side effects it fills videoObjects, originalAudioObjects and
     * animationEffectInfos.
     */
    private List<VisualM> buildVisualList(Context context, boolean exportMode) {
        // Cleared first so that a rebuild does not keep objects from the previous build.
        visualObjects.clear();
        ArrayList<VisualM> visualGroup = new ArrayList<>();
        cachedObjects.clear();
        videoObjects.clear();
        PermutationMode permutationMode;
        int firstSceneDuration = 0;
        int groupTime = 0;
        boolean isVideoEffect;
        int effectEndTime = 0;
        for (int i = 0, size = scenes.size(); i < size; i++) {
            Scene scene = scenes.get(i);
            // Once groupTime reaches a non-zero export limit, the remaining scenes are skipped.
            // Example: with a 10 s limit and linear 6 s scenes, the second scene starts at 6000 <
            // 10000 and is built, and a third starting at 12000 is not.
            if ((exportDurationMs == 0 || exportDurationMs > groupTime)) {
                List<MediaObject> mediaObjects = scene.getAllMedia();
                if (i == 0) {
                    // A first scene with no media but with an AE fragment reserves the fragment's
                    // length as leading time. Example: a fragment ending at 2.5 s moves groupTime
                    // and effectEndTime to 2500. Without a fragment the scene adds nothing.
                    if (mediaObjects == null || mediaObjects.size() == 0) {
                        List<FragmentTimeLine> aeFragmentList = scene.getAllAEFragmentList();
                        if (aeFragmentList != null && aeFragmentList.size() > 0) {
                            firstSceneDuration = toMs(aeFragmentList.get(0).getEndTime());
                            groupTime += firstSceneDuration;
                            effectEndTime = firstSceneDuration;
                        }
                        continue;
                    } else {
                        // A first scene that has media records the fragment's end for group
                        // placement but does not move groupTime.
                        List<FragmentTimeLine> aeFragmentList = scene.getAllAEFragmentList();
                        if (aeFragmentList != null && aeFragmentList.size() > 0) {
                            FragmentTimeLine modal = aeFragmentList.get(0);
                            if (modal != null) {
                                firstSceneDuration = toMs(modal.getEndTime());
                                effectEndTime = firstSceneDuration;
                            }
                        }
                    }
                } else if (mediaObjects == null || mediaObjects.size() == 0) {
                    continue;
                }
                permutationMode = scene.getPermutationMode();
                // Starts as the full preview; combination mode narrows it to the scene's display
                // aspect ratio.
                Rect cropRect = new Rect(0, 0, previewSize.width, previewSize.height);
                if (permutationMode == PermutationMode.COMBINATION_MODE) {
                    MiscUtils.fixClipRect(scene.getDisAspectRatioByCombination(), previewSize.width,
                            previewSize.height, cropRect);
                }

                List<VisualM> preGroup = new ArrayList<>();
                int size2 = mediaObjects.size();
                int mGroupTime = 0;
                List<VisualM> animGroup = new ArrayList<>();
                // True when any media of the scene has animation groups. A media with effect infos
                // sets it to false, and it stays false for the rest of this scene because it is
                // only recomputed per scene.
                isVideoEffect = hasAnimationGroups(scene);
                for (int j = 0; j < size2; j++) {
                    MediaObject mediaObject = mediaObjects.get(j);
                    int mediaStart = groupTime;
                    boolean simpleAnim;
                    List<AnimationGroup> groups = mediaObject.getAnimGroupList();
                    List<VisualM> effectGroup = null;
                    boolean hasEffect = false;
                    // simpleAnim means the media has no animation groups.
                    if (groups == null || groups.size() == 0) {
                        simpleAnim = true;
                    } else {
                        simpleAnim = false;
                    }

                    List<EffectInfo> effectInfos = mediaObject.getEffectInfos();
                    // Media with effect infos are built as simple clips even if they have groups.
                    // hasEffect is set only for a speed effect (SLOW..REVERSE ordinals); those
                    // clips go to effectGroup so the speed effect applies to them alone.
                    if (effectInfos != null && effectInfos.size() > 0) {
                        effectGroup = new ArrayList<>();
                        simpleAnim = true;
                        isVideoEffect = false;
                        for (int k = 0, sizeEffect = effectInfos.size(); k < sizeEffect; k++) {
                            EffectInfo checkItem = effectInfos.get(k);
                            EffectType effectType = checkItem.getEffectType();
                            if (effectType != null && effectType.ordinal() >= EffectType.SLOW.ordinal() &&
                                    effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                                hasEffect = true;
                                break;
                            }
                        }
                    }
                    if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        if (simpleAnim) {
                            int time;
                            // In an animated scene each plain image gets its own merged MGroup in
                            // animGroup. The end passed is mGroupTime + time, so in linear mode
                            // the group covers the time just before that point.
                            if (isVideoEffect) {
                                ArrayList<VisualM> images = new ArrayList<>();
                                time = MediaClipBuilder.addImageClip(context,
                                        images, permutationMode, mediaObject, groupTime, exportDurationMs, 0, true,
                                        exportMode, cropRect);
                                addGroupIfNotEmpty(true, isVideoEffect, isVideoEffect ? animGroup : visualGroup, images, permutationMode, groupTime
                                        , mGroupTime + time, mediaObject);
                            } else {
                                time = MediaClipBuilder.addImageClip(context,
                                        hasEffect ? effectGroup : preGroup, permutationMode, mediaObject, groupTime,
                                        exportDurationMs, 0,
                                        false, exportMode, cropRect);
                            }
                            // Only linear mode advances time per media. In combination mode all
                            // media start at the same groupTime, and the scene duration is added
                            // once at the end of the scene.
                            if (scene.getPermutationMode() == PermutationMode.LINEAR_MODE) {
                                mGroupTime += time;
                                groupTime += time;
                            }
                        } else {
                            // Each valid animation group is built on its own; the media's time is
                            // the longest of them. isShowByRectF chooses between a rect-driven
                            // builder and a timeline builder.
                            int size3 = groups.size();
                            int time = 0;
                            ArrayList<VisualM> images = new ArrayList<>();
                            for (int k = 0; k < size3; k++) {
                                AnimationGroup quality = groups.get(k);
                                if (!quality.isValid()) {
                                    continue;
                                }
                                int t;
                                AnimationObject preObject = (AnimationObject) quality.getAnimationObjectList().get(0);
                                if (!preObject.isShowByRectF()) {
                                    t = MediaClipBuilder.createImageTimeline(isVideoEffect ? images : preGroup,
                                            permutationMode, mediaObject, quality,
                                            exportDurationMs, 0, isVideoEffect, groupTime
                                            , mGroupTime
                                            ,
                                            cropRect);
                                } else {
                                    t = MediaClipBuilder.addAnimatedImages(isVideoEffect ? images : preGroup,
                                            permutationMode, mediaObject, quality,
                                            exportDurationMs, 0, isVideoEffect, groupTime
                                            , mGroupTime
                                            ,
                                            cropRect);
                                }
                                time = Math.max(time, t);
                            }
                            if (scene.getPermutationMode() == PermutationMode.LINEAR_MODE) {
                                mGroupTime += time;
                                groupTime += time;
                            }
                            // When isVideoEffect is false the builders wrote into preGroup, so
                            // images is empty and nothing is added here.
                            addGroupIfNotEmpty(true, isVideoEffect, animGroup, images, permutationMode, groupTime, mGroupTime, mediaObject);
                        }
                    } else {
                        if (simpleAnim) {
                            int time;
                            if (isVideoEffect) {
                                // Same pattern as the image branch, but video clips also add to
                                // videoObjects and get the music filter.
                                ArrayList<VisualM> vEFF = new ArrayList<>();
                                time = MediaClipBuilder.addVideoClip(context, vEFF, videoObjects, permutationMode,
                                        mediaObject, groupTime, exportDurationMs, 0, true, exportMode, mGroupTime,
                                        cropRect, musicFilterType);
                                addGroupIfNotEmpty(true, isVideoEffect, isVideoEffect ? animGroup : visualGroup, vEFF, permutationMode, groupTime
                                        , mGroupTime + time, mediaObject);
                            } else {
                                time = MediaClipBuilder.addVideoClip(context, hasEffect ? effectGroup : preGroup,
                                        videoObjects, permutationMode,
                                        mediaObject, groupTime, exportDurationMs, 0, false, exportMode, mGroupTime,
                                        cropRect,
                                        musicFilterType);
                            }

                            if (scene.getPermutationMode() == PermutationMode.LINEAR_MODE) {
                                mGroupTime += time;
                                groupTime += time;
                            }
                        } else {
                            int size3 = groups.size();
                            int time = 0;
                            ArrayList<VisualM> vEFF = new ArrayList<>();
                            // The clips are built muted. If the media was not muted, its sound is
                            // then added once as a separate AudioObject, instead of once per
                            // animated copy.
                            boolean hasA = mediaObject.isAudioMute();
                            mediaObject.setAudioMute(true);
                            for (int k = 0; k < size3; k++) {
                                AnimationGroup quality = groups.get(k);
                                if (!quality.isValid()) {
                                    continue;
                                }
                                AnimationObject preObject = (AnimationObject) quality.getAnimationObjectList().get(0);
                                int t;
                                if (!preObject.isShowByRectF()) {
                                    t = MediaClipBuilder.createVideoTimeline(isVideoEffect ? vEFF : preGroup, videoObjects,
                                            permutationMode,
                                            mediaObject, quality, groupTime, exportDurationMs, 0, isVideoEffect,
                                            mGroupTime, cropRect);
                                } else {
                                    t = MediaClipBuilder.addAnimatedVideos(isVideoEffect ? vEFF : preGroup, videoObjects,
                                            permutationMode,
                                            mediaObject, quality, groupTime, exportDurationMs, 0, isVideoEffect,
                                            mGroupTime, cropRect);
                                }
                                time = Math.max(time, t);
                            }
                            if (!hasA) {
                                M audioMedia = EnhanceVideoEditor.createMediaObject(
                                        (Context) null, mediaObject.getMediaPath(), true);
                                if (audioMedia instanceof AudioObject) {
                                    AudioObject audioObject = (AudioObject) audioMedia;
                                    audioObject.setTimeRange(toMs(mediaObject.getTrimStart()), toMs(mediaObject
                                            .getTrimEnd()));
                                    int audioTimeStart;
                                    int audioTimeEnd;
                                    // An explicit media timeline is offset by effectEndTime;
                                    // otherwise the audio follows the scene position. Example:
                                    // effectEndTime 2000, mGroupTime 3000 and time 4000 give
                                    // 5000–9000.
                                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                                        audioTimeStart = toMs(mediaObject.getTimelineFrom()) + effectEndTime;
                                        audioTimeEnd = toMs(mediaObject.getTimelineTo()) + effectEndTime;
                                    } else {
                                        audioTimeStart = effectEndTime + mGroupTime;
                                        audioTimeEnd = audioTimeStart + time;

                                    }
                                    audioObject.setTimelineRange(audioTimeStart, audioTimeEnd);
                                    // Accepts a forward range, or the 0–0 range that addMusic also
                                    // accepts; anything else is dropped.
                                    if (audioObject.getTimelineFrom() < audioObject.getTimelineTo()
                                            || (audioObject.getTimelineTo() == audioObject.getTimelineFrom()
                                            && audioObject.getTimelineFrom() == 0)) {
                                        MediaClipBuilder.applyAudioFilter(audioObject, mediaObject, musicFilterType);
                                        audioObject.setMixFactor(mediaObject.getMixFactor());
                                        audioObject.setSpeed(mediaObject.getSpeed());
                                        audioObject.setFadeInOut(100, 100);
                                        originalAudioObjects.add(audioObject);
                                    }
                                }

                            }
                            if (scene.getPermutationMode() == PermutationMode.LINEAR_MODE) {
                                mGroupTime += time;
                                groupTime += time;
                            }
                            addGroupIfNotEmpty(true, isVideoEffect, animGroup, vEFF, permutationMode, groupTime, mGroupTime, mediaObject);
                        }
                    }
                    // Records where this media starts and ends on the whole timeline, in seconds, so
                    // its effects are placed there.
                    mediaObject.getInternalObj().setTimeRange(ImageObjectHelper.toSeconds(mediaStart), ImageObjectHelper
                            .toSeconds(mediaStart) + mediaObject.getDuration());
                    if (hasEffect) {
                        // Speed resources are applied to this media's own effectGroup. Other
                        // resources are saved for collectAnimationEffects, which builds
                        // appliedEffects.
                        List<EffectResource> effectItemList = mediaObject.getInternalObj().getResources();
                        if (effectItemList != null) {
                            for (int k = 0, size3 = effectItemList.size(); k < size3; k++) {
                                EffectResource item = effectItemList.get(k);
                                if (item == null) {
                                    continue;
                                }
                                if (item.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                                        && item.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                                    SpeedEffectUtils.apply(item, effectGroup, item.getExtraArgs());
                                } else {
                                    animationEffectInfos.add(item);
                                }
                            }
                        }
                        // Effect clips join preGroup after this scene's plain clips.
                        preGroup.addAll(effectGroup);
                    }
                }
                int groupEndTime;
                // The scene's plain clips become one MGroup. Example: when a leading fragment
                // exists, effectEndTime 2500 and a 4 s scene give the range 2500–6500.
                if (preGroup.size() > 0) {
                    MGroup mediaGroup = new MGroup(preGroup);
                    groupEndTime = effectEndTime + toMs(scene.getDuration());
                    if (firstSceneDuration > 0)
                        mediaGroup.setTimelineRange(effectEndTime, groupEndTime);
                    visualGroup.add(mediaGroup);
                } else {
                    groupEndTime = effectEndTime;
                }
                // The animated groups follow the plain group: effectEndTime becomes groupEndTime
                // plus the latest end inside. Example: 6500 + 3000 gives 9500.
                if (animGroup.size() > 0) {
                    MGroup animGroup2 = new MGroup(animGroup);
                    effectEndTime = maxTimelineTo(animGroup) + groupEndTime;
                    if (firstSceneDuration > 0) {
                        animGroup2.setTimelineRange(groupEndTime, effectEndTime);
                    }
                    visualGroup.add(animGroup2);
                } else {
                    effectEndTime = groupEndTime;
                }
                if (permutationMode == PermutationMode.COMBINATION_MODE) {
                    groupTime += toMs(scene.getDuration());
                }
            }
        }
        // Only the first speed effect in allEffects is applied to the whole result; any later ones
        // are ignored by the break.
        for (int i = 0, size = allEffects.size(); i < size; i++) {
            EffectResource item = allEffects.get(i);
            if (item.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                    && item.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                SpeedEffectUtils.apply(item, visualGroup, item.getExtraArgs());
                break;
            }
        }
        return visualGroup;
    }


    /**
     * Lets aeHelper apply Lottie data to every AE fragment, then adds each fragment's groups to
     * visualList and its audio to originalAudioObjects. One CustomDrawM then spans the time from
     * the earliest start to the latest end and renders whichever fragments are active at each
     * moment.
     */
    private void addAEFragmentsTo(Context context, List<VisualM> visualList) {
        ArrayList<RenderableTimeLine> fragmentList = new ArrayList<>();
        int duration;
        aeHelper.applyLottie(context, aeFragmentInfos);
        float start = Float.MAX_VALUE;
        float end = Float.MIN_VALUE;
        for (FragmentTimeLine item : aeFragmentInfos) {
            start = Math.min(start, item.getStartTime());
            end = Math.max(end, item.getEndTime());
            fragmentList.add(item);
            visualList.addAll(item.getGroups());
            originalAudioObjects.addAll(item.getAudioObjects());
        }
        // Example: fragments at 0–2 s and 2–5 s give start 0 and end 5, so the custom draw lasts
        // 5000 ms on the timeline range 0–5000.
        if (fragmentList.size() > 0) {
            final float during = end - start;
            final float spanStart = start;
            duration = (int) (during * 1000);
            customDraw = new CustomDrawM(duration) {
                @Override
                public void draw(Canvas canvas, float amount) {
                    // amount is the time in seconds from the start of the span. With the example
                    // above, 3 s draws the second fragment at (3 − 2) / 3 ≈ 0.33. A fragment's end
                    // time is exclusive.
                    float time = amount + spanStart;
                    for (RenderableTimeLine item : fragmentList) {
                        if (time < item.getStartTime() || time >= item.getEndTime()) {
                            continue;
                        }
                        float groupTime = time - item.getStartTime();
                        item.render(canvas, groupTime / item.getDuration());
                    }
                }
            };
            customDraw.setTimelineRange(toMs(spanStart), toMs(spanStart) + duration);
            // Every current filter is attached; the flag is true only for the first one, then the
            // list is closed with addFilterTypeFinished.
            for (int i = 0; i < filterConfigs.size(); i++) {
                customDraw.addFilterType(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }
            customDraw.addFilterTypeFinished();
            visualList.add(customDraw);
        }
    }

    /**
     * Converts background images and videos into engine objects placed by their own timeline
     * range, skipping other media types. They are inserted at the front of list, so they are added
     * to the editor or view before the scene visuals.
     */
    private void addBackgroundMediaTo(Context context, final List<VisualM> list, boolean isExportMode) {
        ArrayList<VisualM> mediaGroup = new ArrayList<>();
        for (MediaObject item : backgroundMedia) {
            ImageObject audioObject;
            if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                audioObject = new ImageObject(item.getMediaPath(),
                        (int) (item.getIntrinsicDuration() * 1000),
                        item.getWidthInternal(),
                        item.getHeightInternal());
            } else if (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                audioObject = new VideoObject(item.getMediaPath(),
                        (int) (item.getIntrinsicDuration() * 1000),
                        item.getWidthInternal(),
                        item.getHeightInternal(),
                        item.isHasAudio());
            } else {
                continue;
            }
            // Laid out against the full preview rectangle, with no scene crop.
            MediaClipBuilder.applyMediaToImage(context, audioObject, item, isExportMode, new Rect(0, 0, previewSize.width,
                    previewSize.height), false);
            audioObject.setTimelineRange(toMs(item.getTimelineFrom()), toMs(item.getTimelineTo()));
            if (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObject = (VideoObject) audioObject;
                videoObject.setMixFactor(item.getMixFactor());
                videoObject.setSpeed(item.getSpeed());
                videoObject.enableForceSW(item.isForceSWDecoder());
                // Audio type 2 when the media has its own mix factor, otherwise 0.
                videoObject.setAudioType(item.isIndependentMixFactor() ? 2 : 0);
            }
            mediaGroup.add(audioObject);
        }
        list.addAll(0, mediaGroup);
    }

    /**
     * Feeds the whole composition to a preview view. Order: visuals (background first), subtitles
     * and MV objects in the order set by titlingEnabled, the masked-subtitle blend, internal
     * audio, background music, per-media and global effects, transitions, then preview setup,
     * trailer and noise level. addDataSources commits everything and seekTo(0) rewinds.
     */
    private void applyToView(VirtualVideoView view) {
        // A view still holding another VirtualVideo is reset before new sources are added.
        if (view.getVirtualVideo() != this) {
            view.reset();
        }
        // Width set to the view's maximum side and height 0, so the next call computes both sides
        // for the view's aspect ratio.
        previewSize.set(view.getPreviewMaxWH(), 0);
        previewAspect = view.getPreviewAspectRatio();
        List<VisualM> visualList = new ArrayList<>();
        getMediaObjectOutSize(scenes, previewAspect, previewSize);
        List<Transition2> transitions = new ArrayList<>();
        // An all-scene AE fragment replaces the scenes' own media, so no scene visuals or
        // transitions are built.
        if (!hasAllSceneFragment()) {
            visualList = buildVisualList(view.getContext(), false);
            visualObjects.addAll(visualList);
            transitions = buildTransitions();
        }

        addBackgroundMediaTo(view.getContext(), visualList, false);
        buildAEFragments();
        addAEFragmentsTo(view.getContext(), visualList);
        List<AnimationEffects> tmp = collectAnimationEffects(animationEffectInfos);
        if (tmp.size() > 0) {
            appliedEffects.addAll(tmp);
        }
        tmp = collectAnimationEffects(allEffects);
        if (tmp.size() > 0) {
            animationEffects.addAll(tmp);
        }
        for (VisualM item : visualList) {
            view.addDataSource(item);
        }
        subtitleSeos.clear();
        subtitleSeos.addAll(buildSubtitles());
        if (titlingEnabled) {
            addMvToView(view);
            for (SEO item : subtitleSeos) {
                // SEOs with an empty or reversed range are kept in subtitleSeos but not given to
                // the view; the remove helpers rely on the same check.
                if (item.getTimelineFrom() < item.getTimelineTo()) {
                    view.addDataSource(item);
                }
            }
        } else {
            for (SEO item : subtitleSeos) {
                if (item.getTimelineFrom() < item.getTimelineTo()) {
                    view.addDataSource(item);
                }
            }
            addMvToView(view);
        }
        visualList = buildSubtitleGroup();
        for (VisualM item : visualList) {
            view.addDataSource(item);
        }
        for (int i = 0; i < originalAudioObjects.size(); i++) {
            AudioObject item = originalAudioObjects.get(i);
            view.addDataSource(item);
        }
        for (int i = 0; i < backgroundMusic.size(); i++) {
            AudioObject item = backgroundMusic.get(i);
            view.addDataSource(item);
        }
        for (AnimationEffects item : appliedEffects) {
            view.addDataSource(item);
        }
        for (AnimationEffects item : animationEffects) {
            view.addDataSource(item);
        }
        for (Transition2 item : transitions) {
            view.addDataSource(item);
        }
        view.configurePreview(previewSize.max(), view.getPreviewAspectRatio(), false);
        if (trailer != null) {
            addTrailerSource(view.getEditor());
        }
        view.setAudioNsLevel(audioNsLevel);
        view.addDataSources();
        view.seekTo(0);
        view.setVirtualVideo(this);
        // From now on export refuses to run on this object until reset.
        playbackStarted = true;
    }

    private void removeSubtitleFromView(VirtualVideoView view, CaptionLiteObject mediaObject) {
        Object object = mediaObject.getBindInternalObject();
        // The bound SEO, or the SEOs buildSubtitles bound as a list, leave the view. They are
        // recycled neither here nor by the caller.
        List<?> bound = object instanceof List ? (List<?>) object : Collections.singletonList(object);
        for (Object each : bound) {
            if (each instanceof SEO) {
                SEO item = (SEO) each;
                // remove succeeds only for an SEO still tracked, so a second call does not remove
                // it from the view again. A null binding becomes a list holding null, which
                // matches nothing.
                if (subtitleSeos.remove(item) && item.getTimelineFrom() < item.getTimelineTo()) {
                    view.updatePreparedSource(item, null, false);
                }
            }
        }
    }

    /**
     * Takes a caption's SEOs out of the view, recycles every one of them (tracked or not), and
     * empties the bound map. The binding is cleared first, so a repeated call finds null and does
     * nothing.
     */
    private void removeCaptionFromView(VirtualVideoView view, CaptionObject captionObject) {
        Object object = captionObject.getBindInternalObject();
        if (object != null) {
            captionObject.bindInternalObject(null);
            // buildSubtitles binds a HashMap and updateCaption a LinkedHashMap, which is a HashMap
            // too, so this cast holds for both.
            HashMap<String, ArrayList<SEO>> pathMap = (HashMap<String, ArrayList<SEO>>) object;
            for (Map.Entry<String, ArrayList<SEO>> entry : pathMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                for (SEO item : entry.getValue()) {
                    if (item == null) {
                        continue;
                    }
                    if (subtitleSeos.remove(item)) {
                        view.updatePreparedSource(item, null, false);
                    }
                    item.recycle();
                }
                entry.getValue().clear();
            }
            pathMap.clear();
        }
    }

    /**
     * Adds the watermark image as a static SEO sized from the file and placed against previewSize.
     * Missing or empty paths, or files that do not exist, add nothing.
     */
    private void addWatermarkSource(Watermark watermark, EnhanceVideoEditor editor) {
        if (watermark.getPath() == null || TextUtils.isEmpty(watermark.getPath())) {
            return;
        }
        if (!FileUtils.isExist(editor.getContext(), watermark.getPath())) {
            return;
        }
        VideoConfiguration info = new VideoConfiguration();
        int w, h;
        String path = watermark.getPath();
        if (path.startsWith("asset")) {// in asset
            String asset = path.replaceFirst("assets://", "");
            asset = asset.replaceFirst("asset://", "");
            w = 0;
            h = w;
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(editor.getContext().getAssets().open(asset));
                if (bitmap != null) {
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EnhanceVideoEditor.getMediaInfo(watermark.getPath(), info, null);
            w = info.getVideoWidth();
            h = info.getVideoHeight();
        }
        RectF rect = watermark.getShowRect();
        SEO seo = new SEO(watermark.getPath(), w, h);
        Rect showRect = new Rect();
        int viewX = 0, viewY = 0, viewW = w, viewH = h;
        // Layout mode: rect fractions are relative to previewSize. A zero width or height is
        // derived from the other side and the image aspect. Example: preview 1280 × 720, image 200
        // × 100, left 1, top 0.05, width 0, height 0.1 give height 72, width 144, x = (1280 − 144)
        // × 1 = 1136, y = 36.
        if (watermark.isUseLayoutRect()) {// use layout rectangle
            seo.setLayoutMode(0);
            float scale = w / (float) h;
            if (rect != null) {
                viewX = (int) (previewSize.width * rect.left);
                viewY = (int) (previewSize.height * rect.top);
                if (rect.width() == 0) {
                    viewH = (int) (previewSize.height * rect.height());
                    viewW = (int) (viewH * scale);
                    viewX = (int) ((previewSize.width - viewW) * rect.left);
                } else if (rect.height() == 0) {
                    viewW = (int) (previewSize.width * rect.width());
                    viewH = (int) (viewW / scale);
                    viewY = (int) ((previewSize.height - viewH) * rect.top);
                } else {
                    viewW = (int) (previewSize.width * rect.width());
                    viewH = (int) (previewSize.height * rect.height());
                }
            }
            showRect.set(viewX, viewY, viewX + viewW, viewY + viewH);
        } else {
            // Default mode keeps the image size, scaled by right and bottom when they are
            // positive. left and top place it within the free space: left 0 is flush left, 1 flush
            // right. Example: width 200 on a 1280 preview with left 1 gives x 1080.
            if (watermark.getShowMode() == Watermark.MODE_DEFAULT) {// use default video rectangle
                if (rect != null) {
                    if (rect.right > 0)
                        viewW *= rect.right;
                    if (rect.bottom > 0)
                        viewH *= rect.bottom;
                    viewX = (int) ((previewSize.width - viewW) * rect.left);
                    viewY = (int) ((previewSize.height - viewH) * rect.top);
                }
                showRect.set(viewX, viewY, viewX + viewW, viewY + viewH);
                seo.setLayoutMode(0);
            } else {// use custom
                // Custom modes read all four rect edges as fractions of the preview. Layout mode
                // is 2 for expanding, 1 for the other custom modes and 0 for
                // MODE_CUSTOM_RECT_NONE.
                if (rect != null) {
                    viewX = (int) (previewSize.width * rect.left);
                    viewY = (int) (previewSize.height * rect.top);
                }
                showRect.set(viewX, viewY, (int) (previewSize.width * rect.right),
                        (int) (previewSize.height * rect.bottom));
                if (watermark.getShowMode() != Watermark.MODE_CUSTOM_RECT_NONE) {
                    seo.setLayoutMode(watermark.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING ? 2 : 1);
                } else {
                    seo.setLayoutMode(0);
                }
            }
        }
        seo.setShowRectangle(showRect, showRect, viewW, viewH);
        seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        // The watermark lasts at least until the video ends. Example: end time 0 on a 12 s video
        // gives 0–12000.
        seo.setTimelineRange(
                (int) (watermark.getStartTime() * 1000),
                (int) (Math.max(watermark.getEndTime(), getDuration()) * 1000));
        editor.addDataSource(seo);
    }

    /**
     * Builds the composition into an export or snapshot editor in the same way applyToView feeds a
     * view. Differences: audio is added before subtitles, SEOs with empty ranges are added too,
     * and watermark and trailer are left to doExport.
     */
    private synchronized void applyToEditor(EnhanceVideoEditor editor, float ratio, boolean isCalcSquareSize, boolean isForSurfaceEncoder) {
        // previewSize is read as the size cap here, so callers set it before calling; doExport
        // sets it to the requested size and prepareEditor zeroes it.
        getMediaObjectOutSize(scenes, ratio, previewSize, isForSurfaceEncoder, isCalcSquareSize);
        List<VisualM> visualList = new ArrayList<>();
        List<Transition2> transitions = new ArrayList<>();
        if (!hasAllSceneFragment()) {
            visualList = buildVisualList(editor.getContext(), true);
            visualObjects.addAll(visualList);
            transitions = buildTransitions();
        }

        addBackgroundMediaTo(editor.getContext(), visualList, true);

        buildAEFragments();
        addAEFragmentsTo(editor.getContext(), visualList);

        List<AnimationEffects> tmp = collectAnimationEffects(animationEffectInfos);
        if (tmp.size() > 0) {
            appliedEffects.addAll(tmp);
        }
        tmp = collectAnimationEffects(allEffects);
        if (tmp.size() > 0) {
            animationEffects.addAll(tmp);
        }

        for (VisualM item : visualList) {
            editor.addDataSource(item);
        }

        for (int i = 0; i < originalAudioObjects.size(); i++) {
            AudioObject item = originalAudioObjects.get(i);
            editor.addDataSource(item);
        }

        for (int i = 0; i < backgroundMusic.size(); i++) {
            AudioObject item = backgroundMusic.get(i);
            editor.addDataSource(item);
        }
        subtitleSeos.clear();
        subtitleSeos.addAll(buildSubtitles());
        if (titlingEnabled) {
            addMvToEditor(editor);
            for (SEO item : subtitleSeos) {
                editor.addDataSource(item);
            }
        } else {
            for (SEO item : subtitleSeos) {
                editor.addDataSource(item);
            }
            addMvToEditor(editor);
        }
        visualList = buildSubtitleGroup();
        for (VisualM item : visualList) {
            editor.addDataSource(item);
        }
        for (AnimationEffects item : appliedEffects) {
            editor.addDataSource(item);
        }
        for (AnimationEffects item : animationEffects) {
            editor.addDataSource(item);
        }
        for (Transition2 item : transitions) {
            editor.addDataSource(item);
        }
    }

    /**
     * Adds the trailer image as a static SEO plus two AnimationEffects, all with timeline values
     * at or below 0. Example: a 2 s trailer with a 0.5 s fade gives the SEO −2000..0 and starts
     * the first effect at −2500. The ImageObject is used only to read the size and is recycled
     * afterwards.
     */
    private void addTrailerSource(MediaEditor editor) {
        if (trailer.getPath() == null) {
            return;
        }
        // add trailer source to editor
        ImageObject trailerObject = (ImageObject) EnhanceVideoEditor.createMediaObject(trailer.getPath());
        if (trailerObject != null) {
            try {
                int offsetTime = -(int) ((trailer.getFadeDuration() + trailer.getTrailerDuration()) * 1000f);
                AnimationEffects someEffect = new AnimationEffects(65548,
                        offsetTime, 0);
                someEffect.setFadeInOut((int) (trailer.getFadeDuration() * 1000f), 0);
                editor.addDataSource(someEffect);
                someEffect = new AnimationEffects(65547, -(int) (1000 * trailer
                        .getTrailerDuration()), 0);
                editor.addDataSource(someEffect);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            SEO seo = new SEO(trailer.getPath(), trailerObject.getWidth(), trailerObject.getHeight());
            seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
            seo.setTimelineRange(-(int) (trailer.getTrailerDuration() * 1000), 0);
            seo.setBlendOneMode(true);
            seo.setLayoutMode(1);
            seo.setFadeInOut((int) (trailer.getFadeDuration() * 1000f), 0);
            editor.addDataSource(seo);
            trailerObject.recycle();
        }
    }

    /**
     * Adds MV media to the editor when one is given, otherwise to the view. mvId 0 loads the blend
     * effects into a fresh MVObject, and any other id asks RdVECore for the current MV.
     */
    private void addMvObjects(MediaEditor editor, VirtualVideoView view) {
        MVObject mv = null;
        if (mvId == 0) {
            mv = new MVObject();
            MVEffectLoader.getInstance().load(mv, blendEffects);
        } else {
            mv = RdVECore.getCurrentMV(mvId);
        }
        if (mv != null) {
            mvObjects = mv.createMediaObjects(true, removeMusic);
            if (mvObjects != null) {
                if (editor != null) {
                    for (M mediaObject : mvObjects) {
                        editor.addDataSource(mediaObject);
                    }
                } else if (view != null) {
                    for (M mediaObject : mvObjects) {
                        view.addDataSource(mediaObject);
                    }
                }
                // Reapplies the current filters to the new MV visuals when MV filtering is on.
                refreshMvVisualFilters();
            }
            List<M> objects = RdVECore.getMVMediaObjects(mv, removeMusic);
            if (objects != null) {
                float duration = getDuration();
                for (M mediaObject : objects) {
                    if (duration > 0) {
                        // MV objects with a 0–0 range are stretched over the whole video. Example:
                        // a 12.5 s duration gives 0–12500. With no duration they keep 0–0.
                        if (mediaObject.getTimelineFrom() == mediaObject.getTimelineTo() && mediaObject.getTimelineTo() == 0) {
                            mediaObject.setTimelineRange(0, (int) (duration * 1000));
                        }
                    }
                    if (editor != null) {
                        editor.addDataSource(mediaObject);
                    } else if (view != null) {
                        view.addDataSource(mediaObject);
                    }
                }
            }

        }
    }

    /**
     * Builds the composition into the export editor at the requested size and writes the computed
     * size back into info. Then it adds the watermark and trailer, and creates the output folder.
     * When SingleMediaMatcher returns a media with an absolute path, that file is copied to
     * exportPath instead of encoded; otherwise saveWithEditor encodes.
     */
    private void doExport(String exportPath, final VideoConfig info, final ExportListener listener) {
        // Scale-full is used only when no aspect ratio is set and square-size calculation is asked
        // for.
        boolean usingScaleFull = info.getAspectRatio() == 0 && info.isCalcSquareSize();
        previewSize.set(info.getVideoWidth(), info.getVideoHeight());
        exportEditor.setAudioNsLevel(audioNsLevel);
        applyToEditor(exportEditor, info.getAspectRatio(), usingScaleFull, info.isEnableHWEncoder());
        info.setVideoSize(previewSize.getWidth(), previewSize.getHeight());

        // add watermark to editor
        if (watermarkBuilder != null) {
            // A watermark builder wins over a plain watermark: its view is saved as PNG to the
            // builder's path and placed with the builder's rect.
            CoreUtils.saveViewAsPng(watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark watermark = new Watermark(watermarkBuilder.getPath());
            watermark.setShowRect(watermarkBuilder.getShowRect());
            addWatermarkSource(watermark, exportEditor);
        } else if (watermark != null) {
            addWatermarkSource(watermark, exportEditor);
        }
        // add trailer source to editor
        if (trailer != null) {
            addTrailerSource(exportEditor);
        }
        VideoConfiguration videoConfiguration = info.getVideoConfiguration();
        videoConfiguration.setBackgroundColor(info.getBackgroundColor());

        // The empty-path check comes after the editor has been filled, so a failed call leaves the
        // export editor populated.
        if (TextUtils.isEmpty(exportPath)) {
            throw new IllegalArgumentException("Export filepath is null.");
        }

        File dir = new File(exportPath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaObject export = SingleMediaMatcher.matchSingleMedia(info.getAspectRatio(), info
                .getVideoWidth(), mvId, filterEnabled, musicList, watermarkBuilder, trailer, scenes,
                exportDurationMs, subtitles, maskedSubtitles, captions, blendEffects, animationEffects,
                allEffects, aeFragmentInfos);
        LogUtil.i(TAG, "doExport :" + exportPath + ">> " + export);
        if (export != null && export.getMediaPath().startsWith("/")) {
            listener.onExportStart();
            FileUtils.AsyncCopyFile(new File(export.getMediaPath()), new File(exportPath), new FileUtils.IExport2() {

                @Override
                public boolean onProgress(int progress, int max) {
                    // Before the end, a false reply from onExporting or a failed export
                    // authorization releases the editor, ends the export with the matching code
                    // and returns true; otherwise false is returned. Reaching max reports
                    // RESULT_SUCCESS.
                    if (progress < max) {
                        if (!listener.onExporting(progress, max)) {
                            releaseEditor();
                            listener.onExportEnd(RESULT_EXPORT_CANCEL);
                            return true;
                        }
                        if (!RdAuth.exportEnable()) {
                            releaseEditor();
                            Log.e(TAG, "onProgress: executeEx:" + RdAuth.exportFailedMsg());
                            listener.onExportEnd(RESULT_APPVERIFY_ERROR);
                            return true;
                        }
                        return false;
                    }
                    releaseEditor();
                    listener.onExportEnd(RESULT_SUCCESS);
                    return false;
                }

                @Override
                public void onError() {
                    releaseEditor();
                    // A copy error is reported with the cancel code.
                    listener.onExportEnd(RESULT_EXPORT_CANCEL);
                }
            });
        } else {
            saveWithEditor(exportPath, info, videoConfiguration, listener);
        }
    }


    /**
     * Starts encoding with the export editor. A negative code from save is sent straight to
     * onExportEnd; otherwise the callbacks report start, progress and end.
     */
    private void saveWithEditor(String exportPath, VideoConfig info, VideoConfiguration videoConfiguration, final ExportListener listener) {
        int code = exportEditor.save(exportPath, info.getVideoDescription(), videoConfiguration,
                info.getAudioConfiguration(), false, new EnhanceVideoEditor.SaveListener() {

                    // Set on the first cancel so that later progress calls neither report again
                    // nor call cancelSave again.
                    private boolean isCanceled;

                    @Override
                    public void onSaveStart(EnhanceVideoEditor mp) {
                        listener.onExportStart();
                    }

                    @Override
                    public void onSavePost(EnhanceVideoEditor mp, int ret) {
                        // The editor is released before the result goes out; a failed
                        // authorization replaces the result with RESULT_APPVERIFY_ERROR.
                        releaseEditor(); // release editor
                        if (!RdAuth.exportEnable()) {
                            Log.e(TAG, "onSavePost: " + RdAuth.exportFailedMsg());
                            ret = RESULT_APPVERIFY_ERROR;
                        }
                        listener.onExportEnd(ret);
                    }

                    @Override
                    public void onSaving(EnhanceVideoEditor mp, int total, int progress) {
                        if (isCanceled)
                            return;
                        if (!listener.onExporting(total, progress)) {
                            isCanceled = true;
                            exportEditor.cancelSave();
                        }
                        if (!RdAuth.exportEnable()) {
                            isCanceled = true;
                            exportEditor.cancelSave();
                        }
                    }
                });
        if (code < RESULT_SUCCESS) {
            listener.onExportEnd(code);
        }
    }

    /**
     * 应用滤镜列表
     *
     * @param filters
     */
    private void applyFilters(List<VisualFilterConfig> filters, boolean enableFilter) {
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<>();
        } else {
            filterConfigs.clear();
        }
        this.filterEnabled = enableFilter;
        if (filters == null || filters.size() == 0) {
            this.filterEnabled = false;
        } else if (filters != null && filters.size() > 1) {
            this.filterEnabled = true;
        }
        for (int i = 0; filters != null && i < filters.size(); i++) {
            filterConfigs.add(filters.get(i));
        }
        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                scene.changeFilterList(filterConfigs);
            }
        }
        refreshMvVisualFilters();
        refreshMvFilters();
    }

    /**
     * Prepares the snapshot editor. The aspect comes from the first AE fragment when there is one
     * (width / height), otherwise previewAspect is used.
     */
    private void prepareAs(boolean isOriginalMode, int backgroundColor) {
        for (FragmentTimeLine aeFragmentInfo : aeFragmentInfos) {
            previewAspect = aeFragmentInfo.getFragmentInfo().getWidth() / (aeFragmentInfo.getFragmentInfo().getHeight() + 0f);
            break;
        }
        applyToEditor(snapshotEditor, previewAspect, false, false);
        boolean isHasMergeMode = false;
        for (Scene scene : scenes) {
            if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                isHasMergeMode = true;
                break;
            }
        }
        // Snapshot ex mode is on when any scene uses combination mode, or when the original-frames
        // mode is asked for.
        if (isOriginalMode)
            isHasMergeMode = true;
        snapshotEditor.setSnapshotExMode(isHasMergeMode);
        snapshotEditor.prepare(true, previewSize.width / (float) previewSize.height, false, false,
                false, backgroundColor);
    }

    /**
     * Only when hasVideoEffect is set: wraps the clips in an MGroup with merged media loading and
     * gives it a range. The length is lineDuration when positive, else duration. With isAppend the
     * range is relative to the scene: linear mode ends at mGroupTime, so mGroupTime 5000 and 2 s
     * give 3000–5000. Combination mode uses the media's own timeline, or 0 to the duration.
     */
    private void addGroupIfNotEmpty(boolean isAppend, boolean hasVideoEffect, List<VisualM> visualList,
                                    List<VisualM> preEffectGroup, PermutationMode permutationMode,
                                    int groupTime, int mGroupTime, MediaObject mediaObject) {
        if (hasVideoEffect) {
            if (preEffectGroup != null && preEffectGroup.size() > 0) {
                MGroup videoEffectGroup = new MGroup(preEffectGroup);
                videoEffectGroup.enableMergeMediaLoad(true);
                float duration = mediaObject.getLineDuration() > 0 ? mediaObject.getLineDuration() : mediaObject
                        .getDuration();
                int start;
                int end;
                if (!isAppend) {
                    if (permutationMode == PermutationMode.COMBINATION_MODE) {
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            start = toMs(mediaObject.getTimelineFrom()) + groupTime;
                            end = toMs(mediaObject.getTimelineTo()) + groupTime;
                        } else {
                            start = groupTime;
                            end = start + toMs(duration);
                        }
                        videoEffectGroup.setTimelineRange(start, end);
                    } else {
                        if (mediaObject.getLineDuration() > 0) {
                            videoEffectGroup.setTimelineRange(toMs(mediaObject.getTimelineFrom()), toMs(mediaObject
                                    .getTimelineTo()));
                        } else {
                            videoEffectGroup.setTimelineRange(groupTime - toMs(duration), groupTime);
                        }
                    }
                } else {
                    if (permutationMode == PermutationMode.COMBINATION_MODE) {
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            start = toMs(mediaObject.getTimelineFrom());
                            end = toMs(mediaObject.getTimelineTo());
                        } else {
                            start = 0;
                            end = toMs(duration);
                        }
                        videoEffectGroup.setTimelineRange(start, end);
                    } else {
                        if (mediaObject.getLineDuration() > 0) {
                            videoEffectGroup.setTimelineRange(toMs(mediaObject.getTimelineFrom()), toMs(mediaObject
                                    .getTimelineTo()));
                        } else {
                            videoEffectGroup.setTimelineRange(mGroupTime - toMs(duration), mGroupTime);
                        }
                    }
                }
                visualList.add(videoEffectGroup);
            } else {
                // An empty clip list adds no group and only logs.
                Log.e(TAG, "onMediaGroupImp:  mScene：" + preEffectGroup);
            }
        }
    }

    /**
     * True if any media of the scene has at least one animation group. getAllMedia must not be
     * null; buildVisualList calls this only after checking that the scene has media.
     */
    private boolean hasAnimationGroups(Scene scene) {
        List<MediaObject> mediaObjs = scene.getAllMedia();
        for (int ii = 0, size = mediaObjs.size(); ii < size; ii++) {
            List<AnimationGroup> tempArrays = mediaObjs.get(ii).getAnimGroupList();
            if (tempArrays != null && tempArrays.size() != 0) {
                return true;
            }
        }
        return false;
    }

    private void refreshMvVisualFilters() {
        // Runs only when MV filtering is on and MV objects exist; each VisualM among them gets the
        // whole filter list.
        if (!mvFilterEnabled || mvObjects == null || mvObjects.size() <= 0) {
            return;
        }
        for (M item : mvObjects) {
            if (item instanceof VisualM) {
                VisualM vm = (VisualM) item;
                for (int i = 0; i < filterConfigs.size(); i++) {
                    vm.addFilterType(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
                }
                vm.addFilterTypeFinished();
            }
        }
    }

    /**
     * True if any AE fragment is marked to use all scenes; the builds then skip the scenes' own
     * media and transitions.
     */
    private boolean hasAllSceneFragment() {
        for (FragmentTimeLine fragment : aeFragmentInfos) {
            if (fragment.fragmentInfo.isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets aeHelper finish every AE fragment; nothing happens if aeHelper is null.
     */
    void syncAEFragments() {
        if (aeHelper != null)
            aeHelper.finishAll(aeFragmentInfos);
    }

    /**
     * Caller fragments are never forced, so an all-scene one clears mvId.
     */
    public VirtualVideo addAEFragment(AEFragmentInfo fragment) {
        return addFragmentInternal(fragment, 0, 0, false);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo fragment, float startTime) {
        return addAEFragment(fragment, startTime, 0);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo fragment, float startTime, float transitionDuration) {
        return addFragmentInternal(fragment, startTime, transitionDuration, false);
    }

    /**
     * The media keeps its own timeline range; addBackgroundMediaTo places it by that range.
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject mediaObject) {
        backgroundMedia.add(mediaObject);
        return this;
    }

    public VirtualVideo addCaption(CaptionObject captionObject) {
        captions.add(captionObject);
        return this;
    }

    /**
     * Ignores null effects and effects with neither a filter id nor a type. Otherwise the resource
     * goes to allEffects and to the effectsById list of its key; effects with the same key share
     * one list.
     */
    public VirtualVideo addEffect(EffectInfo effect) {
        if (effect == null) return this;
        if (effect.getFilterId() == -1 && effect.getEffectType() == null) {
            return this;
        }
        Integer key = effectKey(effect);
        EffectResource item = new EffectResource(effect);
        allEffects.add(item);
        List value;
        if (effectsById.containsKey(key)) {
            value = effectsById.get(key);
        } else {
            value = new ArrayList<>();
        }
        value.add(item);
        effectsById.put(key, value);
        return this;
    }

    /**
     * Stores an effect with filter id -1 spanning start to start + duration. Example: start 2 and
     * duration 1.5 give 2–3.5 s. A null type adds nothing.
     */
    public VirtualVideo addEffect(EffectType effectType, float startTime, float duration, Object... param) {
        if (effectType != null) {
            EffectResource item = new EffectResource(-1, effectType, startTime, startTime + duration, param);
            allEffects.add(item);
            List value;
            if (effectsByType.containsKey(effectType)) {
                value = effectsByType.get(effectType);
            } else {
                value = new ArrayList<>();
            }
            value.add(item);
            effectsByType.put(effectType, value);
        }
        return this;
    }

    /**
     * Used only while mvId is 0; setMV clears the list.
     */
    public void addMVEffect(BlendEffectObject effectObject) {
        blendEffects.add(effectObject);
    }

    public Music addMusic(String musicPath, float start, float end, float timelineStart, float timelineEnd, int
            mixFactor, float speed, boolean isAsInternal) throws
            InvalidArgumentException {
        // start and end here are the trim range in the source; timelineStart and timelineEnd place
        // it on the video.
        return addMusicInternal(musicPath, start, end, timelineStart, timelineEnd, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, isAsInternal);
    }

    /**
     * start and end are the trim range in the source; the timeline stays 0–0 with speed 1.
     */
    public Music addMusic(String musicPath, float start, float end, int mixFactor) throws InvalidArgumentException {
        return addMusic(musicPath, start, end, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * @param musicFilterType 过滤器
     */
    public Music addMusic(String musicPath, float start, float end, int mixFactor, float speed, MusicFilterType
            musicFilterType, boolean isAsInternal) throws InvalidArgumentException {
        // Unlike the other overloads, start and end here are the timeline range, and the trim
        // range is 0–0.
        return addMusicInternal(musicPath, 0, 0, start, end, mixFactor, speed, musicFilterType, isAsInternal);
    }

    public Music addMusic(String musicPath, float start, float end, int mixFactor, float speed, boolean isAsInternal) throws
            InvalidArgumentException {
        return addMusic(musicPath, start, end, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL, isAsInternal);
    }


    public Music addMusic(String musicPath, float start, float end, int mixFactor
            , MusicFilterType musicFilterType) throws InvalidArgumentException {
        return addMusicInternal(musicPath, start, end, 0, 0, mixFactor, 1f, musicFilterType, false);
    }

    public VirtualVideo addMusic(Music musicObject) throws InvalidArgumentException {
        return addMusic(musicObject, false);
    }

    /**
     * Creates the AudioObject and stores it as internal audio or background music. Throws when
     * musicObject is null or its file does not yield an AudioObject. A reversed range, or an empty
     * one other than 0–0, is only logged: the Music is not stored and gets no AudioObject.
     */
    public VirtualVideo addMusic(Music musicObject, boolean isAsInternal) throws InvalidArgumentException {
        if (musicObject == null) {
            throw new InvalidArgumentException("null music object.");
        }
        M media = EnhanceVideoEditor.createMediaObject((Context) null, musicObject
                .getMusicPath(), true);
        if (media != null && media instanceof AudioObject) {
            AudioObject audio = (AudioObject) media;
            audio.setTimeRange(toMs(musicObject.getTrimStart()), toMs(musicObject.getTrimEnd()));
            audio.setTimelineRange(
                    toMs(musicObject.getTimelineStart()),
                    toMs(musicObject.getTimelineEnd()));
            if (audio.getTimelineFrom() < audio.getTimelineTo()
                    || (audio.getTimelineTo() == audio.getTimelineFrom() && audio.getTimelineFrom() == 0)) {
                audio.setMixFactor(musicObject.getMixFactor());
                audio.setSpeed(musicObject.getSpeed());
                audio.setFadeInOut(toMs(musicObject.getFadeIn()), toMs(musicObject.getFadeOut()));
                audio.setAudioFilterType(musicObject.getMusicFilter().ordinal());
                musicObject.setAudioObject(audio);
                if (isAsInternal) {
                    originalAudioObjects.add(audio);
                } else {
                    backgroundMusic.add(audio);
                }
                musicList.add(musicObject);
            } else {
                com.rd.vecore.utils.Log.e(TAG, "addMusic invalid timeline: " + audio.getTimelineFrom() + ","
                        + audio.getTimelineTo());
            }
        } else {
            throw new InvalidArgumentException("Add invalid music..");
        }
        return this;
    }

    /**
     * Each media of the scene gets cleanBindedImageObjectInternal, as reset does, before the scene
     * is built.
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        scenes.add(scene);
        List<MediaObject> list = scene.getAllMedia();
        int size;
        if (list != null) {
            size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).cleanBindedImageObjectInternal();
            }
        }
        return this;
    }

    /**
     * Subtitles with an empty path are logged and dropped; masked ones go to maskedSubtitles, the
     * rest to subtitles.
     */
    public VirtualVideo addSubtitle(CaptionLiteObject CaptionLiteObject) {
        if (!TextUtils.isEmpty(CaptionLiteObject.getPath())) {
            if (CaptionLiteObject.isAppliedByMask()) {
                maskedSubtitles.add(CaptionLiteObject);
            } else {
                subtitles.add(CaptionLiteObject);
            }
        } else {
            com.rd.vecore.utils.Log.w(TAG, "Add subtitle failed,path not exists.");
        }
        return this;
    }

    @Deprecated
    public VirtualVideo addWatermark(Watermark watermark) {
        setWatermark(watermark);
        return this;
    }

    /**
     * 获取预览尺寸
     *
     * @param previewSizeCallBack
     * @throws InvalidArgumentException
     */
    public void asyncGetPreviewSize(final VirtualVideoView view, final PreviewSizeCallBack
            previewSizeCallBack) throws InvalidArgumentException {
        if (view == null || previewSizeCallBack == null || scenes == null || scenes.size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        final Size previewSize = new Size(0, 0);
        if (mvId == 0) {
            previewSize.set(view.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(scenes, 0, previewSize);
            previewSizeCallBack.onPreivewSize(previewSize);
        } else if (aeHelper.loadMV(view.getContext(), mvId, scenes, new ApplyLottieHandler.AEFragmentCallback() {
            @Override
            public void onComposition(FragmentInfoImpl fragment) {
                float ratio = fragment != null ? fragment.getAspectRatio() : 0;
                Size fragmentSize = new Size(0, 0);
                fragmentSize.set(view.getPreviewMaxWH(), 0);
                getMediaObjectOutSize(scenes, ratio, fragmentSize);
                previewSizeCallBack.onPreivewSize(fragmentSize);
            }

        })) {
            previewSize.set(view.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(scenes, 0, previewSize);
            previewSizeCallBack.onPreivewSize(previewSize);
            return;
        }

    }

    @Deprecated
    public VirtualVideo build(Context context) throws InvalidStateException {
        return prepareEditor(context, false, Color.BLACK);
    }

    /**
     * Feeds the composition to a view. A null view is ignored and an uninitialized core is
     * reported to the view. When loadMV returns false, applyToView waits for onComposition, which
     * first sets the view aspect from the fragment and adds it as a forced all-scene fragment.
     */
    public synchronized void build(final VirtualVideoView view) {
        if (view == null) {
            return;
        }
        if (!RdVECore.isInitialized()) {
            LogUtil.e("RdVECore  not be initialized.................");
            view.handlePlayerError(WHAT_EDITOR_NO_INITIALIZED, 0, "RdVECore  not be initialized");
            return;
        }
        if (aeHelper.loadMV(view.getContext(), mvId, scenes, new ApplyLottieHandler.AEFragmentCallback() {
            @Override
            public void onComposition(FragmentInfoImpl fragment) {
                if (fragment != null) {
                    view.setPreviewAspectRatio(fragment.getAspectRatio());
                    fragment.setUseAllScene(true);
                    addFragmentInternal(fragment, 0, 0, true);
                }
                try {
                    applyToView(view);
                } catch (InvalidStateException e) {
                    view.handlePlayerError(WHAT_CODE_BUILD_FAILED, 0, e.getMessage());
                }
            }

        })) {
            applyToView(view);
        }
    }

    /**
     * 取消导出
     *
     * @return
     */
    public VirtualVideo cancelExport() {
        // Only encoding through the export editor is cancelled here; a file copy from doExport
        // stops when onExporting returns false.
        if (exportEditor != null) {
            exportEditor.cancelSave();
        }
        return this;
    }

    /**
     * 取消保存
     */
    @Deprecated
    public void cancelSave() {
        cancelExport();
    }

    @Override
    public void changeFilter(int type, float... values) {
        VisualFilterConfig config = new VisualFilterConfig(type, values);
        ArrayList<VisualFilterConfig> filterConfigs = new ArrayList<>();
        filterConfigs.add(config);
        try {
            applyFilters(filterConfigs, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调节滤镜
     *
     * @param config
     */
    @Override
    public void changeFilter(VisualFilterConfig config) {
        ArrayList<VisualFilterConfig> filterConfigs = new ArrayList<>();
        filterConfigs.add(config);
        try {
            applyFilters(filterConfigs, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter 0 disables filtering. Returns false only when applyFilters throws
     * InvalidArgumentException.
     */
    public boolean changeFilter(int filterKey) {
        ArrayList<VisualFilterConfig> filterConfigs = new ArrayList<>();
        boolean enableFilter = filterKey != 0;
        filterConfigs.add(new VisualFilterConfig(filterKey));
        try {
            applyFilters(filterConfigs, enableFilter);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> filters) {
        applyFilters(filters, true);
    }

    /**
     * aeHelper clears its data for the fragments before the list is emptied; mvId is left
     * unchanged.
     */
    public VirtualVideo clearAEFragments() {
        aeHelper.clearAll(aeFragmentInfos);
        aeFragmentInfos.clear();
        return this;
    }

    /**
     * Removes every resource under the effect's key from allEffects and empties that list; the key
     * stays mapped to the empty list. Built AnimationEffects are untouched until updateEffects
     * rebuilds them.
     */
    public VirtualVideo clearEffect(EffectInfo effect) {
        if (effect != null && (effect.getFilterId() != -1 || effect.getEffectType() != null)
                && effectsById.containsKey(effectKey(effect))) {
            int key = effectKey(effect);
            List<CaptionEffectHandler> item = effectsById.get(key);
            if (item != null) {
                for (Object effectItem : (List) item) {
                    allEffects.remove(effectItem);
                }
                item.clear();
            }
        }
        return this;
    }

    /**
     * Only effects added with addEffect(EffectType, ...) are found here.
     */
    public VirtualVideo clearEffect(EffectType effectType) {
        if (effectsByType.containsKey(effectType)) {
            List<CaptionEffectHandler> item = effectsByType.get(effectType);
            if (item != null) {
                for (Object effectItem : (List) item) {
                    allEffects.remove(effectItem);
                }
                item.clear();
            }
        }
        return this;
    }

    /**
     * Empties the global effect lists and both maps without recycling animationEffects;
     * clearEffects(view) recycles them first. appliedEffects are kept.
     */
    public VirtualVideo clearEffects() {
        animationEffects.clear();
        effectsByType.clear();
        effectsById.clear();
        allEffects.clear();
        return this;
    }

    public VirtualVideo clearEffects(VirtualVideoView previewView) {
        if (previewView != null && animationEffects.size() > 0) {
            for (AnimationEffects mediaObject2 : animationEffects) {
                // Each global effect is taken out of the view before it is recycled.
                previewView.updatePreparedSource(mediaObject2, null);
                mediaObject2.recycle();
            }
        }
        clearEffects();
        return this;
    }

    /**
     * Drops internal audio and background music without recycling them; musicList and each Music's
     * bound AudioObject stay as they were, which reset handles.
     */
    public VirtualVideo clearMusic() {

        originalAudioObjects.clear();
        backgroundMusic.clear();
        return this;
    }

    /**
     * Removes the caption from the list, then takes its SEOs out of the view and recycles them,
     * even if it was never in the list.
     */
    public void deleteCaption(VirtualVideoView view, CaptionObject captionObject) {
        if (captionObject == null || view == null) {
            return;
        }
        if (captions.contains(captionObject)) {
            captions.remove(captionObject);
        }
        removeCaptionFromView(view, captionObject);
    }

    /**
     * Its SEOs leave the view through removeSubtitleFromView, even if the subtitle was never in
     * the list.
     */
    public void deleteSubtitleObject(VirtualVideoView view, CaptionLiteObject CaptionLiteObject) {
        if (CaptionLiteObject == null || view == null) {
            return;
        }
        if (subtitles.contains(CaptionLiteObject)) {
            subtitles.remove(CaptionLiteObject);
        }
        removeSubtitleFromView(view, CaptionLiteObject);
    }

    /**
     * Checks run in this order: an uninitialized core is reported through the listener, and an
     * object already used for playback throws. Then the editor is created on the first call,
     * RdAuth.checkExport runs, and the editor is reset. doExport then runs at once, or from
     * onComposition after the MV composition is added as a forced all-scene fragment.
     */
    public VirtualVideo export(final Context context, final String exportPath, final VideoConfig info, final
    ExportListener listener) {
        if (!RdVECore.isInitialized()) {
            LogUtil.e("RdVECore not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(WHAT_EDITOR_NO_INITIALIZED);
            }
            return this;
        }
        if (playbackStarted) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor(context);
        }
        RdAuth.checkExport();
        exportEditor.reset();
        if (aeHelper.loadMV(context, mvId, scenes, new ApplyLottieHandler.AEFragmentCallback() {
            @Override
            public void onComposition(FragmentInfoImpl fragment) {
                if (fragment != null) {
                    fragment.setUseAllScene(true);
                    addFragmentInternal(fragment, 0, 0, true);
                }
                doExport(exportPath, info, listener);
            }

        })) {
            doExport(exportPath, info, listener);
        }
        return this;
    }

    public int getCurrentMVId() {
        return mvId;
    }

    /**
     * 获取时长（秒），扣除场景间转场的重叠时长
     *
     * @return
     */
    public float getDuration() {
        float duration = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            float t = 0;
            if (i < scenes.size() - 1) {
                Transition transition = scene.getTransition();
                Scene nextScene = scenes.get(i + 1);
                if (scene.getDuration() >= 0.5 && nextScene.getDuration() >= 0.5 && transition != null
                        && transition.getType() != TransitionType.TRANSITION_BLINK_WHITE
                        && transition.getType() != TransitionType.TRANSITION_BLINK_BLACK
                        && transition.getType() != TransitionType.TRANSITION_NULL) {
                    t = transition.getDuration();
                }
            }
            duration += scene.getDuration() - t;
        }
        return duration;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterConfigs;
    }

    /**
     * @param aspectRatio 裁剪后的分辨率 =0 保持与素材一致
     * @param outSize     通过参数得到输出结果大小
     * @return
     */
    public float getMediaObjectOutSize(float aspectRatio, Size outSize) {
        // With no scenes it returns 0 and leaves outSize unchanged.
        if (scenes == null || scenes.size() <= 0) {
            return 0f;
        }
        return getMediaObjectOutSize(scenes, aspectRatio, outSize, false, false);
    }


    /**
     * 获取指定时间点截图
     *
     * @param position 要提取的图片的时间（秒）
     * @param dst      保存的位图
     * @return
     * @deprecated
     */
    @Deprecated
    public boolean getSnapshot(float position, Bitmap dst) {
        // Without a context this works only when a snapshot editor already exists.
        return getSnapshot(null, position, dst);
    }

    /**
     * 获取指定时间点截图
     *
     * @param context  内部环境将会在第一次调用时候创建
     * @param position 要提取的图片的时间（秒）
     * @param dst      保存的位图
     * @return
     */
    public boolean getSnapshot(Context context, float position, Bitmap dst) {
        return getSnapshot(context, position, dst, false);
    }


    /**
     * 获取指定时间点截图
     *
     * @param context   内部环境将会在第一次调用时候创建
     * @param position  要提取的图片的时间（秒）
     * @param dst       保存的位图
     * @param isFastGet true 启用快速模式获取
     * @return
     */
    public synchronized boolean getSnapshot(Context context, float position, Bitmap dst, boolean isFastGet) {
        return getSnapshot(context, position, dst, isFastGet, Color.BLACK);
    }


    /**
     * 获取指定时间点截图
     *
     * @param context         内部环境将会在第一次调用时候创建
     * @param position        要提取的图片的时间（秒）
     * @param dst             保存的位图
     * @param isFastGet       true 启用快速模式获取
     * @param backGroundColor 背景画布颜色色值
     * @return
     */
    public synchronized boolean getSnapshot(Context context, float position, Bitmap dst, boolean isFastGet, int backGroundColor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            com.rd.vecore.utils.Log.w(TAG, "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }
        if (snapshotEditor == null) {
            if (context == null) {
                com.rd.vecore.utils.Log.w(TAG, "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                prepareEditor(context, isFastGet, backGroundColor);
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }
        }
        int time = toMs(position);
        return snapshotEditor.getSnapshot(time, dst, isFastGet);
    }

    public boolean isEnableTitlingAndSpEffectOuter() {
        return titlingEnabled;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * Only the export editor is released; the snapshot editor remains until reset.
     */
    public void releaseEditor() {
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Same as reset, so the object can be filled and built again afterwards.
        reset();
    }

    /**
     * 去除mv的音乐
     *
     * @param removed
     */
    public void removeMVMusic(boolean removed) {
        removeMusic = removed;
    }

    /**
     * Recycles the engine objects, releases both editors, clears AE fragments through aeHelper and
     * empties the composition, then asks for garbage collection. Trailer, watermark, watermark
     * builder, noise level, MV filter flag, export duration and filterEnabled keep their values.
     */
    public synchronized void reset() {
        previewAspect = 0;
        playbackStarted = false;
        removeMusic = false;
        mvId = 0;
        blendEffects.clear();
        for (VideoObject item : videoObjects) {
            item.recycle();
        }
        videoObjects.clear();
        for (AudioObject audioObject : originalAudioObjects) {
            audioObject.recycle();
        }
        originalAudioObjects.clear();
        for (AudioObject audioObject : backgroundMusic) {
            audioObject.recycle();
        }
        backgroundMusic.clear();

        for (AnimationEffects animationEffects : animationEffects) {
            animationEffects.recycle();
        }
        animationEffects.clear();
        for (AnimationEffects animationEffects : appliedEffects) {
            animationEffects.recycle();
        }
        appliedEffects.clear();

        allEffects.clear();
        animationEffectInfos.clear();
        for (Music item : musicList) {
            item.setAudioObject(null);
        }
        musicList.clear();

        // Also empties effectsByType and effectsById, which the lines above did not touch.
        clearEffects();
        for (M mediaObject2 : cachedObjects) {
            mediaObject2.recycle();
        }
        cachedObjects.clear();
        int size = scenes.size();
        for (int i = 0; i < size; i++) {
            Scene scene = scenes.get(i);
            List<MediaObject> list = scene.getAllMedia();
            if (list != null) {
                for (int j = 0, groupSize = list.size(); j < groupSize; j++) {
                    list.get(j).cleanBindedImageObjectInternal();
                }
            }
        }
        scenes.clear();
        subtitles.clear();
        for (int i = 0; i < captions.size(); i++) {
            CaptionObject item = captions.get(i);
            // Captions are only unbound here; their SEOs are recycled with subtitleSeos below.
            item.bindInternalObject(null);
        }
        captions.clear();

        for (SEO seo : subtitleSeos) {
            seo.recycle();
        }
        subtitleSeos.clear();
        for (int i = 0; i < maskedSubtitles.size(); i++) {
            CaptionLiteObject subtitleObject = maskedSubtitles.get(i);
            subtitleObject.bindInternalObject(null);
        }
        maskedSubtitles.clear();
        if (mvObjects != null) {
            mvObjects.clear();
            mvObjects = null;
        }

        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (snapshotEditor != null) {
            snapshotEditor.release();
            snapshotEditor = null;
        }

        filterConfigs.clear();
        backgroundMedia.clear();
        titlingEnabled = true;
        clearAEFragments();

        if (customDraw != null) {
            customDraw.recycle();
            customDraw = null;
        }
        musicFilterType = null;
        System.gc();
    }

    /**
     * 保存输出视频文件
     *
     * @param context
     * @param exportPath 保存路径
     * @param config     配置视频参数
     * @param listener   监听器
     */
    @Deprecated
    public void save(Context context, String exportPath, VideoConfig config, ExportListener listener) {
        export(context, exportPath, config, listener);
    }

    /**
     * @param audioNsLevel 降噪等级0-3
     * @return 是否设置成功，返回false请检查传递的值（0-3）
     */
    public boolean setAudioNsLevel(int audioNsLevel) {
        // Values outside 0..3 are rejected and the old level is kept, e.g. 4 returns false.
        if (audioNsLevel >= 0 && audioNsLevel <= 3) {
            this.audioNsLevel = audioNsLevel;
            return true;
        }
        return false;
    }

    public void setEnableTitlingAndSpEffectOuter(boolean isEnable) {
        // true adds MV objects before subtitle SEOs in the builds, false adds them after.
        this.titlingEnabled = isEnable;
    }

    /**
     * 导出时长，秒
     *
     * @param time
     */
    public void setExportDuration(float time) {
        // Seconds to ms by truncation: 7.5 gives 7500. 0 removes the limit.
        this.exportDurationMs = (int) (time * 1000);
    }

    /**
     * @param useBundle 是否使用资源包
     */
    public void setIsZishuo(boolean useBundle) {
        aeHelper.setTimelineOverride(useBundle);
    }

    public void setMV(int mvId) {
        // Blend effects belong to the mvId 0 path, so they are dropped whenever a new MV id is
        // set.
        this.mvId = mvId;
        this.blendEffects.clear();
    }

    public VirtualVideo setMVFilterEnabled(boolean enabled) {
        mvFilterEnabled = enabled;
        return this;
    }

    /**
     * @param musicFilterType 视频部分也应用该类型滤镜
     * @return
     */
    @SuppressWarnings("UnusedReturnValue")
    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType) {
        // Null means normal. The type is kept for the next build and applied now to the current
        // video clips, the internal audio and each Music; background-music AudioObjects are not
        // set directly here.
        if (musicFilterType == null) {
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        this.musicFilterType = musicFilterType;
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject videoObject = videoObjects.get(i);
            videoObject.setAudioFilterType(musicFilterType.ordinal());
        }
        for (int i = 0; i < originalAudioObjects.size(); i++) {
            AudioObject audioObject = originalAudioObjects.get(i);
            audioObject.setAudioFilterType(musicFilterType.ordinal());
        }
        for (int i = 0; i < musicList.size(); i++) {
            musicList.get(i).setMusicFilter(musicFilterType);
        }

        return this;
    }

    public VirtualVideo setMusicFilter(String filePath, MusicFilterType musicFilterType) {
        // Only clips and internal audio whose file path equals filePath change, and the type is
        // not kept for later builds. An empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            if (musicFilterType == null) {
                musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
            }
            for (int i = 0; i < videoObjects.size(); i++) {
                VideoObject videoObject = videoObjects.get(i);
                if (filePath.equals(videoObject.getMediaFilePath())) {
                    videoObject.setAudioFilterType(musicFilterType.ordinal());
                }
            }
            for (int i = 0; i < originalAudioObjects.size(); i++) {
                AudioObject audioObject = originalAudioObjects.get(i);
                if (filePath.equals(audioObject.getMediaFilePath())) {
                    audioObject.setAudioFilterType(musicFilterType.ordinal());
                }
            }
        }
        return this;
    }

    public void setMusicMixFactor(int mixFactor) {
        // Only background music changes; the clips' own sound uses setOriginalMixFactor.
        for (int i = 0; i < backgroundMusic.size(); i++) {
            AudioObject item = backgroundMusic.get(i);
            item.setMixFactor(mixFactor);
        }
    }

    /**
     * @param mixFactor [0,100]
     */
    public void setOriginalMixFactor(int mixFactor) {
        // Reaches the clips' own sound: the video clips and the internal audio, including music
        // added with isAsInternal.
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject item = videoObjects.get(i);
            item.setMixFactor(mixFactor);
        }
        for (int i = 0; i < originalAudioObjects.size(); i++) {
            AudioObject item = originalAudioObjects.get(i);
            item.setMixFactor(mixFactor);
        }
    }

    /**
     * @param filePath
     * @param mixFactor 0~100
     * @see #setOriginalMixFactor(int)
     */
    public void setOriginalMixFactor(String filePath, int mixFactor) {
        if (!TextUtils.isEmpty(filePath)) {
            for (int i = 0; i < videoObjects.size(); i++) {
                VideoObject videoObject = videoObjects.get(i);
                if (filePath.equals(videoObject.getMediaFilePath())) {
                    videoObject.setMixFactor(mixFactor);
                }
            }

            for (int i = 0; i < originalAudioObjects.size(); i++) {
                AudioObject audioObject = originalAudioObjects.get(i);
                if (filePath.equals(audioObject.getMediaFilePath())) {
                    audioObject.setMixFactor(mixFactor);
                }
            }
        }
    }

    /**
     * @param aspectRatio
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        // Read by prepareAs for snapshots; applyToView overwrites it from the view.
        this.previewAspect = aspectRatio;
    }

    public VirtualVideo setTrailer(Trailer trailer) {
        this.trailer = trailer;
        return this;
    }

    @Deprecated
    public void setVideoAnimation(boolean active) {
        // Passes the flag to aeHelper.setUseTrimRange.
        aeHelper.setUseTrimRange(active);
    }

    public VirtualVideo setWatermark(Watermark watermark) {
        this.watermark = watermark;
        return this;
    }

    /**
     * At export a builder takes precedence over a plain watermark.
     */
    public VirtualVideo setWatermark(WatermarkBuilder watermark) {
        this.watermarkBuilder = watermark;
        return this;
    }

    /**
     * Makes sure the caption is listed, takes its old SEOs out of the view, and builds new ones at
     * the current previewSize. They are bound as a LinkedHashMap, which keeps item order, and are
     * tracked in subtitleSeos. Only SEOs with a forward range are pushed to the view.
     */
    public void updateCaption(VirtualVideoView view, CaptionObject captionObject) {
        if (captionObject == null || view == null) {
            return;
        }
        if (!captions.contains(captionObject)) {
            captions.add(captionObject);
        }
        removeCaptionFromView(view, captionObject);
        HashMap<String, ArrayList<SEO>> pathMap = new LinkedHashMap<>();
        ArrayList<CaptionLiteObject> list = captionObject.getList();
        captionHelper.setVideoSize(previewSize);
        for (CaptionLiteObject item : list) {
            ArrayList<SEO> seos = captionHelper.createCaptionEffects(item);
            pathMap.put(item.getPath(), seos);
            subtitleSeos.addAll(seos);
        }
        captionObject.bindInternalObject(pathMap);
        for (Map.Entry<String, ArrayList<SEO>> entry : pathMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            for (SEO item : entry.getValue()) {
                if (item != null && item.getTimelineFrom() < item.getTimelineTo()) {
                    view.updatePreparedSource(null, item, false);
                }
            }
        }
    }

    /**
     * Swaps the global effects in a prepared view: the old ones are removed and recycled, and new
     * ones are built from allEffects, so add or clear calls made since the build show up.
     */
    public void updateEffects(VirtualVideoView view) {
        for (AnimationEffects effects : animationEffects) {
            view.updatePreparedSource(effects, null);
            effects.recycle();
        }
        animationEffects.clear();
        List<AnimationEffects> tmp = collectAnimationEffects(allEffects);
        if (tmp.size() > 0) {
            animationEffects.addAll(tmp);
            for (AnimationEffects item : tmp) {
                view.updatePreparedSource(null, item);
            }
        }
    }

    /**
     * Swaps one media's effects: its old AnimationEffects leave the view and appliedEffects and
     * are recycled, then new ones are built from the media's resources. With no resources the
     * media keeps no animations.
     */
    public void updateEffects(VirtualVideoView view, MediaObject mediaObject) {
        List<AnimationEffects> effects = mediaObject.getInternalObj().getAnimations();
        if (effects != null) {
            for (AnimationEffects item : effects) {
                view.updatePreparedSource(item, null);
                item.recycle();
                if (appliedEffects.contains(item)) {
                    appliedEffects.remove(item);
                }
            }
            mediaObject.getInternalObj().setAnimations(null);
        }
        List<AnimationEffects> tmp = collectAnimationEffects(mediaObject.getInternalObj().getResources());
        if (tmp.size() > 0) {
            mediaObject.getInternalObj().setAnimations(tmp);
            appliedEffects.addAll(tmp);
        }
        for (AnimationEffects item : tmp) {
            view.updatePreparedSource(null, item);
        }
    }

    /**
     * Calls addAudioSource(null, true) first, then sends the internal audio and then the
     * background music, in the same order applyToView uses.
     */
    public synchronized void updateMusic(VirtualVideoView view) {
        view.addAudioSource(null, true);
        for (int i = 0; i < originalAudioObjects.size(); i++) {
            AudioObject item = originalAudioObjects.get(i);
            view.addAudioSource(item, false);
        }

        for (int i = 0; i < backgroundMusic.size(); i++) {
            AudioObject item = backgroundMusic.get(i);
            view.addAudioSource(item, false);
        }
    }

    public void updateSubtitleObject(VirtualVideoView view, CaptionLiteObject CaptionLiteObject) {
        if (CaptionLiteObject == null || view == null) {
            return;
        }
        if (!subtitles.contains(CaptionLiteObject)) {
            subtitles.add(CaptionLiteObject);
        }
        // The SEOs bound by buildSubtitles or by an earlier call here are removed first.
        removeSubtitleFromView(view, CaptionLiteObject);
        // Replaces the list bound by buildSubtitles with one SEO; removeSubtitleFromView handles
        // both kinds of binding. A null SEO leaves the subtitle unbound.
        SEO subtitleSeo = CaptionEffectHandler.createSEO(CaptionLiteObject, previewSize);
        if (subtitleSeo != null) {
            subtitleSeos.add(subtitleSeo);
            CaptionLiteObject.bindInternalObject(subtitleSeo);
            if (subtitleSeo.getTimelineFrom() < subtitleSeo.getTimelineTo()) {
                view.updatePreparedSource(null, subtitleSeo, false);
            }
        }
    }

    private void addMvToView(VirtualVideoView view) {
        addMvObjects(null, view);
    }

    private void addMvToEditor(MediaEditor editor) {
        addMvObjects(editor, null);
    }

    private void refreshMvFilters() {
        // The custom draw exists only after addAEFragmentsTo has built one.
        if (customDraw == null) {
            return;
        }
        for (int i = 0; i < filterConfigs.size(); i++) {
            customDraw.addFilterType(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
        }
        customDraw.addFilterTypeFinished();
    }

    /**
     * Keeps resources that have a filter id, or whose type lies in TREMBLE..SPOTLIGHT, and lets
     * EffectUtils.groupEffects fill the working list from them. If it returns false, only the
     * first kept resource is used. Each chosen resource expands into AnimationEffects; a null or
     * empty input gives an empty list.
     */
    private List<AnimationEffects> collectAnimationEffects(List<EffectResource> effectList) {
        List<AnimationEffects> list = new ArrayList<>();
        if (effectList != null && effectList.size() > 0) {
            ArrayList<EffectResource> filter = new ArrayList<>();
            ArrayList<EffectResource> specialFilter = new ArrayList<>();
            for (int i = 0, size = effectList.size(); i < size; i++) {
                EffectResource item = effectList.get(i);
                EffectType effectType = item.getEffectType();
                if ((effectType != null && -1 == item.getFilterId() && effectType.ordinal() >= EffectType.TREMBLE
                        .ordinal() && effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()) || item
                        .getFilterId() != -1) {
                    specialFilter.add(item);
                }
            }
            if (!EffectUtils.groupEffects(filter, specialFilter)) {
                if (specialFilter.size() > 0) {
                    filter.add(specialFilter.get(0));
                }
            }
            for (EffectResource item : filter) {
                List<AnimationEffects> subList = EffectUtils.createAnimationEffects(item);
                if (subList != null) {
                    list.addAll(subList);
                }
            }
        }
        return list;
    }

    public interface PreviewSizeCallBack {
        /**
         * 获取预览尺寸(方法线程由 {@link #asyncGetPreviewSize(VirtualVideoView, PreviewSizeCallBack)} 同步传递而定)
         *
         * @param previewSize
         */
        void onPreivewSize(Size previewSize);
    }

    /**
     * Mutable width and height with the larger-side helper. Builds use height 0 to mean "only the
     * maximum side is known yet".
     */
    public static class Size extends EnhanceVideoEditor.Dimension {

        public Size(int width, int height) {
            super(width, height);
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }

        /**
         * 返回较大值，width or height
         *
         * @return
         */
        public int max() {
            // Example: 720 × 1280 gives 1280, and a 0 × 0 size gives 0, which
            // getMediaObjectOutSize replaces with 640.
            return Math.max(this.width, this.height);
        }

        /**
         * Changes this object in place, which lets a Size passed to getMediaObjectOutSize receive
         * the result.
         */
        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return super.toString() + " w:" + width + ",h:" + height;
        }
    }


}

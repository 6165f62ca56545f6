/*
 * Binds user media and files to the image layers of a Lottie or AE fragment, builds video groups
 * for layers that play video, and installs an image asset provider on each fragment's renderer.
 * loadMV stores the scenes and current MV and starts loading the fragment, which reaches the
 * caller through AEFragmentCallback. applyLottie then flattens the scenes into mediaList and
 * records the distinct layer refIds. It adds video groups, binds the renderer and fills the
 * replace and extra item lists that the provider reads. The setters for timeline override and trim
 * range must be called before applyLottie to take effect, and clearAll releases the fragments and
 * resets the override flag.
 */
package com.rd.vecore.utils.lottie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.animation.ImageAssetInfo;
import com.rd.animation.ImageAssetProvider;
import com.rd.lottie.assets.ImageAssetManager;
import com.rd.vecore.RdVECore;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.composition.LayerComposition;
import com.rd.vecore.models.internal.FragmentInfoImpl;
import com.rd.vecore.models.internal.FragmentTimeLine;
import com.rd.vecore.models.internal.LayerInfoImpl;
import com.rd.vecore.models.mv.MVInfo;
import com.rd.vecore.utils.AEFragmentUtils;
import com.rd.vecore.utils.MiscUtils;
import com.rd.vecore.utils.internal.ImageObjectHelper;
import com.rd.vecore.utils.internal.LottieThumb;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VideoObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds state per call, since mediaList and refIds are rebuilt on every applyLottie, so one
 * instance should apply fragments one at a time.
 */
public class ApplyLottieHandler {
    /**
     * Set by loadMV; findMatchingPath searches its file paths for layers that have neither media
     * nor path.
     */
    private MVInfo currentMV;
    /**
     * Media of all scenes flattened in scene order; index i is paired with layer i in the
     * use-all-scene branch and with refIds.get(i) in findMediaObject.
     */
    private List<MediaObject> mediaList;
    /**
     * Distinct, non-empty refIds of the editable layers in order of first appearance, cleared at
     * the start of each applyLottie.
     */
    private List<String> refIds;
    private List<Scene> scenes;
    private String TAG = "ApplyLottieHandler";
    /**
     * When true, getAsset returns null for every asset and the use-all-scene branch copies layer
     * ranges onto the first scene's media; clearAll resets it to false.
     */
    private boolean overrideTimeline = false;
    /**
     * When true, addVideoGroup spans each group from zero to the media trim end instead of the
     * layer's own start and end.
     */
    private boolean mUseTrimTime = false;

    public ApplyLottieHandler() {
        refIds = new ArrayList<>();
    }

    /**
     * Scales uniformly by the larger of the two ratios so the result covers the target in both
     * dimensions; e.g. 400x300 into 200x200 gives ratios 0.5 and 0.667, so 0.667 is used and the
     * result is about 267x200.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap newBitmap;
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        // Adding 0d forces floating division, since int division would truncate 200/300 to 0.
        float scaleX = (float) ((width + 0d) / oldWidth * 1f);
        float scaleY = (float) ((height + 0d) / oldHeight * 1f);
        scaleX = scaleX > scaleY ? scaleX : scaleY;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleX);
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        // createBitmap can hand back the source itself, so recycling only a distinct object keeps
        // the returned bitmap usable; callers must not touch the input afterwards.
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Rotates and flips, then crops either to the given clip rectangle or to the aspect ratio of
     * the requested asset; an OutOfMemoryError returns the input bitmap.
     */
    private Bitmap rotateAndCrop(ImageAssetInfo options, Bitmap bitmap, int degree, Rect clipRect, FlipType flipType) {
        try {
            Bitmap result = bitmap;
            if (degree != 0 || flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                Matrix matrix = new Matrix();
                // Rotation is applied first and the flip after it, so the flip acts on the already
                // rotated image.
                matrix.postRotate(degree);
                if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrix.postScale(1, -1);
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrix.postScale(-1, 1);
                }
                Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (tmp != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                result = tmp;
            }

            if (clipRect != null && !clipRect.isEmpty()) {
                // The crop origin is clamped to at least zero and the size to at most the bitmap's
                // size.
                Bitmap tmp = Bitmap.createBitmap(result, Math.max(0, clipRect.left), Math.max(0, clipRect.top),
                        Math.min(result.getWidth(), clipRect.width()),
                        Math.min(clipRect.height(), result.getHeight()));
                if (tmp != result) {
                    result.recycle();
                }
                result = tmp;
            } else {
                int width = result.getWidth();
                int height = result.getHeight();
                // With no options the expected aspect stays 1.0 and needClip stays true, so the
                // image is always cropped toward that aspect by fixClipRect.
                float expect = 1.0f;
                boolean needClip = true;
                if (options != null) {
                    expect = options.getWidth() / (options.getHeight() + 0.0f);
                    float requiredProVideo = (width + 0.0f) / height;
                    // Exact float comparison; e.g. an asset of 720x1280 gives 0.5625, and a
                    // 1080x1920 bitmap matches it, so no crop happens.
                    needClip = expect != requiredProVideo;
                }
                if (needClip) {//裁剪
                    Rect rt = new Rect();
                    MiscUtils.fixClipRect(expect, width, height, rt);
                    Bitmap tmp = Bitmap.createBitmap(result, Math.max(0, rt.left), Math.max(0, rt.top),
                            Math.min(width, rt.width()),
                            Math.min(rt.height(), height));
                    if (tmp != result) {
                        result.recycle();
                    }
                    result = tmp;
                }
            }
            return result;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Decodes an image MediaObject for an asset slot: picks a power-of-two sample factor, scales
     * the media clip rectangle to the decoded size, rotates, flips and crops, then cover-scales to
     * the asset size; returns null when decoding fails.
     */
    private Bitmap loadMediaBitmap(MediaObject media, ImageAssetInfo options) {
        int factor = 1;
        int maxWidth = options.getWidth();
        int maxHeight = options.getHeight();
        int mediaHeight = media.getHeightInternal();
        int mediaWidth = media.getWidthInternal();
        Rect mClipRect = null;

        RectF mClipRectF = media.getClipRectF();

        if (mediaHeight > maxHeight || mediaWidth > maxWidth) {
            // Doubles while both sides still exceed the limit; e.g. 4000x3000 into 1000x1000 goes
            // 1, 2, then stops at 4 because 4000/4 is no longer above 1000.
            while ((mediaHeight / factor) > maxHeight
                    && (mediaWidth / factor) > maxWidth) {
                factor *= 2;
            }
        }
        // 计算实际按照factor比率后的剪裁位置
        if (mClipRectF != null) {
            // The clip rectangle is in full-resolution pixels, so it is divided by the factor; a
            // left edge of 800 at factor 4 becomes 200.
            mClipRect = toScaledRect(mClipRectF, 1f / factor);
        }

        BitmapFactory.Options m_bmpDecodeOpt = new BitmapFactory.Options();
        m_bmpDecodeOpt.inSampleSize = factor;
        m_bmpDecodeOpt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(media.getMediaPath(), m_bmpDecodeOpt);
        if (bitmap == null)
            return null;
        Bitmap resultBitmap = rotateAndCrop(options, bitmap, media.getAngleInternal()
                , mClipRect, media.getFlipType());
        // rotateAndCrop may already have recycled the input, so the check avoids recycling it
        // twice.
        if (resultBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (resultBitmap != null)
            resultBitmap = scaleBitmap(resultBitmap, maxWidth, maxHeight);
        return resultBitmap;
    }

    /**
     * Decodes a file path for an asset slot without rotation or clipping: a bounds-only pass reads
     * the size, then the sampled decode is cover-scaled to the asset size.
     */
    private Bitmap decodeScaledFile(String uri, ImageAssetInfo options) {
        int maxWidth = options.getWidth();
        int maxHeight = options.getHeight();
        BitmapFactory.Options bmpDecodeOpt = new BitmapFactory.Options();
        bmpDecodeOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, bmpDecodeOpt);
        int videoHeight = bmpDecodeOpt.outHeight;
        int videoWidth = bmpDecodeOpt.outWidth;

        int factor = 1;
        if (videoHeight > maxHeight || videoWidth > maxWidth) {
            // The loop tests half of each dimension, so the factor ends one step lower than in
            // loadMediaBitmap; 4000x3000 into 1000x1000 gets factor 2, decodes at 2000x1500 and is
            // then scaled to about 1333x1000.
            final int heightRatio = videoHeight / 2;
            final int widthRatio = videoWidth / 2;

            while (((heightRatio / factor) > maxHeight)
                    && ((widthRatio / factor) > maxWidth)) {
                factor *= 2;
            }
        }
        bmpDecodeOpt.inSampleSize = factor;
        bmpDecodeOpt.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(uri, bmpDecodeOpt);
        if (bmp == null)
            return null;
        bmp = scaleBitmap(bmp, maxWidth, maxHeight);
        return bmp;
    }

    /**
     * 计算按比率缩放后的Rect
     *
     * @param ratio 0..1
     */
    private Rect toScaledRect(RectF srcRect, float ratio) {
        // Scaling is about the origin, so offsets shrink along with sizes; a negative ratio
        // returns the source unscaled, and both paths truncate coordinates to ints.
        if (ratio >= 0) {
            Matrix m = new Matrix();
            m.postScale(ratio, ratio, 0, 0);

            RectF mt = new RectF();
            m.mapRect(mt, srcRect);
            return new Rect((int) mt.left, (int) mt.top,
                    (int) mt.right, (int) mt.bottom);
        }
        return new Rect((int) srcRect.left, (int) srcRect.top,
                (int) srcRect.right, (int) srcRect.bottom);
    }


    /**
     * Looks up the position of refId in refIds and returns the media at that index in mediaList,
     * searching only up to the shorter of the two lists; returns null when there is no match.
     */
    private MediaObject findMediaObject(String refId, List<LayerInfoImpl> aeFragmentTimeLines) {
        int index = -1;

        int size = mediaList.size();
        if (aeFragmentTimeLines.size() < size) {
            aeFragmentTimeLines.size();
        }

        int refIdsize = refIds.size();
        if (refIdsize < size)
            size = refIdsize;

        for (int i = 0; i < size; i++) {
            if (refId.equals(refIds.get(i))) {
                index = i;
                break;
            }
        }

        MediaObject media = null;
        if (index != -1 && mediaList.size() > index)
            media = mediaList.get(index);
        return media;
    }

    /**
     * Installs the asset provider that the renderer asks for each image id; the lookups read the
     * fragment's replace, extra and group lists when the asset is requested, not when the provider
     * is bound.
     */
    private void bindRenderer(final FragmentTimeLine lottieInfo) {
        lottieInfo.getRenderer().setImageAssetDelegate(new ImageAssetProvider() {
            @Override
            public AssetHolder getAsset(ImageAssetInfo options) {
                AssetHolder gh = null;
                // With the timeline override active, no replacement asset is supplied for any id.
                if (overrideTimeline)
                    return gh;
                MediaObject media = findObject(lottieInfo.getReplaceItems(), options.getId());
                if (media != null) {
                    List<MGroup> list = lottieInfo.getGroups();
                    // Groups are tagged with the layer refId in addVideoGroup, so a video group
                    // for this id takes priority over decoding a still bitmap.
                    for (MGroup g : list) {
                        Object obj = g.getTag();
                        if (null != obj && obj.equals(options.getId())) {
                            gh = new ImageAssetManager.GroupAsset(g);
                            break;
                        }
                    }
                    if (gh == null) {
                        // A failed decode yields a null bitmap, which is still wrapped in an
                        // asset.
                        Bitmap bitmap = loadMediaBitmap(media, options);
                        gh = new ImageAssetManager.BitmapAsset(bitmap);
                    }
                } else {
                    String mLayerFile = findPath(lottieInfo.getReplaceItems(), options.getId());
                    if (!TextUtils.isEmpty(mLayerFile)) {
                        List<MGroup> list = lottieInfo.getGroups();
                        for (MGroup g : list) {
                            Object obj = g.getTag();
                            if (null != obj && obj.equals(options.getId())) {
                                gh = new ImageAssetManager.GroupAsset(g);
                                break;
                            }
                        }
                        if (gh == null) {
                            gh = new ImageAssetManager.BitmapAsset(decodeScaledFile(mLayerFile, options));
                        }
                    }
                }
                return gh;
            }

            @Override
            public AssetHolder getDefaultAsset(ImageAssetInfo options) {
                AssetHolder gh = null;
                String mLayerFile = findPath(lottieInfo.getExtraItems(), options.getId());
                if (!TextUtils.isEmpty(mLayerFile)) {
                    Bitmap bmp = BitmapFactory.decodeFile(mLayerFile);
                    gh = new ImageAssetManager.BitmapAsset(bmp);
                }
                return gh;
            }

            // Returns the media of the first item whose key equals refId, or null; every item must
            // have a non-null key.
            private MediaObject findObject(List<LottieThumb> items, String refId) {
                Iterator<LottieThumb> iterator = items.iterator();
                MediaObject media = null;
                while (iterator.hasNext()) {
                    LottieThumb item = iterator.next();
                    if (item.getLottieKey().equals(refId)) {
                        media = item.getMediaObject();
                        break;
                    }
                }
                return media;
            }

            private String findPath(List<LottieThumb> items, String refId) {
                Iterator<LottieThumb> iterator = items.iterator();
                LottieThumb item;
                String mCleanPath = null;
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (item.getLottieKey().equals(refId)) {
                        mCleanPath = item.getFile();
                        break;
                    }
                }
                return mCleanPath;
            }
        });
    }

    /**
     * 将视频素材按图层时间线添加为视频组
     */
    private void addVideoGroup(FragmentTimeLine lottieInfo, LayerInfoImpl info, MediaObject mediaObject) {
        // Tags the group with the layer refId so getAsset can find it, and adds one child
        // VideoObject for each timeline segment of the layer.
        MGroup group = new MGroup();
        List<AEFragmentInfo.TimeLine> list = info.getTimeLines();

        float aeStartTime = info.getStartTime();

        group.setTag(info.getRefId());
        group.enableMergeMediaLoad(true);

        int groupStartTime;
        int groupEndTime;
        // Both branches convert through ImageObjectHelper.toMillis; the trim branch ignores the
        // layer's start time entirely.
        if (mUseTrimTime) {
            groupStartTime = ImageObjectHelper.toMillis(0);
            groupEndTime = ImageObjectHelper
                    .toMillis(mediaObject.getTrimEnd());
        } else {
            groupStartTime = ImageObjectHelper
                    .toMillis(aeStartTime);
            groupEndTime = ImageObjectHelper.toMillis(info.getEndTime());
        }
        group.setTimelineRange(groupStartTime, groupEndTime);
        for (AEFragmentInfo.TimeLine line : list) {

            VideoObject videoObject = new VideoObject(mediaObject.getMediaPath(),
                    ImageObjectHelper.toMillis(mediaObject.getIntrinsicDuration()), mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), false);

            // The source trim is applied only for a non-empty range; otherwise the whole clip is
            // used.
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                videoObject.setTimeRange(ImageObjectHelper.toMillis(mediaObject.getTrimStart()), ImageObjectHelper.toMillis(mediaObject.getTrimEnd()));
            }

            videoObject.setLayoutMode(0);
            Rect mClipRect = null;
            // An explicit clip rectangle is truncated to ints; otherwise fixClipRect fits the
            // layer aspect into the media's width and height.
            if (mediaObject.getClipRectF() != null && !mediaObject.getClipRectF().isEmpty()) {
                mClipRect = new Rect((int) mediaObject.getClipRectF().left, (int) mediaObject.getClipRectF().top,
                        (int) mediaObject.getClipRectF().right, (int) mediaObject.getClipRectF().bottom);
            } else {
                mClipRect = new Rect();
                MiscUtils.fixClipRect(info.getAsp(),
                        mediaObject.getWidth(), mediaObject.getHeight(), mClipRect);
            }
            videoObject.setClipRectangle(mClipRect, mClipRect);
            // Child ranges are relative to the layer start; a layer starting at 2 with a segment
            // from 3 to 5 places the child at 1 to 3 before conversion.
            videoObject.setTimelineRange(ImageObjectHelper.toMillis(line.getStartTime() - aeStartTime), ImageObjectHelper.toMillis(line.getEndTime() - aeStartTime));
            videoObject.enableRepeat(true);
            // Video children are always muted; sound is added as a separate audio object only when
            // the fragment is not visible and the media is not muted.
            videoObject.setAudioMute(true);

            if (!lottieInfo.isVisible() && !mediaObject.isAudioMute()) {
                //for audio
                M audioObject = EnhanceVideoEditor.createMediaObject(null, videoObject.getMediaFilePath(), true);
                if (audioObject != null && audioObject instanceof AudioObject) {
                    AudioObject aud = (AudioObject) audioObject;
                    // The audio source range starts at the trim start plus the video's timeline
                    // start, while its timeline uses the segment's absolute times, not times
                    // relative to the layer.
                    aud.setTimeRange(ImageObjectHelper.toMillis(mediaObject.getTrimStart()) + videoObject.getTimelineFrom(), videoObject.getTimeEnd());
                    aud.setTimelineRange(ImageObjectHelper.toMillis(line.getStartTime()), ImageObjectHelper.toMillis(line.getEndTime()));
                    aud.setAudioType(0);
                    lottieInfo.addAudioObject(aud);
                }
            }

            group.addChild(videoObject);
        }
        lottieInfo.addGroup(group);
    }

    /**
     * Builds the lists that the asset provider reads: one replace item per primary layer, from its
     * media, its path, or the media found through refIds, which may be null; then extra items
     * spanning the whole fragment duration. It finishes with applyEffects.
     */
    private void prepareTimelines(FragmentTimeLine lottieInfo, List<LayerInfoImpl> extra,
                                  List<LayerInfoImpl> primary) {
        float duration = lottieInfo.fragmentInfo.getDuration();

        String refId;
        for (int i = 0, size = primary.size(); i < size; i++) {
            LayerInfoImpl layer = primary.get(i);
            refId = layer.getRefId();
            float startTime = layer.getStartTime();
            float endTime = layer.getEndTime();
            if (layer.getMediaObject() != null)
                lottieInfo.getReplaceItems().add(new LottieThumb(startTime, endTime, layer.getRefId(),
                        layer.getMediaObject()));
            else if (!TextUtils.isEmpty(layer.getPath()))
                lottieInfo.getReplaceItems().add(new LottieThumb(startTime, endTime, layer.getRefId(), layer.getPath()));
            else {
                MediaObject media = findMediaObject(refId, primary);
                lottieInfo.getReplaceItems().add(new LottieThumb(startTime,
                        endTime, layer.getRefId(),
                        media));
            }
        }
        // Orders replace items by start time; Collections.sort is stable, so items with equal
        // starts keep their layer order.
        Collections.sort(lottieInfo.getReplaceItems(), new Comparator<LottieThumb>() {
            @Override
            public int compare(LottieThumb o1, LottieThumb o2) {
                return Float.compare(o1.getStart(), o2.getStart());
            }
        });
        if (extra != null && extra.size() > 0) {
            for (int i = 0; i < extra.size(); i++) {
                LayerInfoImpl layer = extra.get(i);

                if (layer.getMediaObject() != null)
                    lottieInfo.getExtraItems().add(new LottieThumb(0, duration, layer.getRefId(),
                            layer.getMediaObject()));
                else if (!TextUtils.isEmpty(layer.getPath()))
                    lottieInfo.getReplaceItems().add(new LottieThumb(0, duration, layer.getRefId(),
                            layer.getPath()));
                else {
                    // Falls back to a file of the current MV whose path contains the layer name,
                    // and skips the layer if none matches.
                    String uri = findMatchingPath(layer.getRefId(), extra);
                    if (!TextUtils.isEmpty(uri)) {
                        lottieInfo.getExtraItems().add(new LottieThumb(0, duration, layer.getRefId(), uri));
                    }
                }
            }
        }
        lottieInfo.applyEffects();
    }

    /**
     * 按图层名匹配当前MV中的文件路径
     */
    private String findMatchingPath(String refId, List<LayerInfoImpl> layers) {
        // Only the part of the layer name before its first dot is matched; e.g. the name img_0.png
        // matches the first MV path containing img_0. Returns null when there is no MV or it has
        // no file paths.
        for (LayerInfoImpl layer : layers) {
            if (layer.getRefId().equals(refId) && null != currentMV && null != currentMV.getFilePaths()) {
                for (String uri : currentMV.getFilePaths()) {
                    String substring = layer.getName().indexOf(".") < 0 ? layer.getName() : layer.getName().substring(0
                            , layer.getName().indexOf("."));
                    if (uri.contains(substring)) {
                        return uri;
                    }
                }
            }
        }
        return null;

    }

    /**
     * The renderer is initialised first, so bindRenderer can attach the asset provider to it later
     * in the same call.
     */
    public void applyLottie(Context mContext, FragmentTimeLine lottieInfo) {
        lottieInfo.initRenderer(mContext);

        List<LayerInfoImpl> layers;
        List<LayerInfoImpl> timeLines;

        // The composition path takes timelines and backgrounds, and the other path takes editable
        // and non-editable layers; the second list of each is passed to prepareTimelines as extra
        // layers.
        if (lottieInfo.useComposition) {
            LayerComposition mLottieAnalyzer = new LayerComposition(lottieInfo.fragmentInfo.getComposition());
            layers = mLottieAnalyzer.getTimeLines();
            timeLines = mLottieAnalyzer.getBackgrounds();
        } else {
            lottieInfo.fragmentInfo.classifyLayers();
            layers = lottieInfo.fragmentInfo.getEditableLayers();
            timeLines = lottieInfo.fragmentInfo.getNoneEditableLayers();
        }
        // Rebuilt on every call from the scenes stored by loadMV; null scenes and scenes without
        // media are skipped.
        this.mediaList = new ArrayList<MediaObject>();
        if (scenes != null) {
            for (int i = 0, size = scenes.size(); i < size; i++) {
                Scene scene = scenes.get(i);
                if (scene != null && scene.getAllMedia() != null) {
                    for (int j = 0, jsize = scene.getAllMedia().size(); j < jsize; j++) {
                        this.mediaList.add(scene.getAllMedia().get(j));
                    }
                }
            }
        }

        // Cleared first so refIds from an earlier fragment cannot pair with this fragment's media.
        refIds.clear();
        for (int i = 0; i < layers.size(); i++) {
            LayerInfoImpl info = layers.get(i);
            if (null != info) {
                String refId = info.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                    refIds.add(refId);
                }
            }
        }
        lottieInfo.prepareAssets();

        // Layers carry their own media or path here; a path counts as video only if constructing a
        // MediaObject from it succeeds and reports the video type.
        if (!lottieInfo.fragmentInfo.isUseAllScene()) {
            for (LayerInfoImpl layer : layers) {
                MediaObject mediaObject = layer.getMediaObject();
                boolean isVideo = mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                if (!isVideo && !TextUtils.isEmpty(layer.getPath())) {
                    try {
                        isVideo = new MediaObject(layer.getPath()).getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                    } catch (InvalidArgumentException ignored) {
                    }
                }
                // The first video layer that overlaps another sets the overlap flag and ends the
                // scan.
                if (isVideo && layer.hasOverlap()) {
                    lottieInfo.setOverlapVideo(true);
                    break;
                }
            }
            MediaObject mediaObject;
            // Null layers are skipped; layers that resolve to video get a group, and layers
            // without media or path are only logged.
            for (LayerInfoImpl layer : layers) {
                if (null == layer) {
                    continue;
                }
                mediaObject = layer.getMediaObject();
                if (mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    addVideoGroup(lottieInfo, layer, mediaObject);
                else if (!TextUtils.isEmpty(layer.getPath())) {
                    try {
                        mediaObject = new MediaObject(layer.getPath());
                        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                            addVideoGroup(lottieInfo, layer, mediaObject);
                        }
                    } catch (InvalidArgumentException e) {
                    }
                } else {
                    LogUtil.i(TAG, "prepareAEFragTimeLineInfo:  use all sceno:" + lottieInfo.fragmentInfo.isUseAllScene() + " , no data , refId:" + layer.getRefId());

                }
            }
        } else {
            // Scene media are paired with layers by index instead of by the layers' own media.
            int videoCount = mediaList.size();

            if (overrideTimeline) {
                // Requires at least one scene and at least as many layers as the first scene has
                // media; each media gets its layer's start and end.
                for (int i = 0; i < scenes.get(0).getAllMedia().size(); i++) {
                    LayerInfoImpl layer = layers.get(i);
                    MediaObject mediaObject = scenes.get(0).getAllMedia().get(i);
                    mediaObject.setTimelineRange(layer.getStartTime()
                            , layer.getEndTime());
                }
            }

            // The ratio comes from the first layer beyond the media count and is kept only inside
            // (0, 1) with a composition and no override; e.g. 3 media, 5 layers and layers[3] min
            // start 0.6 give 0.6, while 1.2 gives 1.
            float factor;
            if (videoCount < layers.size()) {
                factor = layers.get(videoCount).getMinStartTime();
            } else {
                factor = 1f;
            }
            if (factor <= 0 || factor >= 1 || overrideTimeline || !lottieInfo.useComposition) {
                factor = 1f;
            }
            // Pairing stops at the shorter list, so extra media or layers are ignored here.
            int maxCount = Math.min(mediaList.size(), layers.size());
            for (int i = 0; i < maxCount; i++) {
                MediaObject mediaObject = mediaList.get(i);
                LayerInfoImpl layer = layers.get(i);
                if (mediaObject.getMediaType().equals(MediaType.MEDIA_VIDEO_TYPE) && layer.hasOverlap()) {
                    lottieInfo.setOverlapVideo(true);
                    break;
                }
            }
            for (int i = 0; i < maxCount; i++) {
                MediaObject mediaObject = mediaList.get(i);
                if (mediaObject.getMediaType().equals(MediaType.MEDIA_VIDEO_TYPE)) {
                    addVideoGroup(lottieInfo, layers.get(i), mediaObject);
                }
            }
            lottieInfo.setDurationRatio(factor);
        }
        // Bound before prepareTimelines; this works because the provider reads the item lists only
        // when an asset is requested.
        bindRenderer(lottieInfo);
        prepareTimelines(lottieInfo, timeLines, layers);
    }

    /**
     * Applies each fragment in list order, and each call rebuilds the shared mediaList and refIds.
     */
    public void applyLottie(Context mContext, List<FragmentTimeLine> mInfo) {
        for (FragmentTimeLine l : mInfo) {
            applyLottie(mContext, l);
        }
    }


    /**
     * Null entries are skipped; every other fragment gets finish().
     */
    public void finishAll(List<FragmentTimeLine> mInfo) {
        for (FragmentTimeLine l : mInfo) {
            if (l == null)
                continue;
            l.finish();
        }
    }


    public void setTimelineOverride(boolean Override) {
        overrideTimeline = Override;
    }

    /**
     * @param mediaList 素材列表
     */
    public boolean loadMV(Context mContext, int createMVidx, List<Scene> mediaList, final AEFragmentCallback callback) {

        // The scenes are stored even when nothing is loaded, so a later applyLottie still sees
        // them.
        currentMV = RdVECore.getCurrentMV(createMVidx);
        this.scenes = mediaList;
        String uri = null;
        if (currentMV != null)
            uri = currentMV.getAEFragmentPath();
        // Returns true when there is nothing to load: no MV path, no callback or a missing file;
        // false means loading has started and the result arrives through the callback.
        if (TextUtils.isEmpty(uri) || callback == null || !FileUtils.isExist(uri)) {
            return true;
        }
        try {

            AEFragmentUtils.load(uri, new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo info) {
                    // The loaded info is cast to FragmentInfoImpl before it is handed on.
                    callback.onComposition((FragmentInfoImpl) info);
                }

                @Override
                public void onLoadFailed(int arg0, String arg1) {
                    // On failure the callback still fires, but with null.
                    callback.onComposition(null);
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }


    /**
     * Releases every fragment, with no null check, and resets the timeline override; the
     * trim-range setting is left as it is.
     */
    public void clearAll(List<FragmentTimeLine> mInfo) {
        for (FragmentTimeLine l : mInfo) {
            l.release();
        }
        overrideTimeline = false;
    }

    public void setUseTrimRange(boolean userTrimRange) {
        mUseTrimTime = userTrimRange;
    }

    /**
     * Receives the loaded fragment, or null when loading failed.
     */
    public interface AEFragmentCallback {
        void onComposition(FragmentInfoImpl aeFragmentSystem);
    }
}

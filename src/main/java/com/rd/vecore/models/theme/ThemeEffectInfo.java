/*
 * Holds one theme effect entry and turns it into an editor model object, choosing the kind of
 * object from the filter and filterType strings. ThemeInfo.toMediaObjects calls
 * toMediaObjectPadded or toMediaObject for each effect whose filterType is not "buildin". The two
 * methods differ only in how frame file names are formatted. Image sequences become an SEO with
 * one frame path per image, "screen" videos and masks become a BlendVisualM sized from the probed
 * media, and "acv" entries become a BlendVisualM carrying only a time span. Each returns null when
 * the files or durations it needs are missing.
 */
package com.rd.vecore.models.theme;

import android.graphics.BitmapFactory;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoConfiguration;

import java.io.File;
import java.util.Locale;

/**
 * 特效
 */
class ThemeEffectInfo {
    private String filter;// png 格式图片序列,screen:可溶图的视频,acv:调色,mask:遮罩；
    private String path;//文件路径
    private String maskPath;
    /**
     * File name prefix of the frame sequence; frame i is looked up under path as this prefix plus
     * i, zero-padded to five digits or not, plus ".png".
     */
    private String imageName;
    private String filterType;
    private int beginTime;
    /**
     * Frame indices for a partial loop, -1 meaning unset; repeatEndIndex is applied only when
     * repeatStartIndex is also set and repeat is false.
     */
    private int repeatStartIndex = -1, repeatEndIndex = -1;
    private int duration;// 特效时长(毫秒)
    /**
     * When true, an image sequence loops from frame 0, and any kind stays on the timeline up to
     * the theme end time instead of ending after duration.
     */
    private boolean repeat;
    /**
     * Number of frames in the sequence; the image-sequence path needs it positive because duration
     * is divided by it.
     */
    private int images;

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }


    public String getFilterType() {
        return filterType;
    }

    public void setImages(int images) {
        this.images = images;
    }


    public void setRepeatEndIndex(int index) {
        repeatEndIndex = index;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatStartIndex(int index) {
        repeatStartIndex = index;
    }

    public void setMaskPath(String path) {
        maskPath = path;
    }

    /**
     * Zero-padded variant: with imageName "fx", frame 3 is read as fx00003.png rather than
     * fx3.png. A zero duration on an image sequence is replaced in the field itself, so the
     * computed length persists for later calls and for toString.
     */
    public M toMediaObjectPadded(ThemeInfo info) {
        // The first test also matches any entry whose filterType is "image", whatever its filter
        // value.
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(this.filterType)) {
            File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", imageName, 0));
            // Only the first frame is checked for existence; the paths of later frames are added
            // without checking.
            if (file.exists() && images > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header to learn the frame size without allocating a bitmap; a
                // failed decode leaves the size non-positive and the method falls through to null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    if (duration == 0) {
                        // Default of 100 ms per frame: 5 images with no duration give 500 ms.
                        duration = 100 * images;// 默 认每张图停留100毫秒
                    }
                    // Integer division drops the remainder: 1000 ms over 3 images gives 333 ms per
                    // frame and frame offsets 0, 333 and 666.
                    long imageTime = duration / images;// 每图占用时长
                    SEO seo = new SEO(options.outWidth, options.outHeight);
                    // The effect never starts before the theme start time: theme start 2000 and
                    // beginTime 500 give a showTime of 2000.
                    int showTime = Math.max(info.getStartTime(), beginTime);
                    // Provisional range; both repeat branches below overwrite its end.
                    seo.setTimelineRange(showTime, showTime + duration);
                    for (int i = 0; i < images; i++) {
                        seo.addMediaFilePath((long) i * imageTime, new File(path,
                                String.format(Locale.getDefault(), "%s%05d.png",
                                        imageName, i)).getAbsolutePath());
                    }
                    seo.setIntrinsicDuration(duration);
                    if (repeat) {//一直轮询
                        // For endless looping the end is no longer showTime + duration but the
                        // theme end time, passed negated.
                        seo.setTimelineRange(showTime, -info.getEndTime());
                        seo.setRepeatStartIndex(0);
                    } else if (repeatStartIndex >= 0) {//指定轮询时间段
                        seo.setRepeatStartIndex(repeatStartIndex);//设置循环的点
                        seo.setTimelineRange(showTime, -info.getEndTime());
                        if (repeatEndIndex >= 0) {
                            seo.setRepeatEndIndex(repeatEndIndex);
                        }
                    }
                    return seo;
                }
            }

        } else if ("screen".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(this.filterType)) {
                VideoConfiguration info2 = new VideoConfiguration();
                // This local duration is the probed media length and shadows the field;
                // this.duration is the configured length that drives the timeline.
                int duration = EnhanceVideoEditor.getMediaInfo(path, info2, null);
                if (duration > 0) {
                    BlendVisualM vbeo = new BlendVisualM(path, duration, info2.getVideoWidth(), info2.getVideoHeight());
                    // Intrinsic length is the longer of the two: configured 3000 and media 2000
                    // give 3000.
                    vbeo.setIntrinsicDuration(Math.max(this.duration, duration));
                    // Unlike image sequences, beginTime is not clamped to the theme start time
                    // here; without repeat the overlay ends at beginTime + this.duration.
                    vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                    return vbeo;
                }
            } else if ("image".equalsIgnoreCase(this.filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", imageName, 0));
                if (file.exists() && images == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        BlendVisualM vbeo = new BlendVisualM(
                                new File(path, String.format(Locale.getDefault(), "%s%05d.png", imageName, 0)).getAbsolutePath(),
                                Math.max(this.duration, 1), options.outWidth, options.outHeight);
                        vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                        return vbeo;
                    }
                }
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {
            VideoConfiguration info2 = new VideoConfiguration();
            // Same probing as the screen video; the mask file path is passed to the constructor
            // along with the probed size.
            int duration = EnhanceVideoEditor.getMediaInfo(path, info2, null);
            if (duration > 0) {
                BlendVisualM vbeo = new BlendVisualM(path, duration, info2.getVideoWidth(), info2.getVideoHeight(), 4, maskPath);
                vbeo.setIntrinsicDuration(Math.max(this.duration, duration));
                vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                return vbeo;
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            // "acv" entries need a positive configured duration; the object is built with zero
            // width and height and no mask path, and its span always ends at beginTime + duration
            // even when repeat is set.
            if (getDuration() > 0) {
                BlendVisualM vbeo = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                vbeo.setTimelineRange(beginTime, beginTime + getDuration());
                return vbeo;
            }
        }
        // Reached for unknown filters, missing or unreadable files and failed probes; ThemeInfo
        // logs the entry and skips it.
        return null;
    }

    /**
     * Unpadded counterpart of toMediaObjectPadded: frame 12 of imageName "fx" is read as fx12.png.
     * Every branch, default and timing rule is otherwise identical, so a change to one method
     * usually has to be made in both.
     */
    public M toMediaObject(ThemeInfo info) {
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(this.filterType)) {
            File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", imageName, 0));
            if (file.exists() && images > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    if (duration == 0) {
                        duration = 100 * images;// 默 认每张图停留100毫秒
                    }
                    long imageTime = duration / images;// 每图占用时长
                    SEO seo = new SEO(options.outWidth, options.outHeight);
                    int showTime = Math.max(info.getStartTime(), beginTime);
                    seo.setTimelineRange(showTime, showTime + duration);
                    for (int i = 0; i < images; i++) {
                        seo.addMediaFilePath((long) i * imageTime, new File(path,
                                String.format(Locale.getDefault(), "%s%d.png",
                                        imageName, i)).getAbsolutePath());
                    }
                    seo.setIntrinsicDuration(duration);
                    if (repeat) {//一直轮询
                        seo.setTimelineRange(showTime, -info.getEndTime());
                        seo.setRepeatStartIndex(0);
                    } else if (repeatStartIndex >= 0) {//指定轮询时间段
                        seo.setRepeatStartIndex(repeatStartIndex);//设置循环的点
                        seo.setTimelineRange(showTime, -info.getEndTime());
                        if (repeatEndIndex >= 0) {
                            seo.setRepeatEndIndex(repeatEndIndex);
                        }
                    }
                    return seo;
                }
            }

        } else if ("screen".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(this.filterType)) {
                VideoConfiguration info2 = new VideoConfiguration();
                int duration = EnhanceVideoEditor.getMediaInfo(path, info2, null);
                if (duration > 0) {
                    BlendVisualM vbeo = new BlendVisualM(path, duration, info2.getVideoWidth(), info2.getVideoHeight());
                    vbeo.setIntrinsicDuration(Math.max(this.duration, duration));
                    vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                    return vbeo;
                }
            } else if ("image".equalsIgnoreCase(this.filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", imageName, 0));
                if (file.exists() && images == 1) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        BlendVisualM vbeo = new BlendVisualM(
                                new File(path, String.format(Locale.getDefault(), "%s%d.png", imageName, 0)).getAbsolutePath(),
                                Math.max(this.duration, 1), options.outWidth, options.outHeight);
                        vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                        return vbeo;
                    }
                }
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {
            VideoConfiguration info2 = new VideoConfiguration();
            int duration = EnhanceVideoEditor.getMediaInfo(path, info2, null);
            if (duration > 0) {
                BlendVisualM vbeo = new BlendVisualM(path, duration, info2.getVideoWidth(), info2.getVideoHeight(), 4, maskPath);
                vbeo.setIntrinsicDuration(Math.max(this.duration, duration));
                vbeo.setTimelineRange(beginTime, repeat ? -info.getEndTime() : beginTime + this.duration);
                return vbeo;
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            if (getDuration() > 0) {
                BlendVisualM vbeo = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                vbeo.setTimelineRange(beginTime, beginTime + getDuration());
                return vbeo;
            }
        }
        return null;
    }

    public void setPath(String path) {
        this.path = path;
    }


    /**
     * Returns 1 only for a "buildin" entry whose filter is "gray", both compared
     * case-insensitively, and 0 otherwise; ThemeInfo.toMediaObjects turns no "buildin" entry into
     * an object.
     */
    public int getBuiltinFlag() {
        if ("buildin".equalsIgnoreCase(filterType)) {
            if ("gray".equalsIgnoreCase(filter)) {
                return 1;
            }
        }
        return 0;
    }

    public String toString() {
        return "ThemeEffectInfo [filter=" + filter + ", path=" + path + ", begintime=" + beginTime + ", duration="
                + duration + ", repeat=" + repeat + ", images=" + images + ", imageName=" + imageName
                + ", filterType=" + filterType + "]";
    }
}

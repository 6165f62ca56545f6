/*
 * Shows a horizontal strip of video thumbnails that the user can cut into segments separated by
 * fixed gaps, remove, and select. setVideo must run first: it sizes the strip and the time spacing
 * from the video length and the first media's aspect ratio. loadThumbnails then asks loadThumbnail
 * for snapshots at evenly spaced times; a worker pool fills a time-keyed cache and asks for
 * redraws through a handler. splitSegmentAt and removeSegment rewrite the segment list, each
 * segment's thumbnail pieces and the marker positions in pixel space. onDraw paints from those
 * pieces, or from the raw cache before any cut, and release frees the video and every cached
 * bitmap.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.model.SegmentThumb;
import com.rd.veuisdk.model.ThumbCacheItem;
import com.rd.veuisdk.model.TrimPoint;
import com.rd.veuisdk.model.VideoSegment;
import com.rd.veuisdk.utils.ThumbDefaults;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import status.deovi.statusvideo.maker.R;

/**
 * 简述: 视频编辑界面 对视频片段可拆分
 */
public class VideoThumbNailView extends View {

    private final String tagName = "VideoThumbNailView";

    /**
     * 片段 白色间隙的宽度
     */
    private final int gapWidth = 40;

    /**
     * Only used to seed the default segmentCount of 40 in the constructor.
     */
    private final int minSegments = 10;

    private final int edgeInset = 2;
    /**
     * Maps a snapshot time in milliseconds to its bitmap and to its source and destination rects
     * on the full strip; a null bitmap means the snapshot is pending or failed. onDraw, the split
     * code and removeSegment all find thumbnails by this time key.
     */
    private HashMap<Integer, ThumbCacheItem> thumbnailCache;

    /**
     * 影片的截图帧数 （默认40 根据不同的时长 计算出来的）
     */
    private int segmentCount;

    /**
     * 影片的截图间隔 单位ms
     */
    private int thumbInterval;
    /**
     * 绘制片段边框
     */
    private Paint strokePaint;

    /**
     * Guarded by the view's own monitor: workers hold it during getSnapshot and release holds it
     * while freeing the video, so the two never overlap. A null value makes finished workers
     * recycle their bitmaps instead of caching them.
     */
    private VirtualVideo video;

    /**
     * 截图绘制的区域
     */
    private Rect drawArea;
    /**
     * 影片的时长
     */
    private int duration;
    /**
     * 时长不能被间隔整除时 最后一张截图的时间点，否则为 -1
     */
    private int lastFrameTime;
    /**
     * 影片所有截图的总的宽度和高度
     */
    private int[] thumbSize;
    /**
     * 截图的宽度
     */
    private int thumbWidth;

    /**
     * Height of every thumbnail in pixels; setVideo derives thumbWidth from it and the media
     * aspect ratio.
     */
    private int thumbHeight;
    /**
     * Trim markers whose pixel points shift with cuts and removals; their times change only on
     * removal.
     */
    private ArrayList<TrimPoint> markers;
    /**
     * Kept in left-to-right order by splitSegmentAt; it stays empty until the first cut, and
     * onDraw chooses its drawing mode on that.
     */
    private ArrayList<VideoSegment> segments;
    /**
     * 当前选中的片段
     */
    private VideoSegment selected;
    private final Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Message 10 asks for a redraw; it is skipped while onDraw has the drawing
                    // flag set.
                    if (!drawing) {
                        invalidate();
                    }
                    break;
            }
        }
    };
    /**
     * 标识符填充
     */
    private Paint fillPaint;
    /**
     * 是否正在绘制
     */
    private boolean drawing = false;
    /**
     * Radius of the marker circles, read from the point_width dimension.
     */
    private int pointRadius;
    /**
     * 线程池
     */
    private ExecutorService executor = null;
    /**
     * Builds the four-thread pool lazily with a double check under a lock on the ExecutorService
     * class, so concurrent first calls create only one pool.
     */
    private ExecutorService obtainExecutor() {
        if (null == executor) {
            synchronized (ExecutorService.class) {
                if (null == executor)
                    executor = Executors.newFixedThreadPool(4);
            }
        }
        return executor;
    }

    /**
     * First media of the scene passed to setVideo; it supplies the aspect ratio, playback speed
     * and trim range used for sizing and splitting.
     */
    private MediaObject mediaObject;
    /**
     * On a cache hit this only requests a redraw. On a miss it first stores an entry with a null
     * bitmap, so later calls for the same time do not queue a second snapshot. The worker's result
     * then replaces that entry on the UI thread. If the snapshot fails, the entry stays null and
     * that time is never requested again.
     */
    private void loadThumbnail(final int time, final Rect sourceRect, final Rect destRect, final boolean fromHead,
                               final boolean titTail) {
        final Bitmap bmp = getCachedBitmap(time);
        if (bmp != null) {
            redrawHandler.sendEmptyMessage(10);
        } else {
            if (thumbnailCache.get(time) == null) {
                putCache(time, sourceRect, destRect, fromHead, titTail, bmp);
                obtainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each snapshot gets its own bitmap at the current thumbnail size. It is
                        // recycled when the snapshot fails or when the video was released before
                        // the result came back.
                        final Bitmap bmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                        boolean ok;
                        // Holding the view's monitor keeps release from freeing the video while
                        // getSnapshot reads from it.
                        synchronized (VideoThumbNailView.this) {
                            ok = video != null && video
                                    .getSnapshot(getContext(), TimeUtils.millisToSeconds(time), bmp);
                        }
                        if (ok) {
                            // The cache is a plain HashMap, so the result is stored on the
                            // handler's thread rather than on the worker.
                            redrawHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (video != null) {
                                        putCache(time, sourceRect, destRect, fromHead, titTail, bmp);
                                        redrawHandler.sendEmptyMessage(10);
                                    } else
                                        bmp.recycle();
                                }
                            });
                        } else
                            bmp.recycle();
                    }
                });
            }
        }
    }

    private void initCache(Context context) {
        thumbnailCache = new HashMap<Integer, ThumbCacheItem>();
    }

    /**
     * Replaces any entry for the same time, so the placeholder written on a miss is overwritten by
     * the finished snapshot.
     */
    private void putCache(Integer time, Rect src, Rect dst, boolean head, boolean tail, Bitmap bmp) {
        ThumbCacheItem adata = new ThumbCacheItem(time, src, dst, head, tail);
        adata.bitmap = bmp;
        thumbnailCache.put(time, adata);
    }

    /**
     * Returns the bounds of the segment whose right edge lies furthest right, keeping the first of
     * equal ones. With no segments it returns an empty rect at the origin.
     */
    public Rect getMaxRightRect() {
        Rect rect = new Rect(0, 0, 0, 0);
        for (int i = 0; i < segments.size(); i++) {
            Rect temp = segments.get(i).getBounds();
            if (rect.right < temp.right) {
                rect = temp;
            }
        }
        return rect;
    }


    /**
     * Maps a time linearly across the segment's pixel width. For bounds starting at 100 and 400 px
     * wide, a segment from 2000 to 6000 ms and a time of 3000, x is 100 + 1000/4000*400 = 200.
     */
    public int xForTime(int time, VideoSegment segment) {
        double x = segment.getBounds().left;
        double px = (double) (time - segment.getStartTime());
        double d = (double) segment.getDuration();
        double pd = (double) segment.getBounds().width();
        return (int) (x + (px + 0.0) / d * pd);
    }

    /**
     * Returns null both for unknown times and for snapshots that are still pending or failed.
     */
    public Bitmap getCachedBitmap(Integer time) {
        ThumbCacheItem data = thumbnailCache.get(time);
        return data != null ? data.bitmap : null;
    }

    /**
     * Returns the live list, so changes made by callers affect drawing and hit tests.
     */
    public ArrayList<VideoSegment> getSegments() {
        return segments;
    }

    /**
     * The x where each piece after a cut begins on the strip, left to right.
     */
    public ArrayList<Integer> getSplitPoints() {
        ArrayList<Integer> points = new ArrayList<Integer>();
        for (int i = 1; i < segments.size(); i++) {
            points.add(segments.get(i).getBounds().left);
        }
        return points;
    }

    /**
     * Cuts at a time in ms. When a segment holds cutTime, its pieces are divided at the matching x
     * and everything right of the cut moves right by gapWidth to open a gap. Otherwise the whole
     * strip is cut into two first segments built from the raw cache.
     */
    public void splitSegmentAt(int cutTime) {
        int index = indexOfSegmentAt(cutTime);
        ArrayList<SegmentThumb> insertSrcs1 = new ArrayList<SegmentThumb>();
        ArrayList<SegmentThumb> insertSrcs2 = new ArrayList<SegmentThumb>();
        if (index != -1) {
            VideoSegment seg = segments.get(index);
            ArrayList<SegmentThumb> data = seg.getThumbs();
            int cutX = xForTime(cutTime, seg);
            int size = data.size();
            for (int i = 0; i < size; i++) {
                SegmentThumb ct = data.get(i);
                // Pieces wholly right of the cut are offset in place and go to the right-hand
                // half.
                if (ct.dstRect.left > cutX) {
                    ct.dstRect.offset(gapWidth, 0);
                    insertSrcs2.add(new SegmentThumb(ct.time,
                            ct.srcRect,
                            ct.dstRect, ct.head, ct.visible));
                } else if (cutX <= ct.dstRect.right) { // cutX in middle of image, split it into two
                    // The source crop keeps the pixel width of the destination part left of cutX,
                    // so the image is not stretched. A piece at dst 300..400 with src 0..100 cut
                    // at 340 gives src 0..40 to the left and 40..100 to the right.
                    Rect f1 = new Rect(ct.srcRect.left, 0,
                            ct.srcRect.left + cutX - ct.dstRect.left, ct.dstRect.bottom);
                    // The left half is flagged visible and the right half head, so onDraw insets
                    // both new edges by 2 px and removeSegment keeps the shared bitmap.
                    insertSrcs1.add(new SegmentThumb(ct.time,
                            f1, new Rect(ct.dstRect.left, 0, cutX, ct.dstRect.bottom),
                            ct.head, true));
                    Rect f2 = new Rect(f1.right, 0, ct.srcRect.right, ct.srcRect.bottom);
                    insertSrcs2.add(new SegmentThumb(ct.time,
                            f2, new Rect(cutX + gapWidth, 0, ct.dstRect.right + gapWidth, ct.dstRect.bottom),
                            true, ct.visible));
                } else {
                    insertSrcs1.add(new SegmentThumb(ct.time, ct.srcRect, ct.dstRect, ct.head, ct.visible));
                }
            }

            // Rebuilds the list in order: the earlier segments, the two halves, then the later
            // segments.
            ArrayList<VideoSegment> _allList = new ArrayList<VideoSegment>();
            _allList.addAll(segments);
            segments.clear();

            for (int i = 0; i < index; i++) {
                segments.add(_allList.get(i));
            }
            VideoSegment seg1 = new VideoSegment();

            seg1.setStartTime(seg.getStartTime());
            seg1.setEndTime(cutTime);
            seg1.setTrimStart(seg.getTrimStart());
            // The trim span counts source media time, so the piece's timeline length is scaled by
            // the media speed; a 4000 ms piece at speed 2 from trim 0 ends at trim 8000.
            seg1.setTrimEnd((int) (seg1.getTrimStart() + seg1.getDuration() * mediaObject.getSpeed()));
            seg1.setThumbs(insertSrcs1);
            seg1.setBounds(new Rect(seg.getBounds().left, seg.getBounds().top, cutX, seg.getBounds().bottom));
            segments.add(seg1);

            VideoSegment seg2 = new VideoSegment();
            seg2.setThumbs(insertSrcs2);
            seg2.setStartTime(cutTime);
            seg2.setEndTime(seg.getEndTime());
            // The right half starts in the source where the left half ends, so together they cover
            // the old trim range without overlap.
            seg2.setTrimStart(seg1.getTrimEnd());
            seg2.setTrimEnd(seg.getTrimEnd());
            seg2.setBounds(new Rect(
                    cutX + gapWidth, seg.getBounds().top, seg.getBounds().right + gapWidth, seg.getBounds().bottom));
            segments.add(seg2);

            size = _allList.size();
            for (int i = index + 1; i < size; i++) {
                VideoSegment _old = _allList.get(i);
                // Only later segments whose source range starts at or after the new right half's
                // trim end are moved by the gap.
                if (_old.getTrimStart() >= seg2.getTrimEnd()) {
                    for (int j = 0; j < _old.getThumbs().size(); j++) {
                        _old.getThumbs().get(j).dstRect.offset(gapWidth, 0);
                    }
                    _old.getBounds().offset(gapWidth, 0);
                }
                segments.add(_old);
            }
            _allList.clear();
            size = markers.size();
            for (int i = 0; i < size; i++) {
                TrimPoint m = markers.get(i);
                // Markers keep their times; only those after the cut move right, so they stay over
                // the same frame.
                if (m.getTime() > cutTime) {
                    m.getPoint().offset(gapWidth, 0);
                }
            }
        } else {// no segment yet: split the whole video from the cached thumbnails
            int viewWidth = getWidth();
            // Scales cutTime over the view width: a 1000 px view, a 10000 ms video and a cut at
            // 2500 ms give x = 250.
            int x = (int) ((viewWidth + 0.0) / duration * cutTime);
            VideoSegment seg1 = new VideoSegment();
            seg1.setStartTime(0);
            seg1.setEndTime(cutTime);
            seg1.setTrimStart(TimeUtils.secondsToMillis(mediaObject.getTrimStart()));

            seg1.setTrimEnd((int) (seg1.getTrimStart() + seg1.getDuration() * mediaObject.getSpeed()));

            // Tracks the right edge of the rightmost moved piece so that seg2's bounds span all of
            // them; it starts just past the gap.
            int maxX = x + gapWidth;
            // HashMap order is arbitrary, so the pieces are collected in no set order; each
            // piece's dstRect, not its list position, decides where it is drawn.
            for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnailCache.entrySet()) {
                ThumbCacheItem cache = entry.getValue();
                if (cache.dstRect.left > x) {
                    cache.dstRect.offset(gapWidth, 0);
                    insertSrcs2.add(new SegmentThumb(cache.time, cache.srcRect, cache.dstRect, false, cache.tail));
                    int rightx = cache.dstRect.right;
                    if (rightx >= maxX) {
                        maxX = rightx;
                    }
                } else if (x <= cache.dstRect.right) {
                    Rect f1;
                    int right = x - cache.dstRect.left;
                    // Caps the crop width at one thumbnail so it stays inside the bitmap.
                    if (right > thumbWidth) {
                        right = thumbWidth;
                    }
                    f1 = new Rect(0, 0, right, cache.srcRect.bottom);
                    insertSrcs1.add(new SegmentThumb(cache.time,
                            f1, new Rect(cache.dstRect.left, 0, x, cache.dstRect.bottom),
                            cache.head, true));
                    Rect f2 = new Rect(f1.right, 0, cache.srcRect.right, cache.srcRect.bottom);
                    Rect d2 = new Rect(x + gapWidth, 0,
                            cache.dstRect.right + gapWidth, cache.dstRect.bottom);

                    insertSrcs2.add(new SegmentThumb(cache.time, f2, d2, true, cache.tail));

                    int rightx = d2.right;
                    if (rightx >= maxX)
                        maxX = rightx;
                } else {
                    insertSrcs1.add(new SegmentThumb(cache.time, cache.srcRect, cache.dstRect, cache.head, false));
                }
            }
            seg1.setThumbs(insertSrcs1);
            seg1.setBounds(new Rect(0, 0, x, thumbHeight));
            segments.add(seg1);

            VideoSegment seg2 = new VideoSegment();
            seg2.setStartTime(cutTime);
            seg2.setEndTime(duration);
            seg2.setTrimStart(seg1.getTrimEnd());
            // The right half ends at the media's trim end, converted from seconds to ms.
            seg2.setTrimEnd((int) (mediaObject.getTrimEnd() * 1000));

            seg2.setBounds(new Rect(x + gapWidth, 0, maxX, thumbHeight));
            seg2.setThumbs(insertSrcs2);
            segments.add(seg2);


            int size = markers.size();
            for (int i = 0; i < size; i++) {
                TrimPoint m = markers.get(i);
                if (m.getTime() > cutTime) {
                    m.getPoint().offset(gapWidth, 0);
                }
            }
        }
        invalidate();
    }

    /**
     * Deletes a segment and closes up its space. Later segments, their pieces and later markers
     * move left by its width plus one gap, and their times move back by its duration; a 300 px
     * segment with the 40 px gap gives a 340 px shift.
     */
    public void removeSegment(VideoSegment s) {
        segments.remove(s);
        int removedWidth = s.getBounds().width() + gapWidth;
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            VideoSegment seg = segments.get(i);
            // Segments that start at or after the removed one's end are the ones to its right.
            if (seg.getStartTime() >= s.getEndTime()) {
                seg.getBounds().offset(-removedWidth, 0);
                int szc = seg.getThumbs().size();
                for (int m = 0; m < szc; m++) {
                    seg.getThumbs().get(m).dstRect.offset(-removedWidth, 0);
                }
                seg.setStartTime(seg.getStartTime() - s.getDuration());
                seg.setEndTime(seg.getEndTime() - s.getDuration());
            }
        }

        int szc = s.getThumbs().size();
        for (int m = 0; m < szc; m++) {
            SegmentThumb ct = s.getThumbs().get(m);
            // Only pieces with neither head nor visible set release their cached bitmap. A
            // thumbnail cut in two leaves its left half flagged visible and its right half head,
            // so the neighbour that shares that time key keeps its image.
            if (ct != null && !ct.head && !ct.visible) {
                ThumbCacheItem cache = thumbnailCache.remove(ct.time);
                if (cache != null) {
                    cache.recycle();
                }
            }
        }

        // Clears the selection and also requests the redraw for the whole removal.
        setSelected(null);

        size = markers.size();
        for (int i = 0; i < size; i++) {
            TrimPoint m = markers.get(i);
            // Drops markers inside the removed time range, start inclusive and end exclusive;
            // stepping back the index and size makes the loop check the element that moved into
            // slot i.
            if (s.getStartTime() <= m.getTime() && m.getTime() < s.getEndTime()) {
                markers.remove(i);
                size--;
                i--;
            }
        }

        size = markers.size();
        for (int i = 0; i < size; i++) {
            TrimPoint m = markers.get(i);
            if (m.getTime() >= s.getEndTime()) {
                m.getPoint().offset(-removedWidth, 0);
                m.setTime(m.getTime() - s.getDuration());
            }
        }
    }

    /**
     * Chooses the thumbnail count from the length: under 5 s gives 2, under 10 s gives 8, under 60
     * s gives one per 3 s, and longer videos get 25. For 7001 ms that is 8 thumbnails at an 875 ms
     * interval with remainder 1, so lastFrameTime = (int)(875*7.9) = 6912 and half a thumbnail is
     * added to the strip width. Returns the shared thumbSize array holding the total width and
     * height.
     */
    public int[] setVideo(VirtualVideo video, Scene mediaList) {
        this.video = video;
        int duration = TimeUtils.secondsToMillis(video.getDuration());
        //获取影片的总时长
        // 以下都以时长为基准 计算出总的截图张数
        if (duration < 5000)//5秒以内
            segmentCount = 2;// 5s 分開2张
        else if (duration < 10000)//10秒以内
            segmentCount = 8;
        else if (duration < 60000)//60秒以内
            segmentCount = duration / 3000;
        else
            segmentCount = 25;

        this.duration = duration;// 单位是毫秒
        thumbInterval = this.duration / segmentCount;
        mediaObject = mediaList.getAllMedia().get(0);
        // With a 1920x1080 source and a 90 px thumbHeight, thumbWidth is (int)(1920/1080*90) =
        // 160.
        thumbWidth = (int) ((mediaObject.getWidth() + 0.0) / mediaObject.getHeight() * thumbHeight);
        thumbSize[0] = thumbWidth * segmentCount;
        // lastFrameTime is assigned only here; when the interval divides the length evenly, it
        // keeps its earlier value.
        if (this.duration % thumbInterval != 0) {//如果总的时长不能使用间隔除整  就使用0.1+去处理
            lastFrameTime = (int) (thumbInterval * (segmentCount - 0.1));

            thumbSize[0] += thumbWidth / 2;
        }
        thumbSize[1] = thumbHeight;
        return thumbSize;
    }

    /**
     * Sums the start-to-end time of every segment; it is 0 before the first cut.
     */
    public int totalSpan() {
        int result = 0;
        for (int i = 0; i < segments.size(); i++) {
            VideoSegment seg = segments.get(i);
            result += (seg.getEndTime() - seg.getStartTime());
        }
        return result;
    }

    /**
     * Hit test by x with 5 px of slack past each right edge; the first matching segment wins. Null
     * means x is farther into a gap or lies outside every segment.
     */
    public VideoSegment segmentAt(int x) {
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            VideoSegment vqSegment = segments.get(i);
            if (vqSegment.getBounds().left <= x
                    && x <= vqSegment.getBounds().right + 5) {
                return vqSegment;
            }
        }
        return null;
    }

    /**
     * Frees the video under the view's monitor, so no snapshot is in progress. Results that arrive
     * later see a null video and recycle their bitmaps. Markers are left untouched.
     */
    public void release() {
        synchronized (this) {
            if (null != video) {
                video.release();
                video = null;
            }
        }

        segments.clear();

        for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnailCache.entrySet()) {
            ThumbCacheItem cache = entry.getValue();
            if (null != cache) {
                cache.recycle();
            }
        }

        thumbnailCache.clear();
        invalidate();
    }

    public VideoThumbNailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbNailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default of 40 thumbnails and the default sizes hold until setVideo recomputes them.
        segmentCount = minSegments * 4;
        thumbInterval = 0;
        strokePaint = new Paint();
        segments = new ArrayList<VideoSegment>();
        drawArea = new Rect();
        lastFrameTime = -1;
        thumbSize = new int[2];
        thumbWidth = ThumbDefaults.thumbWidth;
        thumbHeight = ThumbDefaults.thumbHeight;
        markers = new ArrayList<TrimPoint>();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.trim_point_color));
        pointRadius = getResources().getDimensionPixelSize(R.dimen.point_width);
        initCache(context);
    }

    public int getHandleWidth() {
        return gapWidth;
    }

    /**
     * 判断点击的位置在某段视频中
     *
     * @param time 点击位置对应 影片的时间 单位毫秒
     * @return 该视频的index，不在任何片段中时为 -1
     */
    public int indexOfSegmentAt(int time) {
        // Start is exclusive and end inclusive, so time 0 matches no segment and a time on a
        // boundary belongs to the segment that ends there.
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            VideoSegment vqSegment = segments.get(i);
            if (vqSegment.getStartTime() < time && time <= vqSegment.getEndTime()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requests one thumbnail per interval, each centred in its slice: the first at interval/2
     * flagged head, then the rest side by side. For 8 thumbnails at 875 ms the times are 437, 1312
     * up to 5687, and the last goes at 7000 - 437 = 6563, flagged tail. All full-width calls share
     * the same src rect object.
     */
    public void loadThumbnails() {
        Rect dst = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect src = new Rect(0, 0, thumbWidth, thumbHeight);

        int time = thumbInterval / 2;//保证帧的中心点是整个影片分段的 中心点
        loadThumbnail(time, src, new Rect(dst), true, false);
        for (int i = 1; i < segmentCount - 1; i++) {
            dst = new Rect(dst.right, dst.top, dst.right + thumbWidth, dst.bottom);
            loadThumbnail(time += thumbInterval, src, dst, false, false);
        }

        // When the length left a remainder, one more full thumbnail fills the next slot. A
        // half-width tail at lastFrameTime is then pinned to the right end of the strip.
        if (lastFrameTime > 0) {//不能被整除的情况

            dst = new Rect(dst.right, dst.top, dst.right + thumbWidth, dst.bottom);
            loadThumbnail(time + thumbInterval, src, dst, false, false);
            src = new Rect(0, 0, thumbWidth / 2, thumbHeight);//最后一帧只取一半宽度
            time = lastFrameTime;
            dst = new Rect(thumbSize[0] - thumbWidth / 2, dst.top, thumbSize[0], dst.bottom);
        } else {
            time = duration - thumbInterval / 2;//最后一帧位于影片末尾前半个间隔
            dst = new Rect(dst.right, dst.top, dst.right + thumbWidth, dst.bottom);
        }
        loadThumbnail(time, src, dst, false, true);
    }

    /**
     * Before any cut, each cached bitmap is drawn whole into its dstRect. After a cut, every
     * segment except the selected one gets a white outline inset by 1 px, and its pieces are drawn
     * with 2 px trimmed from top and bottom. Head pieces also lose 2 px on the left and visible
     * pieces 2 px on the right, trimmed from both the source crop and the destination.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawing = true;

        // The filter turns on anti-aliasing and bitmap filtering for every paint drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (segments != null && segments.size() >= 1) {
            for (VideoSegment seg : segments) {
                if (selected == seg)
                    continue;
                Rect boundRect = seg.getBounds();
                Rect segRect = new Rect(boundRect.left + 1, boundRect.top + 1, boundRect.right - 1, boundRect.bottom - 1);
                canvas.drawRect(segRect, strokePaint);
            }


            for (VideoSegment seg : segments) {
                if (selected == seg)
                    continue;
                ArrayList<SegmentThumb> srcs = seg.getThumbs();
                int size = srcs.size();
                for (int i = 0; i < size; i++) {
                    SegmentThumb extraction = srcs.get(i);
                    Bitmap bmp = getCachedBitmap(extraction.time);
                    // Skips pieces whose snapshot is pending, failed or already recycled.
                    if (bmp != null && !bmp.isRecycled()) {
                        int sleft = extraction.dstRect.left;
                        int stop = extraction.dstRect.top + 2;

                        int sright = extraction.dstRect.right;
                        int sbottom = extraction.dstRect.bottom - 2;
                        boolean draw1 = true;
                        int dleft = extraction.srcRect.left;
                        int dright = extraction.srcRect.right;
                        if (extraction.head) {
                            sleft = extraction.dstRect.left + 2;
                            dleft += 2;
                            draw1 = false;
                        }
                        if (extraction.visible) {
                            sright = sright - 2;
                            dright -= 2;
                            draw1 = false;
                        }
                        drawArea.set(sleft, stop, sright, sbottom);
                        // A piece with neither flag is drawn from the whole bitmap, scaled into
                        // the area.
                        if (draw1) {
                            canvas.drawBitmap(bmp, null, drawArea, null);
                        } else {
                            Rect src = new Rect(dleft,
                                    extraction.srcRect.top + 2,
                                    dright, extraction.srcRect.bottom - 2);
                            canvas.drawBitmap(bmp, src, drawArea, null);
                        }
                    }
                }
            }
        } else {
            for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnailCache.entrySet()) {
                ThumbCacheItem cache = entry.getValue();
                if (cache != null && null != cache.bitmap
                        && !cache.bitmap.isRecycled()) {
                    canvas.drawBitmap(cache.bitmap, null, cache.dstRect, null);
                }
            }
        }
        if (markers != null) {
            int numMarkers = markers.size();
            fillPaint.setTextSize(40);
            for (int i = 0; i < numMarkers; i++) {
                TrimPoint m = markers.get(i);
                Point p = markers.get(i).getPoint();
                // A marker is hidden only while it lies within the selected segment's time range,
                // both ends inclusive.
                if (selected == null || selected.getStartTime() > m.getTime() || m.getTime() > selected.getEndTime())
                    canvas.drawCircle(p.x, p.y, pointRadius, fillPaint);
            }
        }
        drawing = false;
    }

    public VideoSegment getSelected() {
        return selected;
    }

    /**
     * Uses the same time rule as indexOfSegmentAt; returns null when no segment contains the time.
     */
    public VideoSegment segmentAtTime(int time) {
        int index = indexOfSegmentAt(time);
        if (index >= 0 && index < segments.size()) {
            return segments.get(index);
        }
        return null;
    }

    /**
     * Selecting a segment makes onDraw skip its outline, its pieces and the markers inside it;
     * null shows them all again.
     */
    public void setSelected(VideoSegment s) {
        selected = s;
        invalidate();
    }
}

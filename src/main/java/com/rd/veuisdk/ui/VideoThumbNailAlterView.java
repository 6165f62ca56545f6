/*
 * Draws a horizontal strip of video frames scaled to fit the view height. prepare sizes the strip
 * and the time between frames from the view size and the video length, and layoutThumbnails must
 * run after it, because it uses the width, count, step and tail time that prepare stores. Each
 * frame is taken on a pool thread, stored in a shared time-keyed map guarded by its own monitor,
 * and drawn in onDraw once a message to the UI handler calls invalidate. clearThumbnails takes the
 * write lock, so it waits until no snapshot is in progress before releasing the video, and then
 * recycles every cached bitmap.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.model.ThumbCacheItem;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import status.deovi.statusvideo.maker.R;

/**
 * 思路：按照裁剪比例，在控件上绘制缩略图<br>
 */
public class VideoThumbNailAlterView extends View {
    private int thumbHeight = 160;
    private final String tag = "VideoThumbNailAlterView";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so pool
     * threads can ask for a redraw and invalidate still runs on that thread.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case refreshMessageWhat:
                    if (!drawSuspended)
                        invalidate();
                    break;
            }
        }
    };
    private int thumbCount = 40;
    /**
     * Stays -1 unless prepare finds that the duration does not divide evenly by the step; a
     * positive value is the time of the extra half-width frame at the right end.
     */
    private int tailIndex = -1;
    private HashMap<Integer, ThumbCacheItem> thumbnails;
    private ExecutorService executor = null;
    /**
     * prepare returns this same array each time, so callers share it: index 0 is the strip width
     * and index 1 is the height.
     */
    private int[] size = new int[2];
    private int duration;
    private int thumbWidth = 90;
    private boolean drawSuspended = false;
    private VirtualVideo virtualVideo;
    private final ReentrantReadWriteLock snapshotLock = new ReentrantReadWriteLock();

    private final int refreshMessageWhat = 10;
    private int thumbStep = 1;

    public VideoThumbNailAlterView(Context context, AttributeSet as) {
        super(context, as);
        initThumbnails(context);
    }

    /**
     * If a bitmap is already cached, this only asks for a redraw. If the time has no entry, it
     * first stores an entry with a null bitmap so that another call for the same time submits no
     * second task. While that entry is pending, further calls do nothing. The task replaces the
     * entry only if the snapshot succeeds; otherwise it recycles its bitmap and the placeholder
     * stays.
     */
    private void loadThumbnail(final int time, final Rect srcRect,
                               final Rect dstRect, final boolean isFirst, final boolean isLast) {
        Bitmap bitmap = getBitmap(time);
        if (bitmap != null) {
            refreshHandler.sendEmptyMessage(refreshMessageWhat);
            return;
        }
        ThumbCacheItem cached;
        synchronized (thumbnails) {
            cached = thumbnails.get(time);
        }
        if (null == cached)
        {
            putThumbnail(time, srcRect, dstRect, isFirst, isLast, bitmap);
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap recycle = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                    // The read lock keeps clearThumbnails from releasing the video during
                    // getSnapshot. Reading the field inside the lock lets a task that runs after
                    // clearing see null and skip the snapshot.
                    snapshotLock.readLock().lock();
                    try {
                        VirtualVideo video = virtualVideo;
                        if (video != null && video.getSnapshot(getContext(), TimeUtils.millisToSeconds(time), recycle)) {
                            putThumbnail(time, srcRect, dstRect, isFirst, isLast, recycle);
                            refreshHandler.sendEmptyMessage(refreshMessageWhat);
                        } else {
                            recycle.recycle();
                        }
                    } finally {
                        snapshotLock.readLock().unlock();
                    }

                }
            });
        }
    }

    private void initThumbnails(Context context) {
        thumbnails = new HashMap<Integer, ThumbCacheItem>();

    }

    private void putThumbnail(int time, Rect srcRect, Rect dstRect, boolean isFirst, boolean isLast, Bitmap bitmap) {
        ThumbCacheItem thumb = new ThumbCacheItem(time, srcRect, dstRect, isFirst, isLast);
        thumb.bitmap = bitmap;
        synchronized (thumbnails) {
            thumbnails.put(time, thumb);
        }
    }

    /**
     * Creates the four-thread pool lazily, checking twice around a class-wide monitor.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(4);
                }
            }
        }
        return executor;
    }

    /**
     * Returns null both when the time has no entry and when its snapshot is still pending.
     */
    public Bitmap getBitmap(Integer time) {
        Bitmap bitmap = null;
        ThumbCacheItem model;
        synchronized (thumbnails) {
            model = thumbnails.get(time);
        }
        if (model != null) {
            bitmap = model.bitmap;
        }
        return bitmap;
    }

    /**
     * 布局缩略图
     */
    public void layoutThumbnails() {
        Rect dstRect = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect srcRect = new Rect(0, 0, thumbWidth, thumbHeight);
        // Each frame is taken at the middle of its time slot. With a step of 2222 ms the times are
        // 1111, 3333 and so on, and the first full frames sit at x positions 0, 120 and so on for
        // 120-pixel thumbnails.
        int time = thumbStep / 2;
        loadThumbnail(time, srcRect, new Rect(dstRect), true, false);

        for (int thumbnailIndex = 1; thumbnailIndex < thumbCount - 1; thumbnailIndex++) {
            dstRect = new Rect(dstRect.right, dstRect.top, dstRect.right + thumbWidth, dstRect.bottom);
            time += thumbStep;
            loadThumbnail(time, srcRect, dstRect, false, false);
        }
        // With a tail, this adds one more full frame and then a half-width frame that ends exactly
        // at size[0]. In the prepare example, frames at 960–1080 and 1080–1140 use times 18887 and
        // 19775.
        if (tailIndex > 0) {
            time += thumbStep;
            dstRect = new Rect(dstRect.right, dstRect.top, dstRect.right + thumbWidth, dstRect.bottom);
            loadThumbnail(time, srcRect, dstRect, false, false);
            // 前面的帧全算上，最后一帧算到出点	
            time = tailIndex;
            srcRect = new Rect(0, 0, thumbWidth / 2, thumbHeight);
            dstRect = new Rect(size[0] - thumbWidth / 2, dstRect.top, size[0],
                    dstRect.bottom);

            loadThumbnail(time, srcRect, dstRect, false, true);
        } else {
            // 缩略图末尾一帧
            time = duration - thumbStep / 2;
            dstRect = new Rect(dstRect.right, dstRect.top, dstRect.right + thumbWidth, dstRect.bottom);
            loadThumbnail(time, srcRect, dstRect, false, true);
        }
    }

    /**
     * 可能需要过滤的参数： 1、高度
     *
     * @param ratio          相对外框比例
     * @param virtualVideo 图片或视频
     * @return 所有缩略图加载完成后 视图的大小
     */
    public int[] prepare(float ratio, VirtualVideo virtualVideo) {
        // 约束处理长宽比
        ratio = Math.max(3 / 4f, Math.min(ratio, 4 / 3f));

        this.virtualVideo = virtualVideo;
        thumbHeight = getHeight();
        if (thumbHeight == 0) {
            // 如果高度为0，设置为默认高度。
            thumbHeight = getResources().getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        }
        int duration = TimeUtils.secondsToMillis(this.virtualVideo.getDuration());
        // 调整缩略图帧数，以便保证缩略图不重复
        if (duration < 5000) {
            thumbCount = 2;
        } else if (duration < 10000) {
            thumbCount = 8;
        } else if (duration < 60000) {
            thumbCount = duration / 2000;
        } else {
            thumbCount = 40;
        }
        this.duration = duration;
        thumbWidth = (int) (thumbHeight * ratio);
        thumbCount = getWidth() / thumbWidth + 1;

        size[0] = thumbWidth * thumbCount;

        thumbStep = this.duration / thumbCount;

        if (this.duration % thumbStep != 0) {
            // 最后一帧
            tailIndex = (int) (thumbStep * (thumbCount - 0.1));
            size[0] = size[0] + thumbWidth / 2;// 控件真实视图宽度，最后一张缩略图只取一半
        }
        size[1] = thumbHeight;
        return size;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Enables anti-aliasing and bitmap filtering, because each thumbnail is scaled into its
        // rectangle.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Bitmap bitmap = null;
        // Holds the map monitor while drawing, so worker puts wait until the frame is drawn. A
        // null source rectangle draws the whole bitmap.
        synchronized (thumbnails) {
            for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnails.entrySet()) {

                ThumbCacheItem value = entry.getValue();
                if (value != null && value.bitmap != null && !value.bitmap.isRecycled()) {
                    bitmap = value.bitmap;
                    canvas.drawBitmap(bitmap, null, value.dstRect, null);
                }
            }
        }
    }

    public void clearThumbnails() {
        // The write lock waits for any running snapshot before releasing the video, and setting
        // the field to null makes later tasks skip their work.
        snapshotLock.writeLock().lock();
        try {
            if (virtualVideo != null) {
                virtualVideo.release();
                virtualVideo = null;
            }
        } finally {
            snapshotLock.writeLock().unlock();
        }
        ThumbCacheItem value = null;
        synchronized (thumbnails) {
            for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnails.entrySet()) {
                value = entry.getValue();
                if (value != null)
                    value.recycle();
            }
            thumbnails.clear();
        }
        // Redraws so that the emptied map leaves the view blank.
        invalidate();

    }
}

/*
 * Draws a horizontal strip of video thumbnails with a seek handle on top, and lets the user drag
 * either the seek position or an effect time range across it. setVideo has to run first: it sizes
 * the strip from the available width, padding and duration, and every time-to-pixel conversion
 * afterwards scales by its size array or trackWidth. loadThumbnails queues one snapshot per slot
 * on a single background thread; results return through the handler into thumbnailCache, which
 * onDraw paints. Touches become times through pixelToTime and then move the seek handle, reported
 * through ThumbNailScrollListener, or move and resize the range of the TimeEffectItem. release
 * frees the video, recycles each cache entry and empties the cache.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.EffectType;
import com.rd.veuisdk.model.FilterEffectItem;
import com.rd.veuisdk.model.TimeEffectItem;
import com.rd.veuisdk.model.ThumbCacheItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import status.deovi.statusvideo.maker.R;

public class VideoThumbNailView2 extends View {

    private final String TAG = "VideoThumbNailView2";

    private Drawable effectTimeHandle;
    private Drawable seekHandle;
    private Drawable leftHandle;
    private Drawable rightHandle;
    /**
     * Intrinsic sizes are read once in the constructor; the reverse handle size comes from the
     * left drawable and is also used to place the right one.
     */
    private int effectHandleWidth, effectHandleHeight;
    private int seekHandleWidth, seekHandleHeight;
    private int reverseHandleWidth, reverseHandleHeight;

    /**
     * Used for clip ranges outside effect mode, so each clip rectangle replaces whatever an
     * earlier clip drew beneath it in the layer instead of blending with it.
     */
    private PorterDuffXfermode srcXfermode;
    /**
     * With SRC_OUT and a fully transparent colour, the result is transparent wherever this paint
     * draws, so drawing cursorRect with it cuts a hole in the range layer.
     */
    private Paint clearPaint;

    private float totalDuration;
    private float position; //当前播放位置
    /**
     * Seconds of video covered by one thumbnail, totalDuration / thumbCount; for example 24 s over
     * 12 thumbnails gives 2 s.
     */
    private float thumbInterval;
    private int thumbCount = 40; //缩略图数量
    private int thumbWidth = 90;
    private int thumbHeight = 160;
    private int trackWidth; //播放进度滑动范围（减去滑块长度）
    private ArrayList<FilterEffectItem> clips = new ArrayList<>();
    /**
     * Clip being recorded between attachEffectTime and finishClipDrag; while it is set,
     * setPosition stretches its right edge to the playhead.
     */
    private FilterEffectItem activeItem;
    private int verticalOffset; //缩略图和滑块的高度差异
    private TimeEffectItem effect;

    private Resources resources;
    private Paint positionPaint;
    private Paint rangePaint;

    private HashMap<Integer, ThumbCacheItem> thumbnailCache; //缩略图缓存
    private Bitmap lastBitmap; //私有变量用于解决在缩略图部分读取之前闪烁的问题
    private ExecutorService executor = null;
    private final int refreshWhat = 10;
    /**
     * Created with the no-argument constructor, so messages run on the thread that built the view.
     * Background snapshot tasks post their results here, so the cache is filled and invalidate
     * runs on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    invalidate();
                    break;
            }
        }
    };

    private int sidePadding; //视图两侧的padding
    private Rect positionRect = new Rect();
    private Rect cursorRect = new Rect();
    private boolean cursorVisible = false;
    private Rect effectRect = new Rect();
    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();
    private VirtualVideo video; //SDK编辑器
    private boolean effectMode = false; //是否处于特效编辑模式
    /**
     * Index 0 is the strip width in pixels and index 1 the thumbnail height; setVideo fills both
     * and returns this same array.
     */
    private int[] size = new int[2]; //缩略图区域的大小
    private ThumbNailScrollListener scrollListener;
    private final int dragLeft = 1, dragRight = 2;
    private int dragState; //当前拖动的手柄：左(1)、右(2)或无(0)
    private boolean dragging = false; //特效滑块是否被拖动
    private float touchDownX;
    private float touchDownY;

    public VideoThumbNailView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbNailView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragState = 0;
        this.resources = getResources();
        positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        positionPaint.setColor(context.getResources().getColor(R.color.color_thumbnail_position_rect));

        //把资源和图像装载到内存中
        effectTimeHandle = resources.getDrawable(R.drawable.effect_time_handle);
        seekHandle = resources.getDrawable(R.drawable.thumb_seekbar_handle_n);
        leftHandle = resources.getDrawable(R.drawable.btn_reverse_left_n);
        rightHandle = resources.getDrawable(R.drawable.btn_reverse_right_n);

        this.effectHandleWidth = effectTimeHandle.getIntrinsicWidth();
        this.effectHandleHeight = effectTimeHandle.getIntrinsicHeight();
        this.seekHandleWidth = seekHandle.getIntrinsicWidth();
        this.seekHandleHeight = seekHandle.getIntrinsicHeight();
        this.reverseHandleWidth = leftHandle.getIntrinsicWidth();
        this.reverseHandleHeight = leftHandle.getIntrinsicHeight();

        this.srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setColor(0);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Without this, onDraw would be skipped for a View that has no background.
        setWillNotDraw(false);
        initCache(context);
    }

    /**
     * Puts back the unpressed drawables that hitTestHandle swapped in and clears dragState;
     * ACTION_UP calls it after every gesture.
     */
    private void resetHandleImages() {
        this.leftHandle = resources.getDrawable(R.drawable.btn_reverse_left_n);
        this.rightHandle = resources.getDrawable(R.drawable.btn_reverse_right_n);
        dragState = 0;
        invalidate();
    }

    /**
     * The cache key is the sample time in milliseconds, and a key can be in one of three states:
     * an entry with a bitmap only triggers a redraw; no entry gets a placeholder entry with a null
     * bitmap and a queued snapshot; an entry with a null bitmap (a snapshot queued or failed) is
     * left alone, so repeated calls never queue the same time twice.
     */
    private void loadThumbnail(final int fetchTime, Rect srcRect, Rect distRect, boolean isFirst, boolean isLast) {
        // load in background
        Bitmap cachedBitmap = getBitmap(fetchTime);
        if (cachedBitmap != null)
            handler.sendEmptyMessage(refreshWhat);
        else if (thumbnailCache.get(fetchTime) == null) {
            // The placeholder holds the slot's destination rect, so onDraw can fill it with
            // lastBitmap until the real frame arrives.
            putThumbnail(Integer.valueOf(fetchTime), srcRect, distRect
                    , isFirst, isLast, cachedBitmap);
            getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bitmap = Bitmap.createBitmap(thumbWidth
                            , thumbHeight, Bitmap.Config.ARGB_8888);
                    final VirtualVideo v;
                    boolean ok;
                    // release() waits for a snapshot under way, so it never releases the video
                    // while it is in use here.
                    synchronized (VideoThumbNailView2.this) {
                        v = video;
                        // The key is in milliseconds and the snapshot time in seconds, so 3000 ms
                        // asks for the frame at 3.0 s.
                        ok = v != null && v.getSnapshot(getContext()
                                , fetchTime / 1000f, bitmap);
                    }
                    if (ok) { //获取视频快照成功
                        // The cache is written on the handler's thread rather than the executor's,
                        // so the executor thread never writes the HashMap.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If release or setVideo swapped the video while the snapshot ran,
                                // this frame belongs to the old video and is recycled instead of
                                // cached.
                                if (video == v) {
                                    // 缩略图存入缓存
                                    putThumbnail(Integer.valueOf(fetchTime), srcRect, distRect
                                            , isFirst, isLast, bitmap);
                                    invalidate();
                                } else {
                                    bitmap.recycle();
                                }
                            }
                        });
                        return;
                    }
                    // A failed snapshot leaves the null-bitmap entry in place, so later
                    // loadThumbnails calls do not retry that time.
                    bitmap.recycle();
                }
            });
        }
    }

    private void initCache(Context context) {
        thumbnailCache = new HashMap<>();
    }

    private void putThumbnail(Integer key, Rect src, Rect dist, boolean isFirst
            , boolean isLast, Bitmap bitmap) {
        ThumbCacheItem thumbnail = new ThumbCacheItem(key, src, dist, isFirst, isLast);
        thumbnail.bitmap = bitmap;
        thumbnailCache.put(key, thumbnail);
    }

    /**
     * Moves whichever reverse handle dragState selects to the pixel for time on the size[0] scale,
     * keeping at least one handle width between the handles. Example: size[0] 900, totalDuration
     * 30, time 10 gives start 300; if rightHandleRect.left is 320 and the handle is 40 wide, start
     * is clamped to 280. The effect's start and end times are then recomputed from the clamped
     * pixels.
     */
    private void adjustHandles(float time) {
        int start = effect.getBounds().left, end = effect.getBounds().right;
        if (dragState == dragLeft) {
            start = (int) (size[0] * ((time + 0.0) / (totalDuration + 0.0)));
            if (start < 0)
                start = 0;
            if (start > rightHandleRect.left - reverseHandleWidth)
                start = rightHandleRect.left - reverseHandleWidth;
            leftHandleRect.left = start;
            leftHandleRect.right = leftHandleRect.left + reverseHandleWidth;
        } else {
            end = (int) (size[0] * ((time + 0.0) / (totalDuration + 0.0)));
            if (end > size[0])
                end = size[0];
            if (end < leftHandleRect.right + reverseHandleWidth)
                end = leftHandleRect.right + reverseHandleWidth;
            rightHandleRect.left = end - reverseHandleWidth;
            rightHandleRect.right = end;
        }
        effect.setBounds(start, 0, end, size[1]);
        effect.setStartTime(pixelToTime(start));
        effect.setEndTime(pixelToTime(end));
        this.invalidate();
    }

    /**
     * Created lazily on first use; with one worker thread, snapshots run one at a time in the
     * order loadThumbnail queued them.
     */
    private ExecutorService getExecutor() {
        if (executor == null)
            synchronized (ExecutorService.class) {
                if (executor == null)
                    executor = Executors.newSingleThreadExecutor();
            }
        return executor;
    }

    /**
     * Only x is tested, and the left handle is checked first, so a touch where the two handles
     * overlap picks the left one. A hit also swaps in the pressed drawable, which
     * resetHandleImages undoes.
     */
    private int hitTestHandle(int x, int y) {
        if (x >= leftHandleRect.left && x <= leftHandleRect.right) {
            this.leftHandle = resources.getDrawable(R.drawable.btn_reverse_left_p);
            return dragLeft;
        }
        if (x >= rightHandleRect.left && x <= rightHandleRect.right) {
            this.rightHandle = resources.getDrawable(R.drawable.btn_reverse_right_p);
            return dragRight;
        }
        return 0;
    }

    /**
     * Centres a fixed window of one fifth of the strip on time and pushes it back inside [0,
     * size[0]] at either end. Example: size[0] 1000 (window 200), trackWidth 960, duration 10,
     * time 5 gives start 380 and end 580; time 0 gives -100, clamped to 0..200. The single handle
     * is centred in the window, and the effect times are taken back from the window's pixels.
     */
    public void updateSeekPosition(float time) {
        if (this.effect != null) {
            // A NONE effect has no range, so every rect collapses to empty and onDraw draws no
            // handle for it.
            if (this.effect.getType() == EffectType.NONE) {
                this.effect.setBounds(0, 0, 0, 0);
                this.effectRect.set(0, 0, 0, 0);
                this.leftHandleRect.set(0, 0, 0, 0);
                this.rightHandleRect.set(0, 0, 0, 0);
                invalidate();
                return;
            }

            int width = size[0] / 5;
            int start = (int) (trackWidth
                    * ((time + 0.0) / (totalDuration + 0.0)) - (width / 2));
            int end = start + width;
            if (start < 0) {
                start = 0;
                end = start + width;
            }
            if (end > size[0]) {
                end = size[0];
                start = end - width;
            }
            this.effectRect.left = start + width / 2 - this.effectHandleWidth
                    / 2;
            this.effectRect.top = size[1] / 2 - this.effectHandleHeight / 2;
            this.effectRect.right = start + width / 2 + this.effectHandleWidth
                    / 2;
            this.effectRect.bottom = size[1] / 2 + this.effectHandleHeight / 2;

            this.effect.setBounds(start, 0, end, size[1]);
            float farg1 = pixelToTime(start);
            float farg2 = pixelToTime(end);
            this.effect.setStartTime(farg1);
            this.effect.setEndTime(farg2);
            invalidate();
        }
    }

    /**
     * Clamps pixel to [0, getWidth() - seekHandleWidth] and scales it by trackWidth: with
     * trackWidth 960 and totalDuration 10, pixel 480 gives 5.0.
     */
    public float pixelToTime(int pixel) {
        int w = getWidth() - seekHandleWidth;
        if (pixel < 0)
            pixel = 0;
        if (pixel > w)
            pixel = w;
        return (float) ((pixel + 0.0) / (trackWidth + 0.0) * totalDuration);
    }

    /**
     * Returns null both when the time was never requested and while its snapshot is still pending.
     */
    public Bitmap getBitmap(Integer timestamp) {
        ThumbCacheItem vt = thumbnailCache.get(timestamp);
        return vt != null ? vt.bitmap : null;
    }

    /**
     * Samples the middle of each interval: the first at half an interval, then one interval apart,
     * so a 2 s interval asks for 1000, 3000, 5000 ms and so on. Each slot's rect sits thumbWidth
     * to the right of the previous one, and only the first is flagged as first.
     */
    public void loadThumbnails() {
        Rect totalRect = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect srcRect = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect distRect = new Rect(totalRect);

        int fetchTime = 0;

        fetchTime = (int) (fetchTime + thumbInterval * 1000f / 2.0f);
        loadThumbnail(fetchTime, srcRect, new Rect(distRect), true, false);

        for (int i = 1; i < thumbCount; i++) {
            distRect = new Rect(distRect.right, distRect.top, distRect.right + thumbWidth, distRect.bottom);
            // The sum is truncated to whole milliseconds at each step, so with a fractional
            // interval the fractions are lost and the drift grows along the strip.
            fetchTime = (int) (fetchTime + thumbInterval * 1000f);

            loadThumbnail(fetchTime, srcRect, distRect, false, false);
        }


    }

    public void setPosition(float position) {
        this.position = position;
        // Two scales are needed: the seek handle's left edge uses trackWidth so the handle stays
        // inside the strip, while the clip edge uses size[0] to match the rects from
        // attachEffectTime and scaleToView.
        int pos = (int) (trackWidth * (position / totalDuration));
        int pos2 = (int) (size[0] * (position / totalDuration));
        // The handle rect reaches verticalOffset above and below the thumbnails, so a taller
        // handle is centred on them.
        positionRect.set(pos, 0 - verticalOffset, pos + seekHandleWidth
                , thumbHeight + verticalOffset);
        if (activeItem != null)
            activeItem.getSpecialRect().right = pos2;
        if (cursorVisible)
            cursorRect.right = pos;
        invalidate();
    }

    /**
     * Converts the range to pixels on the size[0] scale. A REVERSE effect gets two handles whose
     * outer edges sit on the range edges; any other type gets one handle centred in the range. The
     * bounds cover the full thumbnail height.
     */
    public void setEffectRange(float starttime, float endtime) {
        int start = (int) (size[0] * ((starttime + 0.0) / (totalDuration + 0.0)));
        int end = (int) (size[0] * ((endtime + 0.0) / (totalDuration + 0.0)));
        int width = end - start;
        if (this.effect.getType() == EffectType.REVERSE) {
            this.leftHandleRect.left = start;
            this.leftHandleRect.top = size[1] / 2 - this.reverseHandleHeight / 2;
            this.leftHandleRect.right = start
                    + this.reverseHandleWidth;
            this.leftHandleRect.bottom = size[1] / 2 + this.reverseHandleHeight
                    / 2;
            this.rightHandleRect.left = end
                    - this.reverseHandleWidth;
            this.rightHandleRect.top = leftHandleRect.top;
            this.rightHandleRect.right = end;
            this.rightHandleRect.bottom = leftHandleRect.bottom;
        } else {
            this.effectRect.left = start + width / 2 - this.effectHandleWidth
                    / 2;
            this.effectRect.top = size[1] / 2 - this.effectHandleHeight / 2;
            this.effectRect.right = start + width / 2 + this.effectHandleWidth
                    / 2;
            this.effectRect.bottom = size[1] / 2 + this.effectHandleHeight / 2;
        }

        this.effect.setStartTime(starttime);
        this.effect.setEndTime(endtime);
        this.effect.setBounds(start, 0, end, size[1]);
        this.invalidate();
    }

    public void attachEffectTime(float attachTime, FilterEffectItem item) {
        // The clip starts as a zero-width rect at the attach pixel; setPosition widens it as
        // playback moves and finishClipDrag closes it.
        int attachTimePosition = (int) (size[0] * ((attachTime + 0.0) / (totalDuration + 0.0)));

        this.activeItem = item;
        this.activeItem.setStartTime(attachTime);
        this.activeItem
                .setSpecialRect(attachTimePosition, 0, attachTimePosition,
                        this.getHeight());
    }

    /**
     * Rebuilds the clip's rect from its stored times, so clips keep their time range when the
     * strip's pixel size changes.
     */
    public void scaleToView(FilterEffectItem item) {
        int start = (int) (size[0] * ((item.getStartTime() + 0.0) / (totalDuration + 0.0)));
        int end = (int) (size[0] * ((item.getEndTime() + 0.0) / (totalDuration + 0.0)));
        item.setSpecialRect(start, 0, end, size[1]);
    }

    public void setEffect(TimeEffectItem effect) {
        this.effect = effect;
    }

    public void setScrollListener(ThumbNailScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setClips(ArrayList<FilterEffectItem> clips) {
        this.clips = clips;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        invalidate();
    }

    /**
     * Only x is compared, so any touch in the handle's column counts as a hit, whatever its
     * height.
     */
    public boolean isInEffectRect(int x, int y) {
        return x >= effectRect.left && x <= effectRect.right;
    }

    public int[] setVideo(VirtualVideo sdkService, int width, int padding,
                          float duration) {
        this.video = sdkService;
        this.thumbWidth = getResources().getDimensionPixelSize(
                R.dimen.thumbnail_width);
        this.thumbHeight = getResources().getDimensionPixelSize(
                R.dimen.thumbnail_height);
        this.sidePadding = padding;
        width = width - padding * 2;
        this.totalDuration = duration;
        // The + 1 adds a partial thumbnail at the end. Example: width 1080 with padding 30 leaves
        // 1020; with thumbWidth 90 that gives 12 thumbnails and 1080 px, clamped to 1020, and a 24
        // s video gives a 2 s interval.
        this.thumbCount = width / this.thumbWidth + 1;
        this.size[0] = this.thumbWidth * this.thumbCount;
        this.thumbInterval = this.totalDuration / (thumbCount - 0.0f);
        // 缩略图总宽度不超过可用宽度
        if (this.size[0] > width)
            this.size[0] = width;
        // trackWidth是播放滑块可移动的范围
        this.trackWidth = this.size[0] - this.seekHandleWidth;
        // verticalOffset is only assigned when the handle is taller than the thumbnails; otherwise
        // it keeps its previous value, 0 for a new view.
        this.size[1] = this.thumbHeight;

        /**
         * 如果滑块的高度大于缩略图的高度，verticalOffset为差值的一半，否则为0
         */
        if (this.seekHandleHeight > this.size[1])
            this.verticalOffset = (this.seekHandleHeight - this.size[1]) / 2;
        return this.size;
    }

    /**
     * Ends the active clip at time and returns its start time; with no active clip it returns 0
     * and only redraws.
     */
    public float finishClipDrag(float time) {
        float newPosition = 0;
        int pixelPosition = (int) (size[0] * ((time + 0.0) / (totalDuration + 0.0)));

        if (activeItem != null) {
            activeItem.setEndTime(time);
            activeItem.getSpecialRect().right = pixelPosition;
            newPosition = activeItem.getStartTime();
            activeItem = null;
        }
        this.invalidate();
        return newPosition;
    }

    public float getPosition() {
        return position;
    }

    /**
     * Shows a handle-wide cleared rect at seekBarPostion; while it is visible, setPosition drags
     * its right edge to the playhead, so clip colour is wiped from the cursor onwards.
     * setCursorPosition hides it again.
     */
    public void showCursor(float seekBarPostion) {
        int position = (int) (trackWidth * (seekBarPostion / totalDuration));
        cursorRect.set(position, 0 - verticalOffset, position + seekHandleWidth
                , thumbHeight + verticalOffset);
        cursorVisible = true;
    }

    public void updateClips(ArrayList<FilterEffectItem> arrayClips) {
        setClips(arrayClips);
        this.invalidate();
    }

    public void release() {
        // A snapshot task holds this same lock while it uses the video, so this block waits for it
        // to finish before releasing.
        synchronized (this) {
            if (this.video != null) {
                this.video.release();
                this.video = null;
            }
        }
        for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnailCache
                .entrySet()) {
            ThumbCacheItem t = entry.getValue();
            if (t != null)
                t.recycle();
        }
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        thumbnailCache.clear();
        invalidate();
    }

    public void setCursorPosition(float time) {
        cursorVisible = false;
        cursorRect.right = (int) (trackWidth * (time / totalDuration));
        invalidate();
    }

    /**
     * Order matters: thumbnails go straight onto the canvas, the ranges and cursor go into an
     * offscreen layer so clearPaint erases only range colour and not the thumbnails beneath, and
     * the seek handle is drawn last so it sits above everything.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // draw thumbnails
        for (Map.Entry<Integer, ThumbCacheItem> entry : thumbnailCache
                .entrySet()) {
            ThumbCacheItem vt = entry.getValue();
            if (vt == null || vt.bitmap == null
                    || vt.bitmap.isRecycled()) {
                // 缩略图未加载时用已加载的缩略图占位
                if (lastBitmap != null && !lastBitmap.isRecycled()) {
                    canvas.drawBitmap(lastBitmap, null, vt.dstRect, null);
                }
            } else {
                canvas.drawBitmap(vt.bitmap, null, vt.dstRect, null);
                // The first bitmap drawn becomes the placeholder for slots whose snapshot has not
                // arrived.
                if (lastBitmap == null)
                    lastBitmap = vt.bitmap;
            }
        }

        // The layer spans only the strip width; restoreToCount composites it back onto the
        // thumbnails.
        int count = canvas.saveLayer(0, 0, size[0], getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0);
        if (effectMode) {
            rangePaint.setColor(this.effect.getColor());
            canvas.drawRect(this.effect.getBounds(), rangePaint);
            if (this.effect.getType() == EffectType.REVERSE) {
                leftHandle.setBounds(leftHandleRect);
                leftHandle.draw(canvas);

                rightHandle.setBounds(rightHandleRect);
                rightHandle.draw(canvas);
            } else if (this.effect.getType() != EffectType.NONE) {
                effectTimeHandle.setBounds(effectRect);
                effectTimeHandle.draw(canvas);
            }
        } else {
            for (FilterEffectItem clip : clips) {
                rangePaint.setColor(clip.getColor());
                rangePaint.setXfermode(srcXfermode);
                canvas.drawRect(clip.getSpecialRect(), rangePaint);
            }
        }

        if (cursorVisible)
            canvas.drawRect(cursorRect, clearPaint);

        canvas.restoreToCount(count);

        seekHandle.setBounds(positionRect);
        seekHandle.draw(canvas);

        super.onDraw(canvas);
    }

    /**
     * ACTION_DOWN picks one mode for the gesture: a hit on a reverse handle, a hit on the single
     * effect handle, or otherwise a seek to the touch time. ACTION_MOVE follows that mode, and
     * ACTION_UP ends it. Touches expect setEffect and setScrollListener to have been called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float currentPosition = pixelToTime((int) x);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                if (this.effect.getType() == EffectType.REVERSE) {
                    dragState = hitTestHandle((int) x, (int) y);
                    if (dragState != 0)
                        return true;
                } else if (isInEffectRect((int) x, (int) y)) {
                    dragging = true;
                    return true;
                }
                scrollListener.onScroll(currentPosition);
                this.setPosition(currentPosition);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragState != 0) {
                    adjustHandles(currentPosition);
                    return true;
                } else if (dragging) {
                    updateSeekPosition(currentPosition);
                    return true;
                }
                scrollListener.onScroll(currentPosition);
                this.setPosition(currentPosition);
                break;

            case MotionEvent.ACTION_UP:
                // Only effect drags report the end of a scroll; plain seeks report just onScroll.
                if (dragging || dragState != 0)
                    scrollListener.onScrollEnd();
                resetHandleImages();
                dragging = false;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 从ThumbNail监听回调信息
     */
    public interface ThumbNailScrollListener {
        /**
         * Receives a time on the same scale as the duration given to setVideo.
         */
        void onScroll(float time);

        void onScrollEnd();
    }
}

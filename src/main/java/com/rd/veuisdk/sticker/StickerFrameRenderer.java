/*
 * Renders each styled text sticker into timed image captions on a thread pool and hands the
 * results to EditData. renderStickers compares EditData's stickers with the list given at
 * construction and with the previous view size, and queues a StickerRenderTask for each sticker
 * that differs. Each task sizes its sticker and draws every frame of its style through a
 * WordFrameView into a temporary PNG. It then attaches one caption per appearance of that frame on
 * the timeline. The finished map, guarded by the renderer's monitor, records which indices are
 * done, and finish calls back only once all of them are true.
 */
package com.rd.veuisdk.sticker;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.EditData;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.model.FrameInfo;
import com.rd.veuisdk.model.TimeSpan;
import com.rd.veuisdk.manager.SpecialStyleManager;
import com.rd.veuisdk.ui.WordFrameView;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StickerFrameRenderer {
    private String className = StickerFrameRenderer.class.getName();
    private Context context;
    /**
     * Completion flag per sticker index, written by renderStickers and by the tasks under the
     * renderer's monitor and read by finish.
     */
    private HashMap<Integer, Boolean> finished = new HashMap<>();
    /**
     * Previous sticker state, searched by id to detect changes; tasks overwrite it by index with
     * the rendered sticker, and finish hands it to EditData.
     */
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private final int viewWidth, viewHeight;
    /**
     * Static, so the last size is shared across all renderer instances: a new renderer with the
     * same view size as the last one counts as unchanged.
     */
    private static int lastWidth, lastHeight;

    public StickerFrameRenderer(Context context, ArrayList<StickerInfo> stickers, int width, int height) {
        this.context = context;
        this.stickers = stickers;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Linear search by id that returns the first match, or null when no sticker in the list has
     * that id.
     */
    private StickerInfo findSticker(int id) {
        for (int i = 0, len = stickers.size(); i < len; i++) {
            StickerInfo stickerInfo = stickers.get(i);
            if (stickerInfo.getId() == id) {
                return stickerInfo;
            }
        }
        return null;
    }

    /**
     * Renders one sticker; index ties it to its slot in finished and stickers, and width and
     * height are the dimensions its size ratios are scaled against.
     */
    class StickerRenderTask implements Runnable {
        private int index;
        private StickerInfo sticker;
        private int width;
        private int height;
        private StickerRenderCallback callback;
        /**
         * Reused for each frame; every view is saved and recycled before the next one is created.
         */
        private WordFrameView view;

        public StickerRenderTask(int index, StickerInfo sticker, int width, int height, StickerRenderCallback callback) {
            this.index = index;
            this.sticker = sticker;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Sticker center in view pixels, e.g. center 0.5 in a 1000-wide view gives x = 500;
            // passed to createWordView as its position.
            int x = (int) (sticker.getCenter()[0] * viewWidth);
            int y = (int) (sticker.getCenter()[1] * viewHeight);
            if (sticker.isSizeChanged()) {
                sticker.setWidth((int) (sticker.getWidthRatio() * width));
                sticker.setHeight((int) (sticker.getHeightRatio() * height));
            } else {
                // Without a size change, only a dimension of exactly 100 is replaced by the
                // ratio-derived size; any other stored size is kept.
                if (sticker.getWidth() == 100) {
                    sticker.setWidth((int) (sticker.getWidthRatio() * width));
                }
                if (sticker.getHeight() == 100) {
                    sticker.setHeight((int) (sticker.getHeightRatio() * height));
                }
            }
            sticker.updateBounds();

            SpecialStyleInfo model = SpecialStyleManager.getInstance().getStyle(sticker.getStyleId());
            if (model == null) {
                // A style missing from the style manager leaves the sticker without frames.
                synchronized (StickerFrameRenderer.this) {
                    finished.put(index, true);
                    finish(callback, true);
                }
                return;
            }
            // Top-left corner of a box of the sticker's size centered on x and y. E.g. x = 500,
            // width 200 gives 400, and rectF then spans 0.4 to 0.6 of the view width.
            float w = (int) (sticker.getCenter()[0] * viewWidth) - sticker.getWidth() / 2f;//左边坐标
            float h = (int) (sticker.getCenter()[1] * viewHeight) - sticker.getHeight() / 2f;

            // Normalized fallback rectangle; every createWordView call overwrites rectF and
            // operatorRect with the drawn view's bounds, so captions take the last drawn frame's
            // values.
            RectF rectF = new RectF(w / viewWidth, h / viewHeight, (w + sticker.getWidth()) / viewWidth, (h + sticker.getHeight()) / viewHeight);
            Rect operatorRect = new Rect();
            int duration = model.getFrameInterval();// 字帧持续时间
            // Sticker length on the timeline; times here are milliseconds, converted with
            // millisToSeconds only when set on a caption.
            int spaceTime = (int) (sticker.getEnd() - sticker.getStart());
            int count = model.timeArrays.size();// 分段数
            // With two or three segments, the first segment plays once from the sticker start. The
            // second then loops to the end, or with three segments it loops between the first and
            // the third. Any other count cycles all frames every period.
            if (count == 2 || count == 3) {
                TimeSpan scene = model.timeArrays.get(0);
                // Number of frames in the first segment, e.g. duration 1000 with interval 100
                // gives 10 frames shown at start, start + 100 … start + 900.
                int speed = scene.getDuration() / duration;
                for (int i = 0; i < speed; i++) {
                    FrameInfo word = model.frameArray.valueAt(i);
                    if (word != null) {
                        view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                        // The file name carries sticker index, frame index and segment start, so
                        // frames of different stickers and segments do not overwrite each other.
                        String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i + "_" + scene.getStart(), "png");
                        view.save(savePath);
                        view.recycle();
                        // A frame whose PNG was not written gets no caption, which leaves a gap in
                        // the animation.
                        if (new File(savePath).exists()) {
                            CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                            int start = (int) sticker.getStart() + duration * i;
                            if (start < sticker.getEnd()) {
                                operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                operatorRectF.setShowRectangle(rectF);
                                sticker.addCaption(operatorRectF);
                            }
                        }
                    }
                }

                // Time at which the first segment ends; later segments are only placed when it
                // falls before the sticker end.
                int allTime = (int) (sticker.getStart() + scene.getDuration());
                if (allTime < sticker.getEnd()) {
                    if (count == 2) {// 2段
                        spaceTime = (int) (sticker.getEnd() - allTime);
                        TimeSpan second = model.timeArrays.get(1);
                        // Index of the first frame of the second segment, from its start time
                        // divided by the frame interval.
                        int maxIndex = second.getStart() / duration;
                        int secondDurtation = second.getDuration();
                        // Repeats needed to fill the rest of the sticker. E.g. sticker 0–5000,
                        // first segment 1000, second segment start 1000 and duration 1500,
                        // interval 100: frames 10 to 24, spaceTime 4000, 3 repeats.
                        int secondSpeed = (int) Math.ceil((spaceTime + 0.0) / secondDurtation);// 第二段，填满贴纸
                        int maxi = secondDurtation / duration + maxIndex;
                        for (int i = maxIndex; i < maxi; i++) {
                            if (i < model.frameArray.size()) {
                                FrameInfo word = model.frameArray.valueAt(i);
                                if (word != null) {
                                    view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                                    String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i + "begin_" + second.getStart(), "png");
                                    view.save(savePath);
                                    view.recycle();
                                    if (new File(savePath).exists()) {
                                        // One PNG is drawn per frame and shared by all its
                                        // repeats; in the example above frame 10 appears at 1000,
                                        // 2500 and 4000, while frame 24's third repeat at 5400 is
                                        // dropped.
                                        for (int j = 0; j < secondSpeed; j++) {
                                            CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                                            int start = (i - maxIndex) * duration + allTime;
                                            start += j * secondDurtation;
                                            if (start < sticker.getEnd()) {
                                                operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                                operatorRectF.setShowRectangle(rectF);
                                                sticker.addCaption(operatorRectF);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (count == 3) {
                        TimeSpan third = model.timeArrays.get(2);
                        // The third segment is placed only when it is shorter than what remains
                        // after the first segment; otherwise the else branch plays third-segment
                        // frames once from where the first ends.
                        if (third.getDuration() < sticker.getEnd() - sticker.getStart() - model.timeArrays.get(0).getDuration()) {
                            int minIndex = third.getStart() / duration;
                            int maxIndex = third.getEnd() / duration;
                            // The third segment is anchored to end exactly at the sticker end,
                            // e.g. end 6000 and duration 1000 put its frames at 5000 … 5900.
                            int startT = (int) (sticker.getEnd() - third.getDuration());
                            for (int i = minIndex; i < maxIndex; i++) {
                                FrameInfo word = model.frameArray.valueAt(i);
                                if (word != null) {
                                    view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                                    String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i + "begin_" + third.getStart(), "png");
                                    view.save(savePath);
                                    view.recycle();
                                    if (new File(savePath).exists()) {
                                        CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                                        int start = (i - minIndex) * duration + startT;
                                        if (start < sticker.getEnd()) {
                                            operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                            operatorRectF.setShowRectangle(rectF);
                                            sticker.addCaption(operatorRectF);
                                        }
                                    }
                                }
                            }
                            // 第二段，填满前后时间
                            int endTime = (int) (sticker.getEnd() - third.getDuration());
                            TimeSpan second = model.timeArrays.get(1);
                            int pc = second.getDuration();
                            int minI = second.getStart() / duration;//起始帧
                            // The second segment loops to fill the gap between the first and
                            // third, e.g. allTime 1000, endTime 5000, duration 1500 gives 3
                            // repeats, cut off at endTime.
                            int fill = (int) Math.ceil((endTime - allTime + 0.0) / pc);
                            int maxI = pc / duration + minI;//结束帧
                            for (int i = minI; i < maxI; i++) {
                                FrameInfo word = model.frameArray.valueAt(i);
                                if (word != null) {
                                    view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                                    String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i + "begin_" + second.getStart(), "png");
                                    view.save(savePath);
                                    view.recycle();
                                    if (new File(savePath).exists()) {
                                        for (int j = 0; j < fill; j++) {
                                            CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                                            int start = (i - minI) * duration + allTime;
                                            start += j * pc;
                                            // Bounded by endTime rather than the sticker end so
                                            // looped frames never overlap the third segment.
                                            if (start < endTime) {
                                                operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                                operatorRectF.setShowRectangle(rectF);
                                                sticker.addCaption(operatorRectF);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Equals allTime; the third segment's frames are played once from
                            // here, truncated to what fits.
                            int startT = (int) (sticker.getStart() + scene.getDuration());

                            int minI = third.getStart() / duration;//起始帧
                            // The number of frames that fit in the remaining time, counted on
                            // from minI.
                            int maxI = (int) ((sticker.getEnd() - startT) / duration) + minI;//结束帧
                            int size = model.frameArray.size();
                            for (int i = minI; i < maxI; i++) {
                                if (i < size) {
                                    FrameInfo word = model.frameArray.valueAt(i);
                                    if (word != null) {
                                        view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                                        String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i + "begin_" + scene.getStart(), "png");
                                        view.save(savePath);
                                        view.recycle();
                                        if (new File(savePath).exists()) {
                                            CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                                            int start = (i - minI) * duration + startT;
                                            if (start < sticker.getEnd()) {
                                                operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                                operatorRectF.setShowRectangle(rectF);
                                                sticker.addCaption(operatorRectF);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (model.frameArray.size() != 1) {
                    // Number of cycles needed to cover the span, rounded up. E.g. a span of 2500
                    // with period 1000 gives 3; period must be positive.
                    int fill = (int) Math.ceil((spaceTime + 0.0) / model.period);
                    for (int i = 0, len = model.frameArray.size(); i < len; i++) {
                        FrameInfo word = model.frameArray.valueAt(i);
                        if (word != null) {
                            // For pixelate or blur styles every frame is drawn from the style's
                            // effect text instead of the frame picture.
                            if (!TextUtils.isEmpty(model.effectType) && (model.effectType.equals("pixelate") || model.effectType.equals("blur"))) {
                                view = createWordView(sticker, model, x, y, rectF, operatorRect, model.effectText, true);
                            } else {
                                view = createWordView(sticker, model, word, x, y, rectF, operatorRect);
                            }
                            String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + i, "png");
                            view.save(savePath);
                            view.recycle();
                            if (new File(savePath).exists()) {
                                for (int j = 0; j < fill; j++) {
                                    CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                                    // Frame i first appears i intervals after the sticker start
                                    // and then once per period, until the sticker end.
                                    int start = (int) sticker.getStart() + duration * i;
                                    start += model.period * j;
                                    if (start < sticker.getEnd()) {
                                        operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(start), TimeUtils.millisToSeconds(start + duration));
                                        operatorRectF.setShowRectangle(rectF);
                                        sticker.addCaption(operatorRectF);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A single-frame style becomes one caption covering the whole sticker span,
                    // with a mask filter for pixelate or blur.
                    VisualFilterConfig filterConfig = null;
                    if (!TextUtils.isEmpty(model.effectType) && (model.effectType.equals("pixelate") || model.effectType.equals("blur"))) {
                        // 65554: pixelate filter, 65548: blur filter
                        if (model.effectType.equals("pixelate")) {
                            filterConfig = new VisualFilterConfig(65554);
                        } else if (model.effectType.equals("blur")) {
                            filterConfig = new VisualFilterConfig(65548);
                        }
                        view = createWordView(sticker, model, x, y, rectF, operatorRect, model.effectText, true);
                    } else {
                        view = createWordView(sticker, model, model.frameArray.valueAt(0), x, y, rectF, operatorRect);
                    }

                    String savePath = PathUtils.getTempFilePath("word_" + index + "j_" + 0, "png");
                    view.save(savePath);
                    view.recycle();
                    if (new File(savePath).exists()) {
                        CaptionLiteObject operatorRectF = new CaptionLiteObject(savePath, operatorRect.left, operatorRect.top);
                        operatorRectF.setTimelineRange(TimeUtils.millisToSeconds(sticker.getStart()), TimeUtils.millisToSeconds(sticker.getEnd()));
                        operatorRectF.setShowRectangle(rectF);
                        if (filterConfig != null) {
                            // If changeFilter throws, the exception is ignored and the caption is
                            // still added, without the filter or the mask flag.
                            try {
                                operatorRectF.changeFilter(filterConfig);
                                operatorRectF.setAppliedByMask(true);
                            } catch (InvalidArgumentException e) {
                            }
                        }
                        sticker.addCaption(operatorRectF);
                    }
                }
            }
            // renderStickers holds this same monitor while it queues tasks, so a task that ends
            // early waits here until every flag for the current run has been set to false.
            synchronized (StickerFrameRenderer.this) {
                // set needs an element already at index, so the constructor list must be at least
                // as long as EditData's sticker list.
                stickers.set(index, sticker);
                finished.put(index, true);
                finish(callback, true);
            }
        }

    }

    /**
     * Builds a frame view from the style's effect text and the flag passed as tanmu instead of a
     * frame picture; sticker text falls back to the style hint and color -1 to the style's default
     * color.
     */
    private WordFrameView createWordView(StickerInfo stickerInfo, SpecialStyleInfo model, int width, int height, RectF rect,
                                         Rect operatorRect, String vel, boolean tanmu) {
        WordFrameView view = new WordFrameView(context, stickerInfo.getRotateAngle(), TextUtils.isEmpty(stickerInfo.getText()) ? model.getHint() : stickerInfo.getText(),
                stickerInfo.getTextColor() == -1 ? model.getTextDefaultColor() : stickerInfo.getTextColor(),
                stickerInfo.getFontName(), stickerInfo.getOutlineColor(), new Point(viewWidth, viewHeight), new Point(width, height), stickerInfo.isBold(), stickerInfo.isItalic(), model, vel, tanmu);
        float left = view.getLeft();
        float top = view.getTop();
        float right = view.getRight();
        float bottom = view.getBottom();

        // Packs the view's width and height into left and top, which the callers pass as the first
        // two ints of each CaptionLiteObject.
        operatorRect.set((int) (right - left), (int) (bottom - top), 0, 0);
        // Normalizes the view bounds by the view size, e.g. left 400 and right 600 in a 1000-wide
        // view give 0.4 and 0.6.
        rect.set(left / viewWidth, top / viewHeight, right / viewWidth, bottom / viewHeight);
        return view;
    }

    /**
     * Same as the overload above but draws the given frame's picture; text and color fall back to
     * the style the same way.
     */
    private WordFrameView createWordView(StickerInfo stickerInfo, SpecialStyleInfo model, FrameInfo word, int width, int height, RectF rect, Rect operatorRect) {
        WordFrameView view = new WordFrameView(context, stickerInfo.getRotateAngle(), TextUtils.isEmpty(stickerInfo.getText()) ? model.getHint() : stickerInfo.getText(),
                stickerInfo.getTextColor() == -1 ? model.getTextDefaultColor() : stickerInfo.getTextColor(),
                stickerInfo.getFontName(), stickerInfo.getOutlineColor(), new Point(viewWidth, viewHeight), new Point(width, height), stickerInfo.isBold(), stickerInfo.isItalic(), model, word.pic);
        float left = view.getLeft();
        float top = view.getTop();
        float right = view.getRight();
        float bottom = view.getBottom();

        operatorRect.set((int) (right - left), (int) (bottom - top), 0, 0);
        rect.set(left / viewWidth, top / viewHeight, right / viewWidth, bottom / viewHeight);
        return view;
    }

    private void finish(StickerRenderCallback callback, boolean isChanged) {
        Iterator<Map.Entry<Integer, Boolean>> it = finished.entrySet().iterator();
        // While any sticker is still rendering nothing happens; the last one to finish calls back.
        while (it.hasNext()) {
            if (!it.next().getValue()) {
                return;
            }
        }

        // Only a run that changed something pushes this renderer's list into EditData; the
        // callback runs either way.
        if (isChanged) {
            EditData.getInstance().setStickers(stickers);
        }
        callback.onComplete();
    }

    /**
     * Synchronized on the renderer, the same monitor the tasks use, so the task loop and the
     * finish call below are not interleaved with task completions.
     */
    public synchronized void renderStickers(StickerRenderCallback callback) {//开线程枪花字贴纸
        ArrayList<StickerInfo> oriStickers = EditData.getInstance().getStickers();
        final int size = oriStickers.size();
        // With no stickers the callback runs at once and the finished map and last size are left
        // untouched.
        if (size == 0) {
            callback.onComplete();
            return;
        }
        // Compare before overwriting: a view-size change since the last run forces every sticker
        // to be rendered again.
        boolean isEquals=lastWidth==viewWidth&&lastHeight==viewHeight;
        boolean isChanged = false;
        lastWidth = viewWidth;
        lastHeight = viewHeight;
        for (int i = 0; i < size; i++) {
            // Cleared before any task starts so finish cannot see this index as done from an
            // earlier run.
            finished.put(i, false);
            StickerInfo sticker = oriStickers.get(i);
            StickerInfo oldSticker = findSticker(sticker.getId());
            // Re-render when the size changed, when the sticker differs from the stored one with
            // the same id, or when the stored one reports a size change.
            if (!isEquals || !sticker.equals(oldSticker) || oldSticker.isSizeChanged()) {
                // Old captions are dropped because the task appends new ones with addCaption.
                sticker.clearCaptions();
                StickerRenderTask task = new StickerRenderTask(i, sticker, viewWidth, viewHeight, callback);
                ThreadPoolUtils.executeEx(task);
                isChanged = true;
            } else {
                finished.put(i, true);
                isChanged = false;
            }
        }
        // With nothing to render the callback runs here; otherwise the last task to complete
        // calls it, from a pool thread.
        finish(callback, isChanged);
    }
}

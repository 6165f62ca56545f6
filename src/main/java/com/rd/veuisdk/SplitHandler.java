/*
 * Drives a timeline editor that cuts one scene's media into segments and lets the user delete
 * segments. setScene stores the scene, turns editing on and queues a message; the handler then
 * builds a VirtualVideo to learn the duration and size the thumbnail strip. Scrolling maps the
 * scroll offset to a time that feeds the progress label and the SplitCallback. The split button
 * cuts the segment under the current scroll position, and a long press lifts a segment onto
 * trashView, where dragEndListener deletes or restores it. buildMediaList turns the current
 * segments into clipped copies of the first media; confirming hands them over and finishEditing
 * tears the editing state down.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.model.VideoSegment;
import com.rd.veuisdk.model.SegmentThumb;
import com.rd.veuisdk.ui.AutoView;
import com.rd.veuisdk.ui.DraggedView;
import com.rd.veuisdk.ui.PriviewLayout;
import com.rd.veuisdk.ui.PriviewLinearLayout;
import com.rd.veuisdk.ui.VideoThumbNailView;
import com.rd.veuisdk.utils.TimeFormatUtils;
import com.rd.veuisdk.utils.AppConfiguration;
import com.rd.veuisdk.utils.ThumbDefaults;
import com.rd.veuisdk.utils.CommonUtils;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.ViewTouchListener;
import com.rd.veuisdk.videoeditor.widgets.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * 拆分分镜
 *
 */
class SplitHandler {
    private String tag = "SplitHandler";
    private PriviewLayout priviewRoot;
    private PriviewLinearLayout contentLayout;
    private Scene scene;
    private AutoView firstDialog;
    private LinearLayout timelineMedia;
    private TimelineHorizontalScrollView scrollView;
    private VideoThumbNailView thumbnailView;
    private RelativeLayout splitTipLayout;

    private TextView progressText;
    /**
     * Read from a dimension resource in the constructor and subtracted from half the screen width
     * to get margin.
     */
    private int thumbMargin = 0;
    private SplitCallback callback;
    private FrameLayout draggedLayout;
    /**
     * Package-visible so that ShowTrashDrag can reach it through its outer reference.
     */
    DraggedView trashView;
    /**
     * Ends a long-press drag, either by deleting the selected segment or by putting it back; both
     * paths hide the overlay and undo the scroll lock set in onLongPress.
     */
    private DraggedView.DragEndListener dragEndListener = new DraggedView.DragEndListener() {
        @Override
        public void onDelete() {
            VideoSegment seg = thumbnailView.getSelected();
            if (seg != null)
                thumbnailView.removeSegment(seg);

            // The end label shows the summed span of the segments that remain after the removal.
            endTextView.setText(TimeFormatUtils.formatTime(thumbnailView.totalSpan(), true, true));
            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);
            }
            priviewRoot.setIntercepting(false);
            contentLayout.setScrollable(true);

            if (thumbnailView.getSegments().size() < 0) {
                hideSplit();

                return;
            }
            // The strip shrinks to the new rightmost segment edge before the callback is told
            // about the new list.
            updateLayout();
            // After 200 ms the new media list and the time under the scroll position at that
            // moment are reported, and the progress label is refreshed for the same position.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSplit(buildMediaList(), timeAtScroll(scrollView.getScrollX()));
                    updateDeltaText(scrollView.getScrollX());
                }
            }, 200);

        }

        @Override
        public void onCancel() {

            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);
            }
            thumbnailView.setSelected(null);
            priviewRoot.setIntercepting(false);
            contentLayout.setScrollable(true);

        }
    };

    /**
     * Used only to cap the width of the drag bitmap at two thirds of the screen.
     */
    private DisplayMetrics screenMetrics = CoreUtils.getMetrics();
    /**
     * All three handlers share one pattern: skip when the flag is set or editing is off, map the
     * scroll x to a time, refresh the label, and forward the time only while scrollEnabled is
     * true.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {

        @Override
        public void onScrollEnd(View view, int progressx, int i, boolean flagbefromIUser) {
            if (flagbefromIUser || !editing) return;
            int time = timeAtScroll(progressx);
            updateDeltaText(progressx);

            if (scrollEnabled) {
                callback.onScrollEnd(time);
            }
        }

        @Override
        public void onScrollProgress(View view, int progressx, int i, boolean flagbefromIUser) {
            // The first-run tip follows the strip leftwards while its text still starts right of
            // the screen's left edge, and snaps back when the scroll returns to 0.
            int[] lo = new int[2];
            firstDialog.getTextView().getLocationOnScreen(lo);
            if (lo[0] > 0) {
                firstDialog.setTranslationX(-progressx);
            }
            if (progressx == 0) {
                firstDialog.setTranslationX(0);
            }
            if (flagbefromIUser || !editing) return;
            int time = timeAtScroll(progressx);
            updateDeltaText(progressx);
            if (scrollEnabled) {
                callback.onScrollProgress(time);
            }
        }

        @Override
        public void onScrollBegin(View view, int progressx, int i, boolean flagbefromIUser) {
            if (flagbefromIUser || !editing) return;
            int time = timeAtScroll(progressx);
            updateDeltaText(progressx);

            if (scrollEnabled) {
                callback.onScrollBegin(time);
            }
        }
    };
    /**
     * Left and right margin of the thumbnail strip, set when the build message is handled;
     * updateLayout reuses it, so it is 0 until then.
     */
    private int margin;
    /**
     * Gates only the callbacks; the progress label still updates while it is false.
     */
    private boolean scrollEnabled = false;
    /**
     * Minimum length in milliseconds of each piece a split may produce.
     */
    private final int minDuration = 400;
    /**
     * Splits at the current scroll position, either inside the segment found there or, with no
     * segments yet, at the scroll view's progress.
     */
    private View.OnClickListener prepareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sent with -1 before any check, so the callback hears of the attempt even when the
            // split is then refused.
            callback.onScrollBegin(-1);
            if (hasSegments()) {
                int scrollx = scrollView.getScrollX();
                VideoSegment seg = thumbnailView.segmentAt(scrollx);
                if (seg != null) {
                    // Offset of the scroll time into the segment; with no segment start the clamp
                    // keeps it at 0 or more.
                    int startTime = timeAtScroll(scrollx) - seg.getStartTime();
                    if (startTime < 0) startTime = 0;
                    // Rejects cuts within 400 ms of either end: for a segment from 1000 to 3000
                    // ms, a scroll time of 1300 gives an offset of 300 and is refused, while 2000
                    // gives 1000 with 1000 left and passes.
                    if (startTime <= minDuration || (seg.getEndTime() - seg.getStartTime() - startTime) <= minDuration) {
                        showMinDurationWarning();
                        return;
                    }

                    // Maps pixels to time by proportion: with start 1000 ms, duration 2000 ms,
                    // bounds left 100 and width 400, a scroll x of 300 gives 2000 * 0.5 + 1000 =
                    // 2000 ms.
                    int time = (int) ((double) seg.getDuration() * ((double) (scrollx - seg.getBounds().left + 0.0) / (double) seg.getBounds().width()) + seg.getStartTime());
                    thumbnailView.splitSegmentAt(time);
                    scrollView.setSplitPoints(thumbnailView.getSplitPoints(), true);
                    callback.onSplit(buildMediaList(), time);
                    setDeltaText(0);
                    updateLayout();

                }
            } else {
                // Without segments the progress is the time itself; with durationMs at 5000, any
                // time below 400 or above 4600 is refused.
                long time = scrollView.getProgress();
                if (time < minDuration || (durationMs - time) < minDuration) {
                    showMinDurationWarning();
                    return;
                }
                thumbnailView.splitSegmentAt((int) time);
                scrollView.setSplitPoints(thumbnailView.getSplitPoints(), true);

                callback.onSplit(buildMediaList(), (int) time);
                setDeltaText(0);
                updateLayout();
            }


        }
    };
    /**
     * True from setScene until finishEditing; while false the scroll listener ignores every event
     * after moving the tip.
     */
    private boolean editing = false;
    /**
     * Message code shared by setScene and the handler; other codes are swallowed without work.
     */
    private int buildMessageWhat = 6;
    /**
     * Runs the heavy setup on a later loop pass after setScene queued it; it needs scene to be
     * set.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != buildMessageWhat) return true;
            // A screen 1080 px wide with a thumbMargin of 20 gives a margin of 520 px on each side
            // of the strip.
            margin = CoreUtils.getMetrics().widthPixels / 2 - thumbMargin;

            scrollView.setHalfParentWidth(margin);
            VirtualVideo editor = new VirtualVideo();
            editor.addScene(scene);

            try {
                // A failed build is only printed; duration and thumbnails are still read from the
                // editor below.
                editor.build(context);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
            // The editor reports seconds; the rest of the class works in milliseconds.
            durationMs = TimeUtils.secondsToMillis(editor.getDuration());
            // setVideo returns the strip width in size[0] and its height in size[1]; the width
            // also becomes the scroll line length.
            int[] size = thumbnailView.setVideo(editor, scene);
            scrollView.setLineWidth(size[0]);

            scrollView.setDuration(durationMs);


            LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(size[0], size[1]);
            thumbLayoutParams.setMargins(margin, 0, margin, 0);
            thumbnailView.setLayoutParams(thumbLayoutParams);

            // The container spans the strip plus both margins: a 2000 px strip with 520 px margins
            // gives 3040 px.
            FrameLayout.LayoutParams videoThumbnailLayoutParams = new FrameLayout.LayoutParams(thumbLayoutParams.width + thumbLayoutParams.leftMargin + thumbLayoutParams.rightMargin, thumbLayoutParams.height);
            videoThumbnailLayoutParams.setMargins(0, 10, 0, 0);
            timelineMedia.setLayoutParams(videoThumbnailLayoutParams);

            thumbnailView.loadThumbnails();
            // The tip is marked shown before display, so it appears only on the first split
            // session; tapping the overlay hides it and the tip view.
            if (AppConfiguration.isFirstSplit()) {
                AppConfiguration.setSplitTipShown();
                firstDialog.setFixedLeft(0);
                firstDialog.update(false, Gravity.BOTTOM, R.string.drag_for_split, true, 0.5d);
                splitTipLayout.setVisibility(View.VISIBLE);
                splitTipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        splitTipLayout.setVisibility(View.GONE);
                        firstDialog.setVisibility(View.GONE);
                    }
                });
            }
            return true;
        }
    });
    private Context context;
    private int durationMs;
    private View rootView;
    private View splitLayout;
    private TextView endTextView;

    /**
     * Looks up all views and wires the buttons, scroll, touch and long-press listeners; setScene
     * must follow before any action that reads scene or segments.
     */
    public SplitHandler(final Context context, final View view, final SplitCallback callback2) {
        editing = false;
        rootView = view;
        this.context = context;
        callback = callback2;

        timelineMedia = (LinearLayout) rootView.findViewById(R.id.timeline_media);
        scrollView = (TimelineHorizontalScrollView) rootView.findViewById(R.id.priview_edit_split);
        scrollView.setScrollEnabled(true);

        scrollView.setFadingEdgeLength(0);
        thumbMargin = context.getResources().getDimensionPixelSize(R.dimen.split_thumb_margin);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        thumbnailView = (VideoThumbNailView) rootView.findViewById(R.id.split_videoview);
        splitTipLayout = (RelativeLayout) rootView.findViewById(R.id.rlSplitScreen);
        draggedLayout = (FrameLayout) rootView.findViewById(R.id.thelinearDraggedLayout);
        trashView = (DraggedView) rootView.findViewById(R.id.dragged_info_trash_View);
        contentLayout = (PriviewLinearLayout) rootView.findViewById(R.id.the_priview_layout_content);
        priviewRoot = (PriviewLayout) rootView.findViewById(R.id.mroot_priview_layout);
        splitLayout = rootView.findViewById(R.id.split_layout);
        endTextView = (TextView) rootView.findViewById(R.id.tvEnd);
        progressText = (TextView) rootView.findViewById(R.id.split_item_progress);
        firstDialog = (AutoView) rootView.findViewById(R.id.split_first_dialog);
        rootView.findViewById(R.id.prepare_split).setOnClickListener(prepareClickListener);
        // Confirm hands over the segment list, or cancels when it is empty, and always ends
        // editing afterwards.
        rootView.findViewById(R.id.public_menu_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<MediaObject> list = buildMediaList();
                if (list != null && list.size() >= 1) {
                    callback2.onSure(list);
                } else callback2.onCancel();
                finishEditing();

            }
        });
        rootView.findViewById(R.id.public_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback2.onCancel();
                finishEditing();
            }
        });
        scrollView.addScrollListener(scrollListener);
        // Down reaches the callback only while scrollEnabled is true; move reports progress
        // regardless of that flag.
        scrollView.setTouchListener(new ViewTouchListener() {

            @Override
            public void onActionDown() {
                if (scrollEnabled) {
                    callback2.onTouchDown();
                    updateDeltaText(scrollView.getScrollX());
                }
            }

            @Override
            public void onActionUp() {
                updateDeltaText(scrollView.getScrollX());

                // Stops any remaining fling once the finger lifts.
                scrollView.stopScroll();
            }

            @Override
            public void onActionMove() {
                int scrollx = scrollView.getScrollX();
                updateDeltaText(scrollx);
                callback2.onScrollProgress(timeAtScroll(scrollx));
            }
        });

        // Starts a drag-to-delete on the segment under the press point, but only when two or more
        // segments exist.
        scrollView.setOnLongPressListener(new TimelineHorizontalScrollView.OnLongPressListener() {

            @Override
            public void onLongPress(int x, int y) {
                if (!hasSegments()) {
                    return;
                }
                // The listener is attached on every long press, before the segment count is
                // checked.
                trashView.setDragEndListener(dragEndListener);

                int size = thumbnailView.getSegments().size();
                if (size <= 1) {
                    CommonUtils.showToast(scrollView.getContext(), R.string.last_split_cannt_del);
                    return;
                }
                // Reported with the current progress before the scroll lock, which dragEndListener
                // later releases.
                callback2.onScrollBegin((int) scrollView.getProgress());

                contentLayout.setScrollable(false);
                priviewRoot.setIntercepting(true);
                // The press x minus half the parent width puts the point in strip coordinates once
                // each segment's bounds are shifted by the scroll.
                int left = x - scrollView.getHalfParentWidth();
                int right = x - scrollView.getHalfParentWidth();
                for (int i = 0; i < size; i++) {
                    Rect rectSeg = thumbnailView.getSegments().get(i).getBounds();

                    int leftt = rectSeg.left - scrollView.getScrollX();
                    int rightt = rectSeg.right - scrollView.getScrollX();

                    // A segment matches only when the point lies strictly between its shifted
                    // edges; a press on an edge matches nothing.
                    if (leftt < left && right < rightt) {
                        startDrag(thumbnailView.getSegments().get(i));
                        return;
                    }

                }
                // No segment under the press: cancel undoes the scroll lock and clears the
                // selection.
                dragEndListener.onCancel();
            }
        });
    }

    /**
     * Lifts the segment out of the strip: it is hidden there and its image is handed to trashView
     * at the same place on screen, for dragEndListener to delete or put back.
     */
    private void startDrag(VideoSegment seg) {
        thumbnailView.setSelected(seg);
        draggedLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = drawSegmentBitmap(seg.getBounds().left, seg);
        int[] strip = new int[2], overlay = new int[2];
        thumbnailView.getLocationOnScreen(strip);
        trashView.getLocationOnScreen(overlay);
        // Offset of the segment's left edge and the strip's top edge relative to trashView, so the
        // bitmap starts where the segment was on screen.
        int left = strip[0] + seg.getBounds().left - overlay[0], top = strip[1] - overlay[1];
        // Posted so it runs on a later loop pass, after draggedLayout has been made visible; start
        // and offset are passed the same values.
        trashView.post(new ShowTrashDrag(this, ThumbDefaults.thumbHeight, bitmap, left, top, left, top));
    }

    private boolean hasSegments() {
        return thumbnailView.getSegments().size() >= 1;
    }

    /**
     * Resizes the strip and its container after the segments change, using the rightmost segment's
     * right edge as the width and the summed span as the duration.
     */
    private void updateLayout() {
        Rect oldSeg = thumbnailView.getMaxRightRect();
        scrollView.setLineWidth(oldSeg.right);

        scrollView.setDuration(thumbnailView.totalSpan());
        LinearLayout.LayoutParams videoHorLayoutParams = new LinearLayout.LayoutParams(oldSeg.right, ThumbDefaults.thumbHeight);
        videoHorLayoutParams.setMargins(margin, 0, margin, 0);
        thumbnailView.setLayoutParams(videoHorLayoutParams);
        FrameLayout.LayoutParams videoThumbnailLayoutParams = new FrameLayout.LayoutParams(videoHorLayoutParams.width + videoHorLayoutParams.leftMargin + videoHorLayoutParams.rightMargin, videoHorLayoutParams.height);
        // The top margin here is 3 px, while the first build sets 10 px.
        videoThumbnailLayoutParams.setMargins(0, 3, 0, 0);
        timelineMedia.setLayoutParams(videoThumbnailLayoutParams);
    }

    /**
     * Absolute time under posX, clamped into the segment's own start and end times.
     */
    private int positionInSegment(VideoSegment seg, int posX) {
        int offset = offsetInSegment(seg, posX);
        int segTime = offset + seg.getStartTime();
        return Math.max(seg.getStartTime(), Math.min(segTime, seg.getEndTime()));

    }

    /**
     * Pixel fraction times duration, clamped to 0..duration: with left 100, width 400 and duration
     * 2000, posX 200 gives 500 and posX 50 gives 0.
     */
    private int offsetInSegment(VideoSegment seg, int posX) {
        int offset = (int) ((posX - seg.getBounds().left + 0.0) / (double) seg.getBounds().width() * seg.getDuration());
        return Math.max(0, Math.min(offset, seg.getDuration()));
    }

    /**
     * The label shows time into the segment under the scroll x, 0 when no segment lies there, or
     * the plain progress when there are no segments.
     */
    private void updateDeltaText(int newScrollX) {

        int deltaMillis = 0;
        if (hasSegments()) {
            VideoSegment seg = thumbnailView.segmentAt(newScrollX);
            if (seg != null) {
                deltaMillis = offsetInSegment(seg, newScrollX);
            }
        } else {
            deltaMillis = (int) scrollView.getProgress();
        }
        setDeltaText(deltaMillis);

    }

    private void setDeltaText(int deltaMillis) {
        // Always prefixed with a plus sign, since the value is an offset.
        this.progressText.setText("+" + TimeFormatUtils.formatTime(deltaMillis, false, true));

    }

    /**
     * One MediaObject per segment, each cloned from the scene's first media and clipped to that
     * segment's trim range; needs scene set with at least one media.
     */
    public ArrayList<MediaObject> buildMediaList() {
        ArrayList<MediaObject> mediaObjects = new ArrayList<>();
        int thumbCount = thumbnailView.getSegments().size();

        List<MediaObject> mList = scene.getAllMedia();
        MediaObject originMedia = mList.get(0);
        ArrayList<EffectInfo> mEffectInfoList = originMedia.getEffectInfos();
        EffectInfo originEffectInfo = null;

        // Only the first effect of the first media is carried over; any others are dropped from
        // the copies.
        if (mEffectInfoList != null && mEffectInfoList.size() != 0) {
            originEffectInfo = mEffectInfoList.get(0);
        }

        for (int i = 0; i < thumbCount; i++) {

            MediaObject mediaObject = originMedia.clone();

            VideoSegment seg = thumbnailView.getSegments().get(i);
            mediaObject.setSpeed(originMedia.getSpeed());
            // Trim bounds are in milliseconds and converted to seconds for the media time range.
            mediaObject.setTimeRange(TimeUtils.millisToSeconds(seg.getTrimStart()), TimeUtils.millisToSeconds(seg.getTrimEnd()));

            // A filter effect, where the filter id is not -1, is cloned onto each copy to cover
            // its whole new duration; otherwise the copy gets no effects.
            if (originEffectInfo != null && originEffectInfo.getFilterId() != -1) {
                EffectInfo effectInfo = originEffectInfo.clone();
                effectInfo.setTimeRange(0.0f, mediaObject.getDuration());
                ArrayList<EffectInfo> mCopyEffectList = new ArrayList<>();
                mCopyEffectList.add(effectInfo);
                mediaObject.setEffectInfos(mCopyEffectList);
            } else {
                mediaObject.setEffectInfos(null);
            }
            mediaObjects.add(mediaObject);
        }
        return mediaObjects;
    }

    /**
     * Paints the segment's cached thumbnails, shifted left by scrollx, into a bitmap for dragging;
     * missing or recycled thumbnails leave transparent gaps.
     */
    private Bitmap drawSegmentBitmap(int scrollx, VideoSegment seg) {
        int thumbnailHeight = ThumbDefaults.thumbHeight;
        ArrayList<SegmentThumb> thumbList = seg.getThumbs();
        // On a 1080 px screen the cap is 720 px, so a 900 px segment yields a 720 px bitmap.
        int segWidth = Math.min((screenMetrics.widthPixels / 3) * 2, seg.getBounds().width());

        Bitmap result = Bitmap.createBitmap(segWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect rect = new Rect();
        for (int i = 0, j = thumbList.size(); i < j; i++) {
            SegmentThumb thumb = thumbList.get(i);

            Bitmap thumbBitmap = thumbnailView.getCachedBitmap(thumb.time);
            if (thumbBitmap == null || thumbBitmap.isRecycled()) continue;
            rect.set(
                    thumb.dstRect.left - scrollx,
                    thumb.dstRect.top,
                    thumb.dstRect.right - scrollx,
                    thumb.dstRect.bottom);
            // Thumbs starting at or past the bitmap's right edge are skipped.
            if (rect.left < segWidth) {
                if (rect.right > segWidth) {
                    // A thumb crossing the edge is trimmed by the overshoot in both rectangles:
                    // dst 680..780 against a 720 width gives an inset of 60.
                    int inset = rect.right - segWidth;
                    rect.set(rect.left, rect.top, rect.right - inset, rect.bottom);

                    canvas.drawBitmap(thumbBitmap,
                            new Rect(thumb.srcRect.left, thumb.srcRect.top,
                                    thumb.srcRect.right - inset, thumb.srcRect.bottom),
                            rect, null);
                } else {
                    canvas.drawBitmap(thumbBitmap, thumb.srcRect, rect, null);
                }
            }
        }
        canvas.save();
        return result;
    }

    /**
     * Frees the thumbnails, hides the split layout, restores page scrolling, rewinds to 0 and
     * turns editing off.
     */
    private void finishEditing() {
        thumbnailView.release();

        splitLayout.setVisibility(View.GONE);
        contentLayout.setScrollable(true);
        scrollView.appScrollTo(0, true);

        editing = false;
        System.gc();
        System.runFinalization();
    }

    /**
     * Time under a scroll x: the progress when there are no segments, the clamped time inside the
     * segment found there, or 0 when none is found.
     */
    private int timeAtScroll(int scrollX) {
        if (!hasSegments()) {
            return (int) scrollView.getProgress();
        }

        VideoSegment seg = thumbnailView.segmentAt(scrollX);
        if (seg != null) {
            return positionInSegment(seg, scrollX);
        }
        return 0;
    }

    private void showMinDurationWarning() {
        // The 400 ms minimum appears as 0.4 seconds in the warning text.
        String format = context.getString(R.string.split_duration_less_than, (float) minDuration / 1000F);
        CommonUtils.showToastText(context, format);

    }

    /**
     * Scrolls the timeline to a time; with segments, a time that no segment contains leaves both
     * scroll and label unchanged.
     */
    public void seekTo(int time) {
        if (thumbnailView.getSegments().size() > 0) {
            VideoSegment seg = thumbnailView.segmentAtTime(time);
            if (seg != null) {
                setDeltaText(Math.max((time - seg.getStartTime()), 0));
                // Inverse of offsetInSegment: start 1000, duration 2000, left 100 and width 400
                // put time 1500 at x 100 + 100 = 200.
                int scrollX = seg.getBounds().left +
                        (int) ((double) ((time - seg.getStartTime() + 0.0) / (double) seg.getDuration() * (double) seg.getBounds().width()));

                scrollView.appScrollTo(scrollX, true);
            }
        } else {
            scrollView.setProgress(time);
            setDeltaText(time);
        }
    }

    /**
     * Shows the split layout, shows the scene length as the end label, enables scroll callbacks
     * and editing, then queues the build message handled above.
     */
    public void setScene(Scene editScene) {
        splitLayout.setVisibility(View.VISIBLE);
        this.scene = editScene;
        endTextView.setText(TimeFormatUtils.formatTime(TimeUtils.secondsToMillis(scene.getDuration()), true, true));
        setScrollEnabled(true);

        editing = true;
        scrollView.setEditing(true);
        setDeltaText(0);
        handler.obtainMessage(buildMessageWhat).sendToTarget();
    }

    public void setScrollEnabled(boolean scrollEnable) {
        this.scrollEnabled = scrollEnable;
    }

    public void resetScroll() {
        scrollView.appScrollTo(0, true);
        setDeltaText(0);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Shares finishEditing's teardown and returns true in every case.
     */
    public boolean hideSplit() {
        contentLayout.setScrollable(true);

        finishEditing();
        return true;
    }

    /**
     * Receiver of the editor's events; times are in milliseconds, and onScrollBegin also gets -1
     * when the split button is pressed.
     */
    interface SplitCallback {
        void onSplit(ArrayList<MediaObject> mediaObjects, int dragTime);

        void onScrollProgress(int dragTime);

        void onScrollBegin(int dragtime);

        void onScrollEnd(int dragtime);

        void onSure(ArrayList<MediaObject> mediaObjects);

        void onCancel();

        void onTouchDown();


    }

    /**
     * Shows the dragged segment's bitmap on trashView; lifted by one thumb height it is deleted on
     * release. The right and bottom edges are the offsets plus the bitmap's width and height.
     */
    private static class ShowTrashDrag implements Runnable
    {
    
        final SplitHandler outer;
        final int height;
        final Bitmap bitmap;
        final int left;
        final int top;
        /**
         * In startDrag these two equal left and top, so right and bottom become left plus width
         * and top plus height.
         */
        final int offsetX;
        final int offsetY;

        ShowTrashDrag(SplitHandler outer1, int height1, Bitmap bitmap1, int left1, int top1, int offsetX1, int offsetY1)
        {
            outer = outer1;
            height = height1;
            bitmap = bitmap1;
            left = left1;
            top = top1;
            offsetX = offsetX1;
            offsetY = offsetY1;
        }

        public void run()
        {
            outer.trashView.setVisibility(android.view.View.VISIBLE);
            // The target line sits half a thumb height above the bitmap's top: a top of 200 with
            // height 100 gives 150.
            outer.trashView.setTargetLine(top - height / 2);
            outer.trashView.beginDrag(bitmap, left, top, offsetX + bitmap.getWidth(), offsetY + bitmap.getHeight());
        }
    }
}

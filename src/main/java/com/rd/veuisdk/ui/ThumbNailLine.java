/*
 * Draws a strip of per-second video thumbnails with coloured item ranges on top, and turns touches
 * into handle drags and item taps. setDuration must come first, because lineWidth sets the
 * thumbnail count in setVirtualVideo and every time-to-x conversion. Items are kept as the view's
 * own clones, so later edits to the caller's list are not seen. currentId marks the item with
 * handles and selectedId the highlighted one; both are -1 for none and are reset when their item
 * is removed. Handle drags report each new range to both listeners, and every finger lift reports
 * onStop and onTouchUp.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.ArrayList;

/**
 * The timeline strip under the editing fragments: the video's thumbnails, one per second, and
 * over them the items (stickers or voice-overs), each a range in ms with an id. The line spans
 * getThumbWidth() px for the whole duration, inset by getItemPadding() px on each side for the
 * handles, so time t sits at padding + t × lineWidth / duration. The item being edited (the
 * current one) gets two handles that drag its start and end.
 */
public class ThumbNailLine extends View {
    /**
     * Thumbnail side and handle inset in dp. The constructor scales them by display density; e.g.
     * 50 and 15 at density 2 give 100 px and 30 px.
     */
    private static final int THUMB_SIZE_DP = 50, PADDING_DP = 15;
    private final ArrayList<SubInfo> items = new ArrayList<>();
    /**
     * A shared empty array that thumbs points at when nothing is loaded, so drawing and recycling
     * never meet null.
     */
    private final Bitmap[] noThumbs = new Bitmap[0];
    private Bitmap[] thumbs = noThumbs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration, lineWidth, thumbSize, padding, parentWidth, scrollPosition;
    /**
     * -1 means no item, so an item with id -1 cannot be told apart from none.
     */
    private int currentId = -1, selectedId = -1;
    /**
     * With ready false, items and handles are hidden but thumbnails still draw. adding true or
     * canMove false each hide the current item's handles and stop them from being dragged.
     */
    private boolean adding, canMove = true, touchEnabled = true, audioMode, ready = true;
    private ThumbNailLineListener listener;
    private SubLineListener subLineListener;
    private VirtualVideo video;
    /**
     * The handle the current gesture drags: 0 start, 1 end, -1 none. Set on down and cleared on up
     * or cancel.
     */
    private int dragHandle = -1;

    public ThumbNailLine(Context context) {
        this(context, null);
    }

    public ThumbNailLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbSize = (int) (THUMB_SIZE_DP * density);
        padding = (int) (PADDING_DP * density);
    }

    /**
     * Lays out a line for the duration, one thumbnail per second; returns the line's width and
     * height in px (the view is 2 × getItemPadding() wider).
     */
    public int[] setDuration(int durationMs, int halfParentWidth) {
        duration = durationMs;
        // Long math avoids int overflow for long videos; e.g. 10500 ms at 100 px per thumbnail
        // gives 1050 px. The floor of 1 keeps lineWidth positive for a zero or very short
        // duration, so xToTime never divides by zero.
        lineWidth = Math.max(1, (int) ((long) durationMs * thumbSize / 1000));
        return new int[]{lineWidth, thumbSize};
    }

    /**
     * The width in px of the whole duration.
     */
    public int getThumbWidth() {
        return lineWidth;
    }

    public int getItemPadding() {
        return padding;
    }

    /**
     * How far the line can scroll past the play line: only that part is drawn beyond the view.
     */
    public void setParentWidth(int width) {
        parentWidth = width;
    }

    public void setScrollPosition(int scrollX) {
        scrollPosition = scrollX;
        invalidate();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        invalidate();
    }

    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setListener(ThumbNailLineListener listener) {
        this.listener = listener;
    }

    public void setSubLineListener(SubLineListener listener) {
        subLineListener = listener;
    }

    /**
     * Takes the thumbnails from the video, one per second of the line, off the main thread.
     */
    public void setVirtualVideo(final VirtualVideo video) {
        this.video = video;
        // Rounds up so a partial last second still gets a slot: 1050 px with 100 px thumbnails
        // gives 11.
        final int count = Math.max(1, (lineWidth + thumbSize - 1) / thumbSize);
        final Bitmap[] loaded = new Bitmap[count];
        // The fresh array is published before loading, so a loader from an earlier call sees
        // thumbs != its own array and stops.
        thumbs = loaded;
        if (video == null) {
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The loop ends as soon as thumbs is replaced, by another call or by recycle.
                for (int i = 0; i < count && thumbs == loaded; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
                    // Slot i shows the frame at second i. A failed snapshot leaves the slot null,
                    // which onDraw skips, and its bitmap is recycled at once.
                    if (video.getSnapshot(getContext(), TimeUtils.millisToSeconds(i * 1000L), bitmap)) {
                        loaded[i] = bitmap;
                        // Each loaded bitmap posts a redraw to the main looper, since invalidate
                        // must run on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                    } else {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    private int timeToX(int ms) {
        // Maps ms to px on the line; e.g. with 30 px padding, a 1050 px line and 10500 ms, 5250 ms
        // gives 30 + 525 = 555.
        return duration <= 0 ? padding : padding + (int) ((long) ms * lineWidth / duration);
    }

    private int xToTime(int x) {
        if (lineWidth <= 0) {
            return 0;
        }
        // The inverse of timeToX, clamped to [0, duration], so touches in the padding or past the
        // end snap to the ends; 555 gives back 5250.
        return (int) Math.max(0, Math.min(duration, (long) (x - padding) * duration / lineWidth));
    }

    public void setItems(ArrayList<SubInfo> list) {
        items.clear();
        for (SubInfo info : list) {
            // Cloned so that handle drags change only this view's copies; the caller learns of
            // changes through the listeners.
            items.add(info.clone());
        }
        invalidate();
    }

    /**
     * Adds an item and makes it the current one.
     */
    public void addItem(int startMs, int endMs, String text, int id) {
        // There is no check for an existing id; with a duplicate, find returns only the first
        // match.
        SubInfo info = new SubInfo(startMs, endMs, id);
        info.setText(text);
        items.add(info);
        currentId = id;
        invalidate();
    }

    private SubInfo find(int id) {
        for (SubInfo info : items) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    public void updateItem(int id, int startMs, int endMs) {
        SubInfo info = find(id);
        if (info != null) {
            info.setTimeline(startMs, endMs);
            invalidate();
        }
    }

    public void replaceText(int id, String text) {
        SubInfo info = find(id);
        if (info != null) {
            info.setText(text);
            invalidate();
        }
    }

    public void removeItem(int id) {
        SubInfo info = find(id);
        if (info != null) {
            items.remove(info);
            if (currentId == id) {
                currentId = -1;
            }
            if (selectedId == id) {
                selectedId = -1;
            }
            invalidate();
        }
    }

    public void clearAll() {
        items.clear();
        currentId = selectedId = -1;
        invalidate();
    }

    /**
     * The item's range in ms, or null when there is none with this id.
     */
    public int[] getTimeRange(int id) {
        SubInfo info = find(id);
        // Returns a fresh array on each call, so callers can keep or change it.
        return info == null ? null : new int[]{info.getStartTime(), info.getEndTime()};
    }

    /**
     * The item's left and right x on the line, or null.
     */
    public int[] getPixelRange(int id) {
        SubInfo info = find(id);
        return info == null ? null : new int[]{timeToX(info.getStartTime()), timeToX(info.getEndTime())};
    }

    /**
     * Makes the item the one being edited, with its handles shown.
     */
    public void editItem(int id) {
        currentId = id;
        selectedId = id;
        invalidate();
    }

    public void selectItem(int id) {
        selectedId = id;
        invalidate();
    }

    public void clearSelection() {
        selectedId = -1;
        invalidate();
    }

    /**
     * Ends the editing of the current item.
     */
    public void clearCurrent() {
        currentId = -1;
        adding = false;
        invalidate();
    }

    /**
     * The index of the item being edited, or -1.
     */
    public int getCurrentIndex() {
        // find gives null when there is no current item, and indexOf(null) then gives -1 as long
        // as the list holds no null.
        return items.indexOf(find(currentId));
    }

    public int getItemEnd(int index) {
        // Throws for an index outside the list, as ArrayList.get does.
        return items.get(index).getEndTime();
    }

    /**
     * While adding, the current item is being recorded: its handles are hidden.
     */
    public void setIsAdding(boolean adding) {
        this.adding = adding;
        invalidate();
    }

    /**
     * Drops the thumbnails; with all, the items too.
     */
    public void recycle(boolean all) {
        // The empty array goes in before recycling, so the loader stops and later draws see no
        // thumbnails. onDraw also skips any recycled bitmap.
        Bitmap[] old = thumbs;
        thumbs = noThumbs;
        for (Bitmap bitmap : old) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (all) {
            items.clear();
        }
    }

    public void release() {
        video = null;
        recycle(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        Rect dst = new Rect();
        // Read once into a local so that a swap of thumbs cannot change the array partway through
        // the loop.
        Bitmap[] current = thumbs;
        for (int i = 0; i < current.length; i++) {
            if (current[i] != null && !current[i].isRecycled()) {
                // Slot i starts at padding + i × thumbSize and is cut at the line's end. With the
                // numbers above, the last slot spans 1030..1080, half a thumbnail wide, and its
                // bitmap is squeezed into it.
                dst.set(padding + i * thumbSize, 0, Math.min(padding + (i + 1) * thumbSize, padding + lineWidth), height);
                canvas.drawBitmap(current[i], null, dst, null);
            }
        }
        if (!ready) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        for (SubInfo info : items) {
            // Selected or current items get the stronger of the mode's two fills. Later items
            // paint over earlier ones where ranges overlap.
            boolean selected = info.getId() == selectedId || info.getId() == currentId;
            paint.setColor(audioMode ? (selected ? 0xa0ff8000 : 0x60ff8000) : (selected ? 0xa000c0ff : 0x6000c0ff));
            canvas.drawRect(timeToX(info.getStartTime()), 0, timeToX(info.getEndTime()), height, paint);
        }
        SubInfo current2 = find(currentId);
        if (current2 != null && !adding && canMove) {
            paint.setColor(Color.WHITE);
            // The handles sit outside the range, each half the padding wide, so a zero-length item
            // still shows both.
            int half = padding / 2;
            int left = timeToX(current2.getStartTime()), right = timeToX(current2.getEndTime());
            canvas.drawRect(left - half, 0, left, height, paint);
            canvas.drawRect(right, 0, right + half, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragHandle = handleAt(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragHandle >= 0) {
                    moveHandle(dragHandle, xToTime(x), x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap that did not drag a handle selects, and the topmost item at the
                // finger's time wins.
                if (dragHandle < 0) {
                    SubInfo hit = itemAt(xToTime(x));
                    if (hit != null) {
                        // reload is true when the tapped item is not the one being edited.
                        boolean reload = hit.getId() != currentId;
                        selectedId = hit.getId();
                        invalidate();
                        if (listener != null) {
                            listener.onItemSelected(reload, hit.getId());
                        }
                        if (subLineListener != null) {
                            subLineListener.onItemSelected(false, hit.getId());
                        }
                    }
                }
                dragHandle = -1;
                // Every lift reports onStop and onTouchUp, whether it ended a drag or a tap; a
                // cancel only resets the drag and tells no listener.
                if (listener != null) {
                    listener.onStop();
                }
                if (subLineListener != null) {
                    subLineListener.onTouchUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragHandle = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 0 for the current item's start handle, 1 for its end handle, -1 for none.
     */
    private int handleAt(int x) {
        SubInfo current = find(currentId);
        if (current == null || adding || !canMove) {
            return -1;
        }
        // The hit area is padding px either side of a handle's x. The start is tested first, so
        // when start and end meet it is the start handle that moves.
        if (Math.abs(x - timeToX(current.getStartTime())) <= padding) {
            return 0;
        }
        if (Math.abs(x - timeToX(current.getEndTime())) <= padding) {
            return 1;
        }
        return -1;
    }

    /**
     * Moves one end of the current item, keeping start before end.
     */
    private void moveHandle(int handle, int time, int x) {
        SubInfo current = find(currentId);
        if (current == null) {
            return;
        }
        int start = current.getStartTime(), end = current.getEndTime();
        if (handle == 0) {
            // A handle cannot pass the other: dragging the start of 1000..4000 to 5000 gives
            // 4000..4000.
            start = Math.min(time, end);
        } else {
            end = Math.max(time, start);
        }
        current.setTimeline(start, end);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(currentId, start, end);
        }
        if (subLineListener != null) {
            // msec is the moved end's new time; x is the raw touch x, which is not clamped the way
            // the time is.
            subLineListener.onTouchProgress(handle, handle == 0 ? start : end, x);
        }
    }

    private SubInfo itemAt(int time) {
        // Searched from the end because later items are drawn on top, so a tap on overlapping
        // ranges picks the visible one. Both ends of a range count as inside.
        for (int i = items.size() - 1; i >= 0; i--) {
            SubInfo info = items.get(i);
            if (info.getStartTime() <= time && time <= info.getEndTime()) {
                return info;
            }
        }
        return null;
    }
}

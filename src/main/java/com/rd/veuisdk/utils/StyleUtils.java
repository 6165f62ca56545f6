/*
 * Maps an offset into an animated style to the frame image to draw, and fills a SpecialStyleInfo
 * from an unpacked style's config.json. loadConfig fills frameArray, keyed by frame time, and
 * timeArrays. These are what getFrame later takes as frames and timeSpans. getFrame first moves
 * the sticker offset onto the style's own timeline, then picks the latest frame whose time is not
 * after it.
 */
package com.rd.veuisdk.utils;

import android.graphics.Color;
import android.util.SparseArray;

import com.rd.veuisdk.model.FrameInfo;
import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.model.TimeSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Caption and sticker style helpers.
 */
public class StyleUtils {
    public enum StyleType {
        sub, special
    }

    /**
     * The frame to show at offsetMs into a sticker lasting stickerDurationMs. With two or three
     * time spans the first plays once, the second loops and the third, when there is one, plays
     * at the end; otherwise the offset is used as it is. A selected sticker (being edited) shows
     * the first frame of the looping part. Null when the style has no frames.
     */
    public static FrameInfo getFrame(int offsetMs, int frameDurationMs, SparseArray<FrameInfo> frames,
                                     ArrayList<TimeSpan> timeSpans, boolean selected, int stickerDurationMs) {
        if (frames == null || frames.size() == 0) {
            return null;
        }
        // Time on the style's own frame timeline; with no spans, or any number of spans other than
        // two or three, it is the offset unchanged.
        int t = offsetMs;
        if (timeSpans != null && (timeSpans.size() == 2 || timeSpans.size() == 3)) {
            TimeSpan intro = timeSpans.get(0), loop = timeSpans.get(1);
            TimeSpan outro = timeSpans.size() == 3 ? timeSpans.get(2) : null;
            if (selected) {
                // A selected sticker always maps to the loop start, so it shows a still frame
                // whatever the offset.
                t = loop.getStart();
            } else if (offsetMs < intro.getDuration()) {
                t = intro.getStart() + offsetMs;
            } else if (outro != null && offsetMs >= stickerDurationMs - outro.getDuration()) {
                // The intro branch is tested first, so it wins when the sticker is shorter than
                // intro plus outro. Example: an outro starting at 1500 and lasting 500 ms, on a
                // 5000 ms sticker. Offset 4800 is at least 4500, so t = 1500 + 4800 − 4500 = 1800,
                // capped at the outro end.
                t = Math.min(outro.getEnd(), outro.getStart() + offsetMs - (stickerDurationMs - outro.getDuration()));
            } else {
                // The loop length is never below one frame duration, so an empty loop span with a
                // positive frameDurationMs does not divide by zero. Example: intro lasting 500 ms,
                // loop starting at 500 and lasting 1000. Offset 2700 gives t = 500 + 2200 % 1000 =
                // 700.
                int loopLength = Math.max(loop.getDuration(), frameDurationMs);
                t = loop.getStart() + (offsetMs - intro.getDuration()) % loopLength;
            }
        }
        // Starting from the first entry means a t before every frame time yields that frame rather
        // than null. SparseArray keeps keys in ascending order, and loadConfig keys frames by
        // time, so that entry is the earliest frame.
        FrameInfo found = frames.valueAt(0);
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo frame = frames.valueAt(i);
            if (frame.time <= t && frame.time >= found.time) {
                found = frame;
            }
        }
        return found;
    }

    /**
     * Reads the config.json of an unpacked style folder into the style: "text" (default text),
     * "color" (default colour, "#rrggbb"), "period" (ms), "textMode", "rotate", "center" [x, y],
     * "effect" and "effectText", "frames" [{time, pic}] with pic relative to the folder, and
     * "timeArray" [{begin, end}]. A missing or broken config leaves the style as it was.
     */
    public static void loadConfig(File styleDir, SpecialStyleInfo style) {
        String text = com.rd.lib.utils.FileUtils.readTxtFile(new File(styleDir, "config.json").getPath());
        if (text == null || text.length() == 0) {
            return;
        }
        try {
            JSONObject config = new JSONObject(text);
            // Fields are written one by one. An exception further down, such as a frame without
            // pic, leaves the fields set before it already changed.
            style.localPath = styleDir.getPath();
            String color = config.optString("color", null);
            // A missing colour becomes -1. A malformed one makes Color.parseColor throw
            // IllegalArgumentException, which is caught below.
            style.setTextInfo(config.optString("text", ""), color == null ? -1 : Color.parseColor(color), null);
            // period keeps its current value when absent, while textMode and rotate reset to 0.
            style.period = config.optInt("period", style.period);
            style.textMode = config.optInt("textMode", 0);
            style.rotateAngle = (float) config.optDouble("rotate", 0);
            JSONArray center = config.optJSONArray("center");
            // Taken only with exactly two numbers; otherwise the previous centerXY stays.
            if (center != null && center.length() == 2) {
                style.centerXY = new float[]{(float) center.getDouble(0), (float) center.getDouble(1)};
            }
            style.effectType = config.optString("effect", null);
            style.effectText = config.optString("effectText", null);
            style.frameArray.clear();
            JSONArray frames = config.optJSONArray("frames");
            for (int i = 0; frames != null && i < frames.length(); i++) {
                JSONObject item = frames.getJSONObject(i);
                FrameInfo frame = new FrameInfo();
                frame.time = item.getInt("time");
                frame.pic = new File(styleDir, item.getString("pic")).getPath();
                // Keyed by time, so of two frames with the same time only the later one is kept.
                style.frameArray.put(frame.time, frame);
            }
            style.timeArrays.clear();
            JSONArray spans = config.optJSONArray("timeArray");
            for (int i = 0; spans != null && i < spans.length(); i++) {
                JSONObject item = spans.getJSONObject(i);
                style.timeArrays.add(new TimeSpan(item.getInt("begin"), item.getInt("end")));
            }
            style.updateInterval();
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stickers in the same order.
     */
    public static boolean isEquals(ArrayList<StickerInfo> a, ArrayList<StickerInfo> b) {
        // ArrayList.equals compares element by element with StickerInfo.equals. Two nulls are
        // equal, but null and an empty list are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The length of a new sticker: 3 s, or the usable span when that is shorter.
     */
    public static int getDefaultDuration(int usableSpanMs) {
        // Example: a 1800 ms span gives 1800 and a 10 s span gives 3000; a negative span is
        // returned as it is.
        return Math.min(3000, usableSpanMs);
    }
}

/*
 * Parses one motion track from theme JSON into clips, which are keyframes holding a show
 * rectangle, an optional crop rectangle, fades and a time point, and turns consecutive keyframe
 * pairs into move animations. Times in the JSON are seconds and are stored as milliseconds.
 * Positions are in the track's w by h space and are divided down to fractions of it. The
 * constructor is private, so parse is the only way to build a track.
 */
package com.rd.vecore.models.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeTrack {
    public final int beginTime, duration/*毫秒*/;
    final String type;
    final int width, height;
    final List<Clip> clips;

    private ThemeTrack(int beginTime, int duration, int width, int height, String type, List<Clip> clips) {
        this.beginTime = beginTime;
        this.duration = duration;
        this.width = width;
        this.height = height;
        // A missing or empty type defaults to "normal".
        if (TextUtils.isEmpty(type)) {
            type = "normal";
        }
        this.type = type;
        this.clips = clips;
    }

    /**
     * Any missing key, in the track or in any clip, throws JSONException and makes the whole track
     * null, since Clip.parse errors are not caught per clip.
     */
    public static ThemeTrack parse(final JSONObject object) {
        try {
            final JSONArray array = object.getJSONArray("tracks");
            final int w = object.getInt("w");
            final int h = object.getInt("h");
            final List<Clip> clips = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                Clip clip = Clip.parse(w, h, array.getJSONObject(i));
                if (clip != null) {
                    clips.add(clip);
                }
            }
            // A begintime of 1.5 becomes 1500 ms; the cast truncates fractions of a millisecond.
            return new ThemeTrack((int) (object.getDouble("begintime") * 1000),
                    (int) (object.getDouble("duration") * 1000),
                    w, h, object.getString("type"), clips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<M> toMediaObjects(ThemeInfo info) {
        // No clips gives null; otherwise a list that may be empty when no later clip has a
        // positive time point.
        if (clips.size() <= 0) {
            return null;
        }
        List<M> list = new ArrayList<>();
        for (ThemeEffectInfo effect : info.getEffects()) {
            if ("buildin".equalsIgnoreCase(effect.getFilterType())) {
                effect.getBuiltinFlag();
                break;
            }
        }
        for (int i = 0; i < clips.size(); i++) {
            int index = i + 1;
            // Each animation runs from clip i to clip i+1, only when the later one has a positive
            // time point; both points are clamped to the track duration and offset by beginTime.
            // With beginTime 2000, duration 3000 and time points 0, 1.5 and 4 s, the spans are
            // 2000 to 3500 and 3500 to 5000.
            if (index < clips.size() && clips.get(index).timePoint > 0) {
                Clip clip = clips.get(i);
                Clip clip1 = clips.get(index);
                AnimationEffects effects = new AnimationEffects(M.AnimationType.MO_ANIMATION_TYPE_MOVE, beginTime + Math.min(clip.timePoint, this.duration), beginTime + Math.min(clip1.timePoint, this.duration));
                effects.setShowRectangle(clip.showRect, clip1.showRect);
                effects.setClipRectangle(clip.clipRect, clip1.clipRect);
                effects.setFilterType(0);
                // Fade-in comes from the starting clip and fade-out from the ending one.
                effects.setFadeInOut(clip.fadeIn, clip1.fadeOut);
                list.add(effects);
            }
        }
        return list;
    }

    static class Clip {
        RectF showRect, clipRect;
        float left, top, scaleX, scaleY;
        int fadeIn, fadeOut, timePoint, centerX, centerY;

        /**
         * @param w     轨道的宽
         * @param h     轨道的高
         */
        static Clip parse(int w, int h, JSONObject clip) throws JSONException {
            Clip c = new Clip();
            c.timePoint = (int) (clip.getDouble("tp") * 1000);
            // x and y mark the clip's center: subtracting half the track size gives its top-left
            // corner, so x = w/2 and y = h/2 give a rectangle exactly covering the track.
            c.left = (float) clip.getDouble("x") - w / 2.0f;
            c.top = (float) clip.getDouble("y") - h / 2.0f;
            c.centerX = clip.getInt("cx");
            c.centerY = clip.getInt("cy");
            c.scaleX = (float) (clip.getDouble("sw"));
            // A zero scale is treated as 1, meaning no scaling.
            c.scaleX = c.scaleX == 0 ? 1.0f : c.scaleX;
            c.scaleY = (float) (clip.getDouble("sh"));
            c.scaleY = c.scaleY == 0 ? 1.0f : c.scaleY;
            c.showRect = new RectF(c.left, c.top, c.left + w, c.top + h);

            // Zooming in on both axes is done by cropping: the full track rectangle is shrunk by
            // 1/scale around (cx, cy) and normalized, while showRect keeps its size. With w 720, h
            // 1280, scale 2 and center (360, 640), the crop is 180, 320, 540, 960, which is 0.25
            // to 0.75 on both axes.
            if (c.scaleX > 1.0f && c.scaleY > 1.0f) {
                RectF rect = new RectF(0, 0, w, h);
                c.clipRect = new RectF(rect);
                // The shared matrix is reset before each use so no earlier transform carries over.
                MatrixHolder.getInstance().matrix.reset();
                MatrixHolder.getInstance().matrix.setScale(1 / c.scaleX, 1 / c.scaleY, c.centerX, c.centerY);
                MatrixHolder.getInstance().matrix.mapRect(c.clipRect, rect);
                c.clipRect.left /= w;
                c.clipRect.right /= w;
                c.clipRect.top /= h;
                c.clipRect.bottom /= h;
            } else if (c.scaleX != 1 || c.scaleY != 1) {
                RectF rect = new RectF(c.showRect);
                MatrixHolder.getInstance().matrix.reset();
                MatrixHolder.getInstance().matrix.setScale(c.scaleX, c.scaleY, c.centerX, c.centerY);
                MatrixHolder.getInstance().matrix.mapRect(c.showRect, rect);
            }
            // Show rectangle as fractions of the track size: left 0 and right 720 on a 720-wide
            // track become 0 and 1.
            c.showRect.left /= w;
            c.showRect.right /= w;
            c.showRect.top /= h;
            c.showRect.bottom /= h;
            c.fadeIn = (int) (clip.getDouble("fi") * 1000);
            c.fadeOut = (int) (clip.getDouble("fo") * 1000);
            return c;
        }
    }
}

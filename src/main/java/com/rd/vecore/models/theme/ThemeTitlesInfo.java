/*
 * Gathers timed title overlays and converts them into one grouped model for the editor. Callers
 * fill TitleInfo objects with bounds, icon, start time, intrinsic duration and a list of
 * AnimationsInfo steps, each holding a start and end AnimationParam, then add them with addTitle.
 * toModel reads the titles in insertion order and builds one SEO per title. It picks fade-in/out
 * or move settings from each title's animations and wraps the results in an MGroup. AnimationParam
 * turns a center point and size into the rectangles the SEO is given.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/*package*/ class ThemeTitlesInfo {
    /**
     * Created lazily by titles(); toModel reads it through titles().
     */
    private ArrayList<TitleInfo> titles;
    /**
     * Carried alongside the titles; toModel takes timing from each title's own start time and
     * intrinsic duration instead.
     */
    private int duration;
    /**
     * Starts at 0 and can only move down through addTitle, so it changes only when a title starts
     * before 0.
     */
    private int beginTime;
    /**
     * Stays at 1 until setSpeed is called.
     */
    private int speed = 1;
    /**
     * 0 puts the titles on the top layer.
     */
    private int type;

    public int getType() {
        return type;
    }

    /**
     * Every access to the list goes through here, so an instance with no titles still yields an
     * empty list rather than null.
     */
    private List<TitleInfo> titles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void addTitle(TitleInfo title) {
        // Keeps the minimum of the running value and the new start: with beginTime 0, a title
        // starting at 500 leaves it at 0, while one at -200 sets it to -200.
        beginTime = Math.min(beginTime, title.startTime);
        titles().add(title);
    }

    public M toModel() {
        List<VisualM> visuals = new ArrayList<>();

        // Each title becomes one SEO, in insertion order, and the group keeps that order.
        for (TitleInfo title : titles()) {
            SEO seo = new SEO(title.getIcon(), title.getWidth(), title.getHeight());

            seo.setIntrinsicDuration(title.intrinsicDuration);
            seo.setBlendOneMode(true);
            if (title.getAnimations() != null) {
                // Fade is tested before move, so a title that passes both tests only gets the fade
                // settings.
                if (title.isFadeInOut()) {
                    // Fade-in length comes from the first step and fade-out length from the third;
                    // the middle step's duration is not read.
                    seo.setFadeInOut(title.getAnimations().get(0).getDuration(),
                            title.getAnimations().get(2).getDuration());
                    // Both rectangles come from the first step's start and end, laid out around
                    // their centers, and the clip covers the full title size from 0,0.
                    seo.setShowRectangle(
                            title.getAnimations().get(0).getStart()
                                    .toRect(true), title.getAnimations()
                                    .get(0).getEnd().toRect(true),
                            title.getWidth(), title.getHeight());// center
                    Rect clipRectangle = new Rect(0, 0, title.getWidth(),
                            title.getHeight());
                    seo.setClipRectangle(clipRectangle, null);
                } else if (title.isMove()) {
                    // Move uses the same first-step rectangles and full clip as the fade branch
                    // and differs only in the animation type set here.
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    seo.setShowRectangle(
                            title.getAnimations().get(0).getStart()
                                    .toRect(true), title.getAnimations()
                                    .get(0).getEnd().toRect(true),
                            title.getWidth(), title.getHeight());// center
                    Rect clipRectangle = new Rect(0, 0, title.getWidth(),
                            title.getHeight());
                    seo.setClipRectangle(clipRectangle, null);
                }
            }
            // The title shows from its start time for its intrinsic duration: a start of 1000 and
            // a duration of 2500 give the range 1000 to 3500.
            seo.setTimelineRange(title.startTime, title.startTime
                    + title.intrinsicDuration);
            visuals.add(seo);
        }

        MGroup group = new MGroup(visuals);

        return group;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration="
                + duration + "]";
    }

    public static class AnimationParam {
        public int centerX, centerY, alpha, width, height, scale;
        public int clipWidth;
        public int clipHeight;

        /**
         * One rectangle per param is reused by every toRect call, so a returned Rect changes when
         * toRect is called on the same param again; copy it to keep it.
         */
        private Rect cachedRect = new Rect();

        public Rect toRect(boolean isCenter) {
            fillRect(isCenter, cachedRect);
            return cachedRect;
        }

        public void fillRect(boolean isCenter, Rect outRect) {
            // Centered mode places the box around the center by its own size, then prefers a
            // position centered by the clip size when that lands at or past ThemeLayout.minTop and
            // minLeft; right and bottom always add the box's own size. With centerX 100, width 40
            // and clipWidth 60, the default left is 80 and the clip-based left is 70, so left
            // becomes 70 and right 110 when minLeft is at most 70.
            if (isCenter) {
                outRect.left = centerX - width / 2;
                outRect.top = centerY - height / 2;
                int x = centerX - clipWidth / 2;
                int y = centerY - clipHeight / 2;
                if (y >= ThemeLayout.minTop)
                    outRect.top = y;
                if (x >= ThemeLayout.minLeft)
                    outRect.left = x;
                outRect.right = outRect.left + width;
                outRect.bottom = outRect.top + height;
            } else {
                outRect.set(centerX, centerY, centerX + width,
                        centerY + height);
            }
        }

        /**
         * Compares position and size only; alpha, scale and clip size are ignored.
         */
        public boolean sameAs(AnimationParam param) {
            return centerX == param.centerX && centerY == param.centerY
                    && width == param.width && height == param.height;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]",
                    centerX, centerY, width, height, alpha, scale);
        }

    }

    public static class TitleInfo {

        private int opacity;

        private int startTime;

        private String styleName;

        private String icon;

        public int getPosY() {
            return posY;
        }

        private int posX, posY, width, height;
        private List<AnimationsInfo> animations;
        private int intrinsicDuration;

        private String title;

        public TitleInfo() {

        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        /**
         * True when the first step's start and end differ in position or size; both params must be
         * set for isSame.
         */
        public boolean isMove() {
            if (getAnimations() != null && getAnimations().size() >= 1) {
                return !getAnimations().get(0).isSame();
            } else {
                return false;
            }
        }

        public boolean isFadeInOut() {
            // Needs exactly three steps; fewer or more give false.
            if (getAnimations() == null || getAnimations().size() < 3) {
                return false;
            } else {
                boolean result = getAnimations().size() == 3;
                if (!result) {
                    return result;
                }
                if (getAnimations().get(0).isSame()
                        && getAnimations().get(1).isSame()
                        && getAnimations().get(2).isSame()
                        && getAnimations().get(0)
                        .getStart()
                        .sameAs(getAnimations().get(1).getStart())) {
                    getAnimations().get(0).getStart()
                            .sameAs(getAnimations().get(2).getStart());
                }
                // The result rests on the alpha pattern alone: the first step goes from 0 to 1 and
                // the third from 1 to 0, while the middle step's alpha is not checked.
                result = result
                        && getAnimations().get(0).getStart().alpha == 0
                        && getAnimations().get(0).getEnd().alpha == 1
                        && getAnimations().get(2).getStart().alpha == 1
                        && getAnimations().get(2).getEnd().alpha == 0;
                return result;
            }
        }

        public String getTitle() {
            return title;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        /**
         * With isCenter the given position is the center, so posX 200 with width 100 stores 150 as
         * the left edge.
         */
        public void setBounds(int posX, int posY, int width, int height, boolean isCenter) {
            this.posX = posX;
            this.posY = posY;
            this.width = width;
            this.height = height;
            if (isCenter) {
                this.posX -= width / 2;
                this.posY -= height / 2;
            }
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The animation argument is stored as the value getOpacity returns.
         */
        public void setStyle(String styleValue, int animation) {
            styleName = styleValue;
            opacity = animation;
        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }

        public int getWidth() {
            return width;
        }

        public int getPosX() {
            return posX;
        }

        public int getHeight() {
            return height;
        }

        public int getOpacity() {
            return opacity;
        }

        public void setIntrinsicDuration(int intrinsicDuration) {
            this.intrinsicDuration = intrinsicDuration;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            return String.format(
                    "TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title,
                    styleName, opacity, posX, posY, width, height,
                    getAnimations());
        }

    }

    public static class AnimationsInfo {
        private AnimationParam start, end;
        public int begin, duration;

        public void setBegin(int begin) {
            this.begin = begin;
        }

        /**
         * Writes the same size into whichever of start and end are set and leaves null ones alone.
         */
        public void setSize(int width, int height) {
            if (getStart() != null) {
                getStart().width = width;
                getStart().height = height;
            }
            if (getEnd() != null) {
                getEnd().width = width;
                getEnd().height = height;
            }
        }

        public AnimationsInfo() {

        }

        public void setStart(AnimationParam start) {
            this.start = start;
        }

        /**
         * Both start and end must be set, since sameAs reads fields of each.
         */
        public boolean isSame() {
            return start.sameAs(end);
        }

        public AnimationParam getEnd() {
            return end;
        }

        public AnimationParam getStart() {
            return start;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEnd(AnimationParam end) {
            this.end = end;
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s",
                    begin, duration, start, end);
        }
    }
}

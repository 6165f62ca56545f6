/*
 * Lets the user choose one caption animation from eight checkable text views and turns that choice
 * into a CaptionAnimation. The constructor looks up the views in the given parent and routes every
 * click to selectView, which unchecks the previous choice and remembers the new one in selected.
 * setSelectedId restores a choice from an id. getAnimation maps the current or a given id to a
 * configured animation, and uses the caption's bounding box for the four sliding variants.
 */
package com.rd.veuisdk.fragment.helper;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.CheckedTextView;

import com.rd.vecore.models.caption.CaptionAnimation;

import status.deovi.statusvideo.maker.R;

public class CaptionAnimationPicker {
    private View view;

    private CheckedTextView none;
    private CheckedTextView animLeft;
    private CheckedTextView animRight;
    private CheckedTextView animTop;
    private CheckedTextView animBottom;
    private CheckedTextView animScaleFadeIn;
    private CheckedTextView animRotateFadeIn;
    private CheckedTextView animFadeInOut;

    /**
     * The view currently checked, or null until the first click or setSelectedId call; the getters
     * treat null as anim_none.
     */
    private CheckedTextView selected;

    public CaptionAnimationPicker(View parentView) {
        view = parentView;
        none = view.findViewById(R.id.anim_none);
        animLeft = view.findViewById(R.id.anim_left);
        animRight = view.findViewById(R.id.anim_right);
        animTop = view.findViewById(R.id.anim_top);
        animBottom = view.findViewById(R.id.anim_bottom);
        animScaleFadeIn = view.findViewById(R.id.anim_scale_fade_in);
        animRotateFadeIn = view.findViewById(R.id.anim_rotate_fade_in);
        animFadeInOut = view.findViewById(R.id.anim_fade_in_out);

        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animScaleFadeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animRotateFadeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });

        animFadeInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(v);
            }
        });
    }

    /**
     * Unchecks the previous selection only when a different view is clicked. Clicking the already
     * selected view again leaves it checked, so tapping cannot clear the choice. The cast holds
     * because all eight listeners set in the constructor sit on CheckedTextView instances.
     */
    private void selectView(View v) {
        if (selected != null && selected.getId() != v.getId()) {
            selected.setChecked(false);
        }
        if (selected == null || selected.getId() != v.getId()) {
            selected = (CheckedTextView) v;
            selected.setChecked(true);
        }
    }

    /**
     * Returns the id of the checked view, falling back to anim_none when nothing has been selected
     * yet.
     */
    public int getSelectedId() {
        return selected != null ? selected.getId() : R.id.anim_none;
    }

    public CaptionAnimation getAnimation(RectF boundBox) {
        return getAnimation(boundBox, selected != null ? selected.getId() : R.id.anim_none);
    }

    /**
     * Builds the animation for an id. anim_none and unknown ids give null, and the three
     * fade-based ids configure their animation and return at once. The four move ids share the
     * setMove call after the chain, with boundBox supplying the start point: for a box 0.4 wide
     * with centerY 0.3, anim_left starts at (1.2, 0.3) and anim_right at (-0.2, 0.3).
     */
    public CaptionAnimation getAnimation(RectF boundBox, int id) {
        CaptionAnimation animation = null;
        if (id != R.id.anim_none) {
            PointF beginPosition;
            if (id == R.id.anim_left) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                beginPosition = new PointF(1 + (boundBox.width() / 2), boundBox.centerY());
            } else if (id == R.id.anim_right) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                beginPosition = new PointF(-(boundBox.width() / 2), boundBox.centerY());
            } else if (id == R.id.anim_top) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                beginPosition = new PointF(boundBox.centerX(), 1 + (boundBox.height() / 2));
            } else if (id == R.id.anim_bottom) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                beginPosition = new PointF(boundBox.centerX(), -(boundBox.height() / 2));
            } else if (id == R.id.anim_scale_fade_in) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
                animation.setZoom(0, 1, 0, 1);
                animation.setFadeInOut(true, 1, 1);
                return animation;
            } else if (id == R.id.anim_rotate_fade_in) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
                animation.setExpand(1, 1);
                animation.setFadeInOut(true, 1, 1);
                return animation;
            } else if (id == R.id.anim_fade_in_out) {
                animation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
                animation.setFadeInOut(true, 1, 1);
                return animation;
            } else {
                // unknown id: no animation
                return animation;
            }
            // Reached only by the four move branches, since every other branch returns early, so
            // beginPosition is always assigned here.
            animation.setMove(beginPosition, 2, null, 0);
        }
        return animation;
    }

    /**
     * Unchecks the old choice and checks the view matching id. Any id not listed, anim_none
     * included, selects the none view, so selected is never null after this call.
     */
    public void setSelectedId(int id) {
        if (selected != null) {
            selected.setChecked(false);
        }
        if (id == R.id.anim_left) {
            selected = animLeft;
        } else if (id == R.id.anim_right) {
            selected = animRight;
        } else if (id == R.id.anim_top) {
            selected = animTop;
        } else if (id == R.id.anim_bottom) {
            selected = animBottom;
        } else if (id == R.id.anim_scale_fade_in) {
            selected = animScaleFadeIn;
        } else if (id == R.id.anim_rotate_fade_in) {
            selected = animRotateFadeIn;
        } else if (id == R.id.anim_fade_in_out) {
            selected = animFadeInOut;
        } else {
            selected = none;
        }
        selected.setChecked(true);
    }
}

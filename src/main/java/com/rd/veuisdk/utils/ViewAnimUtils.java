/*
 * Hides a view with the alpha_out animation. The animation is started before the view is set to
 * GONE. A view that is not VISIBLE, whether INVISIBLE or GONE, is left untouched, so the fade
 * never replays.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import status.deovi.statusvideo.maker.R;

public class ViewAnimUtils {
    /**
     * Fades the view out and leaves it hidden.
     */
    public static void fadeOut(Context context, View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_out));
            view.setVisibility(View.GONE);
        }
    }
}

/*
 * Puts each custom control into a fresh FrameLayout as the activity's content and lets the main
 * looper run the layout pass. This way measuring, layout and drawing happen with only the
 * attributes the control was built with. Each test then checks the size the control chose, or that
 * drawing completes without throwing.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import status.deovi.statusvideo.maker.R;

/** Controls laid out in an activity as they come from a layout, before any setter runs. */
@RunWith(RobolectricTestRunner.class)
public class ShownControlsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Idling the main looper runs the pending measure and layout. isShown confirms the control is
     * attached and visible before any size is read.
     */
    private void show(View control, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(control, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isShown());
    }

    @Test
    public void circleProgressBarWithoutDrawableMeasuresToItsPadding() {
        CircleProgressBar bar = new CircleProgressBar(activity, Robolectric.buildAttributeSet().build());
        bar.setPadding(3, 4, 5, 6);
        show(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no drawable, the bar's size is just its padding: width 3 + 5 = 8, height 4 + 6 =
        // 10.
        assertEquals(8, bar.getWidth());
        assertEquals(10, bar.getHeight());
    }

    @Test
    public void circleProgressBarWithAProgressDrawableDraws() {
        CircleProgressBar bar = new CircleProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleProgressBarDrawable, "@drawable/edit_music_seekbar_thumb").build());
        bar.setProgress(25);
        show(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // createBitmap would throw on a zero width or height, so this also proves layout gave the
        // bar a size. The test passes as long as drawing at progress 25 does not throw.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void speedScrollViewTakesItsFirstLayoutBeforeItHasSegments() {
        SpeedScrollView marker = new SpeedScrollView(activity, Robolectric.buildAttributeSet().build());
        // Fixed 120x40 params; the view takes exactly that size even with no segments yet.
        show(marker, 120, 40);
        assertEquals(120, marker.getWidth());
        assertEquals(40, marker.getHeight());
    }
}

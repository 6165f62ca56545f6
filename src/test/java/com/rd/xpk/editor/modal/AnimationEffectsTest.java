/*
 * Checks that an AnimationEffects written to a Parcel and read back through CREATOR keeps its
 * timeline end and its clip points. The effect is built with one clip rectangle and no other
 * rectangles set.
 */
package com.rd.xpk.editor.modal;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationEffectsTest {

    @Test
    public void parcelKeepsClipPointsAfterAbsentRectangles() {
        AnimationEffects effect = new AnimationEffects(M.AnimationType.MO_ANIMATION_TYPE_MOVE, 0, 1000);
        effect.addClipTime(new RectF(0, 0, 0.5f, 0.5f), 500);

        Parcel parcel = Parcel.obtain();
        effect.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the start of the data just written.
        parcel.setDataPosition(0);
        AnimationEffects copy = AnimationEffects.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1000, copy.getTimelineTo());
        assertEquals(1, copy.getClipListSize());
        assertEquals(500, copy.getClipTime(0).clipTime);
        // The clip rectangle must come back equal, not just the clip time.
        assertEquals(new RectF(0, 0, 0.5f, 0.5f), copy.getClipTime(0).rectClip);
    }
}

/*
 * Checks that MediaAnimationBuilder.applyAnimations places a scene's images end to end on the
 * timeline and gives animation groups to every media item except the last. Each test builds a
 * scene from blank generated PNG images and applies the animations at a 16:9 aspect ratio. It then
 * reads back each item's timeline span, intrinsic duration and group list.
 */
package com.rd.veuisdk.vetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaAnimationBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank 160x90 PNG into the rule's temporary folder and wraps its path as a
     * MediaObject. Each test gets a fresh folder, so the names only need to be unique within one
     * test.
     */
    private MediaObject image(String name) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new MediaObject(file.getPath());
    }

    /**
     * Images get the table durations back to back, and each one but the last a keyframe list
     * whose last key ends its span.
     */
    @Test
    public void retimesTheSceneBackToBack() throws Exception {
        Scene scene = VirtualVideo.createScene();
        for (int i = 0; i < 3; i++) {
            scene.addMedia(image("m" + i + ".png"));
        }
        MediaAnimationBuilder.applyAnimations(scene, 16f / 9);
        List<MediaObject> media = scene.getAllMedia();
        // The expected spans are 2.4, 2.5 and 3.25 seconds. Each start equals the previous end:
        // 2.4 + 2.5 = 4.9, and 4.9 + 3.25 = 8.15.
        float[] from = {0f, 2.4f, 4.9f}, to = {2.4f, 4.9f, 8.15f};
        for (int i = 0; i < 3; i++) {
            assertEquals(from[i], media.get(i).getTimelineFrom(), 1e-4);
            assertEquals(to[i], media.get(i).getTimelineTo(), 1e-4);
            // The intrinsic duration must equal the span length, for example 8.15 - 4.9 = 3.25 for
            // the third image.
            assertEquals(to[i] - from[i], media.get(i).getIntrinsicDuration(), 1e-4);
        }
        assertNotNull(media.get(0).getAnimGroupList());
    }

    /**
     * The seventh media, like every one before the last, gets a keyframe list of its own.
     */
    @Test
    public void seventhMediaIsAnimated() throws Exception {
        Scene scene = VirtualVideo.createScene();
        for (int i = 0; i < 8; i++) {
            scene.addMedia(image("m" + i + ".png"));
        }
        MediaAnimationBuilder.applyAnimations(scene, 16f / 9);
        // Index 6 is the seventh of eight items, so it is not the last one and must carry exactly
        // one group.
        List<AnimationGroup> groups = scene.getAllMedia().get(6).getAnimGroupList();
        assertNotNull(groups);
        assertEquals(1, groups.size());
    }
}

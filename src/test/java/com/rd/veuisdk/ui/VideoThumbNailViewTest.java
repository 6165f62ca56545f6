/*
 * Tests the time-to-pixel geometry of two thumbnail strips. strip builds an 8 s still-image scene,
 * hands it to the view, lays the view out at the size setVideo returns, and loads thumbnails. The
 * first test then splits, queries and removes segments, checking that bounds and times stay
 * consistent. The second test checks the effect strip's pixel-to-time mapping, which needs only
 * setVideo and layout.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.model.VideoSegment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoThumbNailViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoThumbNailView strip() throws Exception {
        File file = folder.newFile("a.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaObject media = new MediaObject(file.getPath());
        media.setIntrinsicDuration(8f);
        media.setTimeRange(0f, 8f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        VideoThumbNailView view = new VideoThumbNailView(RuntimeEnvironment.getApplication(), null);
        // setVideo returns the width and height the view needs. Laying it out at exactly that size
        // gives the 100 px per second scale used below.
        int[] size = view.setVideo(video, scene);
        view.layout(0, 0, size[0], size[1]);
        view.loadThumbnails();
        return view;
    }

    /**
     * 8 s in 8 thumbnails of 100 px: a cut opens a 40 px gap, time maps to x inside each
     * segment, and removing a segment closes its hole and shifts the later times.
     */
    @Test
    public void splitsMapsAndRemovesSegments() throws Exception {
        VideoThumbNailView view = strip();
        // Cuts at 3 s and 6 s give three segments: 0–3, 3–6 and 6–8 s.
        view.splitSegmentAt(3000);
        view.splitSegmentAt(6000);
        assertEquals(3, view.getSegments().size());
        VideoSegment first = view.getSegments().get(0), middle = view.getSegments().get(1), last = view.getSegments().get(2);
        assertEquals(300, first.getBounds().right);
        // The first segment ends at x 300 and the middle starts at 340: 3 s at 100 px per second,
        // plus the 40 px gap.
        assertEquals(340, middle.getBounds().left);
        assertEquals(6000, middle.getEndTime());
        assertEquals(8000, view.totalSpan());
        // 4.5 s is 1.5 s into the middle segment, so x = 340 + 150.
        assertEquals(340 + 150, view.xForTime(4500, middle));
        // A time on a boundary, 6000, belongs to the segment it ends.
        assertEquals(middle, view.segmentAtTime(6000));
        // 41 px past the middle's right edge is beyond the 40 px gap, so the point falls inside
        // the last segment.
        assertEquals(last, view.segmentAt(middle.getBounds().right + 41));

        int lastLeft = last.getBounds().left;
        view.removeSegment(middle);
        assertEquals(2, view.getSegments().size());
        // The last segment moves left by the removed segment's width plus one gap.
        assertEquals(lastLeft - middle.getBounds().width() - 40, last.getBounds().left);
        // Times after the hole shift down by the removed 3 s: the last segment now starts at 3000,
        // and the total span is 8000 − 3000 = 5000.
        assertEquals(3000, last.getStartTime());
        assertEquals(5000, view.totalSpan());
        // A time past the end of the span matches no segment, giving null.
        assertNull(view.segmentAtTime(5001));
    }

    /**
     * The effect strip maps a pixel to a time linearly over its track and clamps at both ends.
     */
    @Test
    public void effectStripMapsPixelsToTime() {
        VideoThumbNailView2 view = new VideoThumbNailView2(RuntimeEnvironment.getApplication(), null);
        // 10f is the upper end the mapping clamps to, as the second assertion shows.
        int[] size = view.setVideo(null, 1000, 0, 10f);
        view.layout(0, 0, size[0], size[1]);
        // Pixels before the track clamp to 0, and pixels far past it clamp to 10.
        assertEquals(0f, view.pixelToTime(-20), 0);
        assertEquals(10f, view.pixelToTime(Integer.MAX_VALUE), 1e-4);
        // Doubling the pixel doubles the time, as a linear map from zero requires.
        assertEquals(2 * view.pixelToTime(100), view.pixelToTime(200), 1e-4);
    }
}

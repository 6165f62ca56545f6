/*
 * Drives EnhancePlaybackView through a full playback lifecycle under Robolectric. Sources are
 * added before the view is attached, attaching supplies the surface on which the editor is built
 * and prepared, and idling the main looper advances playback on the shadowed clock. The first test
 * follows an image plus a video through prepare, play, snapshot, completion, seek and detach. The
 * second test replaces and removes prepared sources and checks the total duration after each
 * change. A private Listener records the callbacks and fails the test on any player error.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancePlaybackViewTest {

    @Test
    public void twoSourceTimelinePreparesPlaysToTheEndAndSeeks() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises the editor library with the activity before any view is created, as both
        // tests do.
        EnhanceVideoEditor.initialize(activity, "app", "1.0", "build", "");
        File dir = activity.getCacheDir();

        File photo = new File(dir, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC3333);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1024]);
        }
        // Robolectric reads no metadata from the zero-filled file, so the test registers a 1500 ms
        // duration for its path.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");

        // The image lasts 2000 ms and the video 1500 ms, so the timeline totals 2000 + 1500 = 3500
        // ms.
        ImageObject image = new ImageObject(photo.getPath(), 2000, 64, 48);
        VideoObject video = new VideoObject(clip.getPath(), 1500, 64, 48, false);
        Listener listener = new Listener();
        EnhancePlaybackView view = new EnhancePlaybackView(activity, null);
        view.setOnPlaybackListener(listener);
        assertTrue(view.addDataSource(image));
        assertTrue(view.addDataSource(video));

        // Attaching the view brings its surface, on which the editor is built and prepared.
        activity.setContentView(view);
        // Runs the main-looper tasks queued by attaching the view; after this the listener must
        // have received the prepared callback.
        ShadowLooper.idleMainLooper();
        assertTrue(listener.prepared);
        assertEquals(3500, view.getDuration());

        view.start();
        // One second of looper time plays the first second of the 2000 ms image segment, so the
        // position reads 1000 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.isPlaying());
        assertEquals(1000, view.getCurrentPosition());
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // A snapshot at 500 ms falls inside the image segment, so the centre pixel of the small
        // frame shows the image's fill colour.
        assertTrue(view.getSnapshot(500, frame));
        assertEquals(0xFFCC3333, frame.getPixel(4, 3));

        // Three more seconds run past the 3500 ms end. Playback stops, and the last reported
        // position equals the full duration.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(listener.completed);
        assertFalse(view.isPlaying());
        assertEquals(3500, listener.lastPosition);

        // Seeking after completion lands at 2500 ms, inside the video segment, and reads back
        // immediately without idling.
        view.seekTo(2500, 0);
        assertEquals(2500, view.getCurrentPosition());

        // Leaving the screen takes the surface, and the editor with it.
        activity.setContentView(new View(activity));
        assertNull(view.getVideoEditor());
    }

    @Test
    public void updatingAPreparedSourceTakesTheOldOneOut() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhanceVideoEditor.initialize(activity, "app", "1.0", "build", "");
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageObject first = new ImageObject(photo.getPath(), 2000, 64, 48);
        ImageObject second = new ImageObject(photo.getPath(), 1500, 64, 48);
        ImageObject third = new ImageObject(photo.getPath(), 1000, 64, 48);
        EnhancePlaybackView view = new EnhancePlaybackView(activity, null);
        view.setOnPlaybackListener(new Listener());
        view.addDataSource(first);
        view.addDataSource(second);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        assertEquals(3500, view.getDuration());

        // Replacing the 1500 ms second source with the 1000 ms third source gives 2000 + 1000 =
        // 3000 ms.
        assertTrue(view.updatePreparedSource(second, third, false));
        assertEquals(3000, view.getDuration());
        // A null replacement removes the source, leaving only the first 2000 ms image.
        assertTrue(view.updatePreparedSource(third, null, false));
        assertEquals(2000, view.getDuration());
    }

    /**
     * Records playback callbacks for the assertions. The error callback throws, so any player
     * error fails the test.
     */
    private static class Listener implements EnhancePlaybackView.PlaybackListener {
        boolean prepared, completed;
        int lastPosition;

        @Override
        public void onGetCurrentPosition(EnhancePlaybackView view, int currentPosition) {
            // Keeps only the latest reported position, which after completion must equal the full
            // duration.
            lastPosition = currentPosition;
        }

        @Override
        public void onPlayerCompletion(EnhancePlaybackView view) {
            completed = true;
        }

        @Override
        public boolean onPlayerError(EnhancePlaybackView view, int what, int extra) {
            throw new AssertionError("error " + what + "," + extra);
        }

        @Override
        public void onPlayerPrepared(EnhancePlaybackView view) {
            prepared = true;
        }
    }
}

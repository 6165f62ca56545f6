/*
 * Exercises EnhanceVideoEditor's static media probing and its save pipeline under Robolectric. The
 * helpers write a real JPEG encoded by Android and a zero-filled video file whose duration, size,
 * rotation and audio flag are registered with the metadata shadow. createMediaObject and
 * getMediaInfo then read these values back. The save tests add one probed video to an editor,
 * start a save with a Recorder listener, and advance the main looper so progress and the final
 * result are delivered. One save runs to completion; the other is cancelled partway.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceVideoEditorTest {
    /**
     * Holds the application context and its cache directory, reset before each test; every
     * generated file is written to that directory.
     */
    private Application context;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = context.getCacheDir();
    }

    /** A JPEG of the given size, encoded by Android. */
    private String image(String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fill colour only gives the encoder some content; the tests check the image's size,
        // not its pixels.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A file with video bytes whose metadata the test registers, as Robolectric reads none. */
    private String video(String name, int durationMs, int width, int height, int rotation) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zeros; only the registered metadata describes the clip.
            out.write(new byte[4096]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // The audio flag is registered as "yes", which the probe must report as audio present.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return path;
    }

    @Test
    public void probesImageAndVideoIntoTheirKinds() throws IOException {
        M image = EnhanceVideoEditor.createMediaObject(context, image("photo.jpg", 320, 240));
        assertTrue(image instanceof ImageObject);
        assertEquals(320, ((ImageObject) image).getWidth());
        assertEquals(240, ((ImageObject) image).getHeight());
        // An image has no length of its own, so it receives the editor's default image duration.
        assertEquals(ImageObject.DEFAULT_IMAGE_DURATION, image.getIntrinsicDuration());

        String clip = video("clip.mp4", 3000, 1280, 720, 90);
        M video = EnhanceVideoEditor.createMediaObject(context, clip);
        assertTrue(video instanceof VideoObject);
        assertEquals(3000, video.getIntrinsicDuration());
        // The clip is registered as 1280x720 with rotation 90, so the probe swaps the sides: width
        // 720, height 1280.
        assertEquals(720, ((VideoObject) video).getWidth());
        assertEquals(1280, ((VideoObject) video).getHeight());
        assertTrue(((VideoObject) video).isHasAudio());
        // Passing true requests the same file's audio track, which comes back as an AudioObject.
        assertTrue(EnhanceVideoEditor.createMediaObject(context, clip, true) instanceof AudioObject);

        // The fast mode asks the engine, which reads the same file.
        VideoConfiguration config = new VideoConfiguration();
        // Fast mode returns the duration in ms and fills in the configuration; a width of 720
        // shows it applies the rotation as well.
        assertEquals(3000, EnhanceVideoEditor.getMediaInfo(clip, config, null, true));
        assertEquals(720, config.getVideoWidth());
        assertTrue(config.hasAudio());
        // A path with no file yields a negative value, here with no configuration passed in.
        assertTrue(EnhanceVideoEditor.getMediaInfo(new File(dir, "none.mp4").getPath(), null, null, true) < 0);
    }

    @Test
    public void savesTheTimelineWithProgressThenResult() throws IOException {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        editor.addDataSource(EnhanceVideoEditor.createMediaObject(context, video("in.mp4", 2000, 640, 360, 0)));
        File out = new File(dir, "out.mp4");
        Recorder recorder = new Recorder();

        // A non-negative return means the save started. Its callbacks arrive on the main looper,
        // so nothing is delivered until the looper is idled.
        assertTrue(editor.save(out.getPath(), new VideoConfiguration(), null, false, recorder) >= 0);
        // Two seconds of looper time covers the whole 2000 ms clip, letting the save finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(recorder.started);
        assertTrue(recorder.progress.size() > 1);
        // Progress is reported on a 0 to 1000 scale, so a finished save ends at exactly 1000.
        assertEquals(1000, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertEquals(EnhanceVideoEditor.RESULT_SUCCESS, (int) recorder.result);
        // The output length must equal the 4096 bytes of the single input file.
        assertEquals(4096, out.length());
    }

    @Test
    public void cancelledSaveEndsWithTheCancelCode() throws IOException {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        editor.addDataSource(EnhanceVideoEditor.createMediaObject(context, video("in.mp4", 2000, 640, 360, 0)));
        File out = new File(dir, "cancelled.mp4");
        Recorder recorder = new Recorder();

        editor.save(out.getPath(), new VideoConfiguration(), null, false, recorder);
        // 350 ms of looper time lets some progress through before the cancel.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        // cancelSave returns true while the save is still running; the final check shows it
        // returns false once the result has been delivered.
        assertTrue(editor.cancelSave());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(EnhanceVideoEditor.RESULT_SAVE_CANCEL, (int) recorder.result);
        // A cancelled save stops short of 1000 and leaves no output file.
        assertTrue(recorder.progress.get(recorder.progress.size() - 1) < 1000);
        assertFalse(out.exists());
        assertFalse(editor.cancelSave());
    }

    /**
     * Collects save callbacks. Every progress call must report 1000 as its duration, matching the
     * scale used for positions.
     */
    private static class Recorder implements EnhanceVideoEditor.SaveListener {
        boolean started;
        final List<Integer> progress = new ArrayList<>();
        Integer result;

        @Override
        public void onSaveStart(EnhanceVideoEditor editor) {
            started = true;
        }

        @Override
        public void onSaving(EnhanceVideoEditor editor, int position, int duration) {
            assertEquals(1000, duration);
            progress.add(position);
        }

        @Override
        public void onSavePost(EnhanceVideoEditor editor, int result) {
            assertNotNull(editor);
            this.result = result;
        }
    }
}

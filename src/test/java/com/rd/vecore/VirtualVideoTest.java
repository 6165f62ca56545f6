/*
 * Tests the video SDK under Robolectric: initialisation, preview in an attached view, AE
 * templates, animated media, subtitles, export, snapshots and media info. setUp clears the static
 * initialised flag of RdVECore and the context of RdAuth by reflection, so each test starts
 * uninitialised. Most tests then call beginBehindLicenceCheck, which sets up both CoreUtils
 * classes and marks the SDK initialised without calling initialize. Media files hold zeroed bytes,
 * with their duration, size and tracks registered on ShadowMediaMetadataRetriever, while pictures
 * are real JPEGs. Asynchronous results are awaited by idling the main looper until a callback sets
 * a one-element boolean flag.
 */
package com.rd.vecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.rd.auth.RdAuth;
import com.rd.vecore.exception.InitializeException;
import com.rd.vecore.exception.SnapshotOnMainThreadException;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.AEFragmentUtils;
import com.rd.xpk.editor.modal.SEO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Bitmap compress, eraseColor and getPixel work on real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualVideoTest {
    private Application context;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = context.getCacheDir();
        // Every test runs with external storage write permission granted to the application.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The SDK and the licence client keep static state; every test starts from none.
        ReflectionHelpers.setStaticField(RdVECore.class, "initialized", false);
        ReflectionHelpers.setStaticField(RdAuth.class, "appContext", null);
    }

    /**
     * The state the SDK has once a licensed initialisation has passed, which the licence stand-in
     * never allows; the tests of the jobs behind it start here.
     */
    private void beginBehindLicenceCheck() throws Exception {
        // The library's CoreUtils gets the context, and the SDK's own CoreUtils also gets an rdve
        // folder under the cache directory.
        com.rd.lib.utils.CoreUtils.init(context);
        com.rd.vecore.utils.internal.CoreUtils.init(context, new File(dir, "rdve").getPath());
        // Marks the SDK initialised directly, without the key check that initialize runs.
        ReflectionHelpers.setStaticField(RdVECore.class, "initialized", true);
    }

    private String image(String name) throws IOException {
        File file = new File(dir, name);
        // A 320×240 picture filled with one opaque colour and saved as JPEG at quality 90, so the
        // file decodes to real pixels.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A file with media bytes whose metadata the test registers, as Robolectric reads none. */
    private String media(String name, int durationMs, boolean video) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4 KB of zeros; only the metadata registered below gives the file a duration, a size
            // and tracks.
            out.write(new byte[4096]);
        }
        String path = file.getAbsolutePath();
        // The duration is registered in milliseconds, for example "2000" for a 2 s clip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // Video files also get a 640×360 picture and a video track; audio-only files have just a
        // duration and audio.
        if (video) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        return path;
    }

    /** An image scene with a cross-fade, a video scene and music. */
    private VirtualVideo twoScenes() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene first = VirtualVideo.createScene();
        first.addMedia(image("photo.jpg"));
        // The transition is set on the first scene, so it is the one that leads into the second.
        first.setTransition(new Transition(TransitionType.TRANSITION_OVERLAP));
        video.addScene(first);
        Scene second = VirtualVideo.createScene();
        second.addMedia(media("clip.mp4", 2000, true));
        video.addScene(second);
        // The song runs 10 s, longer than the two scenes together.
        video.addMusic(VirtualVideo.createMusic(media("song.m4a", 10000, false)));
        return video;
    }

    private static void idleUntil(boolean[] flag) throws InterruptedException {
        // Runs at most 400 rounds, each advancing the main looper's clock by 50 ms (20 s in all)
        // and sleeping 5 ms of real time for worker threads, and stops early once flag[0] is set.
        // It never fails by itself, so callers assert the flag afterwards.
        for (int i = 0; i < 400 && !flag[0]; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void initializeRefusesEmptyKeysAndStartsWithTheAppsKeys() throws Exception {
        // An empty key and secret must throw InitializeException and leave the SDK uninitialised.
        try {
            RdVECore.initialize(context, dir.getPath(), "", "", false);
            fail();
        } catch (InitializeException expected) {
        }
        assertFalse(RdVECore.isInitialized());

        // With a non-empty key and secret and a folder of its own, initialize succeeds.
        RdVECore.initialize(context, new File(dir, "rdve").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET", false);
        assertTrue(RdVECore.isInitialized());
    }

    private VirtualVideoView attachedView() {
        // setup takes the activity through create, start, resume and visible, so the view set as
        // content is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void previewPreparesPlaysToCompletionAndSeeks() throws Exception {
        beginBehindLicenceCheck();
        VirtualVideoView view = attachedView();
        // One-element arrays let the anonymous listener set flags that the test reads.
        final boolean[] prepared = {false};
        final boolean[] completed = {false};
        final List<Float> positions = new ArrayList<>();
        view.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                positions.add(position);
            }

            @Override
            public void onPlayerCompletion() {
                completed[0] = true;
            }

            @Override
            public void onPlayerPrepared() {
                prepared[0] = true;
            }
        });
        VirtualVideo video = twoScenes();
        // build returns before the view is ready; onPlayerPrepared signals when it is.
        video.build(view);
        idleUntil(prepared);
        assertTrue(prepared[0]);
        // 4 s of picture, then the 2 s clip starting 1 s earlier for the cross-fade.
        assertEquals(video.getDuration(), view.getDuration(), 0.05f);

        view.start();
        // Playing to the end must also report positions through onGetCurrentPosition.
        idleUntil(completed);
        assertTrue(completed[0]);
        assertFalse(positions.isEmpty());

        view.seekTo(1.5f);
        // The looper is idled once so the seek takes effect before the position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1.5f, view.getCurrentPosition(), 0.05f);
    }

    @Test
    public void aeTemplateWithTheUsersPictureIsPreviewedOverItsLength() throws Exception {
        beginBehindLicenceCheck();
        File template = new File(dir, "template.json");
        try (FileOutputStream out = new FileOutputStream(template)) {
            // A minimal template of 720×1280 at 25 fps from frame 0 to 75, that is 75 / 25 = 3 s,
            // with one image layer named ReplaceablePic1 over the whole span.
            out.write(("{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":75,"
                    + "\"assets\":[{\"id\":\"image_0\",\"w\":360,\"h\":640,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
                    + "\"layers\":[{\"ty\":2,\"nm\":\"ReplaceablePic1\",\"refId\":\"image_0\",\"ip\":0,\"op\":75,\"st\":0}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        AEFragmentInfo info = AEFragmentUtils.loadSync(template.getPath());
        // The user's picture is set on the template's only layer.
        info.getLayers().get(0).setMediaObject(new MediaObject(image("user.jpg")));
        VirtualVideo video = new VirtualVideo();
        video.addAEFragment(info);
        VirtualVideoView view = preparedView(video);
        assertEquals(3f, view.getDuration(), 0.05f);
    }

    @Test
    public void sceneMixingAnimatedAndPlainPicturesIsPreviewedOverItsLength() throws Exception {
        beginBehindLicenceCheck();
        MediaObject moving = new MediaObject(image("moving.jpg"));
        List<AnimationObject> keys = new ArrayList<>();
        // Keyframes at 0 s and 1 s move the picture's rectangle from (0, 0, 0.5, 0.5) to (0.5,
        // 0.5, 1, 1).
        keys.add(new AnimationObject(0f).setRectPosition(new RectF(0, 0, 0.5f, 0.5f)));
        keys.add(new AnimationObject(1f).setRectPosition(new RectF(0.5f, 0.5f, 1, 1)));
        moving.addAnimationGroup(new AnimationGroup(keys));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(moving);
        // A second picture with no animation is added to the same scene after the animated one.
        scene.addMedia(image("still.jpg"));
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        VirtualVideoView view = preparedView(video);
        // The plain picture follows the animated one instead of ending where that one ends.
        assertEquals(video.getDuration(), view.getDuration(), 0.05f);
    }

    @Test
    public void animatedClipPlaysOnPastItsLastKeyframe() throws Exception {
        beginBehindLicenceCheck();
        // The clip is 3 s long, but its keyframes cover only the first second.
        MediaObject clip = new MediaObject(media("moving.mp4", 3000, true));
        List<AnimationObject> keys = new ArrayList<>();
        keys.add(new AnimationObject(0f).setRectPosition(new RectF(0, 0, 0.5f, 0.5f)));
        keys.add(new AnimationObject(1f).setRectPosition(new RectF(0.5f, 0.5f, 1, 1)));
        clip.addAnimationGroup(new AnimationGroup(keys));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        VirtualVideoView view = preparedView(video);
        // The 3 s clip goes on to its end after its last keyframe at 1 s.
        assertEquals(3f, view.getDuration(), 0.05f);
    }

    @Test
    public void cloneOfATrimmedClipKeepsItsTrim() throws Exception {
        beginBehindLicenceCheck();
        MediaObject clip = new MediaObject(media("long.mp4", 10000, true));
        // Trimming 2–8 s of the 10 s clip leaves 6 s, and the clone must keep both ends and that
        // length.
        clip.setTimeRange(2f, 8f);
        MediaObject copy = clip.clone();
        assertEquals(2f, copy.getTrimStart(), 0.001f);
        assertEquals(8f, copy.getTrimEnd(), 0.001f);
        assertEquals(6f, copy.getDuration(), 0.001f);
    }

    /** A view the video is built into, once it reports itself prepared. */
    private VirtualVideoView preparedView(VirtualVideo video) throws Exception {
        VirtualVideoView view = attachedView();
        final boolean[] prepared = {false};
        view.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onGetCurrentPosition(float position) {
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onPlayerPrepared() {
                prepared[0] = true;
            }
        });
        // build is asynchronous, so the helper waits for onPlayerPrepared and fails the test if it
        // never comes.
        video.build(view);
        idleUntil(prepared);
        assertTrue(prepared[0]);
        return view;
    }

    /** A subtitle at 1–3 s whose one keyframe is at its own start shows over its whole span. */
    @Test
    public void subtitleWithOneKeyframeShowsOverItsSpan() throws Exception {
        beginBehindLicenceCheck();
        VirtualVideo video = twoScenes();
        // A 320×240 picture serves as the subtitle image.
        CaptionLiteObject subtitle = new CaptionLiteObject(image("subtitle.jpg"), 320, 240);
        // The range is given in seconds, and the checks below expect it back as 1000 and 3000 ms.
        subtitle.setTimelineRange(1, 3);
        // The single keyframe sits at time 0 of the subtitle's own span.
        subtitle.setAnimationList(Collections.singletonList(
                new AnimationObject(0).setRectPosition(new RectF(0.1f, 0.1f, 0.5f, 0.5f))));
        video.addSubtitle(subtitle);
        video.build(attachedView());
        @SuppressWarnings("unchecked")
        List<SEO> shown = (List<SEO>) subtitle.getBindInternalObject();
        assertEquals(1, shown.size());
        assertEquals(1000, shown.get(0).getTimelineFrom());
        assertEquals(3000, shown.get(0).getTimelineTo());
    }

    /**
     * Records the export callbacks; ended is an array so that idleUntil can poll it.
     */
    private static class Export implements ExportListener {
        final boolean[] ended = {false};
        final List<Integer> progress = new ArrayList<>();
        boolean started;
        int result;

        @Override
        public void onExportStart() {
            started = true;
        }

        @Override
        public boolean onExporting(int progress, int max) {
            this.progress.add(progress);
            // Returning true lets the export go on.
            return true;
        }

        @Override
        public void onExportEnd(int result) {
            this.result = result;
            ended[0] = true;
        }
    }

    @Test
    public void exportWritesAFileThatReadsBackAndIsRefusedOnceTheLicenceIsAsked() throws Exception {
        beginBehindLicenceCheck();
        File out = new File(dir, "export/out.mp4");
        Export export = new Export();
        VirtualVideo video = twoScenes();
        VideoConfig config = new VideoConfig();
        // Export runs asynchronously and reports through the listener, and idleUntil waits for
        // onExportEnd.
        video.export(context, out.getPath(), config, export);
        idleUntil(export.ended);
        // If the start callback never came, the failure message shows the result code.
        assertTrue("ended with " + export.result, export.started);
        // More than one progress report shows that progress came in steps.
        assertTrue(export.progress.size() > 1);
        assertEquals(VirtualVideo.RESULT_SUCCESS, export.result);
        assertTrue(out.length() > 0);
        // The saved file reads back with the composition's length and the size it was saved at.
        VideoConfig saved = new VideoConfig();
        assertEquals(video.getDuration(), VirtualVideo.getMediaInfo(out.getPath(), saved), 0.05f);
        assertEquals(config.getVideoWidth(), saved.getVideoWidth());
        assertEquals(config.getVideoHeight(), saved.getVideoHeight());

        // RdAuth.init restores the licence client's state that setUp cleared, and a second export
        // after it must end with RESULT_APPVERIFY_ERROR.
        RdAuth.init(context, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        File refused = new File(dir, "export/refused.mp4");
        Export second = new Export();
        twoScenes().export(context, refused.getPath(), new VideoConfig(), second);
        idleUntil(second.ended);
        assertEquals(VirtualVideo.RESULT_APPVERIFY_ERROR, second.result);
    }

    @Test
    public void snapshotIsTakenOffTheMainThreadOnly() throws Exception {
        beginBehindLicenceCheck();
        final VirtualVideo video = twoScenes();
        // A newly created bitmap has all pixels zero, so any non-zero pixel afterwards comes from
        // the snapshot.
        final Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        try {
            // On the main thread getSnapshot must throw SnapshotOnMainThreadException.
            video.getSnapshot(context, 0.5f, bitmap, false);
            fail();
        } catch (SnapshotOnMainThreadException expected) {
        }
        final boolean[] taken = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same call on a worker thread must return true.
                taken[0] = video.getSnapshot(context, 3f, bitmap, false);
            }
        });
        thread.start();
        // Waits up to 10 s; if the thread is still running by then, taken stays false and the
        // assertion fails.
        thread.join(10000);
        assertTrue(taken[0]);
        assertNotEquals(0, bitmap.getPixel(10, 10));
    }

    @Test
    public void mediaInfoGivesDurationAndSize() throws Exception {
        beginBehindLicenceCheck();
        VideoConfig config = new VideoConfig();
        // The 2000 ms registered for the file comes back as 2 s, and config is filled with the
        // registered 640×360.
        assertEquals(2f, VirtualVideo.getMediaInfo(media("info.mp4", 2000, true), config), 0.001f);
        assertEquals(640, config.getVideoWidth());
        assertEquals(360, config.getVideoHeight());
    }
}

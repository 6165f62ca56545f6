/*
 * Runs RecorderCore end to end under Robolectric with a shadow camera and microphone and a fake
 * preview surface. setUp grants permissions, registers a back camera and an audio source, and
 * initialises RecorderCore into a temporary folder. prepare opens the preview and waits for the
 * prepared callback, and record starts and stops a recording and waits for the end callback. Every
 * callback is logged as text in events, and the tests advance the main looper's clock in small
 * steps while the background threads work.
 */
package com.rd.recorder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.recorder.RdMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Camera recording through RecorderCore: the test plays the devices' part (camera, microphone,
 * the preview surface) and drives the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback log, such as "begin:1" or "end:0:" followed by the path. It is a synchronized list
     * because both the callbacks and the test touch it, and startsWith locks it while iterating,
     * as such a list requires.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Last position from onGetRecordStatus, compared against the clock time held in elapsed.
     */
    private int lastPosition;
    /**
     * Clock time from just before startRecord to just after stopRecord, set by record.
     */
    private long elapsed;

    private final IRecorderCallBack callBack = new IRecorderCallBack() {
        public void onPermissionFailed(int result, String msg) { events.add("permission:" + result); }
        public void onRecordFailed(int result, String msg) { events.add("failed:" + result + ":" + msg); }
        public void onRecordBegin(int result, String msg) { events.add("begin:" + result); }
        public void onRecordEnd(int result, String msg) { events.add("end:" + result + ":" + msg); }
        public void onGetRecordStatus(int position, int value, int delta) {
            lastPosition = position;
            // Runs of consecutive status calls collapse into one "status" entry, so the order
            // check sees at most one between other callbacks. It reads the last entry, which
            // relies on prepared:1 having been logged first.
            if (!"status".equals(events.get(events.size() - 1))) {
                events.add("status");
            }
        }
        public void onCamera(int result, String msg) { events.add("camera:" + result); }
        public void onPrepared(int result, String msg) { events.add("prepared:" + result); }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back-facing camera at index 0, mounted at 90 degrees.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The microphone hands out a chunk once the clock has moved by the chunk's duration (or,
        // while the clock stands still, once that much real time has passed).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long next;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Chunk length in ms at 44100 samples per second, rounded down: 4410 samples give
                // 100 ms, and 1024 give 23 ms.
                long chunkMs = size * 1000L / 44100;
                // The first read anchors the schedule at the current clock time; each read then
                // moves the due time on by one chunk.
                if (next == 0) {
                    next = SystemClock.uptimeMillis();
                }
                next += chunkMs;
                long realEnd = System.currentTimeMillis() + chunkMs;
                // Waits until the clock reaches the due time, but for at most chunkMs of real
                // time, so a read never blocks long while the test is not advancing the clock.
                while (SystemClock.uptimeMillis() < next && System.currentTimeMillis() < realEnd) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // An interrupted read returns no samples.
                        return 0;
                    }
                }
                for (int i = 0; i < size; i++) {
                    // A sawtooth rising from 0 to 16128 over every 64 samples, so the recorded
                    // audio is not silence.
                    data[offset + i] = (short) (i % 64 * 256);
                }
                return size;
            }
        });
        // initialize must succeed with the key pair and the temporary folder before any test runs.
        assertTrue(RecorderCore.initialize(app, "appkey", "appsecret", folder.getRoot().getPath()));
    }

    @After
    public void tearDown() {
        RecorderCore.onDestory();
        // Runs whatever onDestory posted to the main looper within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the preview into a layout, as an app does, with the preview surface coming up. */
    private void prepare() {
        // A real activity holds the layout, so the preview's SurfaceView is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        RecorderCore.onPrepare(layout, callBack);
        // The test expects the preview to put a SurfaceView somewhere inside the layout; the
        // search returns the first one, depth first.
        SurfaceView surface = findSurface(layout);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks does not
        // disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // Reports a 720 by 1280 RGBA surface, after which the recorder can report prepared.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        waitFor("prepared:1");
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the clock run for ms, in small steps so that the background threads keep up. */
    private void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            // Each step moves the clock by 10 ms and sleeps 2 ms of real time: run(3000) takes 300
            // steps, about 600 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(2);
        }
    }

    private void waitFor(String event) {
        // At most 500 rounds of 10 ms, which is 5 s of clock. startsWith lets a prefix such as
        // "end:" match an event with any message.
        for (int i = 0; i < 500 && !events.contains(event) && !startsWith(event); i++) {
            run(10);
        }
        assertTrue("no " + event + " in " + events, events.contains(event) || startsWith(event));
    }

    private boolean startsWith(String prefix) {
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a canonical 44-byte WAV header: the byte rate at offset 28 and the data size at offset
     * 40. Both are little-endian, so readInt's big-endian result goes through reverseBytes. A byte
     * rate of 88200 with 264600 data bytes gives 3000 ms.
     */
    private static int waveDurationMs(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            in.seek(40);
            return (int) (Integer.reverseBytes(in.readInt()) * 1000L / byteRate);
        }
    }

    /** Records to file; returns the end callback and leaves the clock time from start to stop. */
    private String record(File file, Runnable during) {
        long start = SystemClock.uptimeMillis();
        assertTrue(RecorderCore.startRecord(file.getPath()));
        waitFor("begin:1");
        during.run();
        // elapsed is taken right after stopRecord, before waiting for the end callback, so the
        // wait's clock time is not counted.
        RecorderCore.stopRecord();
        elapsed = SystemClock.uptimeMillis() - start;
        waitFor("end:");
        return events.get(events.size() - 1);
    }

    @Test
    public void recordsToFileWithCallbacksInOrder() throws Exception {
        prepare();
        File file = new File(folder.getRoot(), "clip.mp4");
        String end = record(file, () -> run(3000));

        // Result 0 and the file path in the end message.
        assertEquals("end:0:" + file.getPath(), end);
        List<String> calls = new ArrayList<>(events);
        int lastStatus = calls.lastIndexOf("status");
        // With the status entries removed, the callbacks must be exactly prepared, begin and end,
        // in that order.
        calls.removeAll(Collections.singleton("status"));
        assertEquals(Arrays.asList("prepared:1", "begin:1", end), calls);
        assertTrue(events.toString(), lastStatus > events.indexOf("begin:1"));
        assertFalse(RecorderCore.isRecording());
        // The last reported position must match the clock time within 500 ms.
        assertTrue("reported " + lastPosition + " of " + elapsed + " ms", Math.abs(lastPosition - elapsed) <= 500);
        // The clip holds the microphone's audio, without the chunks the recorder drops at the start.
        int duration = waveDurationMs(file);
        // Zero would mean no audio was written, and more than the last position would mean audio
        // beyond the reported time.
        assertTrue("recorded " + duration + " ms", duration > 0 && duration <= lastPosition);

        // The recorder's player plays the clip over its real duration.
        final boolean[] done = new boolean[1];
        RdMediaPlayer player = new RdMediaPlayer();
        player.setCompletionListener(mp -> done[0] = true);
        player.setDataSource(file.getPath());
        // prepareAsync has to complete within one 10 ms step of the clock.
        player.prepareAsync();
        run(10);
        assertEquals(duration, player.getDuration());
        player.start();
        // Completion must not come more than 50 ms early, and must come within 50 ms after the
        // duration.
        run(duration - 50);
        assertFalse(done[0]);
        run(100);
        assertTrue(done[0]);
    }

    @Test
    public void pausedTimeIsNotRecorded() {
        prepare();
        File file = new File(folder.getRoot(), "paused.mp4");
        record(file, () -> {
            run(3000);
            // Pause and continue each return 0 and flip isPausing; the 1000 ms in between must not
            // count.
            assertEquals(0, RecorderCore.onPauseRecord());
            assertTrue(RecorderCore.isPausing());
            run(1000);
            assertEquals(0, RecorderCore.onContinueRecord());
            assertFalse(RecorderCore.isPausing());
            run(1000);
        });
        // The reported position should be the clock time minus the 1000 ms pause, within 500 ms.
        assertTrue("reported " + lastPosition + " of " + elapsed + " ms", Math.abs(lastPosition - (elapsed - 1000)) <= 500);
    }

    @Test
    public void failedStartIsReported() throws Exception {
        prepare();
        // The engine cannot open the file: its folder is taken by a file.
        File taken = folder.newFile("taken");
        // startRecord still returns true; the failure arrives later as an onRecordFailed callback.
        assertTrue(RecorderCore.startRecord(new File(taken, "clip.mp4").getPath()));
        waitFor("failed:");
        // No begin callback may come before the failure, and the recorder is left not recording.
        assertFalse(events.toString(), events.contains("begin:1"));
        assertFalse(RecorderCore.isRecording());
    }

    @Test
    public void liveStartIsRefusedByTheLicence() {
        prepare();
        assertTrue(RecorderCore.startRecord("rtmp://live.example/app/stream"));
        // The stream address is accepted at first; within 100 ms of clock the recorder must report
        // failure -1 with the licence message and not be recording.
        run(100);
        assertTrue(events.toString(), events.contains("failed:-1:Url直播功能已过期,请联系我们"));
        assertFalse(RecorderCore.isRecording());
    }
}

/*
 * Tests CaptionView's frame animation and text layout under Robolectric with native graphics. The
 * view helper builds a caption from numbered frame paths 100 ms apart and from the given time
 * ranges. The tests advance the main looper's clock, then read the private imagePath and
 * frameTicker fields by reflection to see which frame is shown. within10s runs a call on a daemon
 * thread with a 10 s limit, so a call that never returns fails with a TimeoutException.
 */
package com.rd.vecore.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.Layout;
import android.util.SparseArray;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptionViewTest {

    @Before
    public void setUp() {
        // CoreUtils is set up with the application before any view is built.
        CoreUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The path of frame i, under the app's cache folder. */
    private static String frame(int i) {
        // Only paths are needed; the tests never write these files.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "f" + i).getPath();
    }

    /** Frames 0, 1, ... 100 ms apart; built the way CaptionObject builds its views. */
    private static CaptionView view(CaptionObject.CaptionType type, boolean editable, int frameCount,
                                    ArrayList<TimeArray> ranges, Point containerSize, String text) {
        SparseArray<FrameInfo> frames = new SparseArray<>();
        for (int i = 0; i < frameCount; i++) {
            // Frame i starts at i * 100 ms, so frame 6 starts at 600 ms.
            frames.append(i, new FrameInfo(i * 100, frame(i)));
        }
        // The second Point is half of containerSize in each axis, for example (360, 640) for a
        // 720×1280 container.
        return new CaptionView(RuntimeEnvironment.getApplication(), 0, text, 0xFFFFFFFF, null, 1f,
                containerSize, new Point(containerSize.x / 2, containerSize.y / 2), 28, 0, null, 0,
                new RectF(0.1f, 0.1f, 0.9f, 0.9f), editable, false, frames, ranges, type,
                new PointF(0.5f, 0.5f), new Rect(10, 10, 10, 10), 20, new Rect(10, 10, 10, 10), 0,
                Layout.Alignment.ALIGN_CENTER, new Rect(0, 0, 400, 60), 255, 255, 0, false, false, false);
    }

    private static void play(int ms) {
        // Advances the main looper's clock by ms and runs every message due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the call on a thread of its own, so a call that never returns fails the test instead
     * of hanging it.
     */
    private static <T> T within10s(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        // A daemon thread, so a call still running after the timeout does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Throws TimeoutException after 10 s, or ExecutionException if the call threw.
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void specialCaptionLoopPlaysFromItsStartAfterTheIntro() {
        // Intro 0..500 (frames 0..4), loop 500..1500 (frames 5..14): 100 ms into the loop comes 6.
        CaptionView view = view(CaptionObject.CaptionType.special, false, 15,
                new ArrayList<>(Arrays.asList(new TimeArray(0, 500), new TimeArray(500, 1500))),
                new Point(720, 1280), "");
        play(600);
        // The view records the frame it shows in its private imagePath field.
        assertEquals(frame(6), ReflectionHelpers.getField(view, "imagePath"));
    }

    @Test
    public void specialCaptionWithoutTimeRangesTicksInsteadOfHanging() throws Exception {
        // Three frames with no time ranges at all.
        CaptionView view = view(CaptionObject.CaptionType.special, false, 3, new ArrayList<TimeArray>(),
                new Point(720, 1280), "");
        // Runs whatever construction posted before the tick is called directly.
        ShadowLooper.idleMainLooper();
        // The first tick, 100 ms in, which the main looper would run.
        within10s(Executors.callable(ReflectionHelpers.<Runnable>getField(view, "frameTicker")));
        ShadowLooper.idleMainLooper();
        // One tick moves the view from frame 0 to frame 1.
        assertEquals(frame(1), ReflectionHelpers.getField(view, "imagePath"));
    }

    @Test
    public void editableCaptionWrapsAGlyphWiderThanTheLineOntoItsOwnLine() throws Exception {
        // A 100 px container leaves 100 - 20 - 56 = 24 px per line, narrower than a "W".
        CaptionView view = within10s(() -> view(CaptionObject.CaptionType.sub, true, 1,
                new ArrayList<>(Arrays.asList(new TimeArray(0, 100))), new Point(100, 200), "WWW"));
        // Three lines stretch the 60 px high background.
        assertTrue(view.getHeight() > 60);
    }
}

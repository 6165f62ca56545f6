/*
 * Exercises the split handler over the SDK's split panel, inflated into a bare activity. A scene
 * holding one 8 s still image is handed to the handler, the cursor is sought to 3 s and the split
 * button is clicked. The callback counts splits and collects what the confirm button delivers. The
 * main looper is idled after setting the scene and after each split, so posted work is done before
 * the next step reads the panel.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import status.deovi.statusvideo.maker.R;

@RunWith(RobolectricTestRunner.class)
public class SplitHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled by onSure. JUnit makes a new test instance per test, so it starts empty each time.
     */
    private final ArrayList<MediaObject> confirmed = new ArrayList<>();
    /**
     * Counts onSplit calls; a refused cut leaves it unchanged.
     */
    private int splits;

    /** The SDK's split panel. */
    private View panel(Activity a) {
        // Inflated with no parent, then set as content, so the panel is laid out inside the
        // activity when the looper runs.
        View root = a.getLayoutInflater().inflate(R.layout.split_panel, null);
        a.setContentView(root);
        return root;
    }

    private Scene scene() throws Exception {
        File file = folder.newFile("a.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaObject media = new MediaObject(file.getPath());
        // A still image has no duration of its own, so both the intrinsic duration and the time
        // range are set to 8 s; the trims asserted later are measured on this 0–8 s range.
        media.setIntrinsicDuration(8f);
        media.setTimeRange(0f, 8f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        return scene;
    }

    /** An 8 s clip in the split screen, cut at the cursor at 3 s. */
    private SplitHandler splitAt3s(Activity activity, View root) throws Exception {
        CoreUtils.init(activity);
        SplitHandler handler = new SplitHandler(activity, root, new SplitHandler.SplitCallback() {
            public void onSplit(ArrayList<MediaObject> mediaObjects, int dragTime) { splits++; }
            public void onScrollProgress(int dragTime) { }
            public void onScrollBegin(int dragtime) { }
            public void onScrollEnd(int dragtime) { }
            public void onSure(ArrayList<MediaObject> mediaObjects) { confirmed.addAll(mediaObjects); }
            public void onCancel() { }
            public void onTouchDown() { }
        });
        handler.setScene(scene());
        shadowOf(Looper.getMainLooper()).idle();
        // Times are in milliseconds: 3000 puts the cursor at 3 s of the 8 s clip.
        handler.seekTo(3000);
        root.findViewById(R.id.prepare_split).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    /**
     * The two pieces of a cut at the cursor are confirmed as trimmed clones; a cut 200 ms into
     * the second piece is refused with the minimum-length toast.
     */
    @Test
    public void splitsAtTheCursorAndConfirmsTheTrimmedPieces() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View root = panel(activity);
        SplitHandler handler = splitAt3s(activity, root);
        // 3200 is only 0.2 s into the second piece, which starts at 3 s. That is shorter than the
        // 0.4 s the refusal toast is formatted with, so this cut is refused.
        handler.seekTo(3200);
        root.findViewById(R.id.prepare_split).performClick();
        assertEquals(activity.getString(R.string.split_duration_less_than, 0.4f), ShadowToast.getTextOfLatestToast());
        // Only the first cut counted; the refused one never reached onSplit.
        assertEquals(1, splits);

        // Confirm hands both pieces to onSure in timeline order and hides the split layout.
        root.findViewById(R.id.public_menu_sure).performClick();
        assertEquals(2, confirmed.size());
        // Trims of 0–3 s and 3–8 s cover the source's 8 s with no overlap and no gap.
        assertEquals(0f, confirmed.get(0).getTrimStart(), 1e-3);
        assertEquals(3f, confirmed.get(0).getTrimEnd(), 1e-3);
        assertEquals(3f, confirmed.get(1).getTrimStart(), 1e-3);
        assertEquals(8f, confirmed.get(1).getTrimEnd(), 1e-3);
        assertEquals(View.GONE, root.findViewById(R.id.split_layout).getVisibility());
    }

    /**
     * A long press on the second piece lifts it onto the overlay; dragged up past one thumb
     * height and released, it is deleted and only the first piece is confirmed.
     */
    @Test
    public void longPressDragsAPieceToTheTrash() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View root = panel(activity);
        splitAt3s(activity, root);
        TimelineHorizontalScrollView timeline = root.findViewById(R.id.priview_edit_split);
        // x is 50 px right of the timeline's half parent width, which this test relies on to land
        // on the second piece. The last assertion confirms it: the piece that survives ends at 3
        // s. y is the timeline's vertical middle.
        int x = timeline.getHalfParentWidth() + 50, y = timeline.getHeight() / 2;
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock by the long-press timeout lets the pending long-press callback fire
        // while the finger is still down, lifting the piece onto the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The drag starts 50 px below the timeline's top and ends 150 px above it, a 200 px upward
        // move.
        int top = timeline.getTop();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top + 50, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, top - 150, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, top - 150, 0));
        // Advances 200 ms so work posted after the release runs before confirm is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        root.findViewById(R.id.public_menu_sure).performClick();
        // Only the first piece, ending at 3 s, is left to confirm.
        assertEquals(1, confirmed.size());
        assertEquals(3f, confirmed.get(0).getTrimEnd(), 1e-3);
    }
}

/*
 * Drives ExampleEditorHost through each editor part, named by an intent extra, on media files the
 * tests create themselves. setUp grants storage and audio permissions, re-initialises the SDK and
 * starts a TemplateServer whose url is passed to the host. It also empties the shared EditData
 * store, because several tests read their results from it. Robolectric needs help in a few places:
 * clip registers metadata through ShadowMediaMetadataRetriever, idle advances the main looper's
 * clock, and await polls in case the work happens on real threads. Touches are built as raw
 * MotionEvents sent to views, which lets tests hold a press for a chosen length of looper time.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

import com.rd.vecore.MusicPlayer;
import com.rd.vecore.RdVECore;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.adapter.EffectAdapter;
import com.rd.veuisdk.fragment.SpecialFragment;
import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.model.EffectTemplate;
import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.ui.DraggableAddGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import status.deovi.statusvideo.maker.R;
import templateserver.TemplateServer;

/**
 * Each of the SDK's editor parts doing its main job in the example host, on the caller's media.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleEditorHostTest {
    /**
     * The application for the current test. Files are written to its cache directory.
     */
    private Application context;
    /**
     * Started before each test and stopped after it. Its url goes to the host through
     * EXTRA_SERVER, so the lists the parts download come from this server.
     */
    private TemplateServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // RdVECore keeps a static initialized flag in the test process. Setting it back to false
        // lets the next line start the SDK again against this test's application.
        ReflectionHelpers.setStaticField(RdVECore.class, "initialized", false);
        SdkEntry.initialize(context, context.getFilesDir().getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET", null);
        server = TemplateServer.start(0);
        // The edited data is the SDK's one static store; every test starts without any.
        EditData.getInstance().setAudios(new ArrayList<AudioInfo>());
        EditData.getInstance().setStickers(null);
    }

    @After
    public void tearDown() {
        // Stops the server so that no server from one test is still running during the next.
        server.stop();
    }

    /**
     * Writes a 64x64 PNG filled with one ARGB color and returns its path. Tests use different
     * colors so the pictures are not all the same.
     */
    private String picture(String name, int color) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A clip with media bytes whose metadata the test registers, as Robolectric reads none. */
    private String clip(String name, int ms) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return path;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that time,
     * including delayed ones such as long-press checks.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits (the network is real threads) until the condition holds, 20 s at most. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle(50);
            Thread.sleep(5);
        }
        return condition.call();
    }

    /**
     * Starts the host with the part name, the server url and the media paths as extras. setup()
     * runs the activity through its lifecycle up to visible, and the idle lets posted layout and
     * loading work finish.
     */
    private ExampleEditorHost host(String part, String... media) {
        Intent intent = new Intent(context, ExampleEditorHost.class)
                .putExtra(ExampleEditorHost.EXTRA_PART, part)
                .putExtra(ExampleEditorHost.EXTRA_SERVER, server.url())
                .putStringArrayListExtra(ExampleEditorHost.EXTRA_MEDIA, new ArrayList<>(Arrays.asList(media)));
        ExampleEditorHost host = Robolectric.buildActivity(ExampleEditorHost.class, intent).setup().get();
        idle(1000);
        return host;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state. The durations that
        // matter come from idle between events, not from the event times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The first scene held and dragged past the second changes places with it. */
    @Test
    public void partEditReordersScenesByDragging() throws Exception {
        ExampleEditorHost host = host("part", picture("a.png", 0xffff0000), picture("b.png", 0xff0000ff));
        Scene first = host.scenes.get(0), second = host.scenes.get(1);
        DraggableAddGridView grid = host.findViewById(R.id.gridVideosDstArray);
        View root = host.findViewById(R.id.mroot_priview_layout);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        View item = grid.getChildAt(0);
        // x and y are the center of the first item, in the grid's own coordinates.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // The press is held past the long-press timeout so that it turns into a drag.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // The drag continues on the root layout, so the grid coordinates are moved into window
        // coordinates by adding the grid's offset in the window.
        float rx = at[0] + x, ry = at[1] + y;
        touch(root, MotionEvent.ACTION_DOWN, rx, ry);
        // Five moves of a quarter item width each take the finger 1.25 item widths to the right,
        // past the middle of the second item.
        for (int i = 1; i <= 5; i++) touch(root, MotionEvent.ACTION_MOVE, rx + i * item.getWidth() / 4f, ry);
        touch(root, MotionEvent.ACTION_UP, rx + 5 * item.getWidth() / 4f, ry);
        idle(500);
        // assertSame checks that the same Scene objects have swapped places, not just that two
        // equal scenes are there.
        assertSame(second, host.scenes.get(0));
        assertSame(first, host.scenes.get(1));
    }

    /**
     * A picture picked to add after the strip was laid out gets its own item view, the third
     * child, in the first layout that shows it (before the editor's posted refresh).
     */
    @Test
    public void partEditShowsAnAddedSceneAsTheThirdItem() throws Exception {
        ExampleEditorHost host = host("part", picture("a.png", 0xffff0000), picture("b.png", 0xff0000ff));
        DraggableAddGridView grid = host.findViewById(R.id.gridVideosDstArray);
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(host, picture("c.png", 0xff00ff00)));
        // This is the result the picker returns, with request code 2 and the picked media under
        // extra_media_list.
        host.fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        // Runs only one queued task, so the assertions see the first layout before the editor's
        // posted refresh has run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The new scene is at index 2 and has the ivItemExt view as its first child. The
        // AddItemView now sits after it at index 3.
        assertEquals(6, grid.getChildCount());
        assertEquals(R.id.ivItemExt, ((ViewGroup) grid.getChildAt(2)).getChildAt(0).getId());
        assertTrue(grid.getChildAt(3) instanceof DraggableAddGridView.AddItemView);
    }

    /** Two cuts make three pieces; confirmed, they come back trimmed to 0-2, 2-5 and 5-8 s. */
    @Test
    public void splitPanelCutsAClipInThree() throws Exception {
        ExampleEditorHost host = host("split", clip("clip.mp4", 8000));
        // Each pass seeks to a cut point in milliseconds and presses the split button. The idle
        // lets the click's posted work run before the next seek.
        for (int ms : new int[]{2000, 5000}) {
            host.split.seekTo(ms);
            host.findViewById(R.id.prepare_split).performClick();
            idle(100);
        }
        host.findViewById(R.id.public_menu_sure).performClick();
        assertEquals(3, host.splitPieces.size());
        // Piece i runs from ends[i] to ends[i+1]; for example, the middle piece runs from 2 s to 5
        // s. Times are compared in seconds, to within 1 ms.
        float[] ends = {0, 2, 5, 8};
        for (int i = 0; i < 3; i++) {
            assertEquals(ends[i], host.splitPieces.get(i).getTrimStart(), 1e-3);
            assertEquals(ends[i + 1], host.splitPieces.get(i).getTrimEnd(), 1e-3);
        }
    }

    /** A tap on the second song of the device's list checks it and plays it. */
    @Test
    public void listSelectPlaysThePickedSong() throws Exception {
        final String[] songs = {clip("a.mp3", 3000), clip("b.mp3", 4000)};
        // Replaces the media store provider for this test. Any query returns the same two songs.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SelectMediaActivityTest.Pictures() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // MatrixCursor.addRow throws if a row's length differs from the number of columns.
                // Each row has four values, so the fragment's projection must have four columns in
                // this order.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{songs[0], "A", "a.mp3", 3000});
                cursor.addRow(new Object[]{songs[1], "B", "b.mp3", 4000});
                return cursor;
            }
        });
        ExampleEditorHost host = host("list", picture("a.png", 0xffffff00));
        ListView list = (ListView) host.fragment.getView();
        // There are three rows for the two registered songs, and the second song is at position 2.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle(100);
        assertTrue(list.getChildAt(2).isActivated());
        // The fragment's private player field is read through reflection to check that playback
        // started.
        MusicPlayer player = ReflectionHelpers.getField(host.fragment, "player");
        assertTrue(player.isPlaying());
    }

    /** Two voice-overs held over the playing clip are kept, each its own file, with the times they were recorded at. */
    @Test
    public void audioRecordsTwoVoiceOversAndKeepsThem() throws Exception {
        ExampleEditorHost host = host("audio", clip("clip.mp4", 10000));
        View record = host.findViewById(R.id.iv_audio_record);
        View timeline = host.findViewById(R.id.audio_horizontal_scrollview);
        for (int i = 0; i < 2; i++) {
            // Before each take the timeline moves 50 px further, so the second recording starts at
            // a later point in the clip than the first.
            timeline.scrollTo(timeline.getScrollX() + 50, 0);
            idle(200);
            touch(record, MotionEvent.ACTION_DOWN, 1, 1);
            // The record button is held for 1500 ms of looper time and then released.
            idle(1500);
            touch(record, MotionEvent.ACTION_UP, 1, 1);
            idle(200);
        }
        // This click is what writes the recordings into EditData, which the assertions read next.
        host.findViewById(R.id.tv_audio_audition).performClick();
        ArrayList<AudioInfo> kept = EditData.getInstance().getAudios();
        assertEquals(2, kept.size());
        for (AudioInfo audio : kept) {
            // The length of each audio file is compared, in seconds, with the 1.5 s hold, within
            // 0.1 s. The recorded time span must be 1525 within 100, so anything from 1425 to 1625
            // passes.
            assertEquals(1.5f, VirtualVideo.getMediaInfo(audio.getPath(), null), 0.1f);
            assertEquals(1525, audio.getEndRecordTime() - audio.getStartRecordTime(), 100);
        }
        // The second take must start after the first one ends, and each take must have its own
        // file.
        assertTrue(kept.get(1).getStartRecordTime() > kept.get(0).getEndRecordTime());
        assertNotEquals(kept.get(0).getPath(), kept.get(1).getPath());
    }

    /** In landscape too, a voice-over held over the playing clip is kept. */
    @Test
    @Config(qualifiers = "land")
    public void audioRecordsInLandscape() throws Exception {
        ExampleEditorHost host = host("audio", clip("clip.mp4", 10000));
        View record = host.findViewById(R.id.iv_audio_record);
        touch(record, MotionEvent.ACTION_DOWN, 1, 1);
        idle(1500);
        touch(record, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        host.findViewById(R.id.tv_audio_audition).performClick();
        assertEquals(1, EditData.getInstance().getAudios().size());
    }

    /**
     * The style list comes from the special-effects address; a sticker added at the playhead
     * with the first style (downloaded on its tap) is kept, and the host hears the style menu
     * open and close.
     */
    @Test
    public void specialAddsAStyledSticker() throws Exception {
        ExampleEditorHost host = host("special", clip("clip.mp4", 10000));
        final GridView styles = host.findViewById(R.id.sticker_style_gridview);
        // Waits until the style grid holds the two styles the server lists.
        assertTrue(await(() -> styles.getAdapter().getCount() == 2));
        host.findViewById(R.id.add_subtitle).performClick();
        idle(200);
        styles.performItemClick(styles.getChildAt(0), 0, 0);
        final SpecialStyleInfo star = (SpecialStyleInfo) styles.getAdapter().getItem(0);
        // Tapping the style starts its download. The test waits on the downloaded flag before
        // saving.
        assertTrue(await(() -> star.downloaded));
        idle(200);
        host.findViewById(R.id.save_sticker).performClick();
        // Lets the save's delayed work run, then makes the fragment write its stickers into
        // EditData before it is read.
        idle(4000);
        ((SpecialFragment) host.fragment).syncStickers();
        // states collects the host's menu notifications in the order they arrive, one for each of
        // the two changes.
        assertEquals(Arrays.asList(false, true), host.states);
        ArrayList<StickerInfo> kept = EditData.getInstance().getStickers();
        assertEquals(1, kept.size());
        // The kept sticker's style id equals the hash code of the style name Star.
        assertEquals("Star".hashCode(), kept.get(0).getStyleId());
        assertTrue(kept.get(0).getEnd() > kept.get(0).getStart());
    }

    /**
     * The effect list comes from the effect address; the first effect, downloaded on its tap,
     * held for 2 s from the start is painted over 0-2 s, and the slow time effect takes its
     * default range, the middle fifth.
     */
    @Test
    public void effectPaintsAFilterAndATimeEffect() throws Exception {
        ExampleEditorHost host = host("effect", clip("clip.mp4", 10000));
        final RecyclerView list = host.findViewById(R.id.recyclerViewFilter);
        // Waits until the effect list holds the three entries the server lists, so index 1 exists
        // to tap.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        idle(100);
        touch(list.getChildAt(1), MotionEvent.ACTION_DOWN, 1, 1);
        // A quick down and up on item 1 starts its download. The hold further down only begins
        // once the local path is set.
        touch(list.getChildAt(1), MotionEvent.ACTION_UP, 1, 1);
        final EffectTemplate red = ((EffectAdapter) list.getAdapter()).getItem(1);
        assertTrue(await(() -> red.getLocalPath() != null));
        touch(list.getChildAt(1), MotionEvent.ACTION_DOWN, 1, 1);
        // Holding item 1 for 2 s of looper time from the start of the clip paints the filter over
        // roughly 0 to 2 s.
        idle(2000);
        touch(list.getChildAt(1), MotionEvent.ACTION_UP, 1, 1);
        host.findViewById(R.id.btn_effect_time).performClick();
        host.findViewById(R.id.ll_effect_slow).performClick();
        idle(100);

        // The slow time effect is first in the list and the filter second. The middle fifth of a
        // 10 s clip is 4 s to 6 s. The filter's end is allowed 0.05 s of slack because it comes
        // from how long the press was held.
        ArrayList<EffectInfo> effects = host.getEffects();
        assertEquals(2, effects.size());
        assertEquals(EffectType.SLOW, effects.get(0).getEffectType());
        assertEquals(4f, effects.get(0).getStartTime(), 1e-3);
        assertEquals(6f, effects.get(0).getEndTime(), 1e-3);
        assertEquals(red.getId(), effects.get(1).getFilterId());
        assertEquals(0f, effects.get(1).getStartTime(), 1e-3);
        assertEquals(2f, effects.get(1).getEndTime(), 0.05);
    }
}

/*
 * Drives the player view's lifecycle calls under Robolectric, with ShadowMediaPlayer told each
 * path is a 10 s clip. The first test checks that start plays the path and shows the controller,
 * which hides after a second of play. It also checks that pause and resume stop and restart
 * playback. The second test checks that setting a new path and preparing again starts at position
 * 0, not at the earlier position.
 */
package com.rd.veuisdk.ui.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RdExoPlayerViewTest {

    @Test
    public void startPlaysThePathAndTheControllerFollowsThePlayer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String path = "file:///sdcard/clip.mp4";
        // The shadow reports a 10 s clip; the data source must be built from the same URI string
        // the view is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        RdExoPlayerView view = new RdExoPlayerView(activity);
        activity.setContentView(view);
        // The controller is taken as the view's last child, so adding a child after it breaks this
        // lookup.
        RdPlaybackControlView controller = (RdPlaybackControlView) view.getChildAt(view.getChildCount() - 1);
        assertFalse(controller.isVisible());

        view.setVideoPath(path);
        // start shows the controller at once, before the looper runs.
        view.onStart();
        assertTrue(controller.isVisible());
        // The player reports playing only after the posted work runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // While playing, the controller times out after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(controller.isVisible());

        // Pausing takes effect at once with no idle, but resume needs the looper to run again
        // before it reports playing.
        view.onPause();
        assertFalse(view.isPlaying());
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }

    /** A second path, set after the first was paused and resumed 4 s in, plays from its start. */
    @Test
    public void aNewPathPlaysFromItsStart() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String first = "file:///sdcard/first.mp4", second = "file:///sdcard/second.mp4";
        for (String path : new String[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        RdExoPlayerView view = new RdExoPlayerView(activity);
        activity.setContentView(view);
        view.setVideoPath(first);
        view.onStart();
        // 4 s of play moves the first clip well past 0, so the zero position checked later shows a
        // real reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        view.onPause();
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();

        view.setVideoPath(second);
        view.preparePlayer();
        shadowOf(Looper.getMainLooper()).idle();
        // player is a private field read by reflection, so renaming it breaks this test at run
        // time.
        SimpleExoPlayer player = ReflectionHelpers.getField(view, "player");
        assertEquals(0, player.getCurrentPosition());
    }
}

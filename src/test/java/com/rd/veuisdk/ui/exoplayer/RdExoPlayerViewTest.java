package com.rd.veuisdk.ui.exoplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RdExoPlayerViewTest {

    @Test
    public void startPlaysThePathAndTheControllerFollowsThePlayer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String path = "file:///sdcard/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        RdExoPlayerView view = new RdExoPlayerView(activity);
        activity.setContentView(view);
        RdPlaybackControlView controller = (RdPlaybackControlView) view.getChildAt(view.getChildCount() - 1);
        assertFalse(controller.isVisible());

        view.setVideoPath(path);
        view.onStart();
        assertTrue(controller.isVisible());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // While playing, the controller times out after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(controller.isVisible());

        view.onPause();
        assertFalse(view.isPlaying());
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }
}

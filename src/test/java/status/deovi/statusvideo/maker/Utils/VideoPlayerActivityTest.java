/*
 * Covers VideoPlayerActivity as it is opened after an edit, with the video's path in an intent
 * extra. setUp writes a small file under external storage in DCIM/VideoStatus and registers it
 * with ShadowMediaPlayer as a 65 s video, so the player can prepare it. The tests cover playback
 * and the play/pause toggle, two failure paths built with ShadowMediaPlayer.addException, and
 * sharing. In the share test the target package is missing at first and is then installed through
 * the shadow package manager.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.rd.veuisdk.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import status.deovi.statusvideo.maker.R;
import unnamed.VideoStore;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * A new file is written for each test, and one test deletes it.
     */
    private File video;

    @Before
    public void setUp() throws IOException {
        // On a device DCIM lies under the external storage root that file_paths.xml shares.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/VideoStatus");
        // mkdirs is needed because the DCIM/VideoStatus folders do not exist yet under
        // Robolectric's external storage directory.
        dir.mkdirs();
        video = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // Registers 65000 ms with no preparation delay, so the duration label should read 01:05,
        // which is 1 minute and 5 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    /** The path comes as MediaUtils.openVideoPlayer's extra, as after an edit. */
    private VideoPlayerActivity open() {
        // Clears the static currentVideo so that nothing set by an earlier test is used when this
        // activity starts.
        VideoStore.currentVideo = null;
        Intent intent = new Intent().putExtra("视频路径", video.getPath());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Runs all queued main-looper tasks, so preparing the video and starting playback are done
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playsTheVideoAndTogglesPlayPause() {
        VideoPlayerActivity activity = open();
        VideoView videoView = activity.findViewById(R.id.svpriview);
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.tvEditorDuration)).getText().toString());
        assertTrue(videoView.isPlaying());

        // Each click on the state button changes whether the video is playing, so two clicks bring
        // it back to playing.
        activity.findViewById(R.id.ivPlayerState).performClick();
        assertFalse(videoView.isPlaying());
        activity.findViewById(R.id.ivPlayerState).performClick();
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void aMissingFileEndsTheLoadingWithAMessage() {
        video.delete();
        // Deleting the file alone does not make the shadow player fail, so the
        // FileNotFoundException is registered for this path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new FileNotFoundException(video.getPath()));
        VideoPlayerActivity activity = open();
        // After the failure the loading dialog must be closed and the platform's unknown-error
        // text shown as a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(android.R.string.VideoView_error_text_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayerThatCannotTakeThePathClosesWithAMessage() {
        // This time the player throws IllegalStateException when given the path, which the
        // activity should handle by closing during create.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new IllegalStateException());
        // A device goes from a finishing onCreate straight to onDestroy, without onResume.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("视频路径", video.getPath())).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(android.R.string.VideoView_error_text_unknown), ShadowToast.getTextOfLatestToast());
        // Calling destroy straight after create shows that the activity can be torn down without
        // ever being resumed.
        controller.destroy();
    }

    @Test
    public void sharesToAnInstalledAppThroughTheFileProvider() {
        VideoPlayerActivity activity = open();
        activity.findViewById(R.id.wa).performClick();
        // With the target package not installed, the click only shows a toast and starts no
        // activity.
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Installing a minimal PackageInfo with the matching package name is enough for the next
        // click to send.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.wa).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/*", sent.getType());
        // The stream is a content uri from the app's file provider, not a file path. Its path ends
        // with the folder and file name that setUp created.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("status.deovi.statusvideo.maker.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/DCIM/VideoStatus/clip.mp4"));
    }
}

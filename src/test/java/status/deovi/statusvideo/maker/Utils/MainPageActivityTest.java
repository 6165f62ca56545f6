/*
 * Checks the main page: its pager and fragments, the list of saved videos in the public DCIM
 * VideoStatus folder, deleting a video through the confirm dialog, and the placeholder shown when
 * no video exists. It also checks how a template detail's edit result is handed to the player.
 * openOffline clears the active network before building the activity, so no test depends on
 * downloads, then idles the main looper so the first lists are loaded.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rd.veuisdk.AEDetailActivity;
import com.rd.veuisdk.ae.model.AETemplateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import status.deovi.statusvideo.maker.R;
import unnamed.TemplateListFragment;
import unnamed.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    /**
     * Writes a zero-filled file of the given size; only the name and size matter to the listing.
     */
    private static File write(File dir, String name, int size) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static MainPageActivity openOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Idling after setup lets the fragments load their lists before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savedVideosAreListedNewestNameFirstAndCanBeDeleted() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoStatus");
        // mkdirs must create the folder, which also shows it did not already exist.
        assertTrue(dir.mkdirs());
        File v1 = write(dir, "v1.mp4", 2000);
        File v2 = write(dir, "v2.mp4", 2000);
        // The 1024-byte video is left out for its size and notes.txt for its type, so two items
        // remain.
        write(dir, "tiny.mp4", 1024);
        write(dir, "notes.txt", 2000);

        MainPageActivity activity = openOffline();
        ViewPager pager = activity.findViewById(R.id.mainPager);
        // Three pages, with the saved-videos list first and the templates second.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof VideoListFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof TemplateListFragment);

        RecyclerView list = activity.findViewById(R.id.rv_videolist);
        assertEquals(View.GONE, activity.findViewById(R.id.notcreated).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Items are ordered by name descending, so v2.mp4 comes before v1.mp4.
        assertEquals("v2.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("v1.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Deleting asks for confirmation first; only the positive button removes the file.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v2.exists());
        assertTrue(v1.exists());
        // After deletion, VideoStore's static path list holds only the remaining file.
        assertEquals(Arrays.asList(v1.getPath()), unnamed.VideoStore.videoPaths);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEditedVideoFromTheTemplateDetailOpensInThePlayer() {
        MainPageActivity activity = openOffline();
        // Launches the template detail from the main page with request code 700, so its result
        // comes back to the main page.
        AEDetailActivity.launch(activity, new AETemplateInfo(), 700);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Returns OK with the output path under "edit_result", the key the main page reads.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/sdcard/out.mp4"));

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the same path under its own extra key.
        assertEquals("/sdcard/out.mp4", player.getStringExtra("视频路径"));
    }

    @Test
    public void noSavedVideoShowsThePlaceholder() {
        MainPageActivity activity = openOffline();
        // With no saved files, the placeholder is shown and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notcreated).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_videolist).getVisibility());
    }
}

/*
 * Drives the music-filter screen under Robolectric. A fake clip file is registered with the shadow
 * metadata retriever so the activity can read its duration, size and audio flag. The activity is
 * started with that clip in its intent, and the test clicks the first track's effect control and
 * then the confirm button. The chosen effect is read back twice: from the label, and after export
 * from the activity's private media list by reflection, so the two must agree.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MusicFilterType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

@RunWith(RobolectricTestRunner.class)
public class MusicFilterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tapping the first track's effect 14 times wraps the 13 effects round to the second one, and
     * the export builds its scene with the effect the label shows.
     */
    @Test
    public void cyclesTheEffectsAndExportsTheOneShown() throws Exception {
        // Runs before the activity is built, so setup runs with CoreUtils already initialised on
        // the test application.
        CoreUtils.init(RuntimeEnvironment.getApplication());
        File file = folder.newFile("a.mp4");
        FileOutputStream out = new FileOutputStream(file);
        // The 4096 zero bytes only give the file some content; what the activity learns about the
        // clip comes from the shadow metadata below, keyed by this path.
        out.write(new byte[4096]);
        out.close();
        // Metadata is matched on the exact path string, so the same file.getPath() must be used
        // here and in the MediaObject.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject(file.getPath()));
        // The extra key must match the one the activity reads its clips from, or it starts with no
        // media.
        Intent intent = new Intent().putParcelableArrayListExtra("extra_media_list", media);
        MusicFilterActivity activity = Robolectric.buildActivity(MusicFilterActivity.class, intent).setup().get();

        View track1 = activity.findViewById(R.id.llMusicFilter1);
        // Each click advances one effect; 14 clicks from index 0 land on 14 mod 13 = 1.
        for (int i = 0; i < 14; i++) {
            track1.performClick();
        }
        String[] titles = activity.getResources().getStringArray(R.array.music_filter_titles);
        assertEquals(titles[1], ((TextView) activity.findViewById(R.id.tvMusicFilter1)).getText().toString());
        activity.findViewById(R.id.btnRight).performClick();
        // mediaList is a private field read by reflection, so renaming it breaks this test at run
        // time, not at compile time.
        List<MediaObject> clips = ReflectionHelpers.getField(activity, "mediaList");
        // Passes only while index 1 of music_filter_titles and MUSIC_FILTER_BOY stay aligned in
        // the activity's effect order.
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, clips.get(0).getMusicFilterType());
    }
}

/*
 * Tests for the template detail screen. In most tests the template's zip is already stored under
 * the name derived from it; in the last test it is fetched from a local template server. setUp
 * initialises the SDK and writes a zip whose config.json points to data.json. open starts the
 * activity with the template as an extra and idles until the seek bar's maximum reaches the 3000
 * ms length, which shows the preview was prepared. The tests follow the button through media
 * picking and preview, check the result handed back, and check that a downloaded template is
 * listed afterwards.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.SeekBar;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.rd.http.MD5;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import status.deovi.statusvideo.maker.R;
import templateserver.TemplateServer;
import unnamed.TemplateListFragment;

/**
 * The template detail (jobs J21-J24, J20) with a template zip: config.json naming a 3 s
 * composition with one replaceable picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AEDetailActivityTest {
    /**
     * 75 frames at 25 fps make 3 s, the 3000 the seek bar is waited for; the single layer needs
     * one picture.
     */
    private static final String COMPOSITION = "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":75,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":360,\"h\":640,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"ReplaceablePic1\",\"refId\":\"image_0\",\"ip\":0,\"op\":75,\"st\":0}]}";

    private Application context;
    private AETemplateInfo template;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As the app starts it (AppImpl.initSdk).
        SdkEntry.initialize(context, context.getFilesDir().getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET", null);

        // One picture and no other media, matching the composition's single replaceable layer.
        template = new AETemplateInfo();
        template.setUrl("http://templates.example/love1.zip");
        template.setUpdateTime("1700000000");
        template.setName("Love");
        template.setAspectRatio(720 / 1280f);
        template.setMediaCounts(1, 0, 0);
        // The file name is the MD5 of the URL followed by the update time; the unpacked folder
        // checked later carries the same name without .zip.
        File zip = new File(PathUtils.getTemplateDir(), MD5.getMD5(template.getUrl()) + template.getUpdateTime() + ".zip");
        FileOutputStream out = new FileOutputStream(zip);
        out.write(templateZip());
        out.close();
    }

    /**
     * Builds the zip in memory: config.json names the animation file, and data.json holds the
     * composition.
     */
    private static byte[] templateZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("config.json"));
        out.write("{\"animation\":\"data.json\"}".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("data.json"));
        out.write(COMPOSITION.getBytes(StandardCharsets.UTF_8));
        // Closing the stream writes the zip's central directory, so toByteArray must come after
        // close or the archive is incomplete.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Builds and sets up the activity with the template as the param_ae_info extra. It then runs
     * the looper in 50 ms steps, for at most 400 rounds, until the seek bar maximum is 3000. It
     * returns regardless, leaving the callers' assertions to catch a timeout.
     */
    private AEDetailActivity open(AETemplateInfo template) throws InterruptedException {
        Intent intent = new Intent(context, AEDetailActivity.class).putExtra("param_ae_info", template);
        ActivityController<AEDetailActivity> controller = Robolectric.buildActivity(AEDetailActivity.class, intent).setup();
        SeekBar seekBar = controller.get().findViewById(R.id.sbEditor);
        for (int i = 0; i < 400 && seekBar.getMax() != 3000; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return controller.get();
    }

    @Test
    public void downloadedTemplateIsUnpackedAndItsPreviewPrepared() throws Exception {
        AEDetailActivity activity = open(template);
        // The screen stays open, the seek bar spans 3000, the preview button is enabled, and
        // data.json is unpacked into the folder named after the zip.
        assertFalse(activity.isFinishing());
        assertEquals(3000, ((SeekBar) activity.findViewById(R.id.sbEditor)).getMax());
        assertTrue(activity.findViewById(R.id.btnPreview).isEnabled());
        assertTrue(new File(PathUtils.getTemplateDir(), MD5.getMD5(template.getUrl()) + template.getUpdateTime()
                + "/data.json").isFile());
    }

    @Test
    public void useTemplatePicksMediaThenPreviewsAndReturnsTheExport() throws Exception {
        AEDetailActivity activity = open(template);
        ShadowActivity shadow = shadowOf(activity);
        // The button first opens media picking, with request code 601.
        activity.findViewById(R.id.btnPreview).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(601, pick.requestCode);

        File photo = new File(context.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject(context, photo.getPath()));
        // Returning one picture under extra_media_list leads straight to the preview screen, with
        // request code 600 and the same one-item list.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", media));
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(AEPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(600, preview.requestCode);
        assertEquals(1, preview.intent.getParcelableArrayListExtra("extra_media_list").size());
        assertFalse(activity.isFinishing());

        // A path returned under edit_result finishes the detail screen with RESULT_OK and passes
        // the same path back.
        shadow.receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/sdcard/out.mp4"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/sdcard/out.mp4", shadow.getResultIntent().getStringExtra("edit_result"));
        // The preview intent also carries the template itself under param_ae_info.
        assertNotNull(preview.intent.getParcelableExtra("param_ae_info"));
    }

    @Test
    public void templateDownloadedOnOpenIsListedOffline() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the address the template's
        // URL is built on.
        TemplateServer server = TemplateServer.start(0);
        AETemplateInfo fresh = new AETemplateInfo();
        // No zip is stored for this URL and update time, so opening the screen has to fetch it
        // from the server.
        fresh.setUrl(server.url() + "/templates/happy-day.zip");
        fresh.setUpdateTime("1765000000");
        fresh.setName("Happy Day");
        fresh.setAspectRatio(720 / 1280f);
        fresh.setMediaCounts(1, 1, 0);
        try {
            AEDetailActivity activity = open(fresh);
            assertEquals(3000, ((SeekBar) activity.findViewById(R.id.sbEditor)).getMax());
        } finally {
            // The server stops even when an assertion fails, freeing the port.
            server.stop();
        }

        // A new host shows TemplateListFragment after the server has stopped, so its one row can
        // only come from what the download left on disk.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplateListFragment list = new TemplateListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerView);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // templates is a static list on the fragment, read directly to compare its name and URL
        // with the downloaded template.
        assertEquals("Happy Day", TemplateListFragment.templates.get(0).getName());
        assertEquals(fresh.getUrl(), TemplateListFragment.templates.get(0).getUrl());
    }
}

/*
 * Checks how AEFragmentUtils turns an animation JSON template into an AEFragmentInfo, which holds
 * the size, frame rate, duration and a flat list of layers with their seconds and aspect ratios.
 * Templates reach the loader in two ways. The asynchronous path writes the JSON to a temporary
 * file, calls load, and polls until the listener stores a result or an error code in the shared
 * two-slot array. The synchronous path passes loadSync an in-memory stream. A variant of TEMPLATE
 * built by string replacement shows that a settled transform leaves a picture's timing unchanged.
 */
package com.rd.vecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.AECustomTextInfo;
import com.rd.vecore.models.AEFragmentInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AEFragmentUtilsTest {
    /**
     * TemporaryFolder gives each test its own empty directory and deletes it afterwards. newFile
     * refuses a name that already exists, and each test calls write at most once.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 720x1280 at 25 fps, frames 0..100 (4 s): a replaceable picture for the first half, a text
     * picture inside a precomp for the second half, and a background over the whole.
     */
    private static final String TEMPLATE = "{\"v\":\"5.1.0\",\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":100,"
            + "\"assets\":["
            + "{\"id\":\"image_0\",\"w\":500,\"h\":400,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":600,\"h\":200,\"u\":\"images/\",\"p\":\"img_1.png\"},"
            + "{\"id\":\"image_2\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_2.png\"},"
            + "{\"id\":\"comp_0\",\"layers\":[{\"ty\":2,\"nm\":\"ReplaceableText1\",\"refId\":\"image_1\",\"ip\":0,\"op\":50,\"st\":0,"
            + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"p\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0,0],\"e\":[100,100]},{\"t\":10}]}}}]}],"
            + "\"layers\":["
            + "{\"ty\":2,\"nm\":\"ReplaceablePic1\",\"refId\":\"image_0\",\"ip\":0,\"op\":50,\"st\":0,\"ks\":{}},"
            + "{\"ty\":0,\"nm\":\"text\",\"refId\":\"comp_0\",\"ip\":50,\"op\":100,\"st\":50,\"w\":720,\"h\":1280,\"ks\":{}},"
            + "{\"ty\":2,\"nm\":\"background\",\"refId\":\"image_2\",\"ip\":0,\"op\":100,\"st\":0,\"ks\":{}}]}";

    /**
     * Writes the text as UTF-8 to data.json in the temporary folder and returns the file, so load
     * can read it by absolute path.
     */
    private File write(String text) throws Exception {
        File file = folder.newFile("data.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Slot 0 holds the loaded info and slot 1 holds the boxed error code. An array lets the
     * anonymous listener assign them. JUnit creates a fresh instance for each test, so both slots
     * start null.
     */
    private final Object[] result = new Object[2];

    /**
     * Starts the asynchronous load and returns once either callback has fired, or after 500 rounds
     * of 10 ms (about 5 s). If the time runs out, both slots stay null and the test's assertions
     * fail.
     */
    private void load(File file) throws Exception {
        AEFragmentUtils.load(file.getAbsolutePath(), new AEFragmentUtils.AEFragmentListener() {
            @Override
            public void onLoadComplete(AEFragmentInfo info) {
                result[0] = info;
            }

            @Override
            public void onLoadFailed(int errorCode, String message) {
                result[1] = errorCode;
            }
        });
        // The loop ends as soon as either slot is set. Each round sleeps so the loader can work
        // and then idles the main looper so that callbacks posted there are delivered.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loadsLayersWithNamesTypesAndTimes() throws Exception {
        load(write(TEMPLATE));
        AEFragmentInfo info = (AEFragmentInfo) result[0];
        assertNotNull(info);
        assertEquals(720, info.getWidth());
        assertEquals(1280, info.getHeight());
        assertEquals(25f, info.getFPS(), 0);
        // The duration is op divided by fr, 100 / 25 = 4 s.
        assertEquals(4f, info.getDuration(), 1e-4);

        List<AEFragmentInfo.LayerInfo> layers = info.getLayers();
        // The two top-level picture layers come first, in file order. The text layer taken from
        // the precomp is appended after them, so background sits at index 1.
        assertEquals(3, layers.size());
        AEFragmentInfo.LayerInfo pic = layers.get(0);
        assertEquals("ReplaceablePic1", pic.getName());
        assertEquals("image_0", pic.getRefId());
        assertEquals(AEFragmentInfo.LayerType.EDIT, pic.getLayerType());
        assertEquals(0f, pic.getStartTime(), 1e-4);
        // The layer's end time is its op of 50 frames at 25 fps, 50 / 25 = 2 s. Its aspect ratio
        // comes from the referenced image_0, 500 / 400 = 1.25.
        assertEquals(2f, pic.getEndTime(), 1e-4);
        assertEquals(1.25f, pic.getAsp(), 1e-4);

        AEFragmentInfo.LayerInfo background = layers.get(1);
        assertEquals("background", background.getName());
        assertEquals(AEFragmentInfo.LayerType.NONE_EDIT, background.getLayerType());
        assertEquals(4f, background.getEndTime(), 1e-4);

        // The text layer sits in a precomp that starts at frame 50, so its times are shifted.
        AEFragmentInfo.LayerInfo text = layers.get(2);
        assertEquals("ReplaceableText1", text.getName());
        assertEquals(AEFragmentInfo.LayerType.EDIT, text.getLayerType());
        // The layer's own ip 0 and op 50 are added to the precomp's st of 50, giving frames 50 to
        // 100, which is 2 s to 4 s. The aspect ratio comes from image_1, 600 / 200 = 3.
        assertEquals(2f, text.getStartTime(), 1e-4);
        assertEquals(4f, text.getEndTime(), 1e-4);
        assertEquals(3f, text.getAsp(), 1e-4);
    }

    @Test
    public void customTextTimesAPictureWhoseTransformSettlesAsItAppearsLikeAStillOne() throws Exception {
        // Each transform property of the picture settles at frame 0, when it appears.
        String settled = "{\"a\":1,\"k\":[{\"t\":0,\"s\":[100,100]},{\"t\":0}]}";
        // The search string matches only the ReplaceablePic1 layer, because it is the only layer
        // with op 50, st 0 and an empty ks. The precomp's text layer already has a non-empty ks,
        // so only the picture gets the settled transforms.
        String template = TEMPLATE.replace("\"op\":50,\"st\":0,\"ks\":{}", "\"op\":50,\"st\":0,\"ks\":{\"a\":" + settled
                + ",\"p\":" + settled + ",\"s\":" + settled + ",\"r\":" + settled + ",\"o\":" + settled + "}");
        // Both loads get the same single custom text entry, so the only difference between them is
        // the picture's transform.
        List<AECustomTextInfo> texts = Collections.singletonList(new AECustomTextInfo(3f));
        AEFragmentInfo still = AEFragmentUtils.loadSync(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)), texts);
        AEFragmentInfo info = AEFragmentUtils.loadSync(new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)), texts);
        assertEquals(still.getLayers().get(0).getEndTime(), info.getLayers().get(0).getEndTime(), 1e-4);
    }

    @Test
    public void invalidTemplateIsReportedToTheListener() throws Exception {
        // Setting ip and op both to 0 with no layers gives an empty template. The load must fail
        // through onLoadFailed with RESULT_EDITOR_NO_MEDIA, and onLoadComplete must not be called.
        load(write("{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":0,\"layers\":[]}"));
        assertNull(result[0]);
        assertEquals(VirtualVideo.RESULT_EDITOR_NO_MEDIA, result[1]);
    }
}

/*
 * Checks that the template parser reads a folder's config.json and resolves every file it names
 * against that folder. One test builds a complete folder and compares absolute paths, text content
 * and absent entries. The other names a default media file that does not exist and expects the
 * parse to fail with FileNotFoundException.
 */
package com.rd.veuisdk.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rd.veuisdk.ae.model.AETemplateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AETemplateParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes text to dir/name, creating subfolders such as fonts/ or media/ first, and returns the
     * file for path comparisons.
     */
    private File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    @Test
    public void readsTheTemplateFolder() throws Exception {
        File dir = folder.newFolder("t1");
        File animation = write(dir, "data.json", "{}");
        File font = write(dir, "fonts/a.ttf", "x");
        File media = write(dir, "media/a.jpg", "x");
        // Paths in config.json are relative to the folder; the parsed info reports them as
        // absolute paths, which the assertions compare.
        write(dir, "config.json", "{\"animation\":\"data.json\",\"text\":[{\"name\":\"ReplaceableText0\","
                + "\"content\":\"Hi\",\"font\":\"fonts/a.ttf\"}],\"default\":[\"media/a.jpg\"]}");
        AETemplateInfo info = AETemplateParser.parse(dir.getPath());
        assertEquals(animation.getAbsolutePath(), info.getDataPath());
        assertEquals("Hi", info.getTextLayer("ReplaceableText0").getTextContent());
        assertEquals(font.getAbsolutePath(), info.getTextLayer("ReplaceableText0").getFontPath());
        // A layer name absent from the config gives null, not an error.
        assertNull(info.getTextLayer("ReplaceableText1"));
        assertEquals(media.getAbsolutePath(), info.getDefaultMedias().get(0).getPath());
        // The config has no music entry, so no music is set.
        assertNull(info.getMusic());
    }

    @Test
    public void refusesAMissingFile() throws Exception {
        File dir = folder.newFolder("t2");
        write(dir, "data.json", "{}");
        // data.json exists here, so the only missing file is the default gone.jpg.
        write(dir, "config.json", "{\"animation\":\"data.json\",\"default\":[\"gone.jpg\"]}");
        try {
            AETemplateParser.parse(dir.getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}

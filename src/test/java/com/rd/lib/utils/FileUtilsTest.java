/*
 * Exercises FileUtils on real files in a temporary folder. It unzips a crafted archive, reads text
 * files, and runs an asynchronous copy whose progress callbacks it collects while idling the main
 * looper.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipExtractsEntriesAndSkipsThoseLeavingTheDestination() throws Exception {
        File zip = tmp.newFile("t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry, a file inside it, and an entry whose ".." would resolve outside
            // the destination.
            out.putNextEntry(new ZipEntry("tpl/"));
            out.putNextEntry(new ZipEntry("tpl/config.json"));
            out.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
            // Relative to out/dst this name would land at out/evil.txt, which the test checks
            // stays absent.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        // Neither out nor out/dst exists yet, so unzip has to create the destination.
        File dst = new File(tmp.getRoot(), "out/dst");

        String root = FileUtils.unzip(zip.getAbsolutePath(), dst.getAbsolutePath());

        // unzip returns the destination path it extracted into.
        assertEquals(dst.getAbsolutePath(), root);
        assertEquals("{\"a\":1}", FileUtils.readTxtFile(new File(dst, "tpl/config.json").getAbsolutePath()));
        assertFalse(new File(tmp.getRoot(), "out/evil.txt").exists());
        // A missing file reads as null, not as the text "null".
        assertNull(FileUtils.readTxtFile(new File(dst, "none.json").getAbsolutePath()));
    }

    @Test
    public void asyncCopyCopiesAndEndsWithFullProgress() throws Exception {
        File src = tmp.newFile("src.bin");
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // Non-constant content, so the final comparison checks real data rather than zeros.
            data[i] = (byte) i;
        }
        Files.write(src.toPath(), data);
        File dst = new File(tmp.getRoot(), "dst.bin");
        final List<Integer> progress = new ArrayList<>();

        // Progress is recorded as pos values, and -1 stands for an onError call so that a failure
        // shows up in the list.
        FileUtils.AsyncCopyFile(src, dst, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int pos, int max) {
                progress.add(pos);
                return false;
            }

            @Override
            public void onError() {
                progress.add(-1);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s of real time for pos 1000, which the test treats as completion, idling
        // the main looper so that posted callbacks run.
        while (!progress.contains(1000) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Progress must start at 0 and end at exactly 1000.
        assertEquals(Integer.valueOf(0), progress.get(0));
        assertEquals(Integer.valueOf(1000), progress.get(progress.size() - 1));
        // The copy is compared in full after the last progress call, so the file must be complete
        // by then.
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(dst.toPath())));
    }
}

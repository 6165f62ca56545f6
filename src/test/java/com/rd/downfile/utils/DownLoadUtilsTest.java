/*
 * Runs DownLoadUtils against an in-process HTTP server on a free local port and records the
 * listener's outcome as text. Each test starts one download, then polls while idling the main
 * looper until an outcome arrives, and then checks the saved file. A success must leave a full
 * copy; a 404 or an unfollowed redirect must leave nothing.
 */
package com.rd.downfile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Template and effect downloads (AEDetailActivity, SpecialFragment) from a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * The served file; startServer fills it so that the byte-for-byte comparison checks real
     * content.
     */
    private final byte[] body = new byte[200000];
    /**
     * Finished, Canceled and onFailed calls as text, such as "canceled 7"; only the first entry is
     * checked.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // (byte)(i * 7) wraps modulo 256, giving a repeating but non-constant pattern.
            body[i] = (byte) (i * 7);
        }
        // Port 0 lets the system choose a free port, and url() reads it back. A path with no
        // context, such as /none.zip, gets a 404 from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.zip", exchange -> {
            // The exact length is sent, so the response carries a Content-Length of 200000.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void download(String url, File target) throws InterruptedException {
        // 7 is the download id that every listener call reports back.
        new DownLoadUtils(RuntimeEnvironment.getApplication(), 7, url, target.getAbsolutePath())
                .DownFile(new IDownListener() {
                    // Progress is ignored; only the final outcome is recorded.
                    @Override
                    public void onProgress(long id, int percent) {
                    }

                    @Override
                    public void Finished(long id, String path) {
                        events.add("finished " + id + " " + path);
                    }

                    @Override
                    public void Canceled(long id) {
                        events.add("canceled " + id);
                    }

                    @Override
                    public void onFailed(long id, int code) {
                        events.add("failed " + id + " " + code);
                    }
                });
        // Waits up to 15 s of real time. Idling the main looper runs listener calls posted to it,
        // and the short sleep gives the download thread time to progress.
        long end = System.currentTimeMillis() + 15000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsToTheGivenPath() throws Exception {
        File target = new File(tmp.getRoot(), "t.zip");

        download(url("/t.zip"), target);

        assertEquals("finished 7 " + target.getAbsolutePath(), events.get(0));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // No file with the ".io" suffix may remain beside the target once the download has
        // finished.
        assertEquals(false, new File(target.getAbsolutePath() + ".io").exists());
    }

    @Test
    public void notFoundIsCanceledWithoutRetry() throws Exception {
        File target = new File(tmp.getRoot(), "none.zip");
        long start = System.currentTimeMillis();

        download(url("/none.zip"), target);

        assertEquals("canceled 7", events.get(0));
        // A 404 must not create the target file.
        assertEquals(false, target.exists());
        // A retry would first wait 2 s.
        assertEquals(true, System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void redirectIsNotSavedAsTheFile() throws Exception {
        // The connection does not follow a redirect from plain to secure protocol.
        server.createContext("/moved.zip", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1/t.zip");
            // Only headers are sent, since -1 means no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        File target = new File(tmp.getRoot(), "moved.zip");

        download(url("/moved.zip"), target);

        // The unfollowed redirect ends as a cancel, and its empty response is not written to the
        // target.
        assertEquals("canceled 7", events.get(0));
        assertEquals(false, target.exists());
    }
}

package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rd.veuisdk.adapter.TemplateAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import status.deovi.statusvideo.maker.R;
import status.deovi.statusvideo.maker.Utils.AECategoryListActivity;

/**
 * The online template lists (jobs J15, J16, J19) against a template server on this machine,
 * which answers every page with 12 templates named after the category and page asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AEListActivityTest {
    private HttpServer server;
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/templates", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                asked.add(query);
                String category = "all";
                String page = "1";
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=");
                    if (kv[0].equals("category")) category = kv[1];
                    if (kv[0].equals("page")) page = kv[1];
                }
                byte[] body = page(category, page).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty(CipherClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(CipherClient.SERVER_PROPERTY);
    }

    private static String page(String category, String page) {
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; i < 12; i++) {
                data.put(new JSONObject().put("file", "http://127.0.0.1/t" + i + ".zip")
                        .put("name", category + " " + page + "-" + i).put("cover", "")
                        .put("updatetime", "1").put("width", 720).put("height", 1280));
            }
            return new JSONObject().put("page", page).put("total", 36).put("limit", 12)
                    .put("data", data).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper, where Volley delivers, until the list holds count rows. */
    private static void waitForRows(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (list.getAdapter() != null && list.getAdapter().getItemCount() >= count) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void scrollToSecondPage(RecyclerView grid) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            grid.scrollBy(0, 2000);
            ShadowLooper.idleMainLooper();
        }
        waitForRows(grid, 24);
        assertEquals("scrolling to the end brings the second page", 24, grid.getAdapter().getItemCount());
    }

    private AEListActivity showTemplateTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AEListActivity tab = new AEListActivity();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void firstPageFillsTheGridAndScrollingAsksForTheNext() throws Exception {
        AEListActivity tab = showTemplateTab();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        RecyclerView grid = tab.getView().findViewById(R.id.recyclerView);

        waitForRows(grid, 12);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertFalse("the loading dialog goes once the first page is in", loading.isShowing());
        assertEquals("page=1", asked.get(0));
        ShadowLooper.idleMainLooper();
        TextView firstTitle = grid.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("all 1-0", firstTitle.getText().toString());

        scrollToSecondPage(grid);
        assertEquals("page=2", asked.get(1));
        assertEquals("all 2-0", ((TemplateAdapter) grid.getAdapter()).getTemplate(12).getName());
    }

    @Test
    public void categoryOpensItsOwnList() throws Exception {
        AEListActivity tab = showTemplateTab();
        tab.getView().findViewById(R.id.love).performClick();
        Intent started = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(AECategoryListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("love", started.getStringExtra("category"));

        AECategoryListActivity list = Robolectric.buildActivity(AECategoryListActivity.class, started).setup().get();
        assertEquals("Love Status", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        waitForRows(grid, 12);
        assertEquals("love 1-0", ((TemplateAdapter) grid.getAdapter()).getTemplate(0).getName());
        assertTrue(asked.contains("category=love&page=1"));

        scrollToSecondPage(grid);
        assertEquals("love 2-0", ((TemplateAdapter) grid.getAdapter()).getTemplate(12).getName());
        assertEquals("each page is asked for once", 3, asked.size());
    }
}

/*
 * Tests for the online template lists against a local template server. Its address is set as a
 * system property before each test and cleared after. Each test shows the template tab in a bare
 * FragmentActivity, idles the main looper, and reads the server's request log to see which pages
 * were asked for and in what order. The tests cover the first page filling the grid and scrolling
 * fetching the next, a failed first page closing the loading dialog with a toast, and a category
 * button opening its own filtered list.
 */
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

import net.idik.lib.cipher.so.CipherClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;
import status.deovi.statusvideo.maker.Utils.AECategoryListActivity;
import templateserver.TemplateServer;

/**
 * The online template lists (jobs J15, J16, J19) against the template server stand-in, which
 * lists Happy Day (love, greeting, festival) and Two Moments (music, lyrical, cool).
 */
@RunWith(RobolectricTestRunner.class)
public class AEListActivityTest {
    private TemplateServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, and the property points the list requests at this server.
        server = TemplateServer.start(0);
        System.setProperty(CipherClient.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing the property keep one test's address from reaching the
        // next.
        server.stop();
        System.clearProperty(CipherClient.SERVER_PROPERTY);
    }

    /** Idles the main looper, where Volley delivers, until the list holds count rows. */
    private static void waitForRows(RecyclerView list, int count) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; it returns without failing when the count is not
        // reached.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (list.getAdapter() != null && list.getAdapter().getItemCount() >= count) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The page requests the server has had, in order. */
    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        // Copying to an array first gives a snapshot of the request log, which the server may add
        // to while this loop runs.
        for (String request : server.requests.toArray(new String[0])) {
            if (request.startsWith("/templates?")) pages.add(request);
        }
        return pages;
    }

    /**
     * The tab is a fragment, whatever its name, added to the host's content and committed at once
     * so its view exists on return.
     */
    private AEListActivity showTemplateTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AEListActivity tab = new AEListActivity();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void firstPageFillsTheGridAndScrollingAsksForTheNext() throws Exception {
        AEListActivity tab = showTemplateTab();
        // Right after the tab is shown, the latest dialog is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        RecyclerView grid = tab.getView().findViewById(R.id.recyclerView);

        waitForRows(grid, 2);
        assertFalse("the loading dialog goes once the first page is in", loading.isShowing());
        assertEquals("/templates?page=1", pages().get(0));
        ShadowLooper.idleMainLooper();
        TextView firstTitle = grid.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("Happy Day", firstTitle.getText().toString());
        assertEquals("Two Moments", ((TemplateAdapter) grid.getAdapter()).getTemplate(1).getName());
        assertEquals(server.url() + "/templates/happy-day.zip", ((TemplateAdapter) grid.getAdapter()).getTemplate(0).getUrl());

        // Scrolls down 2000 px at a time, up to 100 times, until a second page request is logged.
        for (int i = 0; i < 100 && pages().size() < 2; i++) {
            grid.scrollBy(0, 2000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("the end of the list asks for the next page", "/templates?page=2", pages().get(1));
        // Waiting for 3 rows runs the full wait, because the second page is empty; the count must
        // stay at 2.
        waitForRows(grid, 3);
        assertEquals("the empty page past the last adds nothing", 2, grid.getAdapter().getItemCount());
    }

    @Test
    public void failedFirstPageClosesTheLoadingDialog() throws Exception {
        // A path the server does not serve makes the first page request fail.
        System.setProperty(CipherClient.SERVER_PROPERTY, server.url() + "/gone");
        AEListActivity tab = showTemplateTab();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse("the loading dialog goes when the first page fails", loading.isShowing());
        // The failure also shows the load_templates_failed toast.
        assertEquals(tab.getString(R.string.load_templates_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryOpensItsOwnList() throws Exception {
        AEListActivity tab = showTemplateTab();
        tab.getView().findViewById(R.id.love).performClick();
        Intent started = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(AECategoryListActivity.class.getName(), started.getComponent().getClassName());
        // The chosen category travels as the category extra.
        assertEquals("love", started.getStringExtra("category"));

        // The intent the tab just started is used to build the category activity.
        AECategoryListActivity list = Robolectric.buildActivity(AECategoryListActivity.class, started).setup().get();
        assertEquals("Love Status", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Waiting for one row gives the category request time to reach the server. Waiting for 2
        // afterwards runs the full wait, since only one love template exists.
        waitForRows(grid, 1);
        assertTrue(pages().contains("/templates?category=love&page=1"));
        waitForRows(grid, 2);
        assertEquals("only the love templates", 1, grid.getAdapter().getItemCount());
        assertEquals("Happy Day", ((TemplateAdapter) grid.getAdapter()).getTemplate(0).getName());
    }
}

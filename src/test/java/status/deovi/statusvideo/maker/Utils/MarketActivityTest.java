/*
 * Tests MarketActivity against a local TemplateServer that the @Before method starts and the
 * @After method stops around each test. The static VideoStore.videoListUrl is pointed at that
 * server before any activity is built, because building the activity is what sends the request.
 * Each test builds the activity, waits for its loading dialog to close, and then checks the two
 * lists and the nointernet view. The server's requests list records each path that was asked for,
 * which lets a test count the requests.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import status.deovi.statusvideo.maker.R;
import templateserver.TemplateServer;
import unnamed.VideoStore;

/** The "creation" tile's list (J17, J31) from the template server stand-in's json_data/video.php. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
    private TemplateServer server;

    @Before
    public void startServer() throws IOException {
        server = TemplateServer.start(0);
        // VideoStore.videoListUrl is static, so every test sets it afresh here. A test that needs
        // a different path must overwrite it before building the activity, as the failure test
        // does.
        VideoStore.videoListUrl = server.url() + "/json_data/video.php";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where Volley delivers, until the dialog is gone. */
    private static void waitForAnswer(Dialog loading) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. If the dialog never closes, the loop
        // just ends and the assertions that follow fail.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle, so that work posted in the same round as the dismissal also runs before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheFirstSixAboveTheRestAndARowOpensItsUrl() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // setup() carries the activity through create and resume. The newest dialog is then the
        // loading dialog shown for the request.
        waitForAnswer(ShadowDialog.getLatestDialog());
        RecyclerView top = market.findViewById(R.id.topList);
        RecyclerView more = market.findViewById(R.id.moreList);
        // The served list gives seven rows: the first six go to topList and the seventh goes alone
        // to moreList.
        assertEquals(6, top.getAdapter().getItemCount());
        assertEquals(1, more.getAdapter().getItemCount());
        assertEquals(View.GONE, market.findViewById(R.id.nointernet).getVisibility());
        // The first recorded path shows that the request reached the local server and not a real
        // host.
        assertEquals("/json_data/video.php", server.requests.get(0));

        View row = more.getChildAt(0);
        assertEquals("Slow Motion", ((TextView) row.findViewById(R.id.txt_app_name)).getText().toString());
        // The click starts a VIEW intent for the row's store link. The shadow records the intent
        // instead of launching it.
        row.findViewById(R.id.img_download).performClick();
        Intent opened = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.slowmotion", opened.getDataString());
    }

    @Test
    public void saysSoOfflineOrWhenTheRequestFails() throws Exception {
        // Here the activity asks for a path that the local server is not set up to answer, so the
        // request ends in an error rather than a list.
        VideoStore.videoListUrl = server.url() + "/json_data/missing.php";
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitForAnswer(loading);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, market.findViewById(R.id.nointernet).getVisibility());

        // Forgets the first activity's dialog, so the null check at the end sees only dialogs from
        // the second activity.
        ShadowDialog.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline case is made. The activity must then show
        // nointernet straight away, with no dialog and no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        assertEquals(View.VISIBLE, market.findViewById(R.id.nointernet).getVisibility());
        assertNull("no loading dialog offline", ShadowDialog.getLatestDialog());
        // The single request is the failed one from the first half of this test. The server is new
        // for each test, so earlier tests add nothing to the count.
        assertEquals("nothing asked offline", 1, server.requests.size());
    }
}

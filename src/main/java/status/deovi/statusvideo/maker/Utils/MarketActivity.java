/*
 * Loads one list over the network and splits it across two RecyclerViews. onCreate checks
 * connectivity, shows a loading dialog that cannot be cancelled and queues a Volley GET whose
 * callbacks arrive on the main thread. On success the body is parsed and both lists are filled; a
 * failed request or a body that cannot be parsed dismisses the dialog and shows the no-internet
 * view.
 */
package status.deovi.statusvideo.maker.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;
import unnamed.DownloadAdapter;
import unnamed.JsonListUtil;
import unnamed.MediaInfo;
import unnamed.TopDownloadAdapter;
import unnamed.VideoStore;

/**
 * The screen behind the template list's "creation" tile: the MediaInfo rows of the JSON array at
 * VideoStore.videoListUrl, the first six in TopDownloadAdapter's rows and the rest in
 * DownloadAdapter's. Offline, or when the request fails, the no-internet image shows instead, as in
 * the template lists.
 */
public class MarketActivity extends Activity {
    private static final int TOP_COUNT = 6;
    private View noInternetView;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        noInternetView = findViewById(R.id.nointernet);
        // Offline, the dialog is never made and no request is sent, so the no-internet view stays
        // as the layout shows it.
        if (!VideoStore.isNetworkAvailable(this)) {
            return;
        }
        // Hidden first, so it reappears only through showFailure.
        noInternetView.setVisibility(View.GONE);
        loadingDialog = new Dialog(this, R.style.UserDialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.data_loading);
        loadingDialog.show();

        // Method 0 is Volley's GET.
        StringRequest request = new StringRequest(0, VideoStore.videoListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<MediaInfo> rows = JsonListUtil.parseList(response, MediaInfo.class);
                if (rows == null) {
                    showFailure();
                    return;
                }
                loadingDialog.dismiss();
                // Example: 10 rows give six at the top and four below; 4 rows give all four at the
                // top and an empty list below.
                int top = Math.min(TOP_COUNT, rows.size());
                // The sublists are copied so that each adapter holds its own list rather than a
                // view into rows.
                fill(R.id.topList, new TopDownloadAdapter(MarketActivity.this, new ArrayList<>(rows.subList(0, top))));
                fill(R.id.moreList, new DownloadAdapter(MarketActivity.this, new ArrayList<>(rows.subList(top, rows.size()))));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showFailure();
            }
        });
        // A new queue is made on each onCreate; the application context keeps the queue from
        // holding this activity.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    private void fill(int listId, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Reached only from the request callbacks, which exist only after loadingDialog has been made.
     */
    private void showFailure() {
        loadingDialog.dismiss();
        noInternetView.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows a two-column staggered grid of video templates for one category, filled page by page from
 * a JSON endpoint and mixed with native ads. onCreate sets the title and icon from the "category"
 * extra and builds the grid and adapter. It then starts the first-page request and a native ad
 * request side by side. The first page arrives through requestTemplates, and later pages arrive
 * through fetchPage when the scroll listener asks for them; each parsed template is appended to
 * both templateList and items. Loaded ads are placed into items at every seventh index, with a
 * copy of the first template placed in templateList at the same index, and tapping a row opens
 * AEDetailActivity.
 */
package status.deovi.statusvideo.maker.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.veuisdk.AEDetailActivity;
import com.rd.veuisdk.BaseActivity;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.adapter.TemplateAdapter;
import com.rd.veuisdk.utils.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import status.deovi.statusvideo.maker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import unnamed.EndlessScrollListener;
import unnamed.VideoStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AECategoryListActivity extends BaseActivity {

    private List<AETemplateInfo> templateList;

    private ImageView noInternetView;
    private AdView bannerAdView;

    /**
     * Used as the complete URL of the first page; later pages are built from pageUrlPrefix
     * instead, by appending "&page=" and a number.
     */
    private String firstPageUrl = VideoStore.cachedPath;
    private String pageUrlPrefix = VideoStore.cachedName;
    /**
     * currentPage, totalCount and pageLimit are overwritten from the "page", "total" and "limit"
     * strings of every response, from either fetch method.
     */
    private int currentPage;
    private int totalCount;
    private int pageLimit;
    private StaggeredGridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;

    private ExtButton rightButton;

    private TextView titleView;

    private ImageView iconView;

    private Dialog loadingDialog;

    /**
     * Passed to AEDetailActivity.launch as the request code.
     */
    private final int detailRequestCode = 700;

    private Context appContext;

    private String category;

    private String activityName = "AEListActivity";

    private final int loadingMessageWhat = 51;

    private AdLoader adLoader;


    /**
     * Static, so it is shared by every instance until onCreate replaces it with a new list; both
     * insert methods only ever place its first element into the grid.
     */
    public static List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    public static List<AETemplateInfo> templates = new ArrayList<>();


    private boolean isLoadingPage = false;


    private final int refreshCode = 59;
    private Handler messageHandler = null;

    private final int refreshDataMessage = 53;


    private boolean hasMore = true;

    private void openDetail(AETemplateInfo ff)
    {
        AEDetailActivity.launch(AECategoryListActivity.this, ff, detailRequestCode);
    }

    /**
     * The request runs asynchronously, and Volley delivers its response on the main thread, so the
     * flag is already set before any response is handled.
     */
    private void loadPage(final String url) {
        fetchPage(url);
        isLoadingPage = true;
    }

    private void setupRecyclerView() {
        rightButton.setVisibility(View.GONE);
        // Two vertical columns, with items of differing heights packed into whichever column is
        // shorter.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrollPositionChanged(int scrollPosition) {

            }

            @Override
            public void onLoadNextPage(int currentPages) {
                Log.d("vvvvv" , "" +currentPages);

                // For example, a page number of 3 yields pageUrlPrefix followed by "&page=3".
                final String url = pageUrlPrefix + "&page=" + currentPages;
                loadPage(url);

            }

            @Override
            public void onFirstVisibleItemChanged(int totalItemsCount) {
                Log.d("vvvvv11" , "" +totalItemsCount);

            }
        });

        // The adapter is created here but attached to recyclerView only when the first page
        // arrives, so ad callbacks can update it before it is shown.
        adapter = new TemplateAdapter(getApplicationContext());
        adapter.setOnTemplateClickListener(new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(int pos) {
                openDetail(adapter.getTemplate(pos));
            }
        });
    }

    private int pageSize = 12;

    /**
     * Parses the first page, appends every entry to both lists, closes both loading indicators and
     * attaches the adapter. On a JSON or network error the callback ends without dismissing
     * anything, so the loading dialog stays up.
     */
    private void requestTemplates(String url) {
        // Method 0 is Volley's GET.
        StringRequest request = new StringRequest(0, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject root = new JSONObject(response);
                    currentPage = Integer.parseInt(root.getString("page"));
                    totalCount = Integer.parseInt(root.getString("total"));
                    pageLimit = Integer.parseInt(root.getString("limit"));

                    JSONArray ay = root.getJSONArray("data");
                    for (int i = 0; i < ay.length(); i++) {
                        if (ay != null) {

                            JSONObject json = ay.getJSONObject(i);
                            if (json != null) {
                                String valueUrl = json.getString("file");
                                String name = json.getString("name");
                                String cover = json.getString("cover");
                                String updatetime = json.getString("updatetime");
                                // A missing width or height defaults to 1, so the aspect ratio
                                // falls back to 1. A height of 0 gives an infinite float ratio
                                // rather than an exception.
                                int w = json.optInt("width", 1);
                                int h = json.optInt("height", 1);
                                String videoSample = json.optString("video");

                                int pic_need = json.optInt("picture_need");
                                int text_need = json.optInt("text_need");
                                int video_need = json.optInt("video_need");

                                int song = json.optInt("song");
                                AETemplateInfo temp = new AETemplateInfo();
                                temp.setUrl(valueUrl);
                                temp.setIconPath(cover);
                                temp.setName(name);
                                temp.setUpdateTime(updatetime);
                                temp.setAspectRatio((float) w / h);
                                temp.setVideoUrl(videoSample);
                                temp.setMediaCounts(pic_need, text_need, video_need);
                                temp.setSongCount(song);
                                // Each template goes into both lists at the same position, which
                                // keeps them index-aligned until ads are placed.
                                templateList.add(temp);
                                items.add(temp);
                            }
                        }
                    }

                    LoadingDialogUtils.dismissLoading();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // setAdapter is called on each first-page response, so the grid is rebuilt
                    // from the current lists.
                    adapter.setTemplates(templateList, items);
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A new request queue is created for every request.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    private void loadFirstPage() {
        final String url = firstPageUrl;
        requestTemplates(url);
        isLoadingPage = true;
    }


    /**
     * Parses later pages the same way as requestTemplates, but reports only the new rows as a
     * range insert instead of reattaching the adapter. It then requests one more native ad for the
     * new rows; loadingDialog is not touched here.
     */
    private void fetchPage(String url) {
        StringRequest request = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    final JSONObject root = new JSONObject(response);
                    currentPage = Integer.parseInt(root.getString("page"));
                    totalCount = Integer.parseInt(root.getString("total"));
                    pageLimit = Integer.parseInt(root.getString("limit"));

                    // With 13 rows already in items and 12 parsed, the insert covers positions 13
                    // through 24.
                    final int previousCount = items.size();
                    JSONArray ay = root.getJSONArray("data");
                    for (int i = 0; i < ay.length(); i++) {
                        if (ay != null) {

                            JSONObject json = ay.getJSONObject(i);
                            if (json != null) {
                                String valueUrl = json.getString("file");
                                String name = json.getString("name");
                                String cover = json.getString("cover");
                                String updatetime = json.getString("updatetime");
                                int w = json.optInt("width", 1);
                                int h = json.optInt("height", 1);
                                String videoSample = json.optString("video");

                                int pic_need = json.optInt("picture_need");
                                int text_need = json.optInt("text_need");
                                int video_need = json.optInt("video_need");

                                int song = json.optInt("song");
                                AETemplateInfo temp = new AETemplateInfo();
                                temp.setUrl(valueUrl);
                                temp.setIconPath(cover);
                                temp.setName(name);
                                temp.setUpdateTime(updatetime);
                                temp.setAspectRatio((float) w / h);
                                temp.setVideoUrl(videoSample);
                                temp.setMediaCounts(pic_need, text_need, video_need);
                                temp.setSongCount(song);
                                templateList.add(temp);
                                items.add(temp);
                            }

                            Log.d("Sizeee" ,"" +totalCount);
                        }
                    }

                    LoadingDialogUtils.dismissLoading();

                    adapter.setTemplates(templateList, items);
                    // The range starts at the size before this page's rows were added.
                    adapter.notifyItemRangeInserted(previousCount, items.size() - previousCount);

                    // Each page starts its own ad request, and that request's callback places ads
                    // into the slots this page added.
                    loadAdsAfterPage();


                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
    /**
     * A Handler built with no Looper binds to the thread that calls this method, which is the main
     * thread during onCreate, so its cases may touch the adapter.
     */
    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Shows the shared loading indicator with the "isloading" string.
                    case loadingMessageWhat:
                        LoadingDialogUtils.showLoading(appContext.getApplicationContext(), R.string.isloading);
                        break;

                    // Hides the indicator and pushes both lists into the adapter without a notify
                    // call.
                    case refreshDataMessage:
                        LoadingDialogUtils.dismissLoading();
                        adapter.setTemplates(templateList, items);

                        break;

                    default:
                        break;

                }
            }
        };
    }

    int currentIndex = 0;


    /**
     * Holds AETemplateInfo rows and UnifiedNativeAd rows in display order; onCreate replaces it
     * with a new list.
     */
    public ArrayList<Object> items = new ArrayList<>();

    /**
     * Requests a native ad alongside the first page; each ad delivered is appended to nativeAds
     * and triggers a full scan of items.
     */
    private void loadNativeAd() {
        adLoader = new AdLoader.Builder(getApplicationContext(), VideoStore.adIdNative)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        nativeAds.add(nativeAd);
                        insertAdsAndRefresh();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader.loadAds(new AdRequest.Builder().build(), 0);

    }

    /**
     * Index where the incremental scan starts. It begins at 12, one page, so the first later page
     * skips the rows the full scan already handled. After each incremental pass it becomes the
     * list size.
     */
    private int lastInsertedCount = 12;

    /**
     * The loop bound is re-read after every insert, so shifted rows are still visited. With 12
     * templates, an ad goes in at 7, items grows to 13, and the loop ends at 12 with no further
     * slot. If the ad loads before the first page, items is empty and nothing is inserted.
     */
    private void insertAdsAndRefresh() {
        // Every seventh position gets a native ad; templateList gets a filler entry to stay aligned with items
        for (int i = 0; i < items.size(); i++) {
            if (i != 0 && i % 7 == 0) {
                Log.e(TAG, "insertAdsInMenuItems: "+items.size() );
                templateList.add(i,templateList.get(0));
                items.add(i,nativeAds.get(0));
            }
        }
        adapter.setTemplates(templateList, items);
        // Recorded so the next incremental pass knows where its changed range begins.
        lastItemCount = items.size();
        adapter.notifyDataSetChanged();
    }


    /**
     * Size of items after the most recent ad pass; it stays 0 until one runs.
     */
    private int lastItemCount = 0;

    private void loadAdsAfterPage() {
        adLoader = new AdLoader.Builder(getApplicationContext(), VideoStore.adIdNative)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        nativeAds.add(nativeAd);
                        insertAdsIncremental();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader.loadAds(new AdRequest.Builder().build(), 0);

    }

    /**
     * After a second page, items holds 25 rows and lastItemCount is 13. The loop from 12 inserts
     * at 14 (size 26) and at 21 (size 27). Rows 13 to 24 are then reported as changed, rows 25 and
     * 26 as inserted, and both counters become 27.
     */
    private void insertAdsIncremental() {
        final int previousCount = items.size();
        for (int i = lastInsertedCount; i < items.size(); i++) {
            if (i != 0 && i % 7 == 0) {
                Log.e(TAG, "insertAdsInMenuItems: "+items.size() );
                templateList.add(i,templateList.get(0));
                items.add(i,nativeAds.get(0));
            }
        }


        lastInsertedCount = items.size();
        adapter.setTemplates(templateList, items);
        // Rows between the last pass and this one are reported as changed because inserts shifted
        // them; only the growth beyond previousCount is reported as inserted.
        adapter.notifyItemRangeChanged(lastItemCount, previousCount - lastItemCount);
        adapter.notifyItemRangeInserted(previousCount, items.size() - previousCount);
        lastItemCount = items.size();
    }


    /**
     * Builds the banner in code, adds it to the R.id.adView container and requests an ad for it.
     */
    public void initBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.adView);
        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(VideoStore.adIdBanner1);
        relativeLayout.addView(bannerAdView);
        AdRequest ar = new AdRequest.Builder().build();
        bannerAdView.loadAd(ar);
    }


    /**
     * Wrapping the base context lets Calligraphy apply the default font configured in AppImpl to
     * this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ae_list_category_layout);

        // The lists must exist before the requests start, because both the page callbacks and the
        // ad callbacks append to them.
        templateList = new ArrayList<>();
        appContext = getApplicationContext();

        // Resetting the static list here drops ads held from an earlier instance.
        nativeAds = new ArrayList<>();
        items = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getString("category");
        }


        rightButton = (ExtButton) findViewById(R.id.btnRight);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noInternetView = (ImageView) findViewById(R.id.nointernet);

        // Matching ignores case. An unknown or missing category leaves the layout's own title and
        // icon.
        if (category != null && category.equalsIgnoreCase("love")) {
            titleView.setText("Love Status");
            iconView.setImageResource(R.drawable.love);
        }

        if (category != null && category.equalsIgnoreCase("greeting")) {
            titleView.setText("Greeting Status");
            iconView.setImageResource(R.drawable.greeting);
        }

        if (category != null && category.equalsIgnoreCase("music")) {
            titleView.setText("Music Status");
            iconView.setImageResource(R.drawable.pop_music);
        }

        if (category != null && category.equalsIgnoreCase("lyrical")) {
            titleView.setText("Lyrical Status");
            iconView.setImageResource(R.drawable.lyric_video);
        }

        if (category != null && category.equalsIgnoreCase("festival")) {
            titleView.setText("Festival Status");
            iconView.setImageResource(R.drawable.festival);
        }

        if (category != null && category.equalsIgnoreCase("cool")) {
            titleView.setText("Cool Status");
            iconView.setImageResource(R.drawable.cool);
        }

        // The adapter must exist before any request callback runs. Both requests start whatever
        // the connectivity.
        initBannerAd();
        setupRecyclerView();
        initHandler();
        loadFirstPage();
        loadNativeAd();

        // The dialog is created only when online. Offline it stays null, which is why
        // requestTemplates checks it before dismissing.
        if (VideoStore.isNetworkAvailable(getApplicationContext())) {

            noInternetView.setVisibility(View.GONE);

            loadingDialog = new Dialog(this, R.style.UserDialog);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.data_loading);
            loadingDialog.show();

        } else {

            noInternetView.setVisibility(View.VISIBLE);

        }
    }



}

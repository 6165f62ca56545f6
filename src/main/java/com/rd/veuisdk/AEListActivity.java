/*
 * Shows video templates from a paged JSON web service in a two-column staggered grid, and opens
 * category screens from six tiles. onCreateView finds the views, calls setupViews, initHandler,
 * loadInitialPage and loadNativeAds in that order, and shows a blocking loading dialog when a
 * network is available. requestTemplates parses the first page into two parallel lists (templates
 * and listDataFinal), closes the dialogs and attaches the adapter. requestNextPage appends the
 * pages that EndlessScrollListener asks for. Native ads are spliced into listDataFinal at
 * multiples of six, with a matching entry in templates so positions stay aligned.
 */
package com.rd.veuisdk;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.adapter.TemplateAdapter;
import com.rd.veuisdk.utils.LoadingDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import status.deovi.statusvideo.maker.R;
import status.deovi.statusvideo.maker.Utils.AECategoryListActivity;
import status.deovi.statusvideo.maker.Utils.MarketActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import unnamed.EndlessScrollListener;
import unnamed.VideoStore;
import unnamed.AdManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Fragment whose fields are shared by the Volley callbacks, the ad callbacks and the click
 * listeners; all of them run on the main thread after onCreateView has filled the view fields.
 */
public class AEListActivity extends Fragment {

    /**
     * Request code handed to AEDetailActivity.launch when a template is tapped.
     */
    private final int detailRequestCode = 0x02BC;// request code
    /**
     * Kept in a field so the native-ad callback can ask the loader whether more ads are still
     * pending.
     */
    private AdLoader adLoader;
    private RecyclerView recyclerView;
    /**
     * Template rows, kept index-aligned with listDataFinal; recreated in each onCreateView before
     * any request is queued.
     */
    private List<AETemplateInfo> templates;
    private TemplateAdapter adapter;
    private StaggeredGridLayoutManager sGridLayout;
    private TextView titleView;
    /**
     * Blocking dialog; onCreateView assigns a data-loading one and GoogleAdLoad an ad-loading one,
     * and the request callbacks dismiss whichever is current.
     */
    private Dialog AdLoadDialog;
    /**
     * Shown instead of the loading dialog when onCreateView finds no network.
     */
    private ImageView nointernet;
    private File file;


    /**
     * URL of the first page, fetched by loadInitialPage.
     */
    private String firstPageUrl = CipherClient.all1();

    /**
     * Base URL for later pages; the scroll listener appends a page query to it.
     */
    private String pageBaseUrl = CipherClient.all2();
    /**
     * Overwritten from the "page", "total" and "limit" keys of every parsed response.
     */
    private int page;
    private int total;
    private int limit;
    private int[] lastPositions;
    private int lastVisibleItem;
    private int pastVisibleItems;
    private int pastVisiblesItems;
    private int totalItemCount;
    private int visibleItemCount;
    private boolean loading = true;
    /**
     * Cached in onCreateView for the handler and the error toast.
     */
    private Context context;


    private String tag = "AEListActivity";

    /**
     * Must run after onCreateView has found titleView and recyclerView. It builds the adapter but
     * does not attach it; requestTemplates attaches it once the first page arrives.
     */
    private void setupViews() {
        titleView.setText(R.string.ae_list);
        // 2 columns
        sGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two vertical columns of independently sized cells, so each cell can follow its
        // template's own aspect ratio.
        recyclerView.setLayoutManager(sGridLayout);

        // when user scroll down to load more templates
        recyclerView.setOnScrollListener(new EndlessScrollListener(sGridLayout) {
            // The listener passes the position it reports straight through as the page value.
            @Override
            public void onLoadNextPage(int maxItemPosition) {
                Log.d("vvvvv", maxItemPosition + "");
                // For example, maxItemPosition 12 gives pageBaseUrl followed by "?page=12".
                String url = pageBaseUrl + "?page=" + maxItemPosition;
                loadNextPage(url);

            }

            @Override
            public void onScrollPositionChanged(int firstVisibleItem) {
            }

            @Override
            public void onFirstVisibleItemChanged(int firstVisible) {
                Log.d("vvvvv11", firstVisible + "");
            }
        });

        // fill templates
        adapter = new TemplateAdapter(getContext());
        // The click position indexes the adapter's data, so ad rows spliced into the lists must
        // keep templates and listDataFinal the same length.
        adapter.setOnTemplateClickListener(new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(int position) {
                openDetail(adapter.getTemplate(position));
            }
        });

    }

    /**
     * Starts the detail screen for one template, tagged with detailRequestCode.
     */
    private void openDetail(AETemplateInfo templateInfo) {
        AEDetailActivity.launch(getContext(), templateInfo, detailRequestCode);
    }

    /**
     * Fetches and parses the first page. Every parsed item goes into both lists, and the adapter
     * is attached afterwards.
     */
    private void requestTemplates(String url) {

        // Method 0 is a Volley GET; the response is delivered on the main thread, so fields can be
        // touched directly.
        StringRequest stringRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // These are read as strings and then parsed, so "3" and 3 in the JSON
                            // both give 3.
                            page = Integer.parseInt(jsonObject.getString("page"));

                            total = Integer.parseInt((String) jsonObject.getString("total"));

                            limit = Integer.parseInt((String) jsonObject.getString("limit"));

                            // A missing "data" array throws JSONException before any item is read,
                            // leaving both lists unchanged.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int index = 0; index < jsonArray.length(); index++) {
                                if (jsonArray != null) {
                                    JSONObject templateObject = jsonArray.getJSONObject(index);
                                    if (templateObject != null) {

                                        // These four keys are required. A missing one throws
                                        // JSONException, which leaves the loop. Items already
                                        // parsed stay in both lists and are still shown once the
                                        // dialog is dismissed.
                                        String uri = templateObject.getString("file");
                                        String name = templateObject.getString("name");
                                        String coverFile = templateObject.getString("cover");
                                        String desc = templateObject.getString("updatetime");

                                        // Missing dimensions default to 1, so an item without
                                        // width and height gets an aspect ratio of 1.0.
                                        int width = templateObject.optInt("width", 1);
                                        int height = templateObject.optInt("height", 1);

                                        // optString returns an empty string and optInt returns 0
                                        // when a key is absent, so these fields never abort the
                                        // item.
                                        String videoPath = templateObject.optString("video");
                                        int picture_need = templateObject.optInt("picture_need");
                                        int text_need = templateObject.optInt("text_need");
                                        int video_need = templateObject.optInt("video_need");
                                        int songCount = templateObject.optInt("song");
                                        AETemplateInfo ae = new AETemplateInfo();
                                        ae.setUrl(uri);
                                        ae.setIconPath(coverFile);
                                        ae.setName(name);
                                        ae.setUpdateTime(desc);
                                        // Float division, for example 720 by 1280 gives 0.5625; an
                                        // explicit height of 0 yields Infinity or NaN rather than
                                        // an exception.
                                        ae.setAspectRatio(width / (float) height);
                                        ae.setVideoUrl(videoPath);
                                        ae.setMediaCounts(picture_need, text_need, video_need);
                                        ae.setSongCount(songCount);
                                        // The same object goes into both lists so that index i
                                        // refers to one template in each until ads are inserted.
                                        templates.add(ae);
                                        listDataFinal.add(ae);

                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Closes the shared loading indicator that the handler's msgLoading case
                        // may have opened.
                        LoadingDialogUtils.dismissLoading();
                        // The dialog is also dismissed after a bad item and when the request fails.
                        // AdLoadDialog is also reassigned by
                        // GoogleAdLoad, so whichever dialog was assigned last is the one
                        // dismissed.
                        if (AdLoadDialog != null) {
                            AdLoadDialog.dismiss();
                        }
                        // Both lists are passed so the adapter gets the template data and the
                        // mixed template/ad row list together.
                        adapter.setTemplates(templates, listDataFinal);

                        // The adapter is attached once the first page has arrived.
                        // Later pages refresh this same adapter instead of attaching it again.
                        recyclerView.setAdapter(adapter);

                    }
                }, new Response.ErrorListener() {
            // On failure both dialogs are closed so the screen is not left blocked, and the cached
            // context shows a toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtils.dismissLoading();
                if (AdLoadDialog != null) {
                    AdLoadDialog.dismiss();
                }
                Toast.makeText(context, R.string.load_templates_failed, Toast.LENGTH_SHORT).show();
            }
        });

        // Each call builds a fresh request queue for this single request.
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Same parsing as requestTemplates, but it appends to the existing lists, leaves AdLoadDialog
     * alone and refreshes the adapter that is already attached. The refresh sits inside the try
     * block, so a bad item skips it. The error listener does nothing, so a failed page leaves the
     * list as it was.
     */
    private void requestNextPage(String url) {

        StringRequest stringRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            page = Integer.parseInt(jsonObject.getString("page"));

                            total = Integer.parseInt((String) jsonObject.getString("total"));

                            limit = Integer.parseInt((String) jsonObject.getString("limit"));

                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int index = 0; index < jsonArray.length(); index++) {
                                if (jsonArray != null) {
                                    JSONObject templateObject = jsonArray.getJSONObject(index);
                                    if (templateObject != null) {

                                        String uri = templateObject.getString("file");
                                        String name = templateObject.getString("name");
                                        String coverFile = templateObject.getString("cover");
                                        String desc = templateObject.getString("updatetime");

                                        int width = templateObject.optInt("width", 1);
                                        int height = templateObject.optInt("height", 1);

                                        String videoPath = templateObject.optString("video");
                                        int picture_need = templateObject.optInt("picture_need");
                                        int text_need = templateObject.optInt("text_need");
                                        int video_need = templateObject.optInt("video_need");
                                        int songCount = templateObject.optInt("song");
                                        AETemplateInfo ae = new AETemplateInfo();
                                        ae.setUrl(uri);
                                        ae.setIconPath(coverFile);
                                        ae.setName(name);
                                        ae.setUpdateTime(desc);
                                        ae.setAspectRatio(width / (float) height);
                                        ae.setVideoUrl(videoPath);
                                        ae.setMediaCounts(picture_need, text_need, video_need);
                                        ae.setSongCount(songCount);
                                        templates.add(ae);
                                        listDataFinal.add(ae);

                                    }
                                    // Logs the reported total once for each array slot.
                                    Log.d("Sizeee", total + "");

                                }

                            }
                            // If any native ad has loaded, the new rows go through
                            // insertAdsInMenuItemsrefresh, which also pushes the lists to the
                            // adapter; otherwise the lists are pushed as they are.
                            LoadingDialogUtils.dismissLoading();
                            if (native_loaded == 1) {
                                insertAdsInMenuItemsrefresh();
                            } else {
                                adapter.setTemplates(templates, listDataFinal);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException ex) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    //true if page requested
    private boolean pageRequested = false;

    // handlerMsg
    private final int msgLoading = 0x33;
    private final int MSG_REFRESH = 0x3B;
    /**
     * Handled by initHandler: dismisses loading and hands the current lists to the adapter.
     */
    private final int msgUpdate = 0x35;

    /**
     * Created by initHandler on the thread that runs onCreateView, so messages are handled on that
     * thread's looper.
     */
    private Handler handler = null;

    /**
     * msgLoading shows the shared loading indicator and msgUpdate hides it and refreshes the
     * adapter data; every other message id is ignored.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgLoading:
                        // Uses the application context so the indicator does not hold a reference
                        // to the fragment's host.
                        LoadingDialogUtils.showLoading(context.getApplicationContext(), R.string.isloading);

                        break;


                    case msgUpdate:
                        LoadingDialogUtils.dismissLoading();
                        adapter.setTemplates(templates, listDataFinal);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Count passed to AdLoader.loadAds as the number of native ads to request.
     */
    public static final int NUMBER_OF_ADS = 0;

    // The list of Native ads that have been successfully loaded.
    public static List <UnifiedNativeAd> mNativeAds =  new ArrayList <>();
    public static List <AETemplateInfo> templateList =  new ArrayList <>();
    /**
     * Rows the adapter renders: AETemplateInfo entries mixed with UnifiedNativeAd entries at ad
     * slots.
     */
    public ArrayList<Object> listDataFinal = new ArrayList <>();


    /**
     * Scans every index and, at each nonzero multiple of six, inserts all loaded ads there, with a
     * copy of that slot's template in templates to keep the lengths equal. The bound is re-read
     * each pass, so rows shifted by an insertion are also scanned. For example, with one ad and 12
     * rows, the ad lands at 6 (size 13), then at 12 (size 14), and the loop ends.
     */
    private void insertAdsInMenuItems() {
        // Nothing to splice until at least one native ad has been collected in the static list.
        if (mNativeAds.size() <= 0 ) {
            return;
        }

        for (int i = 0; i < listDataFinal.size(); i++) {
            if ( i != 0 && i % 6 == 0) {
                for (UnifiedNativeAd ad : mNativeAds) {
                    listDataFinal.add(i, ad);
                    templates.add(i, templates.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Index where the next ad scan starts, so rows already scanned on earlier pages are not
     * visited again.
     */
    private int loadedCount=12;
    /**
     * Splices ads only into rows from loadedCount onward, then pushes both lists to the adapter.
     * For example, with loadedCount 24 and 34 rows and one ad, it inserts at 24 (35 rows) and 30
     * (36 rows), stops at 36, and sets loadedCount to 36.
     */
    private void insertAdsInMenuItemsrefresh() {
        if (mNativeAds.size() <= 0 ) {
            return;
        }
        for (int i = loadedCount; i < listDataFinal.size(); i++) {
            if ( i % 6 == 0) {
                for (UnifiedNativeAd ad : mNativeAds) {
                    Log.e("FBAudienceNetwork", "insertAdsInMenuItems: "+listDataFinal.size() );
                    listDataFinal.add(i, ad);
                    templates.add(i, templates.get(i));
                }
            }
        }
        // Records the new end so the next page starts scanning after these rows.
        loadedCount = listDataFinal.size();
        adapter.setTemplates(templates, listDataFinal);
        adapter.notifyDataSetChanged();

    }

    /**
     * Set to 1 by the first native ad, and never reset in this fragment; it makes requestNextPage
     * use the ad-splicing refresh.
     */
    int native_loaded = 0;

    /**
     * Requests native ads with the unit id from VideoStore.adIdInterstitial1. Each ad is appended
     * to the static mNativeAds, which outlives this fragment, and load failures are ignored.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), VideoStore.adIdInterstitial1);
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                native_loaded=1;
                mNativeAds.add(nativeAd);
                // Splicing waits until the loader has finished, so ads from one batch are inserted
                // together instead of once per callback.
                if (!adLoader.isLoading()) {
                    insertAdsInMenuItems();
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAds(new AdRequest.Builder().build(),NUMBER_OF_ADS);
    }

    // loadInitialPage
    private void loadInitialPage() {
        // Queues the first-page request; pageRequested is set right after queuing, not when the
        // response arrives.
        requestTemplates(firstPageUrl);
        pageRequested = true;
    }

    // loadNextPage
    private void loadNextPage(String url) {
        requestNextPage(url);
        pageRequested = true;
    }

    /**
     * Category tiles; GoogleAdLoad compares its argument against these by reference to choose a
     * destination.
     */
    private LinearLayout love, greeting, music, lyrical, festival, cool, creation;
    private ImageView video_maker;

    /**
     * Shows a non-cancelable animated dialog and loads an interstitial. Once the ad is shown and
     * closed, or fails to load, it opens the category screen for the tile passed in. A view that
     * matches none of the six tiles, such as creation, navigates nowhere.
     */
    public void GoogleAdLoad(final View view) {
        AdLoadDialog = new Dialog(getContext(), R.style.UserDialog);
        AdLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdLoadDialog.setCancelable(false);

        AdLoadDialog.setContentView(R.layout.ad_load_dialog);
        // The image's drawable must be an AnimationDrawable, otherwise the cast throws
        // ClassCastException.
        ImageView loadimage = AdLoadDialog.findViewById(R.id.loadimage);
        ((AnimationDrawable) loadimage.getDrawable()).start();

        AdLoadDialog.show();

        final InterstitialAd mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(VideoStore.adIdBanner3);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

                // Each branch stores the category's path and name in static VideoStore fields
                // before starting the screen, so AECategoryListActivity can read them.
                if (view == love) {
                    VideoStore.cachedPath = CipherClient.love1();
                    VideoStore.cachedName = CipherClient.love2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "love");
                    startActivity(intent);
                }
                if (view == greeting) {
                    VideoStore.cachedPath = CipherClient.greeting1();
                    VideoStore.cachedName = CipherClient.greeting2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "greeting");
                    startActivity(intent);
                }
                if (view == music) {
                    VideoStore.cachedPath = CipherClient.music1();
                    VideoStore.cachedName = CipherClient.music2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "music");
                    startActivity(intent);
                }
                if (view == lyrical) {
                    VideoStore.cachedPath = CipherClient.lyrical1();
                    VideoStore.cachedName = CipherClient.lyrical2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "lyrical");
                    startActivity(intent);
                }
                if (view == festival) {
                    VideoStore.cachedPath = CipherClient.festival1();
                    VideoStore.cachedName = CipherClient.festival2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "festival");
                    startActivity(intent);
                }
                if (view == cool) {
                    VideoStore.cachedPath = CipherClient.cool1();
                    VideoStore.cachedName = CipherClient.cool2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "cool");
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The dialog is closed here because onAdLoaded, which would otherwise close it,
                // never runs on failure.
                AdLoadDialog.dismiss();
                if (view == love) {
                    VideoStore.cachedPath = CipherClient.love1();
                    VideoStore.cachedName = CipherClient.love2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "love");
                    startActivity(intent);
                }
                if (view == greeting) {
                    VideoStore.cachedPath = CipherClient.greeting1();
                    VideoStore.cachedName = CipherClient.greeting2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "greeting");
                    startActivity(intent);
                }
                if (view == music) {
                    VideoStore.cachedPath = CipherClient.music1();
                    VideoStore.cachedName = CipherClient.music2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "music");
                    startActivity(intent);
                }
                if (view == lyrical) {
                    VideoStore.cachedPath = CipherClient.lyrical1();
                    VideoStore.cachedName = CipherClient.lyrical2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "lyrical");
                    startActivity(intent);
                }
                if (view == festival) {
                    VideoStore.cachedPath = CipherClient.festival1();
                    VideoStore.cachedName = CipherClient.festival2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "festival");
                    startActivity(intent);
                }
                if (view == cool) {
                    VideoStore.cachedPath = CipherClient.cool1();
                    VideoStore.cachedName = CipherClient.cool2();
                    Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                    intent.putExtra("category", "cool");
                    startActivity(intent);
                }
            }

            @Override
            public void onAdLoaded() {
                // The dialog is closed only when the ad is ready, so the ad replaces the spinner
                // without a gap.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    AdLoadDialog.dismiss();
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
            }
        });
    }


    /**
     * Order matters: templates must exist before a response can add to it, and setupViews needs
     * the found views. The dialog is created after the request is queued, but the response is
     * delivered on this same main thread later, so the dialog is already showing when it arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ae_list_layout, container, false);
        templates = new ArrayList <>();
        context = getContext();
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        nointernet = (ImageView) view.findViewById(R.id.nointernet);
        love = view.findViewById(R.id.love);
        greeting = view.findViewById(R.id.greeting);
        music = view.findViewById(R.id.music);
        lyrical = view.findViewById(R.id.lyrical);
        festival = view.findViewById(R.id.festival);
        cool = view.findViewById(R.id.cool);
        creation = view.findViewById(R.id.creation);
        video_maker = view.findViewById( R.id.video_maker );

        setupViews();


        initHandler();
        loadInitialPage();
        loadNativeAds();
        // The network check only chooses between the dialog and the offline image; the page
        // request has already been queued either way, and its error listener shows the toast.
        if (VideoStore.isNetworkAvailable(getContext())) {
            nointernet.setVisibility(View.GONE);
            AdLoadDialog = new Dialog(getContext(), R.style.UserDialog);
            AdLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            AdLoadDialog.setCancelable(false);

            AdLoadDialog.setContentView(R.layout.data_loading);
            AdLoadDialog.show();
        } else {
            nointernet.setVisibility(View.VISIBLE);

        }

        // Starts the love category first, then shows the shared interstitial from AdManager on top
        // only if it has already loaded; an unloaded ad never delays navigation.
        love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoStore.cachedPath = CipherClient.love1();
                VideoStore.cachedName = CipherClient.love2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "love");
                startActivity(intent);

                // The return value of getInstance is discarded; the ad is read through the static
                // getInterstitialAd.
                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Same flow as the love tile, with the greeting path, name and category extra.
        greeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoStore.cachedPath = CipherClient.greeting1();
                VideoStore.cachedName = CipherClient.greeting2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "greeting");
                startActivity(intent);

                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Same flow as the love tile, with the music path, name and category extra.
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoStore.cachedPath = CipherClient.music1();
                VideoStore.cachedName = CipherClient.music2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "music");
                startActivity(intent);

                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Same flow as the love tile, with the lyrical path, name and category extra.
        lyrical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoStore.cachedPath = CipherClient.lyrical1();
                VideoStore.cachedName = CipherClient.lyrical2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "lyrical");
                startActivity(intent);

                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Same flow as the love tile, with the festival path, name and category extra.
        festival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoStore.cachedPath = CipherClient.festival1();
                VideoStore.cachedName = CipherClient.festival2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "festival");
                startActivity(intent);

                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Same flow as the love tile, with the cool path, name and category extra.
        cool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoStore.cachedPath = CipherClient.cool1();
                VideoStore.cachedName = CipherClient.cool2();
                Intent intent = new Intent(getContext(), AECategoryListActivity.class);
                intent.putExtra("category", "cool");
                startActivity(intent);

                AdManager.getInstance();

                InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // Creation button
        creation.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MarketActivity directly, without an ad and without changing the VideoStore
                // fields.
                Intent intent = new Intent( getContext(), MarketActivity.class);
                startActivity(intent);
            }
        } );

        // video maker
        video_maker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens an app store listing only when a network is available; otherwise a toast
                // is shown.
                if (VideoStore.isNetworkAvailable(getContext())) {

                    String str;

                    str = "http://play.google.com/store/apps/details?id=videomedia.photovideomaker";
                    Uri uri = Uri.parse(str);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the listing out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Retries the same URI without the extra flags; if no activity handles
                        // that either, ActivityNotFoundException propagates from this listener.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=videomedia.photovideomaker")));
                    }


                } else {
                    Toast.makeText(getActivity(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}

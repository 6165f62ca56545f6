/*
 * Shows a splash screen with a storage-permission prompt, configures the video-editing SDK and
 * then opens MainPageActivity. onCreate builds the views, restores the saved DemoConfig, turns it
 * into UI and export configurations for the SDK service, and registers a callback for edit
 * results. Tapping the allow image asks for storage permissions, or, once they are held, opens the
 * main page and may show an interstitial ad. onRequestPermissionsResult and onActivityResult carry
 * on the two asynchronous paths: SDK setup with the watermark copy, and handing an edited video to
 * the media utilities.
 */
package status.deovi.statusvideo.maker.Utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.Watermark;
import com.rd.veuisdk.BaseActivity;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SdkService;
import com.rd.veuisdk.manager.ExportConfiguration;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.manager.UIConfiguration.Builder;
import com.rd.veuisdk.manager.UIConfiguration.ClipEditingModules;
import com.rd.veuisdk.manager.UIConfiguration.EditAndExportModules;

import status.deovi.statusvideo.maker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.DemoConfig;
import com.google.android.gms.ads.InterstitialAd;
import unnamed.MediaUtils;
import unnamed.VideoStore;

@TargetApi(23)
public class MainActivity extends BaseActivity {
    private final String TAG = "MainActivity";
    private LinearLayout countLayout;
    private ImageView allowView;
    private DemoConfig config;
    /**
     * Replaced in onCreate by a path under the application's files directory, before
     * initSdkConfiguration reads it for the export watermark.
     */
    private String watermarkPath = Environment.getExternalStorageDirectory() + "/watermark.png";
    /**
     * Maps activity request codes to handlers. It is created lazily by putResultCallback, so it
     * stays null until a callback is registered.
     */
    private SparseArray<MainActivity.ResultCallback> resultCallbacks;
    private Animation blinkAnimation;
    private RelativeLayout secondLayout;
    private RelativeLayout firstLayout;
    private final int exportRequestCode = 102;
    private boolean isMarshmallow;
    /**
     * Registered under request code 102. A result code of -1 is Activity.RESULT_OK, and the edited
     * file's path arrives in the "edit_result" extra. Nothing happens if the edit was cancelled,
     * the intent is null or the extra is missing.
     */
    private ResultCallback editResultCallback = new ResultCallback() {
        public void onResult(Context context, int resultCode, Intent data) {
            if (resultCode == -1 && data != null) {
                String videopath = data.getStringExtra("edit_result");
                if (videopath != null) {
                    Log.d(MainActivity.this.TAG, videopath);
                    MainActivity.this.handleEditResult(videopath);
                }
            }

        }
    };

    private AdManager manager;
    private LinearLayout privacyLayout;
    public final int permissionRequestCode = 1;
    private Button languageButton;
    private String[] languages = null;


    /**
     * Registering twice under the same request code replaces the earlier callback.
     */
    private void putResultCallback(int requestCode, MainActivity.ResultCallback resultCallback) {
        if (this.resultCallbacks == null) {
            this.resultCallbacks = new SparseArray();
        }

        this.resultCallbacks.put(requestCode, resultCallback);
    }

    /**
     * Points every online resource endpoint at the single config.baseUrl, and turns MV on or off
     * from config.mvEnabled. The cloud-music call also passes attribution text and the signature
     * string resource.
     */
    private void configureOnlineResources(UIConfiguration.Builder builder, DemoConfig config) {
        String root = config.baseUrl;
        builder.enableNewMV(config.mvEnabled, root).setTitlingUrl(root).setFontUrl(root).setSpecialEffectsUrl(root).setFilterUrl(root).setTransitionUrl(root).setNewMusicUrl(root).setNewCloudMusicUrl(root, "Jason Shaw", "audionautix.com", "https://audionautix.com", this.getString(R.string.yunmusic_sign), "http://d.56show.com/accredit/accredit.jpg");
    }

    /**
     * Registers the new video with MediaUtils, then opens it in a player.
     */
    private void handleEditResult(String videopath) {
        MediaUtils.registerVideo(this, videopath);
        MediaUtils.openVideoPlayer(this, videopath);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no package of that name is installed,
     * and that exception becomes false.
     */
    public static boolean isPackageInstalled(Context context ,String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns the DemoConfig into an SDK UIConfiguration and ExportConfiguration. Most flags map one
     * to one from config fields. Filter type 3 is fixed and the transition clip-editing module is
     * always visible.
     */
    private void initSdkConfiguration() {
        this.config = this.getConfig();
        Builder builder = (new Builder()).enableSoundEffect(this.config.soundEffectEnabled).enableDraft(this.config.draftEnabled).useCustomAlbum(this.config.customAlbum).enableWizard(this.config.wizardEnabled).enableAutoRepeat(this.config.autoRepeat).setVoiceLayoutType(this.config.voiceLayoutType).setAlbumSupportFormat(this.config.albumSupportFormat).setVideoProportion(this.config.videoProportion).setFilterType(3).setMediaCountLimit(this.config.mediaCountLimit).enableAlbumCamera(this.config.albumCamera).setEditAndExportModuleVisibility(EditAndExportModules.SOUNDTRACK, this.config.soundtrackVisible).setEditAndExportModuleVisibility(EditAndExportModules.DUBBING, this.config.dubbingVisible).setEditAndExportModuleVisibility(EditAndExportModules.FILTER, this.config.filterVisible).setEditAndExportModuleVisibility(EditAndExportModules.TITLING, this.config.titlingVisible).setEditAndExportModuleVisibility(EditAndExportModules.SPECIAL_EFFECTS, this.config.specialEffectsVisible).setEffectUrl("http://d.56show.com/filemanage2/public/filemanage/file/appData").setEditAndExportModuleVisibility(EditAndExportModules.EFFECTS, this.config.effectsVisible).setEditAndExportModuleVisibility(EditAndExportModules.CLIP_EDITING, this.config.clipEditingVisible).setClipEditingModuleVisibility(ClipEditingModules.IMAGE_DURATION_CONTROL, this.config.imageDurationVisible).setClipEditingModuleVisibility(ClipEditingModules.EDIT, this.config.editVisible).setClipEditingModuleVisibility(ClipEditingModules.TRIM, this.config.trimVisible).setClipEditingModuleVisibility(ClipEditingModules.VIDEO_SPEED_CONTROL, this.config.speedVisible).setClipEditingModuleVisibility(ClipEditingModules.SPLIT, this.config.splitVisible).setClipEditingModuleVisibility(ClipEditingModules.COPY, this.config.copyVisible).setClipEditingModuleVisibility(ClipEditingModules.PROPORTION, this.config.proportionVisible).setClipEditingModuleVisibility(ClipEditingModules.SORT, this.config.sortVisible).setClipEditingModuleVisibility(ClipEditingModules.TEXT, this.config.textVisible).setClipEditingModuleVisibility(ClipEditingModules.REVERSE, this.config.reverseVisible).setClipEditingModuleVisibility(ClipEditingModules.TRANSITION, true);
        // Chooses between the shared base-URL endpoints and a fixed set of MV, music and
        // cloud-music endpoints.
        if (this.config.useOnlineResources) {
            configureOnlineResources(builder, this.config);
        } else {
            builder.enableMV(this.config.mvEnabled, "http://dianbook.17rd.com/api/shortvideo/getmvprop3").setMusicUrl("http://dianbook.17rd.com/api/shortvideo/getbgmusic").setCloudMusicUrl("http://dianbook.17rd.com/api/shortvideo/getcloudmusic");
        }

        UIConfiguration uiConfig = builder.enableLocalMusic(this.config.localMusicEnabled).enableTitlingAndSpecialEffectOuter(this.config.titlingAndSpecialEffectOuter).get();
        // Export settings: video size capped at 640, bit rate 4.0, 30 fps and a 2.0 trailer. The
        // image watermark path is set only when watermarkEnabled is true. The text watermark is
        // white (-1, 0xFFFFFFFF) with a black shadow (-16777216, 0xFF000000).
        ExportConfiguration exportConfig = (new com.rd.veuisdk.manager.ExportConfiguration.Builder()).setSavePath(null).setVideoMaxWH(640).setVideoBitRate(4.0D).setVideoFrameRate(30).setTrailerPath(this.config.trailerPath).setTrailerDuration(2.0F).setVideoDuration(this.config.videoDuration).setImportVideoDuration(0.0F).setWatermarkPath(this.config.watermarkEnabled ? this.watermarkPath : null).setWatermarkShowMode(Watermark.MODE_DEFAULT).enableTextWatermark(this.config.textWatermarkEnabled).setTextWatermarkContent("watarmark").setTextWatermarkSize(10).setTextWatermarkColor(-1).setTextWatermarkShadowColor(-16777216).setWatermarkPosition(this.config.watermarkPosition).get();
        SdkService service = SdkEntry.getSdkService();
        // If the SDK service is not available yet, both configurations are dropped and nothing is
        // applied.
        if (service != null) {
            service.initConfiguration(exportConfig, uiConfig);
        }

    }

    /**
     * Request code 1 must match the check in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    private void registerEditCallback() {
        this.putResultCallback(102, this.editResultCallback);
    }


    /**
     * Creates a default DemoConfig the first time it is called, so callers never receive null from
     * it.
     */
    private DemoConfig getConfig() {
        if (this.config == null) {
            this.config = new DemoConfig();
        }

        return this.config;
    }

    /**
     * Copies the bundled watermark.png to watermarkPath only when MediaUtils reports the file as
     * not valid. A progress dialog is shown on the UI thread in onPreExecute, the copy runs in
     * doInBackground, and onPostExecute closes the dialog.
     */
    private void copyWatermarkAsset() {
        if (!MediaUtils.isValidFile(this.watermarkPath)) {
            (new AsyncTask<Integer, Integer, Integer>() {
                private ProgressDialog progressDialog;

                protected void onPreExecute() {
                    this.progressDialog = ProgressDialog.show(MainActivity.this, null, MainActivity.this.getString(R.string.export_asset));
                }

                @Override
                protected Integer doInBackground(Integer... integers) {
                    MediaUtils.copyAsset(MainActivity.this.getAssets(), "watermark.png", MainActivity.this.watermarkPath);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            }).execute(new Integer[0]);
        }

    }

    /**
     * Reads from the "demo" preferences file in mode 0 (private), under the key "CONFIG_DATA". It
     * passes the instance from getConfig, which creates a default one if none exists yet.
     */
    private void restoreConfig() {
        SharedPreferences preferences = this.getSharedPreferences("demo", 0);
        this.config = SdkService.restoreObject(preferences, "CONFIG_DATA", this.getConfig());
    }

    /**
     * Both the read and the write permission must be granted for this to return true.
     */
    public boolean hasStoragePermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so the activity's views get its font
     * handling.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Dispatches results by request code to the registered callback. A code with no registered
     * callback is ignored, and super is not called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.resultCallbacks != null) {
            MainActivity.ResultCallback resultCallback = this.resultCallbacks.get(requestCode);
            if (resultCallback != null) {
                resultCallback.onResult(this, resultCode, data);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity brought to front from an existing task: close this instance
        if ((this.getIntent().getFlags() & 4194304) != 0) {
            this.finish();
        } else {
            // The rest of onCreate runs only for a new launch, not when an existing task is
            // brought to the front.
            this.setContentView(R.layout.activity_main_layout);
            // If ad-manager setup throws, the exception is swallowed and the splash screen still
            // loads.
            try {
                this.manager = AdManager.getInstance();
                AdManager.init(getApplicationContext());
            } catch (Exception e) {

            }
            // The ads flag depends only on whether this one package is installed on the device.
            VideoStore.adsEnabled = MainActivity.isPackageInstalled(getApplicationContext(), "com.facebook.katana");
            // AppImpl is assumed to be the Application class; the cast fails otherwise.
            this.watermarkPath = ((AppImpl)this.getApplication()).getFilesPath() + "/watermark.png";
            this.secondLayout = (RelativeLayout)this.findViewById(R.id.secondlayout);

            this.firstLayout = (RelativeLayout)this.findViewById(R.id.firstlayout);
            // The count layout's background must be an AnimationDrawable for the cast on the next
            // line to work.
            this.countLayout = (LinearLayout)this.findViewById(R.id.count);
            ((AnimationDrawable)this.countLayout.getBackground()).start();
            this.firstLayout.setVisibility(View.VISIBLE);
            this.secondLayout.setVisibility(View.GONE);
            this.isMarshmallow = CoreUtils.hasM();
            this.allowView = (ImageView)this.findViewById(R.id.allow);
            // On API 23 and above, a tap without both storage permissions only requests them, and
            // onRequestPermissionsResult continues the flow. With permissions held, the main page
            // opens; when a network is available, a loaded interstitial ad is shown on top of it.
            this.allowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!MainActivity.this.hasStoragePermissions()) {
                            MainActivity.this.requestStoragePermissions();
                            return;
                        }

                        // The main page opens either way; with a network the interstitial ad also
                        // shows, but only if it has loaded.
                        if (VideoStore.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                            // The ad is shown only if it has already loaded; otherwise the method
                            // returns and only the main page is opened.
                            InterstitialAd activionHandelr = MainActivity.this.manager.getInterstitialAd();
                            if (!activionHandelr.isLoaded()) {
                                return;
                            }

                            activionHandelr.show();
                        } else {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (MainActivity.this.hasStoragePermissions()) {
                                if (VideoStore.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                                    MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                                    InterstitialAd activionHandelr = MainActivity.this.manager.getInterstitialAd();
                                    if (!activionHandelr.isLoaded()) {
                                        return;
                                    }

                                    activionHandelr.show();
                                } else {
                                    MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                                }
                            } else {
                                MainActivity.this.requestStoragePermissions();
                            }
                        } else if (Build.VERSION.SDK_INT < 23) {
                            // Below API 23 permissions come with installation, so this path sets
                            // up the SDK and the watermark copy directly before opening the main
                            // page.
                            if (!SdkEntry.isInitialized()) {
                                ((AppImpl)MainActivity.this.getApplication()).initSdk();
                            }

                            MainActivity.this.copyWatermarkAsset();
                            if (VideoStore.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                                InterstitialAd activionHandelr = MainActivity.this.manager.getInterstitialAd();
                                if (!activionHandelr.isLoaded()) {
                                    return;
                                }

                                activionHandelr.show();
                            } else {
                                MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MainPageActivity.class));
                            }
                        }
                    }
                }
            });
            this.privacyLayout = (LinearLayout)this.findViewById(R.id.privacy);
            this.privacyLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // With no network the tap does nothing. Otherwise VideoStore.defaultPath is
                    // opened with a VIEW intent.
                    if (VideoStore.isNetworkAvailable(MainActivity.this)) {
                        Uri uri = Uri.parse(VideoStore.defaultPath);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        MainActivity.this.startActivity(intent);
                    }

                }
            });
            this.blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
            this.allowView.startAnimation(this.blinkAnimation);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    MainActivity.this.countLayout.setVisibility(View.GONE);
                    MainActivity.this.allowView.setVisibility(View.VISIBLE);
                    MainActivity.this.findViewById(R.id.allowWord).setVisibility(View.VISIBLE);
                }
            }, 5000L);
            // Order matters here: the saved config must be restored before initSdkConfiguration
            // reads it through getConfig, and the edit callback must be registered before any
            // result can arrive.
            this.restoreConfig();
            this.initSdkConfiguration();
            this.registerEditCallback();
            this.languageButton = (Button)this.findViewById(R.id.btnLanguage);
            this.languages = this.getResources().getStringArray(R.array.language);
        }
    }

    /**
     * A NullPointerException thrown by SdkEntry.onExitApp is ignored so that destroying the
     * activity does not crash.
     */
    public void onDestroy() {
        super.onDestroy();

        try {
            SdkEntry.onExitApp(this);
        } catch (NullPointerException e) {

        }

    }

    /**
     * Only the first grant result is checked, which is the read permission in the request's order.
     * When it is granted, the SDK is set up if needed, the watermark copy starts and the main page
     * opens without the ad step. A denial leaves the user on the splash screen.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (!SdkEntry.isInitialized()) {
                    ((AppImpl)this.getApplication()).initSdk();
                }

                this.copyWatermarkAsset();
                this.startActivity(new Intent(this.getApplicationContext(), MainPageActivity.class));
            }
        }

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Click handler that opens the main page only for the view whose id is aeDefaultTempList.
     */
    public void onVideo(View view) {
        if (view.getId() == R.id.aeDefaultTempList) {
            this.startActivity(new Intent(getApplicationContext(), MainPageActivity.class));
        }
    }

    /**
     * Implemented by handlers stored in resultCallbacks. It receives the activity as the context
     * along with the raw result code and intent.
     */
    interface ResultCallback {
        void onResult(Context context, int resultCode, Intent data);
    }
}

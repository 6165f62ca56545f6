/*
 * Static entry point the app calls to set up the SDK. initialize prepares paths, settings and the
 * effect and special databases, stores the result callback with SdkEntryHandler, creates the
 * shared SdkService once and then starts the engine. The debug flag must be set before initialize
 * for the engine to get it. onCustomizeAlbum and videoTrim let app-provided screens set their
 * activity results with the extras the SDK reads.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.vecore.RdVECore;
import com.rd.vecore.exception.InitializeException;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.database.EffectData;
import com.rd.veuisdk.database.SpecialData;
import com.rd.veuisdk.utils.AppConfiguration;
import com.rd.veuisdk.utils.PathUtils;

import java.util.ArrayList;

/**
 * The app's entry into the SDK: starts the engine and the SDK's folders, settings and databases,
 * and takes back the answers of the app's own screens that stand in for SDK ones.
 */
public class SdkEntry {
    private static final String TAG = "SdkEntry";
    /**
     * Read only inside initialize, where it is passed to the engine's initialize.
     */
    private static boolean debugLog;
    /**
     * Created on the first initialize and kept across later calls, so configuration handed to it
     * survives a retried initialize.
     */
    private static SdkService sdkService;

    /**
     * How the SDK tells the app of a finished job: the context it ran in, a result code and the
     * result's data.
     */
    public interface SdkCallback {
        void onResult(Context context, int resultCode, Intent data);
    }

    /**
     * Takes effect at the next initialize.
     */
    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /**
     * The SDK's folders go under dataPath. When the engine refuses to start (no storage
     * permission, no keys, unsupported CPU) the failure is logged and isInitialized stays false;
     * calling again later retries.
     */
    public static void initialize(Context context, String dataPath, String appKey, String appSecret, SdkCallback callback) {
        // Only the application context is passed on, so none of these helpers receives the calling
        // activity.
        Context app = context.getApplicationContext();
        PathUtils.initialize(app, dataPath);
        AppConfiguration.initialize(app);
        EffectData.getInstance().initialize(app);
        SpecialData.getInstance().initialize(app);
        // The callback is replaced on every call, so results go to the callback from the most
        // recent initialize.
        SdkEntryHandler.getInstance().callback = callback;
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        try {
            // Runs after the folders and databases are set up; if it fails, those stay in place
            // and a later call redoes them all.
            RdVECore.initialize(app, dataPath, appKey, appSecret, debugLog);
        } catch (InitializeException e) {
            Log.e(TAG, "initialize: " + e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return RdVECore.isInitialized();
    }

    /**
     * Null until initialize has run.
     */
    public static SdkService getSdkService() {
        return sdkService;
    }

    /**
     * Frees the engine's registered MVs and fonts.
     */
    public static void onExitApp(Context context) {
        RdVECore.recycle();
    }

    /**
     * The media the app's own album picked become the result of that album's activity, as the
     * SDK's media picker returns them: MediaObjects under "extra_media_list".
     */
    public static void onCustomizeAlbum(Activity activity, ArrayList<String> paths) {
        // Each path becomes one MediaObject, in the album's order.
        ArrayList<MediaObject> medias = new ArrayList<>();
        for (String path : paths) {
            medias.add(new MediaObject(activity, path));
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", medias));
    }

    /**
     * The trim mode the app's dialog chose (0 trim, 1 trim by time) becomes that dialog's result,
     * under "trim_mode".
     */
    public static void videoTrim(Activity activity, int mode) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("trim_mode", mode));
    }
}

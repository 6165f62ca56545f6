/*
 * Application subclass that, when the process starts, first registers Crashlytics crash reporting
 * including native crashes. It then initializes the video editing SDK with the app's files
 * directory and a callback from SdkCallbackFactory. Last, it installs a default font through
 * Calligraphy, which each activity applies by wrapping its context.
 */
package status.deovi.statusvideo.maker.Utils;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.rd.veuisdk.MyCrashHandler;
import com.rd.veuisdk.SdkEntry;

import status.deovi.statusvideo.maker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import io.fabric.sdk.android.Fabric;
import unnamed.AppInitializer;
import unnamed.SdkCallbackFactory;

public class AppImpl extends Application {

    private String filesPath;

    public void initSdk() {
        SdkEntry.enableDebugLog(true);
        filesPath = getFilesDir().getAbsolutePath();
        SdkEntry.initialize(this, filesPath, "YOUR_APP_KEY", "YOUR_APP_SECRET",
                new SdkCallbackFactory().create());
        MyCrashHandler.getInstance().init(this);
        AppInitializer.init(this);
    }

    /**
     * Returns null until initSdk has run; onCreate calls initSdk right after registering crash
     * reporting.
     */
    public String getFilesPath() {
        return filesPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        initSdk();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Thanmon.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}

package unnamed;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * App-wide setup after the SDK: Fresco, which the SDK's image views need before they inflate, and
 * the first interstitial, so that the splash screen's check can find it loaded.
 */
public class AppInitializer {
    public static void init(Application application) {
        Fresco.initialize(application);
        AdManager.loadInterstitialAd(application);
    }
}

package unnamed;

import android.app.Application;

/**
 * App-wide setup after the SDK: the first interstitial is requested, so that the splash screen's
 * check can find it loaded.
 */
public class AppInitializer {
    public static void init(Application application) {
        AdManager.loadInterstitialAd(application);
    }
}

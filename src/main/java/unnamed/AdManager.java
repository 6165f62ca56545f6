/*
 * Keeps one InterstitialAd in static fields shared by every caller; getInstance returns an object
 * with no state of its own. init(Context) must come before init() or getInterstitialAd, since the
 * ad is built from the stored application context.
 */
package unnamed;

import android.content.Context;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's one interstitial ad, so that screens can show it once it has loaded and ask
 * for the next one otherwise.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private static Context appContext;
    private static InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        return instance;
    }

    /** Remembers the application context and makes the interstitial. */
    public static void init(Context context) {
        // The application context is kept instead of the caller's, so the static field never holds
        // an activity.
        appContext = context.getApplicationContext();
        init();
    }

    /** Makes the interstitial if there is none yet. */
    public static void init() {
        // Later calls reuse the first ad, so its ad unit is set only once.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(VideoStore.adIdInterstitial1);
        }
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /** Requests an interstitial, to be shown on a later action. */
    public static void loadInterstitialAd(Context context) {
        init(context);
        // Each call asks for a new ad on the same object.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

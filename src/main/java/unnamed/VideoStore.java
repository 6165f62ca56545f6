/*
 * Static state and helpers for the whole process: ad unit and placement identifiers, flags, the
 * current video path, the video list endpoint and the shared videoPaths list. scanVideos fills
 * videoPaths from a directory, and isNetworkAvailable gates the adapters' network actions. The
 * fields are plain public statics with no synchronization, shared by every class that reads them.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rd.veuisdk.ae.model.DefaultMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoStore {

    public static String defaultPath = "";
    public static boolean adsEnabled;
    public static boolean premiumEnabled;
    public static boolean loggingEnabled;
    public static String currentVideo;
    public static String adIdBanner1 = "ADMOB_AD_UNIT_ID_1";
    public static String adIdInterstitial1 = "ADMOB_AD_UNIT_ID_2";
    public static String adIdBanner2 = "ADMOB_AD_UNIT_ID_1";
    public static String adIdInterstitial2 = "ADMOB_AD_UNIT_ID_2";
    public static String adIdBanner3 = "ADMOB_AD_UNIT_ID_1";
    public static String adIdInterstitial3 = "ADMOB_AD_UNIT_ID_2";
    public static String adIdNative = "ADMOB_AD_UNIT_ID_1";
    public static String fbPlacementIdBanner = "FB_PLACEMENT_ID_1";
    public static String fbPlacementIdNative = "FB_PLACEMENT_ID_2";
    public static String fbPlacementIdInterstitial = "FB_PLACEMENT_ID_3";
    public static String fbPlacementIdReward = "FB_PLACEMENT_ID_4";
    public static String videoListUrl = "http://www.videoapi.example/json_data/video.php";
    public static String cachedPath;
    public static String cachedName;


    public static List<DefaultMedia> mediaList = new ArrayList<>();
    /**
     * VideoListFragment refills this list and hands this same object to VideoListAdapter, so both
     * work on the same contents.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();


    /**
     * Walks listFiles from the last entry to the first and appends each qualifying path without
     * clearing the list first. listFiles returns null when the directory does not exist or cannot
     * be read, and then nothing is added.
     */
    public static void scanVideos(File directory) {
        File[] list = directory.listFiles();
        if (list != null) {
            for (int i = list.length - 1; i >= 0; i--) {

                String name = list[i].toString();
                File f = new File(name);
                Log.d("1.2" + f.length(), "1.2" + f.length());
                // Files of 1 KB or less are skipped as invalid
                if (f.length() <= (1024)) {
                    Log.i("Invalid Video", "Delete Video");
                } else {
                    // The test is a substring match on the full path, so ".mp4" anywhere in it
                    // passes, not only at the end.
                    if (f.toString().contains(".mp4")) {
                        videoPaths.add(name);
                    }
                }
                System.out.println(name);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a connection that is still being set up; with no
        // active network the result is false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

}

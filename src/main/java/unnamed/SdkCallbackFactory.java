/*
 * Builds an SdkEntry.SdkCallback that only writes a debug log line for a successful result and
 * ignores every other outcome.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.veuisdk.SdkEntry;

/**
 * Makes the callback through which the SDK tells the app of its results.
 */
public class SdkCallbackFactory {
    private static final String TAG = "SdkCallback";

    /**
     * The callback logs the path of each video the SDK exported.
     */
    public SdkEntry.SdkCallback create() {
        return new SdkEntry.SdkCallback() {
            @Override
            public void onResult(Context context, int resultCode, Intent data) {
                // Cancelled or failed results and a missing intent are dropped silently; if the
                // intent lacks the "edit_result" extra, the log reads "exported: null".
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Log.d(TAG, "exported: " + data.getStringExtra("edit_result"));
                }
            }
        };
    }
}

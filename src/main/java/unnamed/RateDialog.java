/*
 * Shows a rating dialog whose star bar animates until the user touches it. "Rate now" always saves
 * the rated flag, and for ratings of four or more it also opens the app's store page. "Maybe
 * later" only dismisses the dialog. All state sits in static fields shared across calls, so each
 * showRateDialog call replaces the preferences helper, bar and animator left by the previous one.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import status.deovi.statusvideo.maker.R;

public class RateDialog {

    /**
     * Assigned on each showRateDialog call and used by the Rate Now handler when the rating is
     * high enough.
     */
    private static PrefsHelper preferences;
    private static String ratingPrefix = "";
    /**
     * Null until a button sets it; kept only in memory.
     */
    public static Boolean rated;

    /**
     * Key written by saveRatedFlag; the Rate Now handler also writes the same literal directly.
     */
    private static String ratingNotShowKey = "ratedialog";
    private static String firstLaunchKey = "first_launch_pref";
    private static String lastLaunchKey = "last_launch_pref";
    private static long lastLaunchTime;
    private static RatingBar ratingBar;
    public static Float currentRating;
    private static ObjectAnimator ratingAnimator;

    public static void showRateDialog(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_rate_new);
        preferences = new PrefsHelper(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        final TextView RateNow = (TextView) dialog.findViewById(R.id.RateNow);

        TextView MaybeLater = (TextView) dialog.findViewById(R.id.MaybeLater);
        TextView tv = (TextView) dialog.findViewById(R.id.text1);
        TextView text2 = (TextView) dialog.findViewById(com.facebook.R.id.text2);

        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        currentRating = ratingBar.getRating();

        ratingAnimator = ObjectAnimator.ofFloat(ratingBar, "rating", (float) 0, (float) 5);
        ratingAnimator.setDuration(1500);
        // 15 repeats after the first run give 16 sweeps from 0 to 5 stars, about 24 seconds at 1.5
        // seconds each.
        ratingAnimator.setRepeatCount(15);
        ratingAnimator.start();
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch to the bar itself, so the user can still drag
                // to set a rating.
                ratingAnimator.cancel();
                return false;
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked, so values set by the animation also land here, and
                // pressing Rate Now mid-animation uses the animated value.
                currentRating = rating;

            }
        });

        RateNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RateDialog.saveRatedFlag(context, true);
                // For example, 3.5 only dismisses, while 4.0 goes to the store; the flag was saved
                // either way.
                if (currentRating < 4) {

                    dialog.dismiss();

                } else {

                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(goToMarket);
                            // Dismissed only when the store opens; with no store app a toast shows
                            // and the dialog stays open, but rated and the key are still set
                            // below.
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Unable to find market app", Toast.LENGTH_SHORT).show();
                        }
                        RateDialog.rated = true;
                        preferences.putValue("ratedialog", "true");
                    } catch (Exception e) {

                    }
                }
            }
        });

        MaybeLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike Rate Now, nothing is written to preferences here.
                RateDialog.rated = true;
            }
        });


        dialog.show();
    }

    public static void saveRatedFlag(Context context, boolean rated) {
        // The flag VideoPlayerActivity reads through PrefsHelper: any value keeps the dialog away.
        new PrefsHelper(context).putValue(ratingNotShowKey, rated ? "true" : "");
    }


}

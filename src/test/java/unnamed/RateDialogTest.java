/*
 * Tests RateDialog on a bare activity. rate() shows the dialog, sets the stars and presses
 * RateNow. Each test then checks whether a store intent was started and whether PrefsHelper holds
 * the "ratedialog" flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import status.deovi.statusvideo.maker.R;

/** The player's rating dialog (J14): four stars or more open the store page; any rating is remembered. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private Dialog rate(Activity activity, float stars) {
        RateDialog.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.ratingbar);
        // A touch stops the stars' sweep, as the user's does.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        bar.setRating(stars);
        dialog.findViewById(R.id.RateNow).performClick();
        return dialog;
    }

    @Test
    public void highRatingOpensTheStoreAndIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Five stars is at least four, so pressing RateNow must open the store page.
        rate(activity, 5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store link uses the activity's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        // The flag is stored as the string "true", not as a boolean.
        assertEquals("true", new PrefsHelper(activity).getValue("ratedialog"));
    }

    @Test
    public void lowRatingClosesAndIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two stars is below four, so the dialog closes without starting anything.
        Dialog dialog = rate(activity, 2);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("the flag the player reads", "true", new PrefsHelper(activity).getValue("ratedialog"));
    }
}

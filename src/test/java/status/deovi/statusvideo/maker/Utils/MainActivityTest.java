/*
 * Checks the splash activity's allow flow. The splash helper builds the activity and checks that
 * the allow button starts invisible, shows after five seconds of looper time, and that the count
 * view is gone. With storage already granted, a click goes straight to the main page. Without the
 * grant, the click requests both storage permissions with code 1, and delivering the grant
 * initialises the SDK and then starts the main page.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.rd.vecore.RdVECore;
import com.rd.veuisdk.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import status.deovi.statusvideo.maker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity splash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View allow = activity.findViewById(R.id.allow);
        assertEquals(View.INVISIBLE, allow.getVisibility());
        // Five seconds of looper time is enough for the delayed reveal of the allow button.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, allow.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.count).getVisibility());
        return activity;
    }

    @Test
    public void allowOpensTheMainPageWhenStorageIsGranted() {
        // Granting before the activity exists makes the click skip the permission request
        // entirely.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = splash();
        activity.findViewById(R.id.allow).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void allowAsksForStorageFirstAndTheGrantStartsTheSdkAndTheMainPage() {
        // Resets the static flag so the later isInitialized check proves the grant started the
        // SDK, not an earlier test.
        ReflectionHelpers.setStaticField(RdVECore.class, "initialized", false);
        MainActivity activity = splash();
        activity.findViewById(R.id.allow).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with the request
        // action. Nothing else follows it, so the main page waits for the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // Grants in the shadow as well as in the callback, so any later permission check by the
        // activity agrees with the delivered result.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(SdkEntry.isInitialized());
        assertEquals(MainPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}

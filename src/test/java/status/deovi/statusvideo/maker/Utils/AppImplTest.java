/*
 * Checks the application class's start-up. With storage granted, onCreate initialises the SDK
 * under the app's files directory and sets the default font path. A second test confirms that
 * calling initSdk twice still passes a crash to the previously installed default handler exactly
 * once.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.rd.vecore.RdVECore;
import com.rd.veuisdk.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@RunWith(RobolectricTestRunner.class)
public class AppImplTest {

    @Test
    public void startInitialisesTheSdkInTheFilesDirOnceStorageIsGranted() {
        AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();
        // Resets the core's static flag so this test sees a fresh initialisation even if an
        // earlier test in the same process already ran one.
        ReflectionHelpers.setStaticField(RdVECore.class, "initialized", false);
        // Grants both storage permissions before onCreate, since the test expects the SDK to start
        // only once storage is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onCreate();
        assertTrue(SdkEntry.isInitialized());
        assertTrue(SdkEntry.getSdkService() != null);
        String filesDir = app.getFilesDir().getAbsolutePath();
        assertEquals(filesDir, app.getFilesPath());
        // Both the core's asset directory and the UI template directory must sit under the files
        // directory.
        assertTrue(com.rd.vecore.utils.internal.PathUtils.getAssetDir().startsWith(filesDir));
        assertTrue(com.rd.veuisdk.utils.PathUtils.getTemplateDir().startsWith(filesDir));
        assertEquals("fonts/Thanmon.ttf", CalligraphyConfig.get().getFontPath());
    }

    @Test
    public void aRepeatedInitSdkStillHandsCrashesToThePlatformHandler() {
        AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();
        // Saves the process-wide handler so it can be restored in the finally block.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final int[] delegated = {0};
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                delegated[0]++;
            }
        });
        try {
            app.initSdk();
            app.initSdk();
            // Invokes whatever default handler initSdk left installed. A single delegation shows
            // the repeated call did not chain the previous handler twice.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertEquals(1, delegated[0]);
        } finally {
            // Restores the original handler so later tests in the process are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

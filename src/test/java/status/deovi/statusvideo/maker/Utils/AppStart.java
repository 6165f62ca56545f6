/*
 * Walks through the app's first launch as a user would and saves a picture of each screen: the
 * splash, the saved-videos page and the templates page. A local TemplateServer supplies both the
 * cipher client's server property and the video list URL, and it is stopped in the finally block.
 * The splash's allow button and a delivered permission grant lead to the main page, whose activity
 * is built from the intent the splash started. The settle helper alternates looper idling with
 * real sleeps, so work running in real time can post its results.
 */
package status.deovi.statusvideo.maker.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import status.deovi.statusvideo.maker.R;
import templateserver.TemplateServer;
import unnamed.VideoStore;

/**
 * The app's start as a user sees it, with the template server stand-in on this machine:
 * mvn -B test -Dtest=AppStart. It writes a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TemplateServer server = TemplateServer.start(0);
        // Both the cipher client and VideoStore point at the local server before any activity is
        // built, so the first screens load from it.
        System.setProperty(CipherClient.SERVER_PROPERTY, server.url());
        VideoStore.videoListUrl = server.url() + "/json_data/video.php";
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // Five seconds of looper time lets the splash reach the state in which its allow
            // button is shown.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            shot(splash, "splash");

            // Allow, then grant storage in the system's request.
            splash.findViewById(R.id.allow).performClick();
            String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            shadowOf(splash.getApplication()).grantPermissions(storage);
            // Request code 1 matches the code the splash uses for its storage request; the grant
            // is delivered directly to the callback.
            splash.onRequestPermissionsResult(1, storage,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The splash may start other activities first, so started intents are drained until
            // the main page's intent appears.
            while (next != null && !MainPageActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
            settle(2000);
            shot(main, "my-videos");

            ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(1);
            settle(5000);
            shot(main, "templates");
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, where the network and image loads deliver, for about ms. */
    private static void settle(long ms) throws InterruptedException {
        // Under Robolectric, SystemClock follows the looper's clock, which each pass advances by
        // 50 ms. So settle(2000) runs about 40 passes with about 0.8 s of real sleep.
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so pictures land under whatever working directory the test runs
        // in.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}

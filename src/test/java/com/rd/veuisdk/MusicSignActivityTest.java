/*
 * Checks that the notice screen loads the image named by its "url" extra through Fresco and
 * displays it. A JPEG is written to the cache dir and its file URI is passed in. The test then
 * polls the main looper until a bitmap appears in the drawee's drawable tree, which shownBitmap
 * unwraps. Native graphics mode makes compress and decode work on real pixels.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import status.deovi.statusvideo.maker.R;

/** The cloud-music licence notice (J26) shows its image, loaded at the size it asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicSignActivityTest {

    @Test
    public void showsTheNoticeImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "accredit.jpg");
        // The image is only 300x500, smaller than the requested 1242x2063. So the cache check
        // below must be built with the same resize options as the activity's request, because they
        // form part of Fresco's bitmap cache key.
        Bitmap notice = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        notice.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            notice.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.fromFile(image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicSignActivity.class)
                .putExtra("url", uri.toString());
        MusicSignActivity activity = Robolectric.buildActivity(MusicSignActivity.class, intent).setup().get();
        // Fails early if the activity finished during setup, before any time is spent polling for
        // the image.
        assertFalse(activity.isFinishing());

        SimpleDraweeView drawee = activity.findViewById(R.id.simpleDraweeView);
        Bitmap shown = null;
        // Fresco fetches and decodes on its background executors, then sets the image on the main thread.
        for (int i = 0; i < 500 && shown == null; i++) {
            Thread.sleep(10);
            // Robolectric does not run posted main-thread tasks on its own, so each round flushes
            // the ones Fresco posted after decoding.
            ShadowLooper.idleMainLooper();
            shown = shownBitmap(drawee.getTopLevelDrawable());
        }
        assertNotNull("no image shown", shown);
        // The load asked for the notice's 1242x2063: the pipeline holds the image under that size.
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(1242, 2063)).build()));
    }

    /**
     * Walks the drawable tree depth-first and returns the first bitmap found. A BitmapDrawable
     * gives its bitmap, a wrapper is followed to its child, and a layered drawable is searched
     * layer by layer in order. Anything else, null included, gives null.
     */
    private static Bitmap shownBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof DrawableParent) {
            return shownBitmap(((DrawableParent) drawable).getDrawable());
        }
        if (drawable instanceof ArrayDrawable) {
            ArrayDrawable array = (ArrayDrawable) drawable;
            for (int i = 0; i < array.getNumberOfLayers(); i++) {
                Bitmap bitmap = shownBitmap(array.getDrawable(i));
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }
}

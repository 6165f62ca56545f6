/*
 * Runs once with the Application. Fresco is set up with buffer memory chunks and the Java
 * transcoder, then the first interstitial is requested.
 */
package unnamed;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * App-wide setup after the SDK: Fresco, which the SDK's image views need before they inflate, and
 * the first interstitial, so that the splash screen's check can find it loaded.
 */
public class AppInitializer {
    public static void init(Application application) {
        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        // AdManager keeps the application's context for the ad.
        AdManager.loadInterstitialAd(application);
    }
}

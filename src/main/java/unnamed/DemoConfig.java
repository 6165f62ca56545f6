/*
 * A plain settings holder with public mutable fields and no methods. Field initializers give the
 * defaults, and Java's zero values fill everything else.
 */
package unnamed;

import android.graphics.RectF;

/**
 * The editor settings the app keeps (as JSON in prefs "demo", key "CONFIG_DATA"). A new one
 * holds the builders' own defaults: every module visible, album camera and local music on, the
 * rest off or empty.
 */
public class DemoConfig {
    public String baseUrl;
    public boolean mvEnabled, soundEffectEnabled, draftEnabled, customAlbum, wizardEnabled, autoRepeat;
    /**
     * These are the only flags set to true besides the visibility flags.
     */
    public boolean albumCamera = true, localMusicEnabled = true;
    public boolean useOnlineResources, titlingAndSpecialEffectOuter, watermarkEnabled, textWatermarkEnabled;
    public boolean soundtrackVisible = true, dubbingVisible = true, filterVisible = true, titlingVisible = true,
            specialEffectsVisible = true, effectsVisible = true, clipEditingVisible = true;
    public boolean imageDurationVisible = true, editVisible = true, trimVisible = true, speedVisible = true,
            splitVisible = true, copyVisible = true, proportionVisible = true, sortVisible = true,
            textVisible = true, reverseVisible = true;
    /**
     * All 0 in a new instance, as is videoDuration; watermarkPosition, trailerPath and baseUrl
     * start as null.
     */
    public int voiceLayoutType, albumSupportFormat, videoProportion, mediaCountLimit;
    public float videoDuration;
    public RectF watermarkPosition;
    public String trailerPath;
}

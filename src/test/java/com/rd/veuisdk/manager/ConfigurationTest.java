/*
 * Plain JUnit checks, with no Android runtime, that the two configuration builders carry their
 * settings into the built objects. The UI builder starts with every module visible and removes
 * only those set to false, and a later call on the same module wins. The export builder keeps each
 * value as given, including a null save path.
 */
package com.rd.veuisdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void uiBuilderHidesOnlyTheModulesItIsTold() {
        UIConfiguration config = new UIConfiguration.Builder()
                .setMediaCountLimit(9)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.DUBBING, false)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SPLIT, false)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SPLIT, true)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.REVERSE, false)
                .setNewCloudMusicUrl("u", "artist", "title", "home", "sign", "img")
                .get();
        assertEquals(9, config.mediaCountLimit);
        assertFalse(config.editAndExportModules.contains(UIConfiguration.EditAndExportModules.DUBBING));
        // FILTER is never mentioned, so it stays in the default visible set.
        assertTrue(config.editAndExportModules.contains(UIConfiguration.EditAndExportModules.FILTER));
        assertTrue(config.clipEditingModules.contains(UIConfiguration.ClipEditingModules.SPLIT));
        assertFalse(config.clipEditingModules.contains(UIConfiguration.ClipEditingModules.REVERSE));
        assertEquals("sign", config.cloudMusicSign);
    }

    @Test
    public void exportBuilderKeepsItsValues() {
        // Each setter returns the builder, so get() sees every value set in this one chain.
        ExportConfiguration config = new ExportConfiguration.Builder().setSavePath(null).setVideoMaxWH(640)
                .setVideoBitRate(4.0).setTrailerDuration(2f).setTextWatermarkColor(-1).get();
        assertNull(config.savePath);
        assertEquals(640, config.videoMaxWH);
        assertEquals(4.0, config.videoBitRate, 0);
        assertEquals(2f, config.trailerDuration, 0);
        assertEquals(-1, config.textWatermarkColor);
    }
}

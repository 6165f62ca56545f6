/*
 * Exercises two singleton data tables on the test application. Effect templates are kept one row
 * per name, so replacing with a newer template of the same name overwrites its version, local path
 * and colour. Special styles are kept in separate lists, chosen by the first SpecialStyleInfo
 * constructor argument. replaceAll swaps out the whole list its items belong to and leaves the
 * other list alone, and checkUpdate compares update times.
 */
package com.rd.veuisdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rd.veuisdk.model.EffectTemplate;
import com.rd.veuisdk.model.SpecialStyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void effectRowsAreReplacedByName() {
        EffectData data = EffectData.getInstance();
        data.initialize(RuntimeEnvironment.getApplication());
        EffectTemplate effect = new EffectTemplate("glow", "http://x/glow.zip", "http://x/glow.png", 1);
        // The name is "glow" both times, so the second replace overwrites this row instead of
        // adding one.
        data.replace(effect);
        EffectTemplate newer = new EffectTemplate("glow", "http://x/glow2.zip", "http://x/glow.png", 2);
        newer.setLocalPath("/data/glow");
        newer.setColor(0xff00ff00);
        data.replace(newer);
        List<EffectTemplate> all = data.getAll();
        assertEquals(1, all.size());
        assertEquals(2, all.get(0).getVersion());
        assertEquals("/data/glow", all.get(0).getLocalPath());
        assertEquals(0xff00ff00, all.get(0).getColor());
    }

    /**
     * Builds a style whose caption and name are the same; the first constructor argument decides
     * which list it belongs to.
     */
    private SpecialStyleInfo style(boolean included, String caption, long updateTime, int index) {
        SpecialStyleInfo info = new SpecialStyleInfo(included, false);
        info.caption = caption;
        info.name = caption;
        info.updateTime = updateTime;
        info.index = index;
        return info;
    }

    @Test
    public void specialRowsArePerListAndReplacedWhole() {
        SpecialData data = SpecialData.getInstance();
        data.initialize(RuntimeEnvironment.getApplication());
        ArrayList<SpecialStyleInfo> web = new ArrayList<>();
        web.add(style(true, "b", 5, 1));
        web.add(style(true, "a", 7, 0));
        // Two rows go into the true list, then one into the false list; the second call leaves the
        // first list as it was.
        data.replaceAll(web);
        ArrayList<SpecialStyleInfo> old = new ArrayList<>();
        old.add(style(false, "c", 1, 0));
        data.replaceAll(old);

        ArrayList<SpecialStyleInfo> stored = data.getAll(true);
        assertEquals(2, stored.size());
        // "a" comes first although it was added second; both its index (0) and its update time (7,
        // later than 5) would put it there.
        assertEquals("a", stored.get(0).caption);
        assertEquals(7, stored.get(0).updateTime);
        assertEquals(1, data.getAll(false).size());

        // Replacing with only "a" leaves one row in the true list: rows absent from the new list
        // are dropped, and the false list keeps its one row.
        web.remove(0);
        data.replaceAll(web);
        assertEquals(1, data.getAll(true).size());
        assertEquals(1, data.getAll(false).size());

        // A newer update time (8 against 7) counts as an update; an equal one does not.
        assertTrue(data.checkUpdate(style(true, "a", 8, 0), stored.get(0)));
        assertFalse(data.checkUpdate(style(true, "a", 7, 0), stored.get(0)));
    }
}

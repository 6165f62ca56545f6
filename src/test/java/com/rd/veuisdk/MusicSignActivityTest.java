package com.rd.veuisdk;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud-music licence notice (J26) opens with its image url. */
@RunWith(RobolectricTestRunner.class)
public class MusicSignActivityTest {

    @Test
    public void showsTheNotice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicSignActivity.class)
                .putExtra("url", "http://127.0.0.1:1/accredit.jpg");
        MusicSignActivity activity = Robolectric.buildActivity(MusicSignActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}

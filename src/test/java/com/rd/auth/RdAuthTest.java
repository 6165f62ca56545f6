package com.rd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RdAuthTest {

    @Test
    public void exportIsRefusedOnceTheKeyIsChecked() {
        RdAuth.checkExport();
        assertTrue(RdAuth.exportEnable());

        RdAuth.init(RuntimeEnvironment.getApplication(), "appkey", "appsecret");
        RdAuth.checkExport();

        assertFalse(RdAuth.exportEnable());
        assertEquals(ShadowRdAuth.REFUSAL, RdAuth.exportFailedMsg());
        assertEquals(RdAuth.AUTH_EXPIRED, RdAuth.enableEditorBase());
        assertFalse(RdAuth.inited());
    }
}

/*
 * Checks under Robolectric that RdAuth, once given a key and asked to check export, refuses export
 * and reports itself as not initialised. After each test it resets RdAuth's static state.
 */
package com.rd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RdAuthTest {

    /** RdAuth keeps its key in static fields, which outlive the test in Robolectric's sandbox. */
    @After
    public void forgetTheKey() {
        // These names must match RdAuth's private static fields; ReflectionHelpers fails the
        // tear-down if one of them is renamed.
        ReflectionHelpers.setStaticField(RdAuth.class, "appContext", null);
        ReflectionHelpers.setStaticField(RdAuth.class, "appKey", null);
        ReflectionHelpers.setStaticField(RdAuth.class, "appSecret", null);
        ReflectionHelpers.setStaticField(RdAuth.class, "authorized", false);
        RdAuth.checkExport();
    }

    @Test
    public void exportIsRefusedOnceTheKeyIsChecked() {
        RdAuth.init(RuntimeEnvironment.getApplication(), "appkey", "appsecret");
        RdAuth.checkExport();

        // Even after init with a key, the checked state reports export off, the ShadowRdAuth
        // refusal text, AUTH_EXPIRED for the editor, and inited() false.
        assertFalse(RdAuth.exportEnable());
        assertEquals(ShadowRdAuth.REFUSAL, RdAuth.exportFailedMsg());
        assertEquals(RdAuth.AUTH_EXPIRED, RdAuth.enableEditorBase());
        assertFalse(RdAuth.inited());
    }
}

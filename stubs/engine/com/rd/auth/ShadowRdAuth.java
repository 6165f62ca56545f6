package com.rd.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the licence server behind RdAuth's natives (test scope, Robolectric shadow). It
 * always refuses: exports are answered with code 2002, app keys are not accepted (nothing is
 * saved), features are expired, live streams are refused and the SDK is never initialised.
 */
@Implements(RdAuth.class)
public class ShadowRdAuth {
    static final String REFUSAL = "The licence server refused this app key.";

    @Implementation
    protected static void checkExport(Context context, String authorization) {
        ReflectionHelpers.callStaticMethod(RdAuth.class, "getExportJson",
                ClassParameter.from(String.class, refusal()));
    }

    @Implementation
    protected static boolean inited() {
        return false;
    }

    @Implementation
    protected static void checkAppkey(Context context, String appKey, String appSecret, String rdsp,
                                      String proxyHost, String proxyPort) {
    }

    @Implementation
    protected static void getLiveRtmp(String uid) {
        ReflectionHelpers.callStaticMethod(RdAuth.class, "getJniRtmp",
                ClassParameter.from(String.class, refusal()));
    }

    @Implementation
    protected static int enableItem(int index) {
        return RdAuth.AUTH_EXPIRED;
    }

    private static String refusal() {
        try {
            return new JSONObject().put("code", 2002).put("message", REFUSAL).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

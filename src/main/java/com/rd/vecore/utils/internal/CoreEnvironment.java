/*
 * Caches whether the host app is debuggable, which decides where logs are written.
 */
package com.rd.vecore.utils.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the SDK learns about the host app when its paths are set up.
 */
class CoreEnvironment {
    private static boolean debuggable;

    /**
     * Must run before useRootLogDir; otherwise debuggable is still false and only force selects
     * the data folder.
     */
    static void prepare(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Logs go to the data folder's log dir when asked to or when the app is debuggable; otherwise
     * to the app's private core log dir.
     */
    static boolean useRootLogDir(boolean force) {
        // For example, a release build with force false returns false.
        return force || debuggable;
    }
}

// Stand-in for Fabric, the crash-reporting service's kit loader (not served here): keeps the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    /**
     * Starts no kit here, unlike Fabric.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}

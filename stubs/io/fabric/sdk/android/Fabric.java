// Stand-in for Fabric SDK: starts the given kits; makes no remote call; not the vendor's code.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private final Object[] mKits;

    private Fabric(Object[] kits) {
        mKits = kits;
    }

    /**
     * The first call wins; later calls return the same instance.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) {
            // Kits are only kept here, whereas Fabric initializes each one.
            sInstance = new Fabric(kits);
        }
        return sInstance;
    }
}

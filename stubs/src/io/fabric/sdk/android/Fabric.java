// Stand-in for the Fabric SDK: starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing and accepts any objects, unlike Fabric, which takes kits and returns its
     * instance.
     */
    public static void with(Context context, Object... kits) {
    }
}

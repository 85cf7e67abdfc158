/*
 * Exposes the network availability check of the application singleton as a static method.
 */
package air.ru.sportbox.sportboxmobile.utils;

import air.ru.sportbox.sportboxmobile.SportboxApplication;

import android.content.Context;

public class SbConnectionUtils {

    /**
     * True when the device has a connected network. The answer comes from the application's
     * NetworkCompatibility, so any context gives the same result.
     */
    public static boolean checkInternetConnection(Context context) {
        return SportboxApplication.getInstance().getNetworkCompatibilityManager().isNetworkAvailable();
    }
}

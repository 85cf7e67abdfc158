/*
 * Reads the active network from ConnectivityManager on every call and keeps no state except the
 * application it uses to reach the system service. isNetworkAvailable and getNetworkConnectionType
 * both treat a missing or not-connected network as offline. getAppStatusCallback returns the same
 * callbacks object on every call.
 */
package air.ru.sportbox.sportboxmobile.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Answers whether the device is online and over which kind of link.
 */
public class NetworkCompatibility {

    public enum CONNECTION_TYPE {
        NONE,
        MOBILE,
        /** Wi-Fi or any other non-mobile link (ethernet, ...). */
        WIFI
    }

    private final Application mApp;

    private final Application.ActivityLifecycleCallbacks mAppStatusCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public NetworkCompatibility(Application app) {
        mApp = app;
    }

    public Application.ActivityLifecycleCallbacks getAppStatusCallback() {
        return mAppStatusCallback;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // Requires connected, not just present: a network that is still connecting counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public CONNECTION_TYPE getNetworkConnectionType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return CONNECTION_TYPE.NONE;
        // Only TYPE_MOBILE maps to MOBILE; every other connected type falls to WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? CONNECTION_TYPE.MOBILE : CONNECTION_TYPE.WIFI;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is read as no network instead of failing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the SDK's preference files and keys.
package com.yandex.metrica;

import android.content.Context;
import android.content.SharedPreferences;

class al {

    enum c {
        KEY_STARTUP_DEVICE_ID, KEY_STARTUP_UUID, KEY_STARTUP_HOST_URL, KEY_STARTUP_REPORT_URL,
        KEY_STARTUP_GET_AD_URL, KEY_STARTUP_REPORT_AD_URL;

        String a() {
            return name();
        }

        /** The key for one package. */
        String a(String packageName) {
            return name() + "_" + packageName;
        }

        static SharedPreferences a(Context context) {
            return al.a(context, "_startupserviceinfopreferences");
        }
    }

    static SharedPreferences a(Context context, String name) {
        return context.getSharedPreferences(context.getPackageName() + name, Context.MODE_PRIVATE);
    }
}

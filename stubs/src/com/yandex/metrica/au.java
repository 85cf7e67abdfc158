// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: app and device identifiers and text helpers.
package com.yandex.metrica;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;

class au {

    static String a() {
        return System.getProperty("http.agent", "");
    }

    /** The stack trace of the throwable, after the message if one is given. */
    static String a(String message, Throwable throwable) {
        StringWriter trace = new StringWriter();
        if (message != null) {
            trace.append(message).append('\n');
        }
        throwable.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    static String a(Context context, CounterConfiguration configuration, String packageName) {
        return configuration.f();
    }

    /** The version code of the package, or null if it is not installed. */
    static String a(Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** No advertising id without the ads services. */
    static String b(Context context, String packageName) {
        return null;
    }

    static String c(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The install id is not known to the stand-in. */
    static String e(Context context) {
        return null;
    }
}

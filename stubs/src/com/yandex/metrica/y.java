// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: device facts.
package com.yandex.metrica;

import android.content.Context;
import android.content.res.Configuration;

class y {

    enum b {
        PHONE, TABLET
    }

    /** Send flag source; the stand-in has nothing to send. */
    static final class d {
        static int a() {
            return 0;
        }
    }

    /** Adds device data to an event; the stand-in adds none. */
    static void a(Context context, g event) {
    }

    static b a(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? b.TABLET : b.PHONE;
    }

    static int b(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int c(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: string checks.
package com.yandex.metrica;

import android.text.TextUtils;

class ar {

    /** Whether any of the values is null or empty. */
    static boolean a(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    static String c(String value) {
        return value == null ? "" : value.trim();
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the registry of reporters per process.
package com.yandex.metrica;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

class s {

    private static s sInstance;
    private final Set<ah> mReporters = new HashSet<>();

    static synchronized s a(Context context) {
        if (sInstance == null) {
            sInstance = new s();
        }
        return sInstance;
    }

    synchronized void a(ah reporter) {
        mReporters.add(reporter);
    }

    synchronized void b(ah reporter) {
        mReporters.remove(reporter);
    }
}

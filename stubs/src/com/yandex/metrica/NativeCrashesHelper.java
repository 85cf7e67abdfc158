// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: native crash reporting (none here).
package com.yandex.metrica;

import android.content.Context;

import java.util.concurrent.ExecutorService;

class NativeCrashesHelper {

    private final Context mContext;
    private boolean mEnabled;

    NativeCrashesHelper(Context context) {
        mContext = context;
    }

    /** Stops native crash reporting. */
    void a() {
        mEnabled = false;
    }

    void a(boolean enabled, CounterConfiguration configuration) {
        mEnabled = enabled;
    }

    /** Reports pending native crashes; the stand-in never has any. */
    void a(CounterConfiguration configuration, ah reporter, ExecutorService executor) {
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the report configuration of a session.
package com.yandex.metrica;

import android.content.Context;

class f {

    private final CounterConfiguration mCounterConfiguration = new CounterConfiguration();
    private Context mContext;

    void a(Context context) {
        mContext = context;
    }

    CounterConfiguration i() {
        return mCounterConfiguration;
    }

    String l() {
        return mContext == null ? null : mContext.getPackageName();
    }

    Context m() {
        return mContext;
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the connector to the metrica service.
package com.yandex.metrica;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class u {

    /** Told when the service connects (f), disconnects (g) or goes away (h). */
    interface a {
        void f();

        void g();

        void h();
    }

    private final Context mContext;
    private final List<a> mListeners = new ArrayList<>();
    /** Stays null: the stand-in has no service to bind. */
    private IMetricaService mService;

    u(Context context) {
        mContext = context;
    }

    void a(a listener) {
        mListeners.add(listener);
    }

    /** Asks for a later (re)connection; nothing to bind here. */
    void a() {
    }

    /** Releases the connection. */
    void c() {
        mService = null;
    }

    /** Connects to the service; nothing to bind here. */
    void d() {
    }

    boolean e() {
        return mService != null;
    }

    IMetricaService f() {
        return mService;
    }
}

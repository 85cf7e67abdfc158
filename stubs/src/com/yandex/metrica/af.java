// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: a report session that stores events until they can be sent.
package com.yandex.metrica;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class af {

    private final f mReportConfig = new f();
    private final List<g> mStoredEvents = new ArrayList<>();
    private am mConfig;
    private boolean mInitialized;
    private boolean mStarted;

    /** Whether events may be reported: a configuration was given. */
    boolean e() {
        return mConfig != null;
    }

    void a(am config) {
        mConfig = config;
    }

    synchronized void a(g event) {
        mStoredEvents.add(event);
    }

    /** Whether no session has been started yet. */
    boolean a() {
        return !mStarted;
    }

    /** Whether no init has been sent yet. */
    boolean b() {
        return !mInitialized;
    }

    /** Marks the session as initialized. */
    void a(Context context) {
        mReportConfig.a(context);
        mInitialized = true;
    }

    /** Marks the session as started. */
    void c() {
        mStarted = true;
    }

    CounterConfiguration d() {
        return mReportConfig.i();
    }

    f f() {
        return mReportConfig;
    }

    synchronized boolean g() {
        return !mStoredEvents.isEmpty();
    }

    /** Takes the stored events out of the session. */
    synchronized List<g> h() {
        List<g> events = new ArrayList<>(mStoredEvents);
        mStoredEvents.clear();
        return events;
    }
}

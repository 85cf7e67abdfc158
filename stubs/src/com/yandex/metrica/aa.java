// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the install referrer, sent once.
package com.yandex.metrica;

import android.content.Context;

class aa {

    static final class a {
        static final aa a = new aa();
    }

    /** Stays null: the stand-in receives no referrer. */
    private String mReferrer;

    synchronized boolean a() {
        return mReferrer != null;
    }

    synchronized String b() {
        return mReferrer;
    }

    /** Called once the referrer is sent. */
    synchronized void b(Context context) {
        mReferrer = null;
    }
}

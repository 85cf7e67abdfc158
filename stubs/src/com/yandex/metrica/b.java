// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the app environment session.
package com.yandex.metrica;

class b extends af {

    private h mListener;

    void a(h listener) {
        mListener = listener;
    }
}

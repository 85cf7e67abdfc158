// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: whether the connection is released after each event.
package com.yandex.metrica;

class a {

    static boolean a() {
        return false;
    }
}

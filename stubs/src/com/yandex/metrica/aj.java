// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the service version holder.
package com.yandex.metrica;

class aj {

    static final class a {
        final String a;

        a(String versionCode) {
            this.a = versionCode;
        }
    }

    /** Used when no service was found: no version code. */
    static final a a = new a(null);

    static a a(int versionCode) {
        return new a(String.valueOf(versionCode));
    }
}

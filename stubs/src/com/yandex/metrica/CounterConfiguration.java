// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: per-counter settings.
package com.yandex.metrica;

class CounterConfiguration {

    private String mPackageName;
    private String mUuid;
    private String mHostUrl;
    private String mAdvertisingId;
    private String mAppBuildNumber;

    void b(String packageName) {
        mPackageName = packageName;
    }

    String f() {
        return mUuid;
    }

    String l() {
        return mHostUrl;
    }

    String m() {
        return mAdvertisingId;
    }

    String n() {
        return mAppBuildNumber;
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: one event.
package com.yandex.metrica;

import android.os.Bundle;

class g {

    private final String mName;
    private final String mValue;
    private final int mType;

    g(String name, String value, int type) {
        mName = name;
        mValue = value;
        mType = type;
    }

    g(String value, int type) {
        this("", value, type);
    }

    int c() {
        return mType;
    }

    /** The event as sent to the service. */
    Bundle a(f reportConfig) {
        Bundle data = new Bundle();
        data.putString("name", mName);
        data.putString("value", mValue);
        data.putInt("type", mType);
        data.putString("package", reportConfig.l());
        return data;
    }
}

// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the identity wrapper sent as an event value.
package com.yandex.metrica;

import org.json.JSONObject;

class o {

    private final JSONObject mIdentity;

    o(JSONObject identity) {
        mIdentity = identity;
    }

    @Override
    public String toString() {
        return mIdentity.toString();
    }
}

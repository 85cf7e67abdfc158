// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: event types and event factory.
package com.yandex.metrica;

class m {

    enum a {
        EVENT_TYPE_STARTUP, EVENT_TYPE_INIT, EVENT_TYPE_INIT_BACKGROUND, EVENT_TYPE_ACTIVITY_START,
        EVENT_TYPE_SESSION_START_MANUALLY, EVENT_TYPE_REFERRER, EVENT_TYPE_IDENTITY,
        EVENT_TYPE_EXCEPTION_UNHANDLED, EVENT_TYPE_NATIVE_CRASH;

        int a() {
            return ordinal() + 1;
        }
    }

    static g a(a type) {
        return a(type, "");
    }

    static g a(a type, String value) {
        return new g(type.name(), value, type.a());
    }
}

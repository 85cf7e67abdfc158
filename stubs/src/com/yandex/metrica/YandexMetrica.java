// Stand-in for the Yandex Metrica SDK entry point: keeps reported events in memory, sends nothing.
package com.yandex.metrica;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {

    private static final List<String> sReportedEvents = new ArrayList<>();

    private YandexMetrica() {
    }

    /**
     * Ignores the key, unlike the real SDK, which starts reporting under it.
     */
    public static void initialize(Context context, String apiKey) {
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }

    public static synchronized void reportEvent(String eventName) {
        sReportedEvents.add(eventName);
    }

    /** Names of the events reported so far, oldest first. */
    public static synchronized List<String> getReportedEvents() {
        return new ArrayList<>(sReportedEvents);
    }
}

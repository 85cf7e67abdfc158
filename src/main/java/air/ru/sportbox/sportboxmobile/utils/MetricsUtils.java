/*
 * Reports screen and content events to the metrics library under a fixed path prefix. The
 * two-argument form appends the guid right after the event path. So EVENT_RUBRIC with guid "abc"
 * reports "/api2/android/3/rubric/abc", and EVENT_MATERIAL_DETAILED, being empty, reports the
 * prefix followed directly by the guid.
 */
package air.ru.sportbox.sportboxmobile.utils;

import com.yandex.metrica.YandexMetrica;

public class MetricsUtils {

    private static final String BASE = "/api2/android/3";

    public static final String EVENT_NEWS = "/news";
    public static final String EVENT_RESULTS = "/results";
    public static final String EVENT_VIDEO = "/video";
    public static final String EVENT_MATERIAL_DETAILED = "";
    public static final String EVENT_RUBRIC = "/rubric/";
    public static final String EVENT_PHOTO = "/foto";
    public static final String EVENT_GALLERY_VIEW = "/galleryview";


    public static void trackEvent(String eventName) {
        YandexMetrica.reportEvent(BASE + eventName);
    }

    public static void trackEvent(String eventName, String guid) {
        YandexMetrica.reportEvent(BASE + eventName + guid);
    }
}
